/*
 * Mutable row of one good's report totals. The setters store values exactly as given, so the signs
 * and units in the class comment hold only if the code that fills the row keeps them.
 */
package com.torberel.scale.utils.bean;

/**
 * Sales totals of one good in a report: money in cents, times sold, and the net weight in grams
 * (wight) and count, negative where returns outweigh sales.
 */
public class OrderPrintBean {
    private String goodName;
    /**
     * money is a long while the other totals are ints, giving summed cents more room than weight
     * or count.
     */
    private long money;
    private int times;
    private int wight;
    private int count;

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getWight() {
        return wight;
    }

    public void setWight(int wight) {
        this.wight = wight;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
