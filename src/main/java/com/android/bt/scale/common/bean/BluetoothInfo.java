package com.android.bt.scale.common.bean;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One BLE scale link of BtScaleUtils, keyed by its MAC: the GATT, its write and OTA write
 * characteristics and the connection state. connectionState is a BluetoothProfile state, or
 * STATE_CONNECTED + 1 once the services are discovered.
 */
public class BluetoothInfo {

    private String id;
    private String address;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacter;
    private BluetoothGattCharacteristic otaWriteCharacter;
    private int connectionState;
    private boolean online;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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
}
