/*
 * Holds an order number with its creation time, plus an optional source platform and update time,
 * all as plain strings with getters and setters; nothing is validated, so any value, including
 * null, is stored as given.
 */
package com.torberel.scale.utils.bean;

public class CustomOrderBean {
    private String createTime;
    private String orderNo;
    private String fromPlatform;
    private String updateTime;

    /**
     * Leaves fromPlatform and updateTime null until their setters are called.
     */
    public CustomOrderBean(String createTime, String orderNo) {
        this.createTime = createTime;
        this.orderNo = orderNo;
    }

    /**
     * Stores all four values exactly as passed.
     */
    public CustomOrderBean(String createTime, String orderNo, String fromPlatform, String updateTime) {
        this.createTime = createTime;
        this.orderNo = orderNo;
        this.fromPlatform = fromPlatform;
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getFromPlatform() {
        return fromPlatform;
    }

    public void setFromPlatform(String fromPlatform) {
        this.fromPlatform = fromPlatform;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
