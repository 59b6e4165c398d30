/*
 * Plain holder that other code fills with one customer's totals; getMap turns it into a React
 * Native WritableMap for the bridge. Numbers default to 0 and the name to null until set.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Order totals of one customer over a period, in cents: money for settled orders (local order
 * type 0), openMoney for open credit orders (type 2), and times, the number of orders.
 */
public class CustomerDataInfo {
    private int id;
    private String name;
    private long money;
    private long openMoney;
    private int times;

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

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getOpenMoney() {
        return openMoney;
    }

    public void setOpenMoney(long openMoney) {
        this.openMoney = openMoney;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * One entry of the "list" handed to JavaScript. Amounts are in cents and, as in
     * StatisticBean, narrowed to int.
     */
    public WritableMap getMap() {
        WritableMap map = Arguments.createMap();
        map.putInt("id", id);
        // A null name is sent as "", so JavaScript always gets a string.
        map.putString("name", name == null ? "" : name);
        // Cents go out unscaled: a money of 12345, standing for 123.45, is sent as 12345.
        map.putInt("money", (int) money);
        map.putInt("openMoney", (int) openMoney);
        map.putInt("times", times);
        return map;
    }
}
