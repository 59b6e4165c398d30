/*
 * Gathers what one report export needs: the cashier and time range, lists of statistic rows and
 * print rows, a map of per-key return statistics, and long counters for offline, online, refund,
 * return and unpaid totals. Callers fill it in place through the live lists returned by the
 * getters and through the add methods, then read it back. clean() prepares the same instance for
 * the next export.
 */
package com.torberel.scale.utils.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 导出报表的日志数据实体类
 */
public class ExportData {
    private String cashier;
    private String start;
    private String end;
    /**
     * The three collections start empty rather than null, so a fresh instance can be appended to
     * at once; the setters can still replace them with any list or map, including null.
     */
    private List<SalesStatisticData> dataList =new ArrayList<>();
    private List<OrderPrintBean> printList =new ArrayList<>();
    /**
     * Keyed by a caller-chosen string; each value accumulates its own money and counts apart from
     * the totals below.
     */
    private HashMap<String,EmmBackData> emmMap =new HashMap<>();

    private long offline=0;
    private long online=0;
    private long offlineCount=0;
    private long onlineCount=0;
    private long backCount=0;
    private long backMoney=0;
    private long count=0;
    private long money=0;
    private long profit=0;
    private long unPayProfit=0;
    private long unPay=0;
    /**
     * Only unPayCount is an int; the other counters are long.
     */
    private int unPayCount=0;
    private long refundCount=0;
    private long refund=0;
    /**
     * Empties the collections in place, so a reference a caller got from getDataList, getPrintList
     * or getEmmMap sees them cleared too, then zeroes ten counters; profit, unPayProfit, unPay and
     * unPayCount are not touched and carry over to the next use.
     */
    public void clean(){
        dataList.clear();
        printList.clear();
        emmMap.clear();

        offline=0;
        online=0;
        offlineCount=0;
        onlineCount=0;
        backCount=0;
        backMoney=0;
        count=0;
        money=0;
        refundCount=0;
        refund=0;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * Returns the list itself, not a copy, which is how callers add rows to it.
     */
    public List<SalesStatisticData> getDataList() {
        return dataList;
    }

    public void setDataList(List<SalesStatisticData> dataList) {
        this.dataList = dataList;
    }

    public List<OrderPrintBean> getPrintList() {
        return printList;
    }

    public void setPrintList(List<OrderPrintBean> printList) {
        this.printList = printList;
    }

    public HashMap<String, EmmBackData> getEmmMap() {
        return emmMap;
    }

    public void setEmmMap(HashMap<String, EmmBackData> emmMap) {
        this.emmMap = emmMap;
    }

    public long getOffline() {
        return offline;
    }

    public void setOffline(long offline) {
        this.offline = offline;
    }


    public long getOnline() {
        return online;
    }

    public void setOnline(long online) {
        this.online = online;
    }

    public long getOfflineCount() {
        return offlineCount;
    }

    public void setOfflineCount(long offlineCount) {
        this.offlineCount = offlineCount;
    }

    public long getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(long onlineCount) {
        this.onlineCount = onlineCount;
    }

    public long getBackCount() {
        return backCount;
    }

    public void setBackCount(long backCount) {
        this.backCount = backCount;
    }

    /**
     * The add methods build on the current value, so a setter call in between restarts the total:
     * setBackCount(5) then addBackCount() gives 6.
     */
    public void addBackCount() {
        this.backCount =this.backCount+1;
    }
    public long getBackMoney() {
        return backMoney;
    }

    public void setBackMoney(long backMoney) {
        this.backMoney = backMoney;
    }

    public void addBackMoney(long backMoney) {
        this.backMoney = this.backMoney+backMoney;
    }
    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void addCount() {
        this.count = this.count+1;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void addMoney(long money) {
        this.money = this.money+money;
    }

    public long getProfit() {
        return profit;
    }

    public void setProfit(long profit) {
        this.profit = profit;
    }
    public long getUnPay() {
        return unPay;
    }

    public void setUnPay(long unPay) {
        this.unPay = unPay;
    }
    public int getUnPayCount() {
        return unPayCount;
    }

    public void setUnPayCount(int unPayCount) {
        this.unPayCount = unPayCount;
    }

    public long getUnPayProfit() {
        return unPayProfit;
    }

    public void setUnPayProfit(long unPayProfit) {
        this.unPayProfit = unPayProfit;
    }

    public long getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(long refundCount) {
        this.refundCount = refundCount;
    }

    public long getRefund() {
        return refund;
    }

    public void setRefund(long refund) {
        this.refund = refund;
    }
}
