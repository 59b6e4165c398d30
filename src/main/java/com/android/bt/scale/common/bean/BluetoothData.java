/*
 * Holds one scan result; the constructor sets all four fields at once, and the setters let a held
 * entry be changed later, for example with a newer RSSI or scan record, without building a new
 * object.
 */
package com.android.bt.scale.common.bean;

/**
 * A BLE scale found by DetailConnectActivity's scan: name, MAC, the latest RSSI and the
 * scan record as upper-case hex.
 */
public class BluetoothData {

    private String name;
    private String macaddr;
    private int rssi;
    private String scanRecord;

    public BluetoothData(String name, String macaddr, int rssi, String scanRecord) {
        this.name = name;
        this.macaddr = macaddr;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * rssi is a plain int with no range check; Android reports it in dBm, normally a negative
     * number.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getScanRecord() {
        return scanRecord;
    }

    public void setScanRecord(String scanRecord) {
        this.scanRecord = scanRecord;
    }
}
