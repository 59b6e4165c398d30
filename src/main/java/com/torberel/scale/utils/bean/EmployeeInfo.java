/*
 * Serializable record of one employee, filled through setters, stored in SharedPreferences through
 * SPHelper's object serialization, then read back for name lookups and sent to JavaScript through
 * getMap. isCheck is screen state only: it is serialized with the rest but never put in the map.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.Serializable;

/**
 * One shop employee, parsed by fastjson from the server's employee record. The signed-in employee
 * is cached with SPHelper under "employeeInfo" and the full staff list under "employeeList".
 */
public class EmployeeInfo implements Serializable {
    /**
     * With the UID fixed, stored copies still read after fields are added; removing a field or
     * changing its type can still break them.
     */
    private static final long serialVersionUID = 1L;

    private int employeeId;
    private int sellerId;
    private String username;
    private String nickname;
    private int gender;
    private String avatar;
    /** Ticked in the native version's staff list. */
    private boolean isCheck;

    /**
     * Lets the JSON parser create the object empty and then set its fields.
     */
    public EmployeeInfo() {
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * The map handed to JavaScript, under the keys the employee methods of DaltaliaScaleNative
     * read. Missing strings are sent as "".
     */
    public WritableMap getMap() {
        WritableMap map = Arguments.createMap();
        // Int fields have no null form, so they go out as 0 when never set.
        map.putInt("employeeId", employeeId);
        map.putInt("sellerId", sellerId);
        map.putString("username", username == null ? "" : username);
        map.putString("nickname", nickname == null ? "" : nickname);
        map.putInt("gender", gender);
        map.putString("avatar", avatar == null ? "" : avatar);
        return map;
    }
}
