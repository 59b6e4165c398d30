/*
 * Represents one line item of a sales order: SalesStatisticData.setData fills it from an
 * orderDetails entry, and getMap turns it back into a bridge map for JavaScript.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.utils.ScaleUtil;

import java.io.Serializable;

public class StatisticBean implements Serializable {

	private String name;
	private int number;
	private int weight;
	private int price;
	private int closePrice;
	private int goodid;
	private String imgurl;
	private int oldPrice;
	private int nuit;
	/**
	 * Stored as a long, but setData fills it from an int and getMap sends it as an int.
	 */
	private long money;
	
	


	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public int getNuit() {
		return nuit;
	}

	public void setNuit(int nuit) {
		this.nuit = nuit;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(int closePrice) {
		this.closePrice = closePrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGoodid() {
		return goodid;
	}

	public void setGoodid(int goodid) {
		this.goodid = goodid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(int oldPrice) {
		this.oldPrice = oldPrice;
	}

	/**
	 * Empty strings become explicit nulls, the same as in SalesStatisticData.getMap. Key names
	 * follow the Java fields ("nuit", "goodid", "closePrice"), not the input keys that setData
	 * reads ("unit", "goodsId", "closePrices").
	 */
	public WritableMap getMap(){
		WritableMap map = Arguments.createMap();
		if(ScaleUtil.isStringEmpty(name)){
			map.putNull("name");
		}else{
			map.putString("name", name);
		}
		if(ScaleUtil.isStringEmpty(imgurl)){
			map.putNull("imgurl");
		}else{
			map.putString("imgurl", imgurl);
		}
		
		// The (int) cast keeps only the low 32 bits of money.
		map.putInt("money", (int)money);
		map.putInt("nuit", nuit);
		
		map.putInt("number", number);
		map.putInt("weight", weight);
		
		map.putInt("price", price);
		map.putInt("closePrice", closePrice);
		map.putInt("oldPrice", oldPrice);
		map.putInt("goodid", goodid);

		
		
		return map;
	}

}
