/*
 * Receives results from the newer ScanCallback API and turns each first-seen matching device into
 * a BleScanInfo for the listener. The address, name, RSSI and raw advertisement bytes all come
 * from the ScanResult, and the advertisement is stored as an upper-case hex string. btList,
 * guarded by lock, stops the same instance from reporting an address twice. BleScanUtil builds a
 * new instance per scan, which resets that record.
 */
package com.daltalia.bleconnect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.daltalia.bleconnect.utils.BleScanInfo;
import com.daltalia.bleconnect.utils.LogUtils;
import com.daltalia.bleconnect.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Same filtering as DaltaliaLeScanCallback, but for the ScanCallback API used by BleScanUtil, which
 * passes a null btName.
 */
public class DaltaliaLeScanCallback1 extends ScanCallback {
    public static String TAG = "daltaliaBleSdk";

    private String btAddress;
    private String btName;
    private IScanDeviceListener mListener;
    /**
     * Only grows. Since BleScanUtil passes a null btName with an empty btAddress, every named
     * device's address lands here on first sight.
     */
    private volatile List<String> btList = new ArrayList<String>();
    private final Object lock = new Object();

    public DaltaliaLeScanCallback1(String btName, String btAddress) {
        this.btName = btName;
        this.btAddress = btAddress;
    }

    public void setIscanDeviceListener(IScanDeviceListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onScanResult(int callbackType, final ScanResult result) {
        // Each result gets its own thread. The lock below serialises the duplicate check, the list
        // update and the listener call across those threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = result.getDevice();
                String deviceName = device.getName();
                String address = device.getAddress().toUpperCase();

                // An empty btAddress selects name mode; any other value selects exact-address
                // mode.
                if (ScaleUtil.isStringEmpty(btAddress)) {
                    if (ScaleUtil.isStringEmpty(deviceName)) {
                        return;
                    }

                    // BleScanUtil passes null here, so for its scans the else branch below runs
                    // and every named device is reported.
                    if (!ScaleUtil.isStringEmpty(btName)) {
                        //过滤特定设备名
                        if (deviceName.contains(btName)) {
                            synchronized (lock) {
                            if (!btList.contains(address)) {
                                String scanRecordString = ScaleUtil.bytesToHexString(result.getScanRecord().getBytes()).toUpperCase();
                                BleScanInfo mBleObject = new BleScanInfo(address, deviceName, result.getRssi(), scanRecordString);
                                //标记MAC地址并添加到已扫描设备列表中
                                btList.add(address);
                                LogUtils.d(TAG, "搜索到一个BLE蓝牙MAC:" + address + " name:" + deviceName);

                                if (mListener != null) {
                                    mListener.doFind_A_Device(mBleObject);
                                }
                            }
                            }
                        }
                    } else {
                        synchronized (lock) {
                        if (!btList.contains(address)) {
                            // The hex conversion runs only for new addresses, so repeated adverts
                            // from a known device cost just the contains check.
                            String scanRecordString = ScaleUtil.bytesToHexString(result.getScanRecord().getBytes()).toUpperCase();
                            BleScanInfo mBleObject = new BleScanInfo(address, deviceName, result.getRssi(), scanRecordString);
                            //标记MAC地址并添加到已扫描设备列表中
                            btList.add(address);
                            LogUtils.d(TAG, "搜索到一个BLE蓝牙MAC:" + address + " name:" + deviceName);
                            if (mListener != null) {
                                mListener.doFind_A_Device(mBleObject);
                            }
                        }
                        }
                    }
                } else {
                    // 过滤特定的设备地址
                    synchronized (lock) {
                        // equals compares against the upper-cased address, so a target given in
                        // lower case never matches.
                        if (!btList.contains(address) && btAddress.equals(address)) {
                            LogUtils.d(TAG, "搜索到目标BLE蓝牙MAC:" + address);
                            String scanRecordString = ScaleUtil.bytesToHexString(result.getScanRecord().getBytes()).toUpperCase();
                            BleScanInfo mBleObject = new BleScanInfo(address, deviceName, result.getRssi(), scanRecordString);
                            LogUtils.d(TAG, "********* 搜索到一个BLE蓝牙MAC:" + mBleObject.toString());
                            // 标记MAC地址并添加到已扫描设备列表中
                            btList.add(address);
                            if (mListener != null) {
                                // Address matches go to doFindDevice, while the other two modes
                                // use doFind_A_Device.
                                mListener.doFindDevice(mBleObject);
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
