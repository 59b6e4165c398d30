/*
 * Represents one sales order and its goods, filled from a React Native map by one of two parsers.
 * initData reads goods from a native array under orderDetails and turns an updateTime date string
 * into a timestamp. initData1 reads orderDetails as JSON text, takes updateTime as a number, reads
 * employee and seller ids, decodes some goods names and rebuilds orderName from the goods. Both
 * turn integer amounts into doubles through DoubleOperation.div and leave a field untouched when
 * its key is absent, so a reused instance keeps older values for missing keys.
 */
package com.torberel.scale.utils.bean;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.torberel.scale.net.JsonToMapUtil;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.rn.ReactNativeUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 订单数据的实体类
 */
public class OrderData implements Serializable {
    private String orderKey;//订单id
    private int discount;//整单折扣
    private int serial;//实时订单的序号
    /**
     * Filled from the fromPlatform key by both parsers, not from a key of its own name.
     */
    private int payType;//支付方式
    private double totalPrices;//订单商品总价
    private double closePrices;//订单结算价
    private double discountPrices;//订单优惠价
    private double freePrices;//订单减免折扣
    private double totalWeight;//订单商品总重量
    /**
     * Units depend on the parser: initData stores the parsed date value divided by 1000, while
     * initData1 stores the updateTime number as given.
     */
    private long timestamp;//订单完成时间
    /**
     * Null until a parser runs; initData always replaces it with a new list, and initData1 does so
     * once its JSON text parses.
     */
    private List<OrderGoodData> goods;//订单商品集合
    //订单客户部分
    private String customName;
    /**
     * Neither parser sets customName; the phone, address and comment fields are filled from keys
     * of the same names.
     */
    private String customPhone;
    private String customAddress;
    /**
     * Filled from the guestId key.
     */
    private int customId;
    private String customComment;
    /**
     * Both parsers set this to the text android app when the map has no secretId key.
     */
    private String secretid;//记录用sn
    private String orderName;//记录用的商品名称
    /**
     * Stays -1 when the map lacks orderStatus or orderType, so a missing key can be told apart
     * from any parsed value except an explicit -1.
     */
    private int orderStatus=-1;
    private int orderType=-1;
    /**
     * Only initData1 fills employeeId and sellerId; initData leaves them at their current values.
     */
    private int employeeId;
    private int sellerId;

    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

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

    public double getTotalPrices() {
        return totalPrices;
    }

    public void setTotalPrices(double totalPrices) {
        this.totalPrices = totalPrices;
    }

    public double getClosePrices() {
        return closePrices;
    }

    public void setClosePrices(double closePrices) {
        this.closePrices = closePrices;
    }

    public double getDiscountPrices() {
        return discountPrices;
    }

