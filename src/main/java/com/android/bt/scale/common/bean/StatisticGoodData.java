/*
 * Holds one row of the goods statistics; money is a long in fen while sales is an int count, and
 * subText and times are display strings kept as given, since nothing here formats or derives them
 * from the numbers.
 */
package com.android.bt.scale.common.bean;

/**
 * A good in the sales statistics: money in fen, number of sales and the texts shown under it.
 */
public class StatisticGoodData {

    private String name;
    /**
     * imgUrl is kept as given and may be null; nothing here loads or checks it.
     */
    private String imgUrl;
    private long money;
    private int sales;
    private String subText;
    private String times;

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

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }
}
