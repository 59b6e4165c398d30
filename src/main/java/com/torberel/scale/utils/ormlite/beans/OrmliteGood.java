/*
 * Holds one goods record stored in goodsTable and the ways it is compared, copied, merged and
 * handed to React Native. update merges an incoming record field by field and keeps the current
 * value wherever the incoming one is zero, negative or empty. equals1 compares twelve content
 * fields and leaves out the id, goodCode, goodNumber, goodStatus, userId, goodIsVisible, choose
 * and the flags. deepClone copies the object through Java serialization. getMap renames fields to
 * the JS side's keys and narrows long amounts to int. In local mode it also turns a localImg
 * picture path into an absolute file path under the app's files directory.
 */
package com.torberel.scale.utils.ormlite.beans;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.constants.ScaleConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * 商品model
 */
@DatabaseTable(tableName = "goodsTable")
public class OrmliteGood implements Serializable {
    /**
     * 表的主键
     */
    @DatabaseField(generatedId = true)
    private int goodId;
    /**
     * 商品码
     */
    @DatabaseField(width = 64)
    private String goodCode;
    /**
     * 商品名字
     */
    @DatabaseField(width = 200)
    private String goodName;
    /**
     * 商品编号
     */
    @DatabaseField
    private int goodNumber;
    /**
     * 售价
     */
    @DatabaseField
    private long goodPrices;
    /**
     * 单位
     */
    @DatabaseField
    private int goodUnit;
    /**
     * 商品图片
     */
    @DatabaseField(width = 200)
    private String goodPictureUrl;
    /**
     * 商品状态
     */
    @DatabaseField
    private int goodStatus = 0;

    /**
     * Sent to the JS side as sellerId.
     */
    @DatabaseField
    private int userId;

    /**
     * Not persisted, so rows read back always have false here; deepClone does copy it, since it is
     * not transient.
     */
    private boolean isCheck;
    /**
     * 最新更新时间
     */
    @DatabaseField
    private long lastTime;

    @DatabaseField(width = 64)
    private String barCode;

    @DatabaseField(width = 32)
    private String shelfLife;

    @DatabaseField(width = 200)
    private String comments;

    /**
     * Sent to the JS side as keywords.
     */
    @DatabaseField
    private String goodType;

    /**
     * A long like goodPrices, inventory and minInventory; getMap narrows all four to int.
     */
    @DatabaseField
    private long cost;

    /**
     * Sent to the JS side as goodsUseCount.
     */
    @DatabaseField
    private int choose;

    /**
     * 库存信息
     */
    @DatabaseField
    private long inventory;

    @DatabaseField
    private long minInventory;
    /**
     * 低于库存
     */
    private boolean isWarning;
    /**
     * 是否显示到收银页面
     */
    @DatabaseField
    private int goodIsVisible=1;
    /**
     * An int here, sent as isNew; OrmliteDevices keeps its isNew as an unpersisted boolean
     * instead.
     */
    @DatabaseField
    private int isNew;

    public int getGoodId() {
        return goodId;
    }

    public void setGoodId(int goodId) {
        this.goodId = goodId;
    }

    /**
     * No-argument constructor that OrmLite uses to build objects when reading rows; it leaves
     * goodIsVisible at 1 and goodStatus at 0.
     */
    public OrmliteGood(){
    }

    /**
     * The int lastTime is widened into the long field. goodStatus stays 0, goodIsVisible stays 1
     * and every other field keeps its default.
     */
    public OrmliteGood(String goodCode,String goodName,int goodNumber,long goodPrices,int goodUnit,String goodPictureUrl,int lastTime,int userId){
        this.goodCode=goodCode;
        this.goodName=goodName;
        this.goodNumber=goodNumber;
        this.goodPrices=goodPrices;
        this.goodUnit=goodUnit;
        this.goodPictureUrl=goodPictureUrl;
        this.lastTime=lastTime;
        this.userId=userId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    public int getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(int goodNumber) {
        this.goodNumber = goodNumber;
    }

    public long getGoodPrices() {
        return goodPrices;
    }

    public void setGoodPrices(long goodPrices) {
        this.goodPrices = goodPrices;
    }

    public int getGoodUnit() {
        return goodUnit;
    }

    public void setGoodUnit(int goodUnit) {
        this.goodUnit = goodUnit;
    }

    public String getGoodPictureUrl() {
        return goodPictureUrl;
    }

    public void setGoodPictureUrl(String goodPictureUrl) {
        this.goodPictureUrl = goodPictureUrl;
    }

    public int getGoodStatus() {
        return goodStatus;
    }

    public void setGoodStatus(int goodStatus) {
        this.goodStatus = goodStatus;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public long getInventory() {
        return inventory;
    }

    public void setInventory(long inventory) {
        this.inventory = inventory;
    }

    public long getMinInventory() {
        return minInventory;
    }

    public void setMinInventory(long minInventory) {
        this.minInventory = minInventory;
    }

    public boolean isWarning() {
        return isWarning;
    }

    public void setWarning(boolean warning) {
        isWarning = warning;
    }

    public int getGoodIsVisible() {
        return goodIsVisible;
    }

    public void setGoodIsVisible(int goodIsVisible) {
        this.goodIsVisible = goodIsVisible;
    }

    /**
     * Not an override of equals, so collections and hashCode ignore it and callers must call it by
     * name. It is true for the same object or when all twelve fields match, with strings compared
     * null-safely through Objects.equals. It is false for null or any other type.
     */
    public boolean equals1(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrmliteGood)) return false;
        OrmliteGood item = (OrmliteGood) o;
        return goodPrices == item.goodPrices &&
                goodUnit == item.goodUnit &&
                lastTime == item.lastTime &&
                cost == item.cost &&
                inventory == item.inventory &&
                minInventory == item.minInventory &&
                Objects.equals(goodName, item.goodName) &&
                Objects.equals(goodPictureUrl, item.goodPictureUrl) &&
                Objects.equals(barCode, item.barCode) &&
                Objects.equals(shelfLife, item.shelfLife) &&
                Objects.equals(comments, item.comments) &&
                Objects.equals(goodType, item.goodType);
    }

