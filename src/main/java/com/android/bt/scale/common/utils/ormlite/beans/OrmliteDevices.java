/*
 * Maps one devTable row through ORMLite annotations: fields marked @DatabaseField become columns,
 * and the unmarked ones (isOnline, isNew, syncIng) are runtime state that ORMLite neither saves
 * nor loads. Objects are plain getter and setter carriers; devId is generated by the database and
 * written back into the object on create, so a new object holds 0 until then.
 */
package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One device of the native version (scale, wireless scale or printer), stored in devTable.
 * isUseLcd, lcdType, isNoSendName, isSendAllGood, pin, lastTime and isSync are only written by
 * OrmliteDevicesDao's raw updates.
 */
@DatabaseTable(tableName = "devTable")
public class OrmliteDevices implements Serializable {

    /**
     * 表的主键
     */
    @DatabaseField(generatedId = true)
    private int devId;
    /**
     * scale name
     */
    @DatabaseField(width = 32)
    private String name;
    /**
     * 出厂名称
     */
    @DatabaseField(width = 32)
    private String defname;
    /**
     * scale mac; a wireless scale keeps its own key here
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
     * 服务器上的设备id
     */
    @DatabaseField
    private int id;
    /**
     * 服务器上的设备编号，用来获取secretKey
     */
    @DatabaseField(width = 32)
    private String number;
    /**
     * 设备类型，例如 btScale、wirelessScale、zBtprintf
     */
    @DatabaseField(width = 32)
    private String type;
    /**
     * 列表中显示为新设备，不存入数据库
     */
    private boolean isNew;
    /**
     * 同步中状态，不存入数据库
     */
    private int syncIng;
    /**
     * 最新同步时间
     */
    @DatabaseField
    private int lastSyncTime;
    /**
     * 无线电子秤的pin码
     */
    @DatabaseField(width = 8)
    private String code;
    /**
     * 电子秤上报的状态位，例如 0x40 置位时不打印小票
     */
    @DatabaseField
    private int info;
    /**
     * 1 = 当前连接的电子秤
     */
    @DatabaseField
    private int isConnect;
    /**
     * 服务器下发的通讯密钥
     */
    @DatabaseField(width = 128)
    private String secretKey;
    /**
     * This and the next six columns use ORMLite's default settings; ORMLite fills them by
     * reflection on a query, but the class has no accessors, so they cannot be read or changed
     * through its methods.
     */
    @DatabaseField
    private int isUseLcd;
    @DatabaseField
    private int lcdType;
    @DatabaseField
    private int isNoSendName;
    @DatabaseField
    private int isSendAllGood;
    /**
     * pin has width 8 like code; width only sets the declared column size, which SQLite does not
     * enforce.
     */
    @DatabaseField(width = 8)
    private String pin;
    @DatabaseField
    private int lastTime;
    @DatabaseField
    private int isSync;

    /**
     * ORMLite needs this no-argument constructor to build an object for each row it reads.
     */
    public OrmliteDevices() {
    }

    public int getDevId() {
        return devId;
    }

    /**
     * Changing devId on a stored object makes an update by id go to a different row.
     */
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

    /**
     * isOnline is not a column, so a value set here is lost when the device is loaded again from
     * the table.
     */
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

    /**
     * id is the server's id, separate from devId, and stays 0 until set.
     */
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

    /**
     * setNew and isNew work on the boolean field isNew; like syncIng, it is not stored.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getSyncIng() {
        return syncIng;
    }

    public void setSyncIng(int syncIng) {
        this.syncIng = syncIng;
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

    /**
     * info is stored as a whole int, and single bits are tested by the callers, for example info &
     * 0x40.
     */
    public void setInfo(int info) {
        this.info = info;
    }

    public int getIsConnect() {
        return isConnect;
    }

    /**
     * isConnect is a plain int column; nothing here keeps only one row at 1, which is left to the
     * code that writes it.
     */
    public void setIsConnect(int isConnect) {
        this.isConnect = isConnect;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
