/*
 * Holds one period's totals: time is the label text and millis a long kept beside it, never
 * derived from each other here; online and offline are separate longs, so any sum is left to the
 * caller.
 */
package com.android.bt.scale.common.bean;

/**
 * One period of the monthly sales summary: online and offline money in fen. flag 1 marks the
 * highest period and 2 the lowest.
 */
public class TotalSunBean {

    private String time;
    private long millis;
    private long online;
    private long offline;
    /**
     * flag stays 0 for a period that is neither the highest nor the lowest.
     */
    private int flag;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public long getOnline() {
        return online;
    }

    public void setOnline(long online) {
        this.online = online;
    }

    public long getOffline() {
        return offline;
    }

    public void setOffline(long offline) {
        this.offline = offline;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
