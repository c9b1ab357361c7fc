/*
 * Holds the logged-in user's profile as plain fields. getInstance lazily creates and returns one
 * shared object, and its fields stay null or 0 until something sets them.
 */
package com.android.jcj.breedseller2.entitys;

import java.io.Serializable;

/**
 * 当前登录用户 (单例, 登录后序列化保存到文件)
 */
public class UserInfo implements Serializable {
    /**
     * A fixed version id, so a saved profile stays readable when fields are added.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is not part of the serialized form; reading a saved profile back gives a
     * separate object.
     */
    private static UserInfo instance;

    private String id;
    private String name;
    //用户类型 (1 业务员, 5 内勤 ...)
    private int userType;
    private String phone;
    private String headerUrl;
    private String address;
    private String area;
    private String areaID;
    private String province;

    /**
     * Synchronized, so two threads that call it first at the same moment still get the same
     * object.
     */
    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * Stored unchecked; the field comment lists the known codes.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaID() {
        return areaID;
    }

    public void setAreaID(String areaID) {
        this.areaID = areaID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
