/*
 * Maps an order header to the ORMLite table "orderTable". Amounts and the timestamp are stored as
 * long, and counts, status and pay type as int. The line items are OrmliteOrderDetail rows that
 * point back to this order through their order_id column. ORMLite exposes them through the
 * orderDetails ForeignCollection when an order is read through a DAO. customName, customPhone and
 * customAddress are not columns, so they exist only while the object is in memory or serialized.
 */
package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "orderTable")
public class OrmliteOrder implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized OrmliteOrder objects readable as long as
     * this value stays the same.
     */
    private static final long serialVersionUID = -7842636107566251970L;
    /**
     * The database generates the key on insert. It is 0 before that, and detail rows store this
     * value in their order_id column.
     */
    @DatabaseField(generatedId = true)
    private int orderId;

    /**
     * The order key, goods name and secretid are bounded string columns with widths of 32, 64 and
     * 32.
     */
    @DatabaseField(width = 32)
    private String orderKey;

    /**
     * orderTotalPrices, orderClosingPrices and orderDiscountMoney are all long. The shown code
     * does no arithmetic between them, so whoever sets them has to keep them consistent.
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

    @DatabaseField
    private int orderStatus;

    @DatabaseField
    private int orderIsNeedSync;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int employeeId;

    @DatabaseField
    private int guestId;
    @DatabaseField(width = 64)
    private String orderGoodsName;

    @DatabaseField(width = 32)
    private String secretid;

    /**
     * orderTable has no column for this field. ORMLite fills the collection from the
     * orderDetailTable rows whose foreign order_id matches this orderId. On objects made with a
     * constructor it stays null until ORMLite or setOrderDetails sets it.
     */
    @ForeignCollectionField
    private ForeignCollection<OrmliteOrderDetail> orderDetails;

    private String customName;
    private String customPhone;
    private String customAddress;

    /**
     * orderId is left at 0 so the insert generates it. orderDetails and the custom fields start
     * null. Details must be linked afterward, by creating OrmliteOrderDetail rows whose order is
     * this saved order.
     */
    public OrmliteOrder(String orderKey, long orderTotalPrices,
                        long orderClosingPrices, long orderDiscountMoney,
                        int orderDiscount, long orderTimestamp, int orderGoodsSum,
                        int payType, int orderStatus,
                        int orderIsNeedSync, int userId, int employeeId, int guestId,
                        String orderGoodsName, String secretid) {
        super();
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
        this.guestId = guestId;
        this.orderGoodsName = orderGoodsName;
        this.secretid = secretid;
    }

    /**
     * ORMLite uses this constructor to create an empty order before copying column values into it.
     */
    public OrmliteOrder() {
        super();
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

    /**
     * This returns whatever ORMLite or setOrderDetails placed here, which may be null for an order
     * that was never loaded through a DAO.
     */
    public ForeignCollection<OrmliteOrderDetail> getOrderDetails() {
        return orderDetails;
    }

    /**
     * This sets only the in-memory reference. The detail rows themselves are linked by each
     * detail's order field, not by this collection.
     */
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

    /**
     * The custom fields have plain getters and setters, and their values are never written to
     * orderTable.
     */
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

    /**
     * This prints the stored columns and orderDetails, but leaves out guestId, secretid and the
     * three custom fields.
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
                + ", employeeId=" + employeeId + ", orderGoodsName=" + orderGoodsName
                + ", orderDetails=" + orderDetails
                + "]";
    }

}
