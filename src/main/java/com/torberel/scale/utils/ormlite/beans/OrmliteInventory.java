/*
 * One row per stock movement. ORMLite builds it through the no-argument constructor and the
 * annotated fields, and the database assigns id. As stockMovesFindTheGoodByItsCode in
 * MainActivityTest shows, goodsId holds the code that getGoodsArray hands out, not a goods row id.
 * Deleting a movement also removes its effect on the storeQuantity that getGoodsArray reports.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One stock movement of a good, kept in inventoryTable in local mode. inOrOut is 1 for stock in
 * and 0 for stock out; recordDate holds the seconds string received from JavaScript.
 */
@DatabaseTable(tableName = "inventoryTable")
public class OrmliteInventory implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int goodsId;

    @DatabaseField(width = 200)
    private String goodsName;

    @DatabaseField
    private int unit;

    /**
     * inOrOut is a plain int with no check, so values other than 1 and 0 are stored as given.
     */
    @DatabaseField
    private int inOrOut;

    @DatabaseField(width = 32)
    private String recordDate;

    /**
     * The test stores an amount of 5000 and reads back a storeQuantity of 5000, so amount is in
     * the same unit as the reported stock.
     */
    @DatabaseField
    private int amount;

    @DatabaseField
    private int recordPrice;

    @DatabaseField(width = 200)
    private String comment;

    public OrmliteInventory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getInOrOut() {
        return inOrOut;
    }

    public void setInOrOut(int inOrOut) {
        this.inOrOut = inOrOut;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRecordPrice() {
        return recordPrice;
    }

    public void setRecordPrice(int recordPrice) {
        this.recordPrice = recordPrice;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
