/*
 * Holds one chart slice; money is a long so large totals in fen do not overflow an int, and
 * percent is kept as ready text, not computed from money here.
 */
package com.android.bt.scale.common.bean;

/**
 * A slice of a sales pie chart: name, money in fen and its share as text, e.g. "12.5".
 */
public class PieChartListBean {

    private String name;
    private long money;
    private String percent;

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

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
