/*
 * Serializable holder for one line of an order, with a getter and setter for each field and no
 * checks or derived values. Nothing here ties money to price times weight or number, so whoever
 * fills it keeps that relation. Only unit tells whether weight or number is the quantity that
 * counts for the line.
 */
package com.torberel.scale.utils.bean;

import java.io.Serializable;

/**
 * One good of an OrderData order. Prices and money are in yuan, weight in kilograms; unit 5 means
 * sold by count (number), other units by weight.
 */
public class OrderGoodData implements Serializable {
    private int goodId;
    private String name;
    private String imgUrl;
    /**
     * Primitive doubles start at 0.0, so a price, old price or money that was never set looks the
     * same as a real zero.
     */
    private double price;
    private double oldPrice;
    private double money;
    private double weight;
    /**
     * number and weight are both always present; for a good sold by weight, number is simply left
     * at whatever the filler set, usually 0.
     */
    private int number;
    private int unit;

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
