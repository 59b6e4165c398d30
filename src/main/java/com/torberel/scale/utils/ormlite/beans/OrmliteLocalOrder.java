/*
 * Maps one order header to the ORMLite table localOrderTable, with amounts held as long values and
 * a generated integer key. Unlike OrmliteOrder, it has no foreign collection: its orderDetails
 * column is a plain String. Its orderKey column has the same width as the orderKey column of
 * OrmliteLocalOrderDetail, and that detail class has no foreign field pointing here. The four
 * custom* fields carry no @DatabaseField annotation, so ORMLite never writes or reads them.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "localOrderTable")
public class OrmliteLocalOrder implements Serializable {

	/**
	 * Same value as OrmliteOrder's serialVersionUID; changing it makes previously serialized
	 * instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = -7842636107566251970L;

	/**
	 * ORMLite fills this in when the row is created, so it stays 0 on any object that has not been
	 * saved yet.
	 */
	@DatabaseField(generatedId = true)
	private int orderId;

	/**
	 * Neither constructor sets this, so a new order keeps 0 unless setOrderType is called.
	 */
	@DatabaseField
	private int orderType = 0;

	/**
	 * Also left at 0 by both constructors; only setCustomID changes it.
	 */
	@DatabaseField
	private int customID = 0;

	/**
	 * The width sets the declared column size when ORMLite creates the table.
	 */
	@DatabaseField(width = 32)
	private String orderKey;

	/**
	 * The money columns are stored exactly as given; nothing in this class derives one from
	 * another, so keeping total, closing price and discount consistent is up to the caller.
	 */
	@DatabaseField
	private long orderTotalPrices;

	@DatabaseField
	private long orderClosingPrices;

	@DatabaseField
	private long orderDiscountMoney;

	@DatabaseField
	private int orderDiscount;

	@DatabaseField
	private long orderTimestamp;

	@DatabaseField
	private int orderGoodsSum;

	@DatabaseField
	private int payType;

	@DatabaseField(width = 64)
	private String orderGoodsName;

	/**
	 * A plain text column without a width, holding whatever string the caller sets; no constructor
	 * fills it, so it is null until setOrderDetails is called.
	 */
	@DatabaseField
	private String orderDetails;

	@DatabaseField
	private long profit;


	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows.
	 */
	public OrmliteLocalOrder() {

	}

	/**
	 * Leaves orderId at 0 for ORMLite to generate, and leaves orderType, customID, orderDetails
	 * and profit at their defaults.
	 */
	public OrmliteLocalOrder(String orderKey, long orderTotalPrices, long orderClosingPrices,
			long orderDiscountMoney, int orderDiscount, long orderTimestamp, int orderGoodsSum,
							 int payType, String orderGoodsName) {
		super();
		this.orderKey = orderKey;
		this.orderTotalPrices = orderTotalPrices;
		this.orderClosingPrices = orderClosingPrices;
		this.orderDiscountMoney = orderDiscountMoney;
		this.orderDiscount = orderDiscount;
		this.orderTimestamp = orderTimestamp;
		this.orderGoodsSum = orderGoodsSum;
		this.payType = payType;
		this.orderGoodsName = orderGoodsName;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderKey() {
		return orderKey;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	public long getOrderTotalPrices() {
		return orderTotalPrices;
	}

	public void setOrderTotalPrices(long orderTotalPrices) {
		this.orderTotalPrices = orderTotalPrices;
	}

	public long getOrderClosingPrices() {
		return orderClosingPrices;
	}

	public void setOrderClosingPrices(long orderClosingPrices) {
		this.orderClosingPrices = orderClosingPrices;
	}

	public long getOrderDiscountMoney() {
		return orderDiscountMoney;
	}

	public void setOrderDiscountMoney(long orderDiscountMoney) {
		this.orderDiscountMoney = orderDiscountMoney;
	}

	public int getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(int orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public long getOrderTimestamp() {
		return orderTimestamp;
	}

	public void setOrderTimestamp(long orderTimestamp) {
		this.orderTimestamp = orderTimestamp;
	}

	public int getOrderGoodsSum() {
		return orderGoodsSum;
	}

	public void setOrderGoodsSum(int orderGoodsSum) {
		this.orderGoodsSum = orderGoodsSum;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getOrderGoodsName() {
		return orderGoodsName;
	}

	public void setOrderGoodsName(String orderGoodsName) {
		this.orderGoodsName = orderGoodsName;
	}

	public String getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(String orderDetails) {
		this.orderDetails = orderDetails;
	}

	public long getProfit() {
		return profit;
	}

	public void setProfit(long profit) {
		this.profit = profit;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getCustomID() {
		return customID;
	}

	public void setCustomID(int customID) {
		this.customID = customID;
	}

	/**
	 * These four fields are not mapped to columns, so they are null on any order loaded from the
	 * database; they are still included in Java serialization.
	 */
	private String customName;

	private String customPhone;

	private String customAddress;

	private String customComment;

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getCustomPhone() {
		return customPhone;
	}

	public void setCustomPhone(String customPhone) {
		this.customPhone = customPhone;
	}

	public String getCustomAddress() {
		return customAddress;
	}

	public void setCustomAddress(String customAddress) {
		this.customAddress = customAddress;
	}

	public String getCustomComment() {
		return customComment;
	}

	public void setCustomComment(String customComment) {
		this.customComment = customComment;
	}
}
