/*
 * Keeps one scan result. Only the address can be changed after construction.
 */
package com.daltalia.bleconnect.utils;

/** A BLE device found by a scan: its address, name, signal and the hex of its scan record. */
public class BleScanInfo {
    private String address;
    private final String name;
    private final int rssi;
    /** Upper-case hex; the scale's id and key follow its "0BFF" manufacturer field. */
    private final String scanRecord;

    public BleScanInfo(String address, String name, int rssi, String scanRecord) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The address can be replaced after construction, unlike the other fields.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getScanRecord() {
        return scanRecord;
    }
}
