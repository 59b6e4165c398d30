/*
 * Holds one sales order's totals and line items and moves them across the React Native bridge in
 * both directions. setData reads an order map coming from JavaScript, fills the scalar fields, and
 * builds one StatisticBean per orderDetails entry, looking up each item's image by name through
 * OrmliteGoodDao. getMap writes the same fields back out, with each bean's own map in an array.
 * When the order number is 20 characters long, item names arrive as hex-encoded GBK bytes, are
 * decoded, and are joined to replace the order name.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SalesStatisticData implements Serializable{
	private int discount;
	private int payType;
	private long discountMoney;
	private long money;
	private String name;
	private String orderNo;
	private String orderType;
	private long closeMoney;
	private long time;
	private String secretId;
	private int sellerId;
	private int employeeId;
	private long online;
	private long offline;

	private int size;
	/**
	 * Replaced by setData with one bean per orderDetails entry; getMap iterates it, so it must be
	 * non-null before getMap runs.
	 */
	private List<StatisticBean> beans;
	private String cashier;
	private boolean isShow;
	private String date;
	private int guestId;//用户id
	private boolean isCheck;
	private int status;
	private boolean isChanagePrices;
	private String guestName;


	
	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public long getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(long discountMoney) {
		this.discountMoney = discountMoney;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public long getCloseMoney() {
		return closeMoney;
	}

	public void setCloseMoney(long closeMoney) {
		this.closeMoney = closeMoney;
	}

	

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSecretId() {
		return secretId;
	}

	public void setSecretId(String secretId) {
		this.secretId = secretId;
	}

	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}


	public long getOnline() {
		return online;
	}

	public void setOnline(long online) {
		this.online = online;
	}

	public long getOffline() {
		return offline;
	}

	public void setOffline(long offline) {
		this.offline = offline;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<StatisticBean> getBeans() {
		return beans;
	}

	public void setBeans(List<StatisticBean> beans) {
		this.beans = beans;
	}

	public String getCashier() {
		return cashier;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getGuestId() {
		return guestId;
	}

	public void setGuestId(int guestId) {
		this.guestId = guestId;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isChanagePrices() {
		return isChanagePrices;
	}

	public void setChanagePrices(boolean isChanagePrices) {
		this.isChanagePrices = isChanagePrices;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	/**
	 * Strings that ScaleUtil.isStringEmpty reports as empty are written as explicit nulls, so the
	 * JavaScript side gets null for both a missing and an empty value.
	 */
	public WritableMap getMap(){
		WritableMap map = Arguments.createMap();
		if(ScaleUtil.isStringEmpty(name)){
			map.putNull("name");
		}else{
			map.putString("name", name);
		}
		if(ScaleUtil.isStringEmpty(orderNo)){
			map.putNull("orderNo");
		}else{
			map.putString("orderNo", orderNo);
		}
		if(ScaleUtil.isStringEmpty(orderType)){
			map.putNull("orderType");
		}else{
			map.putString("orderType", orderType);
		}
		if(ScaleUtil.isStringEmpty(secretId)){
			map.putNull("secretId");
		}else{
			map.putString("secretId", secretId);
		}
		if(ScaleUtil.isStringEmpty(cashier)){
			map.putNull("cashier");
		}else{
			map.putString("cashier", cashier);
		}
		if(ScaleUtil.isStringEmpty(date)){
			map.putNull("date");
		}else{
			map.putString("date", date);
		}
		map.putInt("discount", discount);
		map.putInt("payType", payType);
		// The long fields are narrowed with (int) to fit putInt, so only their low 32 bits reach
		// the map.
		map.putInt("discountMoney", (int)discountMoney);
		map.putInt("money", (int)money);
		map.putInt("closeMoney", (int)closeMoney);
		map.putInt("time", (int)time);
		map.putInt("sellerId", sellerId);
		map.putInt("employeeId", employeeId);
		map.putInt("guestId", guestId);

		map.putInt("online", (int)online);
		map.putInt("offline", (int)offline);
		map.putInt("size", size);
		map.putInt("status", status);


		map.putBoolean("isChanagePrices", isChanagePrices);
		map.putBoolean("isShow", isShow);

		// Each bean is serialized by StatisticBean.getMap, and the array is stored under the key
		// "StatisticBean".
		WritableArray ay = Arguments.createArray();
		for(StatisticBean bean: beans){
			ay.pushMap(bean.getMap());
		}
		map.putArray("StatisticBean", ay);
		return map;

	}
	
	/**
	 * orderNo, orderFee, orderDiscountPrice, orderName, fromPlatform and orderDetails are read
	 * without a hasKey check. Optional keys that are absent leave the previous field values in
	 * place.
	 */
	public void setData(ReadableMap map){
		orderNo = map.getString("orderNo");
		// 匹配连接的单号
		StringBuilder sb = null;
		boolean unionString = false;
		// A 20-character order number switches on combined-name mode, and sb gathers the decoded
		// item names for the final order name.
		if(orderNo.length() == 20){
			unionString = true;
			sb = new StringBuilder();
		}

		if(map.hasKey("discount"))
			discount =  map.getInt("discount");
		// orderFee arrives as a string and is parsed to a long, while the closing price is read as
		// an int.
		money = Long.parseLong(map.getString("orderFee"));
		closeMoney = map.getInt("orderDiscountPrice"); // 成交价

		// This formatted name is kept only in normal mode; combined-name mode overwrites it once
		// all items are read.
		name = ScaleUtil.formatOrderName(map.getString("orderName"));

		if (map.hasKey("orderStatus")) {
			status = map.getInt("orderStatus");
		}

		if(map.hasKey("preferentialPrice"))
			discountMoney = map.getInt("preferentialPrice");
		try {
			// updateTime is a string in seconds: time keeps seconds, and the value is multiplied
			// by 1000 to get milliseconds for the date text. If parsing fails, the stack trace is
			// printed and both time and date keep their old values.
			long time = Long.parseLong(map.getString("updateTime"));
			String sd = TimeUlit.timeMillisToDateStr(time * 1000, "yyyy年MM月dd日");
			date = sd;
			this.time = time;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// fromPlatform is parsed as the pay type; a non-numeric value throws NumberFormatException
		// and stops the rest of the method, including item parsing.
		payType = Integer.parseInt(map.getString("fromPlatform"));
		if(map.hasKey("employeeId"))
			employeeId = map.getInt("employeeId");
		if (map.hasKey("guestId")){
			guestId = map.getInt("guestId");
		}
		
		ReadableArray array = map.getArray("orderDetails");
		// Each call starts a new list, so items from an earlier call are dropped rather than
		// merged.
		beans = new ArrayList<StatisticBean>();
		
		for(int i=0;i<array.size();i++){
			ReadableMap bmap = array.getMap(i);
			StatisticBean bean = new StatisticBean();
			bean.setClosePrice(bmap.getInt("closePrices"));
			if(bmap.hasKey("oldPrices"))
				bean.setOldPrice(bmap.getInt("oldPrices"));
			bean.setNumber(bmap.getInt("count"));
			bean.setGoodid(bmap.getInt("goodsId"));
			bean.setMoney(bmap.getInt("money"));
			bean.setPrice(bmap.getInt("prices"));
			bean.setNuit(bmap.getInt("unit"));
			bean.setWeight(bmap.getInt("weight"));
			if(bmap.hasKey("goodsName")){
				String goodsName = null;
				if(unionString){ // 商品名为GBK编码的十六进制串
					try {
						// If GBK decoding throws, goodsName stays null; nothing is appended, and
						// the bean gets a null name.
						goodsName = new String(ScaleUtil.hexStringToBytes(bmap.getString("goodsName")),"GBK");
						sb.append(goodsName + " ");//用空格分隔
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else{
					goodsName = bmap.getString("goodsName");
				}

				bean.setName(goodsName);
				//查询图片
				try {
					// A new DAO is created for each item to look up an image URL by the goods
					// name. On SQLException the trace is printed and imgurl stays unset.
					String url = new OrmliteGoodDao().queryGoodImgOnName(goodsName);
					if(ScaleUtil.isStringEmpty(url));
					bean.setImgurl(url);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			
			beans.add(bean);
		}


		if(unionString){// 设置合并的名字
			// trim removes the separator space after the last name, for example items "A" and "B"
			// give "A B " and then "A B" before formatting.
			name = ScaleUtil.formatOrderName(sb.toString().trim());
		}
	}
}
