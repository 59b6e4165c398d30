/*
 * Maps one line of an order to the ORMLite table orderDetailTable. Its columns follow those of
 * OrmliteLocalOrderDetail under different names, with no orderKey column. Instead, the order field
 * stores the parent's id in order_id, and that column backs the foreign collection in
 * OrmliteOrder. Reading a detail also reloads its parent order, because foreignAutoRefresh is set.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "orderDetailTable")
public class OrmliteOrderDetail implements Serializable {
	/**
	 * Same value as OrmliteLocalOrderDetail's serialVersionUID; the class names differ, so
	 * serialized forms do not clash.
	 */
	private static final long serialVersionUID = 9153121729310727458L;
	
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String goodName;

	@DatabaseField
	private String goodImg;
	
	@DatabaseField
	private int goodNumber;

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
	private long orderOldPrices;

	@DatabaseField
	private long orderMoney;

	@DatabaseField
	private long orderTimestamp;

	// 以下字段不存入数据库
	private double orderNewGoodWeight;
	/**
	 * Not mapped to columns, as the comment above says, but not transient either, so Java
	 * serialization includes them.
	 */
	private int w_flag;
	private int pric_flag;

	/**
	 * In order_id, ORMLite stores only the parent's orderId. Because foreignAutoRefresh is true,
	 * each loaded detail triggers a further query that fills the complete OrmliteOrder. A detail
	 * saved while this field is null has no parent value, so no order's orderDetails collection
	 * returns it.
	 */
	@DatabaseField(columnName = "order_id", foreign = true, foreignAutoRefresh = true)
	private OrmliteOrder order;

	/**
	 * ORMLite uses this no-argument constructor when it builds detail objects from query rows.
	 */
	public OrmliteOrderDetail() {

	}

	/**
	 * Leaves order null and orderOldPrices 0; call setOrder before saving for the row to be linked
	 * to a header.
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

	public long getOrderOldPrices() {
		return orderOldPrices;
	}

	public void setOrderOldPrices(long orderOldPrices) {
		this.orderOldPrices = orderOldPrices;
	}

	public double getOrderNewGoodWeight() {
		return orderNewGoodWeight;
	}

	public void setOrderNewGoodWeight(double orderNewGoodWeight) {
		this.orderNewGoodWeight = orderNewGoodWeight;
	}

	public int getW_flag() {
		return w_flag;
	}

	public void setW_flag(int w_flag) {
		this.w_flag = w_flag;
	}

	public int getPric_flag() {
		return pric_flag;
	}

	public void setPric_flag(int pric_flag) {
		this.pric_flag = pric_flag;
	}

	/**
	 * Includes the parent order's full toString and leaves out goodImg, orderOldPrices and the
	 * unmapped fields.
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