    public void setDiscountPrices(double discountPrices) {
        this.discountPrices = discountPrices;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<OrderGoodData> getGoods() {
        return goods;
    }

    public void setGoods(List<OrderGoodData> goods) {
        this.goods = goods;
    }

    public double getFreePrices() {
        return freePrices;
    }

    public void setFreePrices(double freePrices) {
        this.freePrices = freePrices;
    }

    public double getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(double totalWeight) {
        this.totalWeight = totalWeight;
    }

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

    public int getCustomId() {
        return customId;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public String getCustomComment() {
        return customComment;
    }

    public void setCustomComment(String customComment) {
        this.customComment = customComment;
    }

    public String getSecretid() {
        return secretid;
    }

    public void setSecretid(String secretid) {
        this.secretid = secretid;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }




    /**
     * Fills the order from a map whose goods sit in a native array; each numeric field arrives as
     * a string and goes through Integer.parseInt, so a non-numeric or out-of-int-range value
     * throws NumberFormatException out of this method, with the fields parsed before it already
     * overwritten.
     */
    public void initData(ReadableMap map) {//通过系统解析出来的数据解析为对象的数据
        this.orderKey = ReactNativeUtil.getMapString("orderNo",map);
        if (map.hasKey("discount")){
            // discount is stored as the parsed integer with no scaling, unlike the money fields
            // below.
            this.discount= Integer.parseInt(ReactNativeUtil.getMapString("discount",map)) ;
        }
        if (map.hasKey("fromPlatform")){
            this.payType= Integer.parseInt(ReactNativeUtil.getMapString("fromPlatform",map)) ;
        }
        if (map.hasKey("orderFee")){
            // Money arrives as an integer string: "1250" is parsed to 1250 and passed to
            // DoubleOperation.div with 100.0 and scale 2, the same pattern used for closePrices,
            // discountPrices and each good's prices.
            this.totalPrices = DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("orderFee",map)),100.0,2);
        }
        if (map.hasKey("orderDiscountPrice")){
            this.closePrices = DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("orderDiscountPrice",map)),100.0,2);
        }
        if (map.hasKey("preferentialPrice")){
            this.discountPrices= DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("preferentialPrice",map)),100.0,2);
        }
        if (map.hasKey("updateTime")){//取出订单完成时间为时间戳
            String  orderTime= ReactNativeUtil.getMapString("updateTime",map);
            try {
                // The string must match the pattern yyyyMMddHHmmss; the value returned is
                // integer-divided by 1000, dropping any remainder.
                this.timestamp= TimeUlit.dateStrToTimeMillis(orderTime, "yyyyMMddHHmmss")/1000;
            } catch (ParseException e) {
                // On a ParseException only the stack trace is printed, and timestamp keeps its
                // previous value, 0 on a fresh object.
                e.printStackTrace();
            }
        }
        if (map.hasKey("guestId")){
            this.customId= Integer.parseInt(ReactNativeUtil.getMapString("guestId",map)) ;
        }
        if (map.hasKey("customPhone")){
            this.customPhone= ReactNativeUtil.getMapString("customPhone",map) ;
        }
        if (map.hasKey("customAddress")){
            this.customAddress= ReactNativeUtil.getMapString("customAddress",map) ;
        }
        if (map.hasKey("customComment")){
            this.customComment= ReactNativeUtil.getMapString("customComment",map) ;
        }
        if (map.hasKey("orderName")){
            this.orderName= ReactNativeUtil.getMapString("orderName",map) ;
        }
        if (map.hasKey("secretId")){
            this.secretid= ReactNativeUtil.getMapString("secretId",map) ;
        }else {
            this.secretid = "android app";
        }
        if (map.hasKey("orderStatus")){
            this.orderStatus= Integer.parseInt(ReactNativeUtil.getMapString("orderStatus",map)) ;
        }
        if (map.hasKey("orderType")){
            this.orderType= Integer.parseInt(ReactNativeUtil.getMapString("orderType",map)) ;
        }
        // Unlike the other keys, orderDetails is read with no hasKey check, and the goods list is
        // rebuilt from scratch, so earlier goods are dropped.
        ReadableArray goodsList = map.getArray("orderDetails");
        this.goods = new ArrayList<>();
        for(int i = 0;i<goodsList.size();i++)
        {
            // Each entry becomes one OrderGoodData; a key missing from the entry leaves that field
            // unset.
            ReadableMap good = goodsList.getMap(i);
            OrderGoodData data = new OrderGoodData();
            if (good.hasKey("prices")){
                data.setPrice(DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("prices",good)),100.0,2));
            }
            if (good.hasKey("money")){
                data.setMoney(DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("money",good)),100.0,2));
            }
            if (good.hasKey("oldPrices")){
                data.setOldPrice(DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("oldPrices",good)),100.0,2));
            }
            if (good.hasKey("weight")){
                // Weight uses divisor 1000.0 and scale 3 instead: "1500" is parsed to 1500 and
                // passed to DoubleOperation.div with 1000.0 and 3.
                data.setWeight(DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("weight",good)),1000.0,3));
            }
            if (good.hasKey("count")){
                // count is copied into number as a plain integer, with no scaling.
                data.setNumber(Integer.parseInt(ReactNativeUtil.getMapString("count",good)));
            }
            if (good.hasKey("unit")){
                data.setUnit(Integer.parseInt(ReactNativeUtil.getMapString("unit",good)));
            }
            if (good.hasKey("goodsId")){
                data.setGoodId(Integer.parseInt(ReactNativeUtil.getMapString("goodsId",good)));
            }
            if (good.hasKey("goodsImg")){
                data.setImgUrl(ReactNativeUtil.getMapString("goodsImg",good));
            }
            if (good.hasKey("goodsName")){
                data.setName(ReactNativeUtil.getMapString("goodsName",good));
            }
            this.goods.add(data);
        }
    }

    /**
     * Second parser, for a map whose orderDetails holds JSON text; it also reads employeeId and
     * sellerId and collects each good's name to rebuild orderName at the end. Errors in the
     * top-level fields throw out of the method as in initData, while any exception inside the
     * goods block is caught and printed.
     */
    public void initData1(ReadableMap map) {
        StringBuilder name = new StringBuilder();
        this.orderKey = ReactNativeUtil.getMapString("orderNo",map);
        if (map.hasKey("employeeId")){
            this.employeeId = Integer.parseInt(ReactNativeUtil.getMapString("employeeId",map));
        }
        if (map.hasKey("sellerId")){
            this.sellerId = Integer.parseInt(ReactNativeUtil.getMapString("sellerId",map));
        }
        if (map.hasKey("discount")){
            this.discount= Integer.parseInt(ReactNativeUtil.getMapString("discount",map)) ;
        }
        if (map.hasKey("fromPlatform")){
            this.payType= Integer.parseInt(ReactNativeUtil.getMapString("fromPlatform",map)) ;
        }
        if (map.hasKey("orderFee")){
            this.totalPrices = DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("orderFee",map)),100.0,2);
        }
        if (map.hasKey("orderDiscountPrice")){
            this.closePrices = DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("orderDiscountPrice",map)),100.0,2);
        }
        if (map.hasKey("preferentialPrice")){
            this.discountPrices= DoubleOperation.div(Integer.parseInt(ReactNativeUtil.getMapString("preferentialPrice",map)),100.0,2);
        }
        if (map.hasKey("updateTime")){//取出订单完成时间为时间戳
            // Here updateTime must already be an integer string and is stored as is, with no date
            // parsing or division; a value beyond int range throws NumberFormatException.
            this.timestamp= Integer.parseInt(ReactNativeUtil.getMapString("updateTime",map)) ;
        }
        if (map.hasKey("guestId")){
            this.customId= Integer.parseInt(ReactNativeUtil.getMapString("guestId",map)) ;
        }
        if (map.hasKey("customPhone")){
            this.customPhone= ReactNativeUtil.getMapString("customPhone",map) ;
        }
        if (map.hasKey("customAddress")){
            this.customAddress= ReactNativeUtil.getMapString("customAddress",map) ;
        }
        if (map.hasKey("customComment")){
            this.customComment= ReactNativeUtil.getMapString("customComment",map) ;
        }
        if (map.hasKey("orderName")){
            // This trimmed value is overwritten at the end of the method by the name built from
            // the goods.
            this.orderName= ReactNativeUtil.getMapString("orderName",map).trim();
        }
        if (map.hasKey("secretId")){
            this.secretid= ReactNativeUtil.getMapString("secretId",map) ;
        }else {
            this.secretid = "android app";
        }
        if (map.hasKey("orderStatus")){
            this.orderStatus= Integer.parseInt(ReactNativeUtil.getMapString("orderStatus",map)) ;
        }
        if (map.hasKey("orderType")){
            this.orderType= Integer.parseInt(ReactNativeUtil.getMapString("orderType",map)) ;
        }
        // Taken as a string, not an array, and parsed as JSON below.
        String goodListString = map.getString("orderDetails");

        try {
            // If the text does not parse as a JSON array, the constructor throws, and goods is not
            // replaced and keeps its old value, null on a fresh object.
            JSONArray goodList = new JSONArray(goodListString);
            this.goods = new ArrayList<>();
            for(int i = 0;i<goodList.length();i++)
            {
                // A failure on any good stops the loop; goods added before it stay in the list.
                JSONObject good = goodList.getJSONObject(i);
                OrderGoodData data = new OrderGoodData();
                if (good.has("prices")){
                    data.setPrice(DoubleOperation.div(Integer.parseInt(JsonToMapUtil.getJsonValue("prices",good)),100.0,2));
                }
                if (good.has("money")){
                    data.setMoney(DoubleOperation.div(Integer.parseInt(JsonToMapUtil.getJsonValue("money",good)),100.0,2));
                }
                if (good.has("oldPrices")){
                    data.setOldPrice(DoubleOperation.div(Integer.parseInt(JsonToMapUtil.getJsonValue("oldPrices",good)),100.0,2));
                }
                if (good.has("weight")){
                    data.setWeight(DoubleOperation.div(Integer.parseInt(JsonToMapUtil.getJsonValue("weight",good)),1000.0,3));
                }
                if (good.has("count")){
                    data.setNumber(Integer.parseInt(JsonToMapUtil.getJsonValue("count",good)));
                }
                if (good.has("unit")){
                    data.setUnit(Integer.parseInt(JsonToMapUtil.getJsonValue("unit",good)));
                }
                if (good.has("goodsId")){
                    data.setGoodId(Integer.parseInt(JsonToMapUtil.getJsonValue("goodsId",good)));
                }
                if (good.has("goodsImg")){
                    data.setImgUrl((JsonToMapUtil.getJsonValue("goodsImg",good)));
                }
                if (good.has("goodsName")){
                    String goodsName= JsonToMapUtil.getJsonValue("goodsName",good);
                    // 20位订单号的商品名为GBK编码的十六进制串
                    if (this.orderKey.length()==20){
                        // With a 20-character orderKey the name is treated as hex, turned into
                        // bytes by ScaleUtil.hexStringToBytes and decoded as GBK; other order keys
                        // keep the name as read.
                        goodsName= new String(ScaleUtil.hexStringToBytes(goodsName),"GBK");
                    }
                    data.setName(goodsName);
                    // Each name is followed by a space, so goods A and B give "A B ", which is
                    // trimmed to "A B" before formatting.
                    name.append(goodsName+" ");
                }
                this.goods.add(data);
            }
        } catch (Exception e) {
            // Catching here lets the method reach the orderName line even when the goods fail to
            // parse.
            e.printStackTrace();
        }
        // Runs even with no goods: an empty builder passes an empty string to
        // ScaleUtil.formatOrderName, replacing any orderName read from the map.
        orderName = ScaleUtil.formatOrderName(name.toString().trim());
    }
}
