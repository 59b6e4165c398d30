/*
 * Follows a wireless scale through its BLE advertisements instead of connecting to it. The scan is
 * filtered by a service UUID built from the scale code; each callback stamps lastRecievTime and
 * passes decoding to a cached thread pool. Decoded commands are broadcast as weight data through
 * DevicesServiceUtil, with one online broadcast after the first good packet. startScan stores code
 * and address, which scanning and every broadcast read, then starts a monitor thread that sets the
 * online state from the time since the last packet and a thread that restarts the scan about every
 * ten minutes; stopScan stops all of this and announces offline.
 */
package com.torberel.scale.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.ScaleUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  无线电子秤通讯，走BLE喇叭广播包的方式通讯
 */
public class WirelessScaleUtils {
    private final static String TAG = "DevicesService";

    private BluetoothAdapter mBluetoothAdapter;
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private RestartBleScanThread restartBleScanThread;
    private WirelessListenerThread wirelessListenerThread;

    private String code;
    private String address;

    private boolean isScaning; //是否正在扫描，防止多次扫描
    private boolean isFristConnect = true;    //是否是第一次连接
    private static final long ONLINE_TIME = 1000;   //在线判定时间，单位毫秒
    private static final long OUT_TIME  = 5000; //断信号时间，单位毫秒
    private boolean isOnline = false;           //当前连接状态，在线下线
    public long lastStopTime = 0;      //上次停止扫描的时间
    private long lastRecievTime = 0;   //上次扫描到数据的时间

    public WirelessScaleUtils() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    public boolean isOnline(){
        return isOnline;
    }

    public void setOnline(boolean online){
        isOnline = online;
    }

    /**
     * Takes 19 bytes from offset 2 of the raw advertisement, so the record needs at least 21
     * bytes, and parses them with the native protocol. A "parseCmdError" result is dropped; any
     * other command is broadcast with the stored address.
     */
    private void doDecodeData(byte[] scanRecord) {
        byte[] payloadData = new byte[19];
        System.arraycopy(scanRecord, 2, payloadData, 0, 19);
        String cmd = WirelessProtocolNative.parseScaleCmd(payloadData);
        LogUtils.d(TAG, "收到无线电子秤广播数据 ： " + cmd + " cmd = " + ScaleUtil.bytesToHexString(payloadData));
        if (cmd.equals("parseCmdError")) {
            //指令失败
        }else{
            if(DevicesServiceUtil.getInstance() != null) {
                DevicesServiceUtil.getInstance().broadcastWirelessScaleWeightData(address, cmd);
            }
            // isFristConnect limits the online broadcast to one per start or restart; stopScan and
            // doRestart set it back to true.
            if(isFristConnect){
                isFristConnect = false;
                //发送在线广播
                if(DevicesServiceUtil.getInstance() != null) {
                    DevicesServiceUtil.getInstance().broadcastWirelessScaleOnline(address, true);
                }
            }
        }
    }

    private String getScanUuid(){
        // The code fills the 16-bit slot of the Bluetooth base UUID, e.g. code "FFF0" gives
        // 0000FFF0-0000-1000-8000-00805F9B34FB.
        return "0000"+code+"-0000-1000-8000-00805F9B34FB";
    }

