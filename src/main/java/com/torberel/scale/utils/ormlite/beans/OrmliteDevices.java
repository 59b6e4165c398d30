/*
 * Describes one scale or printer device as a row of devTable and turns it into a React Native map
 * for the JavaScript side. Fields marked @DatabaseField are persisted by OrmLite. isOnline and
 * isNew are kept only in memory and are back at their defaults when a row is read. getMap copies
 * the fields under the key names the JS side expects, writing "" wherever ScaleUtil.isStringEmpty
 * reports a string empty. It also nests a smaller scaleName map that repeats the names, info and
 * protocolFlag.
 */
package com.torberel.scale.utils.ormlite.beans;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;

import java.io.Serializable;

/**
 * devId is assigned by SQLite on insert, so a new object carries 0 until it is created through a
 * DAO.
 */
@DatabaseTable(tableName = "devTable")
public class OrmliteDevices implements Serializable {
    /**
     * 表的主键
     */
    @DatabaseField(generatedId = true)
    private int devId;
    @DatabaseField(width = 32)
    private String name; // scale name
    @DatabaseField(width = 32)
    private String defname; // scale name
    /**
     * scale mac
     */
    @DatabaseField(width = 32)
    private String macAddress;
    /**
     * 在线状态，不存入数据库
     */
    private int isOnline;
    /**
     * scale version
     */
    @DatabaseField(width = 32)
    private String version;
    /**
     * Separate from the generated devId; getMap sends this value as id, never devId.
     */
    @DatabaseField
    private int id;
    @DatabaseField(width = 32)
    private String number;
    /**
     * scale model
     */
    @DatabaseField(width = 32)
    private String type;
    /**
     * Not persisted, so a device read from the table always has false here; getMap reports it as
     * isNew.
     */
    private boolean isNew;
    /**
     * 最新同步时间
     */
    @DatabaseField
    private int lastSyncTime;

    @DatabaseField
    private int marketManagerId;

    /**
     * Up to 8 characters; for wifiScale devices getMap sends this string as info in place of the
     * numeric info field.
     */
    @DatabaseField(width = 8)
    private String code;
    /**
     * New objects start at 12 and protocolFlag at 1; OrmLite overwrites both with the stored
     * values when reading a row.
     */
    @DatabaseField
    private int info = 12;
    @DatabaseField
    private int protocolFlag = 1;// 协议标志

    public OrmliteDevices() {
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefname() {
        return defname;
    }

    public void setDefname(String defname) {
        this.defname = defname;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean a_new) {
        isNew = a_new;
    }

    public int getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(int lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public int getProtocolFlag() {
        return protocolFlag;
    }

    public void setProtocolFlag(int protocolFlag) {
        this.protocolFlag = protocolFlag;
    }

    public int getMarketManagerId() {
        return marketManagerId;
    }

    public void setMarketManagerId(int marketManagerId) {
        this.marketManagerId = marketManagerId;
    }

    /**
     * Builds both maps in one pass. The context is used only for btPrint devices, whose two extra
     * flags come from SPHelper.
     */
    public WritableMap getMap(Context context){
        WritableMap writableMap = Arguments.createMap();
        WritableMap scaleName = Arguments.createMap();
        // The name goes to both maps under the same key, so the nested scaleName and the top level
        // always agree.
        if(ScaleUtil.isStringEmpty(name)){
            writableMap.putString("nike_name","");
            scaleName.putString("nike_name","");
        }else {
            writableMap.putString("nike_name",name);
            scaleName.putString("nike_name",name);
        }
        if(ScaleUtil.isStringEmpty(defname)){
            writableMap.putString("def_name","");
            scaleName.putString("def_name","");
        }else {
            writableMap.putString("def_name",defname);
            scaleName.putString("def_name",defname);
        }
        if(ScaleUtil.isStringEmpty(macAddress)){
            writableMap.putString("scaleMac","");
        }else {
            writableMap.putString("scaleMac",macAddress);
        }
        if(ScaleUtil.isStringEmpty(version)){
            writableMap.putString("version","");
        }else {
            writableMap.putString("version",version);
        }
        // Primitive fields go in unchanged, so an unset id or marketManagerId is sent as 0.
        writableMap.putInt("id",id);
        writableMap.putInt("marketManagerId",marketManagerId);

        writableMap.putInt("manufacturer",lastSyncTime);

        // The constant comes first so a null type is simply not wifiScale. For wifiScale, info is
        // the string code, which may be null. Every other type gets the int info. The JS side
        // therefore sees info as a string or a number depending on type.
        if ("wifiScale".equals(type)) {
            writableMap.putString("info",code);
            scaleName.putString("info",code);
        }else {
            writableMap.putInt("info",info);
            scaleName.putInt("info",info);
        }
        writableMap.putInt("protocolFlag",protocolFlag);
        scaleName.putInt("protocolFlag",protocolFlag);

        writableMap.putBoolean("isNew",isNew);
        if(ScaleUtil.isStringEmpty(number)){
            writableMap.putString("secretId","");
        }else {
            writableMap.putString("secretId",number);
        }
        if(ScaleUtil.isStringEmpty(type)){
            writableMap.putString("scaleType","");
        }else {
            writableMap.putString("scaleType",type);
        }

        // Unlike the other strings, an empty code becomes an explicit null rather than "".
        if(ScaleUtil.isStringEmpty(code)){
            writableMap.putNull("code");
        }else {
            writableMap.putString("code",code);
        }

        // scaleName is attached after its fields are filled; it holds only the two names, info and
        // protocolFlag.
        writableMap.putMap("scaleName", scaleName);

        // The SPHelper values are cast to Boolean, with false as the default when nothing is
        // stored.
        if ("btPrint".equals(type)) {
            writableMap.putBoolean("disable", (Boolean) SPHelper.get(context, "isStopBtPrintf", false));
            writableMap.putBoolean("double", (Boolean) SPHelper.get(context, "isPrintTwoTitick", false));
        }

        return writableMap;
    }

}
