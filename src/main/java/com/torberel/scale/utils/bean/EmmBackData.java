/*
 * Accumulates money totals and entry counts for sales and for returns; every field starts at zero
 * and changes only through the add methods, as there are no setters or reset.
 */
package com.torberel.scale.utils.bean;

public class EmmBackData {//退货的统计数据
    private long money;
    private long count;
    private long backMoney;
    private long backCount;

    public long getMoney() {
        return money;
    }

    public long getCount() {
        return count;
    }

    public long getBackMoney() {
        return backMoney;
    }

    public long getBackCount() {
        return backCount;
    }

    public void addMoney(long money) {
        this.money =this.money+money;
    }
    /**
     * Adds one per call whatever the amount, so count tracks entries, not money.
     */
    public void addCount() {
        this.count =this.count+1;
    }
    public void addBackMoney(long money) {
        this.backMoney =this.backMoney+money;
    }
    public void addBackCount() {
        this.backCount =this.backCount+1;
    }
}
