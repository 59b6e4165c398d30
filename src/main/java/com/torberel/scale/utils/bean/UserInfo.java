/*
 * Holds the signed-in owner's and shop's profile in one serializable object and hands it to
 * JavaScript as a React Native map. The two updateInfo overloads merge partial edits in place. The
 * eight-argument one first passes the four text fields to the four-argument one, then applies
 * gender and the image and type fields, so both follow one rule: null keeps the stored value.
 * getMap reads every field when it is called, so it reflects earlier edits.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.Serializable;

/**
 * The signed-in shop owner and the shop, parsed by fastjson from the server's user record and
 * cached with SPHelper under "userInfo".
 */
public class UserInfo implements Serializable {
    /**
     * An explicit serialVersionUID stops Java serialization from computing one from the class
     * shape, so adding a method doesn't by itself make earlier serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private int sellerId;
    private String phoneNo;
    private String nickname;
    private int gender;
    /**
     * Owner picture. The server may send a JSON object with "user" and "shop" entries, which
     * ScaleUtil.getUserInfoImage splits into avatar and shopImage.
     */
    private String avatar;
    private String shopName;
    private String shopAddress;
    private String shopTelephoneNo;
    private String shopImage;
    private String shopType;
    /** The native version's seller type; 2 is a seller outside the market, who picks customers. */
    private int sellerType;

    /**
     * The public no-argument constructor lets a reflective parser create an empty instance and
     * fill it through the setters; every field starts at 0 or null.
     */
    public UserInfo() {
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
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

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopTelephoneNo() {
        return shopTelephoneNo;
    }

    public void setShopTelephoneNo(String shopTelephoneNo) {
        this.shopTelephoneNo = shopTelephoneNo;
    }

    public String getShopImage() {
        return shopImage;
    }

    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
    }

    public String getShopType() {
        return shopType;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public int getSellerType() {
        return sellerType;
    }

    public void setSellerType(int sellerType) {
        this.sellerType = sellerType;
    }

    /**
     * Local-mode edit. Null arguments keep the stored values.
     */
    public void updateInfo(String nickname, String shopName, String shopAddress, String shopTelephoneNo) {
        // Each field is checked on its own, so passing null for the other three changes only the
        // nickname. An empty string is not null and does overwrite.
        if (nickname != null) this.nickname = nickname;
        if (shopName != null) this.shopName = shopName;
        if (shopAddress != null) this.shopAddress = shopAddress;
        if (shopTelephoneNo != null) this.shopTelephoneNo = shopTelephoneNo;
    }

    /**
     * Applies what was sent to the server after it accepted the change. Null strings and a gender
     * of 0 or less keep the stored values.
     */
    public void updateInfo(String nickname, int gender, String shopName, String shopAddress, String shopTelephoneNo,
                           String avatar, String shopImage, String shopType) {
        // Reusing the four-argument overload keeps one rule for the text fields. For example,
        // updateInfo(null, 0, "Shop B", null, null, null, null, null) changes only shopName and
        // keeps the stored gender.
        updateInfo(nickname, shopName, shopAddress, shopTelephoneNo);
        // This method stores gender only when it is positive, so it can never store 0 or a
        // negative value; setGender has no such check.
        if (gender > 0) this.gender = gender;
        if (avatar != null) this.avatar = avatar;
        if (shopImage != null) this.shopImage = shopImage;
        if (shopType != null) this.shopType = shopType;
    }

    /**
     * The map handed to JavaScript, under the same keys that updateUserInfoWithDictionary reads.
     * Missing strings are sent as "".
     */
    public WritableMap getMap() {
        WritableMap map = Arguments.createMap();
        // sellerId and gender go out as ints even when never set, so JavaScript sees 0 for them,
        // never an empty string.
        map.putInt("sellerId", sellerId);
        map.putString("phoneNo", str(phoneNo));
        map.putString("nickname", str(nickname));
        map.putInt("gender", gender);
        map.putString("avatar", str(avatar));
        map.putString("shopName", str(shopName));
        map.putString("shopAddress", str(shopAddress));
        map.putString("shopTelephoneNo", str(shopTelephoneNo));
        map.putString("shopImage", str(shopImage));
        map.putString("shopType", str(shopType));
        return map;
    }

    private static String str(String s) {
        // Null becomes "", so getMap never puts a null string, and JavaScript can't tell an empty
        // field from one that was never set.
        return s == null ? "" : s;
    }
}
