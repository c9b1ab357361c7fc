/*
 * Serializable holder for a customer as shown in lists and passed to detail screens, also reused
 * for visit records. It has only fields with getters and setters and no checks, so codes such as
 * status, type and cusScale are taken as given.
 */
package com.bellevio;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户 (列表行, 作为 "data" 传给详情页); 拜访记录也用它
 */
public class CustomEntity implements Serializable {
    /**
     * A fixed version id, so serialized copies stay readable when fields are added.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String phone;
    private String address;
    private String area;
    private String areaID;
    /**
     * Dates and times are kept as strings as received; nothing here parses them.
     */
    private String date;
    //头像地址
    private String header;
    //客户状态 (Constants.getStatus)
    private int status;
    //客户类型 (Constants.getType)
    private int type;
    //养殖种类 1 牛 2 羊 3 牛和羊 (Constants.getCusScale)
    private int cusScale;
    private String lastTime;
    //拜访
    private String visitID;
    private String visitContent;
    /**
     * Declared as ArrayList, a Serializable type, rather than as List, so the field's own type can
     * be serialized.
     */
    private ArrayList<String> visitImgs;
    //存栏 (牛/羊 前中后期)
    private SiLiaoEntitys nQianEntity;
    private SiLiaoEntitys nZhongEntity;
    private SiLiaoEntitys nHouEntity;
    private SiLiaoEntitys yQianEntity;
    private SiLiaoEntitys yZhongEntity;
    private SiLiaoEntitys yHouEntity;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Returns 0 until set, as every int field here does.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * No range check: the field comment lists 1, 2 and 3, and any other int is stored as well.
     */
    public int getCusScale() {
        return cusScale;
    }

    public void setCusScale(int cusScale) {
        this.cusScale = cusScale;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getVisitID() {
        return visitID;
    }

    public void setVisitID(String visitID) {
        this.visitID = visitID;
    }

    public String getVisitContent() {
        return visitContent;
    }

    public void setVisitContent(String visitContent) {
        this.visitContent = visitContent;
    }

    /**
     * Null until set; no empty list is created.
     */
    public ArrayList<String> getVisitImgs() {
        return visitImgs;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setVisitImgs(ArrayList<String> visitImgs) {
        this.visitImgs = visitImgs;
    }

    /**
     * Accessor names keep each field's lowercase first letter after get and set.
     */
    public SiLiaoEntitys getnQianEntity() {
        return nQianEntity;
    }

    public void setnQianEntity(SiLiaoEntitys nQianEntity) {
        this.nQianEntity = nQianEntity;
    }

    public SiLiaoEntitys getnZhongEntity() {
        return nZhongEntity;
    }

    public void setnZhongEntity(SiLiaoEntitys nZhongEntity) {
        this.nZhongEntity = nZhongEntity;
    }

    public SiLiaoEntitys getnHouEntity() {
        return nHouEntity;
    }

    public void setnHouEntity(SiLiaoEntitys nHouEntity) {
        this.nHouEntity = nHouEntity;
    }

    public SiLiaoEntitys getyQianEntity() {
        return yQianEntity;
    }

    public void setyQianEntity(SiLiaoEntitys yQianEntity) {
        this.yQianEntity = yQianEntity;
    }

    public SiLiaoEntitys getyZhongEntity() {
        return yZhongEntity;
    }

    public void setyZhongEntity(SiLiaoEntitys yZhongEntity) {
        this.yZhongEntity = yZhongEntity;
    }

    public SiLiaoEntitys getyHouEntity() {
        return yHouEntity;
    }

    public void setyHouEntity(SiLiaoEntitys yHouEntity) {
        this.yHouEntity = yHouEntity;
    }
}
