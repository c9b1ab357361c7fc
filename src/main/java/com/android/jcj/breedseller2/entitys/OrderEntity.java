/*
 * Serializable holder for one order, passed between screens as an extra. It has only getters and
 * setters, so the status code and text fields are stored unchecked.
 */
package com.android.jcj.breedseller2.entitys;

import java.io.Serializable;

/**
 * 订单 (作为 "data" 传给订单详情)
 */
public class OrderEntity implements Serializable {
    /**
     * A fixed version id, so adding fields keeps older serialized copies readable.
     */
    private static final long serialVersionUID = 1L;

    private String orderID;
    //订单编号
    private String orderNum;
    //1 待发货, 2 送货中, 3 已关闭, 4 已送达
    private int status;
    //收货人
    private String deliverName;
    private String phone;
    private String address;
    /**
     * The time is a string as received; nothing here parses or formats it.
     */
    private String time;
    //配送方式
    private String ordShippId;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int; only 1 to 4 have a meaning in the field comment.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public void setDeliverName(String deliverName) {
        this.deliverName = deliverName;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrdShippId() {
        return ordShippId;
    }

    public void setOrdShippId(String ordShippId) {
        this.ordShippId = ordShippId;
    }
}
