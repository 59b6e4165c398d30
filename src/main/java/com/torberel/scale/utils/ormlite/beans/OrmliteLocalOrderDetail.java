/*
 * Maps one line of a local order to the table localOrderDetailTable, storing goods, weight, count,
 * unit and several price amounts as longs. It has no foreign reference to a header row; the only
 * string key it stores is orderKey, and no constructor sets that key. The update method refreshes
 * the price fields from a list of other detail objects, matching them by generated id.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "localOrderDetailTable")
public class OrmliteLocalOrderDetail implements Serializable {
	private static final long serialVersionUID = 9153121729310727458L;
	
	@DatabaseField(generatedId = true)
	private int id;
	
	@DatabaseField(width = 32)
	private String orderKey;
	
	@DatabaseField
	private String goodsName;

	/**
	 * Starts as an empty string, but the full constructor overwrites it with its argument, which
	 * may be null.
	 */
	@DatabaseField
	private String goodsImg = "";
	
	@DatabaseField
	private int goodsId;
	
	@DatabaseField
	private long weight;

	@DatabaseField
	private long count;
	
	@DatabaseField
	private int unit;

	@DatabaseField
	private long prices;

	@DatabaseField
	private long closePrices;

	@DatabaseField
	private long oldPrices;

	@DatabaseField
	private long money;

	@DatabaseField
	private long orderTimestamp;

	// 以下字段不存入数据库
	private double orderNewGoodWeight;
	/**
	 * Like the field above, these flags are not mapped to columns, but they are not marked
	 * transient, so Java serialization keeps them.
	 */
	private int w_flag;
	private int pric_flag;


	public OrmliteLocalOrderDetail() {

	}

	/**
	 * Leaves id at 0 for ORMLite to generate, orderKey null and oldPrices 0; set orderKey with
	 * setOrderKey separately.
	 */
	public OrmliteLocalOrderDetail(String goodsName, String goodsImg,
			int goodsId, long weight, long count, int unit,
								   long prices, long closePrices, long money, long orderTimestamp) {
		super();
		this.goodsName = goodsName;
		this.goodsImg = goodsImg;
		this.goodsId = goodsId;
		this.weight = weight;
		this.count = count;
		this.unit = unit;
		this.prices = prices;
		this.closePrices = closePrices;
		this.money = money;
		this.orderTimestamp = orderTimestamp;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderKey() {
		return orderKey;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public long getWeight() {
		return weight;
	}

	public void setWeight(long weight) {
		this.weight = weight;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public long getPrices() {
		return prices;
	}

	public void setPrices(long prices) {
		this.prices = prices;
	}

	public long getClosePrices() {
		return closePrices;
	}

	public void setClosePrices(long closePrices) {
		this.closePrices = closePrices;
	}

	public long getOldPrices() {
		return oldPrices;
	}

	public void setOldPrices(long oldPrices) {
		this.oldPrices = oldPrices;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getOrderTimestamp() {
		return orderTimestamp;
	}

	public void setOrderTimestamp(long orderTimestamp) {
		this.orderTimestamp = orderTimestamp;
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
	 * Scans the list in order and, from the first element whose id equals this id, copies only
	 * closePrices, oldPrices, money and prices; weight, count, unit and names stay as they are.
	 * For example, if this id is 5 and the list holds ids 3, 5, 5, the values come from the second
	 * element. With no match nothing changes; a null list throws NullPointerException. Two unsaved
	 * objects both have id 0 and so match each other.
	 */
	public void update(List<OrmliteLocalOrderDetail> orderGoods) {
		for (OrmliteLocalOrderDetail ed : orderGoods) {
			if (ed.getId() == id) {
				closePrices = ed.getClosePrices();
				oldPrices = ed.getOldPrices();
				money = ed.getMoney();
				prices = ed.getPrices();

				// Stops at the first match, so later entries with the same id are ignored.
				break;
			}
		}
	}

}
