/*
 * Adds only a string id to the Bluetooth library's device record; everything else, including the
 * connection state, comes from the inherited class, and id stays null until setId.
 */
package com.android.bt.scale.common.bean;

import com.daltalia.bleconnect.utils.BleDeviceInfo;

/**
 * One BLE scale link of BtScaleUtils, keyed by its MAC: the Bluetooth library's link (GATT, write
 * and OTA write characteristics, connection state, online) plus the scale's id. connectionState
 * is a BluetoothProfile state, or STATE_CONNECTED + 1 once the services are discovered.
 */
public class BluetoothInfo extends BleDeviceInfo {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
