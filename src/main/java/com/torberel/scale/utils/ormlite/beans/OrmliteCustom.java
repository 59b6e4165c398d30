/*
 * ORMLite maps each annotated field to a column of customTable and builds rows through the
 * no-argument constructor. The database generates id on insert, so a new object's id stays 0 until
 * ORMLite has created its row. There is no column for gender.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A customer kept in customTable in local mode. Gender is not stored.
 */
@DatabaseTable(tableName = "customTable")
public class OrmliteCustom implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * These widths set the column sizes ORMLite declares for the strings: 64 for name, 200 for
     * address and comment, 32 for the phone number.
     */
    @DatabaseField(width = 64)
    private String name;

    @DatabaseField(width = 200)
    private String address;

    @DatabaseField(width = 32)
    private String phoneNumber;

    @DatabaseField(width = 200)
    private String comment;

    public OrmliteCustom() {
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
