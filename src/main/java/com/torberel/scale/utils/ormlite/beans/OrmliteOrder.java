/*
 * Maps one order header to the ORMLite table orderTable and exposes its line items as a
 * ForeignCollection of OrmliteOrderDetail. ORMLite fills that collection from rows of
 * orderDetailTable whose order_id column holds this order's generated orderId, which is set on the
 * detail side through setOrder. Both constructors set moneyType to 0, and the no-argument
 * constructor also sets guestId to 0. The custom* fields are not mapped to columns and so do not
 * survive a database round trip.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "orderTable")
public class OrmliteOrder implements Serializable {

	/**
	 * Same value as OrmliteLocalOrder's serialVersionUID; the two classes have different names, so
	 * their serialized forms do not clash.
	 */
	private static final long serialVersionUID = -7842636107566251970L;

	@DatabaseField(generatedId = true)
	private int orderId;

	@DatabaseField
	private int guestId;
	
	/**
	 * Neither constructor takes a value for this; it can only be changed through setMoneyType.
	 */
	@DatabaseField
	private int moneyType;

	@DatabaseField(width = 32)
	private String orderKey;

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

	@DatabaseField
	private int orderStatus;

	/**
	 * Stored as an int rather than a boolean; the values it takes are set by callers, not here.
	 */
	@DatabaseField
	private int orderIsNeedSync;

	@DatabaseField
	private int userId;

	@DatabaseField
	private int employeeId;

	@DatabaseField(width = 64)
	private String orderGoodsName;

	/**
	 * ORMLite assigns this collection when an order is loaded through its DAO. By default it is
	 * lazy and queries orderDetailTable on each iteration rather than loading details up front. It
	 * is null on objects built with either constructor until ORMLite or setOrderDetails assigns
	 * it.
	 */
	@ForeignCollectionField
	private ForeignCollection<OrmliteOrderDetail> orderDetails;

	/**
	 * Limited to 32 characters in the declared column, the same width as orderKey.
	 */
	@DatabaseField(width = 32)
	private String secretid;

	/**
	 * ORMLite uses this no-argument constructor when it builds orders from query results.
	 */
	public OrmliteOrder() {
		guestId=0;
		moneyType = 0;
	}

	/**
	 * The parameter guest_id fills guestId and secretID fills secretid; orderId is left at 0 for
	 * ORMLite to generate, and orderDetails stays null.
	 */
	public OrmliteOrder(String orderKey, long orderTotalPrices, long orderClosingPrices,
			long orderDiscountMoney, int orderDiscount, long orderTimestamp, int orderGoodsSum,
							 int payType, int orderStatus, int orderIsNeedSync, int userId,
							 int employeeId,int guest_id, String orderGoodsName, String secretID) {
		super();
		moneyType = 0;
		this.orderKey = orderKey;
		this.orderTotalPrices = orderTotalPrices;
		this.orderClosingPrices = orderClosingPrices;
		this.orderDiscountMoney = orderDiscountMoney;
		this.orderDiscount = orderDiscount;
		this.orderTimestamp = orderTimestamp;
		this.orderGoodsSum = orderGoodsSum;
		this.payType = payType;
		this.orderStatus = orderStatus;
		this.orderIsNeedSync = orderIsNeedSync;
		this.userId = userId;
		this.employeeId = employeeId;
		this.guestId = guest_id;
		this.orderGoodsName = orderGoodsName;
		this.secretid = secretID;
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

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderIsNeedSync() {
		return orderIsNeedSync;
	}

	public void setOrderIsNeedSync(int orderIsNeedSync) {
		this.orderIsNeedSync = orderIsNeedSync;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public String getOrderGoodsName() {
		return orderGoodsName;
	}

	public void setOrderGoodsName(String orderGoodsName) {
		this.orderGoodsName = orderGoodsName;
	}

	public ForeignCollection<OrmliteOrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(ForeignCollection<OrmliteOrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}

	public String getSecretid() {
		return secretid;
	}

	public void setSecretid(String secretid) {
		this.secretid = secretid;
	}

	public int getGuestId() {
		return guestId;
	}

	public void setGuestId(int guestId) {
		this.guestId = guestId;
	}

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

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}
	public String getCustomComment() {
		return customComment;
	}

	public void setCustomComment(String customComment) {
		this.customComment = customComment;
	}
	
	

	/**
	 * Leaves out guestId, moneyType, secretid and the custom* fields. It also appends orderDetails
	 * by calling that collection's own toString.
	 */
	@Override
	public String toString() {
		return "OrmliteOrder [orderId=" + orderId + ", orderKey=" + orderKey
				+ ", orderTotalPrices=" + orderTotalPrices
				+ ", orderClosingPrices=" + orderClosingPrices
				+ ", orderDiscountMoney=" + orderDiscountMoney
				+ ", orderDiscount=" + orderDiscount + ", orderTimestamp="
				+ orderTimestamp + ", orderGoodsSum=" + orderGoodsSum
				+ ", payType=" + payType + ", orderStatus=" + orderStatus
				+ ", orderIsNeedSync=" + orderIsNeedSync + ", userId=" + userId
				+ ", employeeId=" + employeeId + ", orderGoodsName="
				+ orderGoodsName + ", orderDetails=" + orderDetails + "]";
	}

}
