/*
 * Serializable data holder for one customer. It has a no-argument constructor with setters for
 * filling fields one by one, and an all-fields constructor for building one in a single call. It
 * has no behavior of its own; callers decide what gender codes and empty strings mean.
 */
package com.torberel.scale.utils.bean;

import java.io.Serializable;

/**
 * One customer (guest) of the shop, as the server's guest records carry it and as sent when
 * adding or updating one. Local customers are turned into it for name lookups. The native
 * version passes it between screens in a Bundle.
 */
public class CustomerInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
     * the fields changes it for copies serialized earlier.
     */
    private int id;
    private String name;
    private String address;
    private String phoneNumber;
    private int gender;
    private String comment;

    /**
     * Lets code create an empty object and fill it through the setters.
     */
    public CustomerInfo() {
    }

    /**
     * Parameters come in field order; gender is an int code stored unchanged.
     */
    public CustomerInfo(int id, String name, String address, String phoneNumber, int gender, String comment) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.gender = gender;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
