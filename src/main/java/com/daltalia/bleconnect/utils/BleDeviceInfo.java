/*
 * Holds one connection's state for BleConnectUtil, with plain getters and setters and no checks or
 * locking. Every field starts empty (null, 0 or false) until it is set. A state of 0 matches
 * BluetoothProfile.STATE_DISCONNECTED.
 */
package com.daltalia.bleconnect.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One BLE connection of BleConnectUtil: its GATT, its state (BluetoothProfile states, and 3 once
 * the services are found), whether the scale is online, and the characteristics it writes to.
 */
public class BleDeviceInfo {
    /**
     * The address is kept as it is given; nothing here checks its format.
     */
    private String address;
    private BluetoothGatt bluetoothGatt;
    private int connectionState;
    private boolean online;
    /**
     * The two write characteristics are held separately, and each stays null until its setter is
     * called.
     */
    private BluetoothGattCharacteristic writeCharacter;
    private BluetoothGattCharacteristic otaWriteCharacter;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public BluetoothGattCharacteristic getWriteCharacter() {
        return writeCharacter;
    }

    public void setWriteCharacter(BluetoothGattCharacteristic writeCharacter) {
        this.writeCharacter = writeCharacter;
    }

    public BluetoothGattCharacteristic getOtaWriteCharacter() {
        return otaWriteCharacter;
    }

    public void setOtaWriteCharacter(BluetoothGattCharacteristic otaWriteCharacter) {
        this.otaWriteCharacter = otaWriteCharacter;
    }
}
