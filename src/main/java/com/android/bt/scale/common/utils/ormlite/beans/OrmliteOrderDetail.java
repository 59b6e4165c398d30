/*
 * Maps one line of an order to the ORMLite table "orderDetailTable". Each row stores the id of its
 * parent OrmliteOrder in the foreign column order_id, and OrmliteOrder.orderDetails gathers its
 * lines through that link. Goods name, image, number, weight, count, unit, prices, money and
 * timestamp are copied into the row as plain columns. Nothing here links back to an OrmliteGood
 * record.
 */
package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "orderDetailTable")
public class OrmliteOrderDetail implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized detail objects compatible as long as this value
     * stays the same.
     */
    private static final long serialVersionUID = 9153121729310727458L;

    /**
     * The database generates the key, and it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only the order's id is stored in order_id. With foreignAutoRefresh, reading a detail also
     * loads that order's columns into the referenced object. The order must already be created so
     * that its orderId is not 0 when this row is written.
     */
    @DatabaseField(foreign = true, columnName = "order_id", foreignAutoRefresh = true)
    private OrmliteOrder order;

    /**
     * goodName and goodImg set no width, so ORMLite's default string column width applies, unlike
     * the explicit widths on OrmliteGood.
     */
    @DatabaseField
    private String goodName;

    @DatabaseField
    private String goodImg;

    @DatabaseField
    private int goodNumber;

    /**
     * Weight, count, unit price, closing price and money are separate long columns, and the shown
     * code never derives one from another.
     */
    @DatabaseField
    private long orderGoodWeight;

    @DatabaseField
    private long orderGoodCount;

    @DatabaseField
    private int orderGoodUnit;

    @DatabaseField
    private long orderGoodPrices;

    @DatabaseField
    private long orderClosePrices;

    @DatabaseField
    private long orderMoney;

    @DatabaseField
    private long orderTimestamp;

    /**
     * The constructor leaves order null and id 0. setOrder must be called with a saved order
     * before the row is created, or order_id will not point at any order.
     */
    public OrmliteOrderDetail(String goodName, String goodImg, int goodNumber,
                              long orderGoodWeight, long orderGoodCount, int orderGoodUnit,
                              long orderGoodPrices, long orderClosePrices, long orderMoney, long orderTimestamp) {
        super();
        this.goodName = goodName;
        this.goodImg = goodImg;
        this.goodNumber = goodNumber;
        this.orderGoodWeight = orderGoodWeight;
        this.orderGoodCount = orderGoodCount;
        this.orderGoodUnit = orderGoodUnit;
        this.orderGoodPrices = orderGoodPrices;
        this.orderClosePrices = orderClosePrices;
        this.orderMoney = orderMoney;
        this.orderTimestamp = orderTimestamp;
    }

    /**
     * ORMLite needs this no-arg constructor to instantiate rows when reading orderDetailTable.
     */
    public OrmliteOrderDetail() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodImg() {
        return goodImg;
    }

    public void setGoodImg(String goodImg) {
        this.goodImg = goodImg;
    }

    public int getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(int goodNumber) {
        this.goodNumber = goodNumber;
    }

    public long getOrderGoodWeight() {
        return orderGoodWeight;
    }

    public void setOrderGoodWeight(long orderGoodWeight) {
        this.orderGoodWeight = orderGoodWeight;
    }

    public long getOrderGoodCount() {
        return orderGoodCount;
    }

    public void setOrderGoodCount(long orderGoodCount) {
        this.orderGoodCount = orderGoodCount;
    }

    public int getOrderGoodUnit() {
        return orderGoodUnit;
    }

    public void setOrderGoodUnit(int orderGoodUnit) {
        this.orderGoodUnit = orderGoodUnit;
    }

    public long getOrderGoodPrices() {
        return orderGoodPrices;
    }

    public void setOrderGoodPrices(long orderGoodPrices) {
        this.orderGoodPrices = orderGoodPrices;
    }

    public long getOrderTimestamp() {
        return orderTimestamp;
    }

    public void setOrderTimestamp(long orderTimestamp) {
        this.orderTimestamp = orderTimestamp;
    }

    public OrmliteOrder getOrder() {
        return order;
    }

    /**
     * Changing the order here moves this line to another order only once the detail row is updated
     * in the database.
     */
    public void setOrder(OrmliteOrder order) {
        this.order = order;
    }

    public long getOrderClosePrices() {
        return orderClosePrices;
    }

    public void setOrderClosePrices(long orderClosePrices) {
        this.orderClosePrices = orderClosePrices;
    }

    public long getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(long orderMoney) {
        this.orderMoney = orderMoney;
    }

    /**
     * The output appends order, which calls OrmliteOrder.toString, and that in turn prints its
     * orderDetails collection.
     */
    @Override
    public String toString() {
        return "OrmliteOrderDetail [id=" + id + ", goodName=" + goodName
                + ", goodNumber=" + goodNumber + ", orderGoodWeight="
                + orderGoodWeight + ", orderGoodCount=" + orderGoodCount
                + ", orderGoodUnit=" + orderGoodUnit + ", orderGoodPrices="
                + orderGoodPrices + ", orderClosePrices=" + orderClosePrices
                + ", orderMoney=" + orderMoney + ", orderTimestamp="
                + orderTimestamp + ", order=" + order + "]";
    }

}
