/*
 * Receives scan events: doFindDevice for a target-address match, doFind_A_Device for other finds,
 * doEndScan at timeout.
 */
package com.daltalia.bleconnect;

import com.daltalia.bleconnect.utils.BleScanInfo;

public interface IScanDeviceListener {

    // 获取到匹配设备
    void doFindDevice(BleScanInfo mBleObject);

    void doFind_A_Device(BleScanInfo mBleObject);

    /**
     * 扫描超时结束时调用，通知上层
     */
    void doEndScan();
}