    private void scanLeDevice(final boolean enable)
    {
        if (enable)
        {
            // isScaning stops a second start request from registering the callback again while a
            // scan is running.
            if(isScaning){
                LogUtils.d(TAG, "正在扫描.....");
                return;
            }

            String uuid = getScanUuid();
            LogUtils.d(TAG, "开始扫描 uuid = "+uuid);
            UUID[] serviceUuids;
            serviceUuids = new UUID[]{UUID.fromString(uuid)};
            isScaning = true;
            mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback);

        } else
        {
            LogUtils.d(TAG, "停止扫描");
            isScaning = false;
            lastStopTime = System.currentTimeMillis();
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

        }
    }


    public void startScan(String code, String address){
        // code and address are stored first because getScanUuid and the broadcasts read them. Each
        // helper thread is created only when none is held.
        this.code = code;
        this.address = address;
        scanLeDevice(true);
        /************************监控无线通讯线程******************************/
        if(wirelessListenerThread == null){
            wirelessListenerThread = new WirelessListenerThread();
            wirelessListenerThread.start();
        }
        /************************重启蓝牙扫描线程******************************/
        if(restartBleScanThread ==  null){
            restartBleScanThread = new RestartBleScanThread();
            restartBleScanThread.start();
        }
    }

    public void stopScan(){
        // Resetting isFristConnect means the first packet decoded after a later startScan
        // announces online again.
        isFristConnect = true;
        scanLeDevice(false);
        if(DevicesServiceUtil.getInstance() != null) {
            DevicesServiceUtil.getInstance().broadcastWirelessScaleOnline(address, false);
        }
        /***************************关闭监控线程和蓝牙重启的线程************************************/
        if(wirelessListenerThread != null){
            wirelessListenerThread.stopThread();
            wirelessListenerThread = null;
        }
        if(restartBleScanThread !=  null){
            restartBleScanThread.stopThread();
            restartBleScanThread = null;
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     final byte[] scanRecord) {

                    // The receive time is recorded on the Bluetooth callback thread, while
                    // decoding runs on the pool, so the callback returns without waiting for it.
                    lastRecievTime = System.currentTimeMillis();
                    Runnable run = new Runnable() {

                        @Override
                        public void run() {
                            if (scanRecord != null && scanRecord.length > 0) {
                                doDecodeData(scanRecord);
                            }
                        }
                    };
                    cachedThreadPool.execute(run);
                }
            };

    class RestartBleScanThread extends Thread{
        /**
         * Counted in minutes: the loop ticks every 10 s, so a restart fires after 10 × 6 = 60
         * ticks, about ten minutes.
         */
        private static final int RESTART_TIME_MIN = 10;
        private boolean isQuit;
        public void stopThread(){
            isQuit = true;
            interrupt();
        }
        private void doRestart(){
            isFristConnect = true;
            scanLeDevice(false);
            if(DevicesServiceUtil.getInstance() != null) {
                DevicesServiceUtil.getInstance().broadcastWirelessScaleOnline(address, false);
            }

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // If stopThread is called during the five-second pause, isQuit is set and scanning is
            // not started again.
            if(!isQuit){
                scanLeDevice(true);
            }
        }

        public void run(){
            LogUtils.d(TAG,"无线电子秤自动重启线程开启....");
            int time = 0;
            while (true){
                if(isQuit){
                    break;
                }
                time++;
                if(time >= RESTART_TIME_MIN * 6){
                    doRestart();
                    time = 0;
                }
                try {

                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e(TAG,"无线电子秤自动重启线程关闭");
        }
    }

    class WirelessListenerThread extends Thread{
        boolean isStop;
        public void stopThread(){
            isStop = true;
            interrupt();
        }
        public void run(){
            LogUtils.d(TAG,"开启无线电子秤连接状态监控线程");
            int time = 0;
            while (true){
                if(isStop){
                    break;
                }
                long now = System.currentTimeMillis();
                // The state becomes online within 1 s of the last packet and offline after more
                // than 5 s; in between it keeps its previous value, so a packet 3 s ago changes
                // nothing. Before any packet lastRecievTime is 0, so the state stays offline.
                if(now - lastRecievTime < ONLINE_TIME){
                    isOnline = true;
                }else{
                    if(now - lastRecievTime > OUT_TIME){
                        isOnline = false;
                    }
                }
                time++;
                // Ticks are one second apart, so the current state is broadcast about every ten
                // seconds.
                if(time >=10){
                    if(DevicesServiceUtil.getInstance() != null) {
                        DevicesServiceUtil.getInstance().broadcastWirelessScaleOnline(address,isOnline);
                    }

                    time = 0;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.e(TAG,"无线电子秤连接状态监控线程退出");
        }
    }

    /**
     * Handles results from the ScanCallback API the same way as mLeScanCallback: stamp the receive
     * time, then decode the record's bytes on the pool.
     */
    class W_LeScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            lastRecievTime = System.currentTimeMillis();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (result.getScanRecord().getBytes() != null && result.getScanRecord().getBytes().length > 0) {
                        doDecodeData(result.getScanRecord().getBytes());
                    }
                }
            };
            cachedThreadPool.execute(runnable);
        }
    }
}
