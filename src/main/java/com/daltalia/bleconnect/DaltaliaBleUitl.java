/*
 * Process-wide facade over one BleConnectUtil. init builds the singleton from a Context, and
 * getInstance returns null until init has run. Each call upper-cases the device address, which
 * matches the upper-case form the scan callbacks report, then delegates. Sends and connects are
 * synchronized on the instance, so only one of them runs at a time.
 */
package com.daltalia.bleconnect;

import android.content.Context;

import com.daltalia.bleconnect.utils.BleScanInfo;
import com.daltalia.bleconnect.utils.LogUtils;

public class DaltaliaBleUitl {
    /**
     * volatile so the double-checked locking in init publishes a fully built object to other
     * threads.
     */
    private volatile static DaltaliaBleUitl instance;
    private BleConnectUtil bleConnectUtil;
    private DaltaliaBleUitl(Context context) {
        bleConnectUtil = new BleConnectUtil(context);
    }

    /**
     * Later calls are ignored, so the first Context passed is the one kept. The inner null check
     * stops two threads that both passed the outer check from each building an instance.
     */
    public static void init(Context context) {
        if (instance == null){
            synchronized (DaltaliaBleUitl.class){
                if (instance == null){
                    instance = new DaltaliaBleUitl(context);
                }
            }
        }
    }

    public static DaltaliaBleUitl getInstance() {
        return instance;
    }


    public void setHttpParams(String baseUrl, String app_id, String api_key) {
        bleConnectUtil.setHttpParams(baseUrl,app_id,api_key);
    }

    public void setDebugEnable(boolean flag) {
        LogUtils.setDebugEnable(flag);
    }

    /**
     * 当前OTA是否发送OK
     * @return ture OK
     */
    public boolean isOtaSendOk() {
        if (bleConnectUtil != null) {
            return bleConnectUtil.isOtaSendOk();
        }
        return false;
    }


    /**
     * 设置发送数据是否OK
     * @param isSendOk ture OK
     */
    public void setOtaSendOk(boolean isSendOk) {
        if (bleConnectUtil != null) {
            bleConnectUtil.setOtaSendOk(isSendOk);
        }
    }

    public void setEncryMode(int encryMode) {
        if (bleConnectUtil != null) {
            bleConnectUtil.setEncryMode(encryMode);
        }
    }

    /**
     * A null address is passed on unchanged and only non-null ones are upper-cased; e.g.
     * "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF" before the lookup.
     */
    public boolean isOnline(String bleAddress) {
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            return bleConnectUtil.isOnline(bleAddress);
        }
        return false;
    }

    public void disconnectAll() {
        if (bleConnectUtil != null) {
            bleConnectUtil.disconnectAll();
        }
    }

    public void closeAll() {
        if (bleConnectUtil != null) {
            bleConnectUtil.closeAll();
        }
    }

    /**
     * Synchronized on the singleton, so an OTA chunk cannot interleave with another send or
     * connect started from a different thread.
     */
    public synchronized boolean sendOtaData(String bleAddress, byte[] datas) {
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            return bleConnectUtil.sendOtaData(bleAddress, datas);
        }

        return false;
    }

    /**
     * Same normalisation as sendOtaData; it returns false without sending only when bleConnectUtil
     * is null.
     */
    public synchronized boolean sendData(String bleAddress, byte[] datas) {
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            return bleConnectUtil.sendData(bleAddress, datas);
        }

        return false;
    }

    public synchronized boolean sendJsonData1(String bleAddress, String data) {
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            return bleConnectUtil.sendJsonData1(bleAddress, data);
        }

        return false;
    }


    public synchronized boolean sendJsonData0(String bleAddress, String data) {
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            return bleConnectUtil.sendJsonData0(bleAddress, data);
        }
        return false;
    }


    /**
     * 连接设备
     * @param info 设备信息
     * @param connectType 连接类型
     * @param isWhiteOrOta 连接时是否查询白名单
     * @param listener 回调
     */
    public synchronized void connectBleDevice(BleScanInfo info, int connectType, boolean isWhiteOrOta, IConnectListener listener) {
        // Rewrites the address inside the caller's BleScanInfo, so the caller sees the upper-cased
        // value afterwards.
        if (info != null && info.getAddress() != null) {
            info.setAddress(info.getAddress().toUpperCase());
        }
        if ( bleConnectUtil != null) {
            bleConnectUtil.connectBleDevice(info, connectType,isWhiteOrOta,listener);
        }
    }

    /**
     *
     * @param connectType
     *            连接类型
     * @param bleAddress
     *            连接设备地址
     * @param encryMode
     *            加密模式
     * @param isWhiteOrOta  是否查询 true 白名单，false OTA
     * @param listener
     *            回调
     */
    public synchronized void connectBleDevice(String bleAddress, int connectType, int encryMode, boolean isWhiteOrOta, IConnectListener listener) {

        // encryMode and isWhiteOrOta go to BleConnectUtil unchanged; only the address is
        // normalised.
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }

        if (bleConnectUtil != null) {
            bleConnectUtil.connectBleDevice(bleAddress, connectType, encryMode, isWhiteOrOta, listener);
        }
    }

    /**
     *
     * @param bleAddress 连接设备的地址
     * @param communication 加密模式
     * @param listener 回调
     */
    public synchronized void connectBleDevice(String bleAddress, int communication, IConnectListener listener) {
        // This overload takes no connect type or white-list flag, and communication is passed
        // straight through.
        if (bleAddress !=  null) {
            bleAddress = bleAddress.toUpperCase();
        }
        if (bleConnectUtil != null) {
            bleConnectUtil.connectBleDevice(bleAddress, communication, listener);
        }
    }

    /**
     *
     * @param info 设备信息
     * @param listener 回调
     */
    public synchronized void connectBleDevice(BleScanInfo info, IConnectListener listener) {
        // Like the four-argument BleScanInfo overload, this changes the caller's object in place
        // before delegating.
        if (info != null && info.getAddress() != null) {
            info.setAddress(info.getAddress().toUpperCase());
        }
        if (bleConnectUtil != null) {
            bleConnectUtil.connectBleDevice(info, listener);
        }
    }
}