    /**
     * Writes this object to a byte array and reads it back, giving a separate object with the same
     * field values. The result is an Object that callers must cast. If any step throws, the stack
     * trace is printed and null is returned, so callers must check for null.
     */
    public Object deepClone(){
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);

            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);

            return oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies only positive numbers and non-empty strings from the argument. For example, an
     * incoming goodPrices of 0 keeps the current price while 1250 replaces it, so update can never
     * set a numeric field to 0 or clear a string. goodCode, goodStatus, userId, choose and isNew
     * are never copied.
     */
    public void update(OrmliteGood good){
        if (good.getGoodNumber()>0){
            setGoodNumber(good.getGoodNumber());
        }
        if (!ScaleUtil.isStringEmpty(good.getGoodName())){
            setGoodName(good.getGoodName());
        }
        if (good.getGoodUnit()>0){
            setGoodUnit(good.getGoodUnit());
        }
        // An incoming object left at its default carries 1 here, so merging it sets a current 0
        // back to 1.
        if (good.getGoodIsVisible()>0){
            setGoodIsVisible(good.getGoodIsVisible());
        }
        if (good.getGoodPrices()>0){
            setGoodPrices(good.getGoodPrices());
        }
        if (good.getLastTime()>0){
            setLastTime(good.getLastTime());
        }
        if (!ScaleUtil.isStringEmpty(good.getGoodPictureUrl())){
            setGoodPictureUrl(good.getGoodPictureUrl());
        }
        if (!ScaleUtil.isStringEmpty(good.getShelfLife())){
            setShelfLife(good.getShelfLife());
        }
        if (!ScaleUtil.isStringEmpty(good.getBarCode())){
            setBarCode(good.getBarCode());
        }
        if (!ScaleUtil.isStringEmpty(good.getComments())){
            setComments(good.getComments());
        }
        if (!ScaleUtil.isStringEmpty(good.getGoodType())){
            setGoodType(good.getGoodType());
        }
        if (good.getCost()>0){
            setCost(good.getCost());
        }
        // An incoming inventory of 0 is ignored, so stock cannot be merged down to zero through
        // update.
        if (good.getInventory()>0){
            setInventory(good.getInventory());
        }
        if (good.getMinInventory()>0){
            setMinInventory(good.getMinInventory());
        }
    }

    /**
     * Puts the numeric fields first under the JS side's key names; pinyin is always sent as an
     * empty string.
     */
    public WritableMap getMap(Context context){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("orderNo",goodNumber);
        // The (int) cast keeps only the low 32 bits: a price of 3000000000 arrives as -1294967296.
        // The same holds for updateTime, cost, storeQuantity and lowQuantityAlert.
        writableMap.putInt("costPrice", (int)goodPrices);
        writableMap.putInt("pricingType", goodUnit);
        writableMap.putInt("isShortcut", goodIsVisible);
        writableMap.putInt("goodsStatus",goodStatus);
        writableMap.putInt("isNew",isNew);
        writableMap.putInt("updateTime", (int)lastTime);
        writableMap.putInt("sellerId",userId);
        writableMap.putInt("goodsUseCount",choose);
        writableMap.putInt("cost", (int)cost);
        writableMap.putInt("storeQuantity", (int)inventory);
        writableMap.putInt("lowQuantityAlert", (int)minInventory);
        writableMap.putString("pinyin","");
        if (ScaleUtil.isStringEmpty(goodName)) {
            writableMap.putString("goodsName","");
        }else {
            writableMap.putString("goodsName", goodName);
        }
        if (ScaleUtil.isStringEmpty(goodCode)) {
            writableMap.putString("goodsId", "");
        }else {
            writableMap.putString("goodsId", goodCode);
        }
        // An empty picture gives "". In local mode a path starting with localImg is resolved
        // against the app's files directory and sent as that file's absolute path only if the file
        // exists, otherwise "". Any other path, or any path outside local mode, passes through
        // unchanged.
        if (ScaleUtil.isStringEmpty(goodPictureUrl)) {
            writableMap.putString("goodsUrl", "");
        }else if (ScaleConstants.isLocalMode) {
            if (goodPictureUrl.startsWith("localImg")) {
                File imgFile = new File(context.getFilesDir(), goodPictureUrl);
                if (imgFile.exists()) {
                    writableMap.putString("goodsUrl", imgFile.getAbsolutePath());
                }else {
                    writableMap.putString("goodsUrl", "");
                }
            }else {
                writableMap.putString("goodsUrl", goodPictureUrl);
            }
        }else {
            writableMap.putString("goodsUrl", goodPictureUrl);
        }

        if (ScaleUtil.isStringEmpty(barCode)){
            writableMap.putString("barCode","");
        }else {
            writableMap.putString("barCode",barCode);
        }
        if (ScaleUtil.isStringEmpty(shelfLife)){
            writableMap.putString("shelfLife","");
        }else {
            writableMap.putString("shelfLife", shelfLife);
        }
        if (ScaleUtil.isStringEmpty(comments)){
            writableMap.putString("comments","");
        }else {
            writableMap.putString("comments", comments);
        }
        // The goods type is sent under keywords, with "" when ScaleUtil.isStringEmpty reports it
        // empty.
        if (ScaleUtil.isStringEmpty(goodType)){
            writableMap.putString("keywords","");
        }else {
            writableMap.putString("keywords", goodType);
        }

        return writableMap;
    }
}
