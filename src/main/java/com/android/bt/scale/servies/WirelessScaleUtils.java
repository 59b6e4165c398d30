/*
 * Scans for one Bluetooth LE scale whose advertised service UUID is derived from a pin, decodes
 * each advertisement into a weight string, and reports weight and online state to DevicesService.
 * startScan stores the pin, starts scanning, and starts or resets a polling thread; stopScan stops
 * scanning and ends that thread. The scan callback only stamps lastRecievTime and hands the record
 * to a thread pool for decoding. The polling thread reads that same timestamp to decide when the
 * scale goes online or offline.
 */
package com.android.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.protocol.WirelessProtocolNative;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WirelessScaleUtils {
    private static final String TAG = "DevicesService";

    /**
     * Set each time scanning is stopped through scanLeDevice(false) and read through
     * getLastStopTime; the pin-change restart in startScan does not touch it.
     */
    private long lastStopTime = 0;
    /**
     * Written by the scan callback and read by the polling thread. Starting at 0 makes the first
     * poll see a gap far above OUT_TIME, so the scale starts out offline.
     */
    private long lastRecievTime = 0;

    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private boolean isScaning;
    private static final long OUT_TIME = 5 * 1000;  //5秒之内没有接收到数据电子秤离线
    private static final long ONLINE_TIME = 1 * 1000; //1秒之内接收到数据电子秤在线

    private WirelessListenerThread listenerThread;
    private DevicesService mDevicesService;
    private BluetoothAdapter mBluetoothAdapter;
    private String pin;

    public WirelessScaleUtils(DevicesService mDevicesService, BluetoothAdapter mBluetoothAdapter){
        this.mDevicesService = mDevicesService;
        this.mBluetoothAdapter = mBluetoothAdapter;
    }

    /**
     * The isScaning guard keeps a second startLeScan with the same callback from being issued.
     * Enabling does nothing while the adapter is off, and isScaning then stays false.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if(!mBluetoothAdapter.isEnabled()){
                return;
            }

            if(isScaning){
                LogUtils.d(TAG, "正在扫描.....");
                return;
            }

            // getScanUuid reads pin, so startScan must set pin before calling here.
            String uuid = getScanUuid();
            LogUtils.d(TAG, "开始扫描 uuid = " + uuid);
            UUID[] uuids = new UUID[]{UUID.fromString(uuid)};
            isScaning = true;
            mBluetoothAdapter.startLeScan(uuids, mLeScanCallback);
        } else {
            LogUtils.d(TAG, "停止扫描");
            isScaning = false;
            lastStopTime = System.currentTimeMillis();

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Only the timestamp is set on the adapter's callback thread; decoding runs on the
            // cached pool.
            lastRecievTime = System.currentTimeMillis();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(scanRecord != null && scanRecord.length > 0 ){
                        doDecodeData(scanRecord);
                    }
                }
            };
            cachedThreadPool.execute(runnable);

        }
    };

    private void doDecodeData(byte[] scanRecord) {
        byte[] cmd = new byte[19];
        // Skips the first two bytes of the record and takes the next 19, so the record must hold
        // at least 21 bytes.
        System.arraycopy(scanRecord,2,cmd,0,19);
        String data = WirelessProtocolNative.parseScaleCmd(cmd);
        LogUtils.d(TAG,"收到广播数据 ： " + data + " cmd = " + ScaleUtil.bytesToHexString(cmd));
        // A result equal to "parseCmdError" is not broadcast. Such packets still count as received
        // for online status, because the timestamp was set in the callback.
        if (!data.equals("parseCmdError")) {
            mDevicesService.broadcastWeight(data);
        }
    }

    /**
     * pin转化成4个字符的十六进制，高低字节交换后拼成扫描用的uuid
     */
    private String getScanUuid() {
        // pin must be a decimal integer string, since Integer.parseInt throws on null or other
        // text. Example: pin "258" gives hex "102", which is padded to "0102"; high is "02" and
        // low is "01", giving "00000201-0000-1000-8000-00805F9B34FB". If the value has more than
        // four hex digits, only the first four are used.
        int unit = Integer.parseInt(pin);
        String hexString = Integer.toHexString(unit);
        while (hexString.length() < 4) {
            hexString = "0" + hexString;
        }
        String high = hexString.substring(2, 4);
        String low = hexString.substring(0, 2);
        String uuid = "0000" + high + low + "-0000-1000-8000-00805F9B34FB";
        return uuid;
    }

    public void startScan(String pin) {
        // Stopping here clears isScaning, so the scanLeDevice call below is not rejected as
        // already scanning and restarts with the new pin's UUID. With the same pin, an ongoing
        // scan just continues.
        if (isScaning && pin != null && !pin.equals(this.pin)) {
            // 更换pin时按新的uuid重新扫描
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScaning = false;
        }
        this.pin = pin;
        scanLeDevice(true);
        // Marks the scale offline on every start. For an existing thread, isOnline is reset too,
        // so the next packet raises a fresh online broadcast.
        mDevicesService.setWirelessScaleOnline(false);

        if(listenerThread == null){
            //开启监听电子秤连接状态线程
            listenerThread = new WirelessListenerThread();
            listenerThread.start();
        } else {
            listenerThread.isOnline = false;
        }
    }

    public void stopScan() {
        scanLeDevice(false);  // 停止扫描

        mDevicesService.setWirelessScaleOnline(false);

        if(listenerThread != null){
            //关闭监听电子秤连接状态线程
            listenerThread.stopThread();
            listenerThread = null;
        }
    }

    public long getLastStopTime() {
        return lastStopTime;
    }
    
    //监听蓝牙电子秤实时连接状态线程
    class WirelessListenerThread extends Thread{
        /**
         * isStop ends the loop. isOnline holds the last state reported to DevicesService, so
         * broadcasts fire only when that state changes.
         */
        boolean isStop;
        boolean isOnline;
        public void stopThread(){
            isStop = true;
            interrupt();
        }

        @Override
        public void run() {
            LogUtils.d(TAG,"开启无线电子秤连接状态监控线程");
            while(!isStop){

                long currentTime = System.currentTimeMillis();
                // The scale goes online when the last packet is under 1 s old and offline only
                // once it is over 5 s old; between the two nothing changes. Example: with a packet
                // at 0 s, the poll at 0.5 s goes online, the poll at 3 s keeps it online, and the
                // poll at 6 s goes offline.
                if(currentTime - lastRecievTime < ONLINE_TIME){
                    if(!isOnline){
                        isOnline = true;

                        mDevicesService.setWirelessScaleOnline(true);
                        mDevicesService.broadcastDeviceOnlien();
                    }
                }else if(currentTime - lastRecievTime > OUT_TIME && isOnline ){
                    isOnline = false;

                    mDevicesService.setWirelessScaleOnline(false);
                    mDevicesService.broadcastDeviceOfflien();
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt from stopThread lands here; the loop then rechecks isStop and
                    // exits.
                    e.printStackTrace();
                }
            }

            LogUtils.e(TAG,"无线电子秤连接状态监控线程退出");
        }
    }
}
