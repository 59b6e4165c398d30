/*
 * Connects an Android app to BLE scales over GATT and exchanges framed protocol commands with
 * them. A connection starts from a scan or a BleScanInfo. ConnectBleDeviceThread reads flags from
 * the scan record, picks the older or newer protocol, opens the GATT link through connect, waits
 * for ScalcCallback to reach state 3 after service discovery, then runs a retried handshake.
 * Notifications become upper-case hex strings queued in dataDeque; ReceiveDataParseThread drains
 * the queue, reassembles frames and hands them to protocolParse or newProtocolParse. Those send
 * acks and set the volatile result fields that the connect thread polls, while outgoing data goes
 * through sendData in confirmed 20-byte chunks.
 */
package com.daltalia.bleconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.android.bt.scale.protocol.BtProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.torberel.scale.R;
import com.daltalia.bleconnect.utils.BleDeviceInfo;
import com.daltalia.bleconnect.utils.BleScanInfo;
import com.daltalia.bleconnect.utils.LogUtils;
import com.daltalia.bleconnect.utils.ScaleUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BleConnectUtil {

    /**
     * The three characteristic UUIDs are matched as lower-case strings against
     * getUuid().toString() in displayGattServices and onCharacteristicWrite. Notifications arrive
     * on NOTICE_UUID, regular chunks are written to SEND_UUID and OTA packets to OTA_SEND_UUID.
     */
    public static final String  NOTICE_UUID  = "00002b10-0000-1000-8000-00805f9b34fb";
    public static final String  SEND_UUID    = "00002b11-0000-1000-8000-00805f9b34fb";
    public static final String  OTA_SEND_UUID    = "00002b12-0000-1000-8000-00805f9b34fb";

    /**
     * Only one connect thread is kept: connectBleDevice interrupts the old one before starting
     * another. mReceiveDataParseThread is likewise replaced on every connect attempt and is
     * stopped by bleConnectExit and closeAll.
     */
    private ConnectBleDeviceThread connectBleDeviceThread;
    private BleScanUtil bleScanUtil;
    private ReceiveDataParseThread mReceiveDataParseThread;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Per-address connection record holding the GATT handle, state, online flag and write
     * characteristics. Entries are created by connect and stay until closeAll clears the map;
     * disconnect and close leave the entry in place.
     */
    private HashMap<String, BleDeviceInfo> bleMap = new HashMap<>();
    public static  String TAG = "daltaliaBleSdk";
    private IConnectListener mListener;

    private String token;
    private String sign;
    private String server_ip;

    /**
     * encryMode is the mode actually used by sendData and the parse thread. ConnectBleDeviceThread
     * forces it to 0 for the older protocol and copies configuredEncryMode back for the newer one,
     * so the value from setEncryMode survives an older-protocol connection.
     */
    private int encryMode = 2;
    private int configuredEncryMode = 2;

    /**
     * Largest chunk sendData writes at once; a 45-byte packet goes out as 20, 20 and 5 bytes.
     */
    private int send_len = 20;

    /**
     * Hand-off from the GATT callback thread, which offers hex strings, to ReceiveDataParseThread,
     * which polls them in arrival order.
     */
    private LinkedBlockingDeque<String> dataDeque = new LinkedBlockingDeque<>();

    /**
     * Written by the parse thread in newProtocolParse and read by the connect thread while it
     * polls, so volatile makes each write visible to the polling loop. returnAddress doubles as
     * the signal that the version reply arrived: it is set to null before the connect command and
     * checked for non-null afterwards.
     */
    private volatile  String returnVersion;
    private volatile  String returnAddress;
    private volatile int isSupportOta;

    /**
     * Handshake results: the connect thread sets each to -1 before sending and treats any other
     * value as the device's answer, with 0 meaning success.
     */
    private volatile int connectResult;
    private volatile int bindResult;

    /**
     * Write-confirmation flags set by onCharacteristicWrite after a successful write. sendData
     * clears sendOk before each chunk and waits for it; otaSendOk is cleared only through
     * setOtaSendOk, so it stays true after the first successful OTA write until reset.
     */
    private boolean otaSendOk;
    private boolean sendOk;

    public BleConnectUtil(Context context){
        bleScanUtil = new BleScanUtil();
        this.mContext = context;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isOtaSendOk(){
        return otaSendOk;
    }

    public void setOtaSendOk(boolean isOtaSendOk){
        this.otaSendOk = isOtaSendOk;
    }

    /**
     * Server address, sign and token are read only by oldProtocolGetSecretKey, so they must be set
     * before an older-protocol connection with isLocal false.
     */
    public void setHttpParams(String token, String sign, String server_ip){
        this.token = token;
        this.sign = sign;
        this.server_ip = server_ip;
    }

    /**
     * 加密方式：0-不加密；其它-加密
     */
    public void setEncryMode(int encryMode){
        // Stores the mode twice: encryMode may be overwritten per connection, while
        // configuredEncryMode keeps the requested value for the next newer-protocol connection.
        this.encryMode = encryMode;
        this.configuredEncryMode = encryMode;
    }

    /**
     * Returns true once a connection attempt is under way, not once connected. The real outcome
     * arrives in ScalcCallback, which moves the entry to connected and then to state 3. A missing
     * adapter, a null address or a failed connectGatt gives false.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtils.d(TAG, "connect : BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Creating the entry before connecting means the callbacks and the connect thread find a
        // record for this address.
        BleDeviceInfo info = bleMap.get(address);
        if(info == null) {
            info = new BleDeviceInfo();
            info.setAddress(address);
            bleMap.put(address, info);
        }

        // Previously connected device.  Try to reconnect.
        if (info.getAddress() != null && address.equals(info.getAddress())
                && info.getBluetoothGatt() != null) {
            LogUtils.d(TAG, "connect : Trying to use an existing mBluetoothGatt for connection.");
            // Reuse path, taken only while a GATT handle is still stored. The disconnect callback
            // nulls the handle, so after a drop a fresh connectGatt is made below instead.
            if (info.getBluetoothGatt().connect()) {
                info.setConnectionState(BluetoothProfile.STATE_CONNECTING);
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtils.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothGatt bluetoothGatt = device.connectGatt(mContext, false, new ScalcCallback(address));
        if(bluetoothGatt == null) {
            return false;
        }
        LogUtils.d(TAG, "create a new connection for " + address);
        info.setAddress(address);
        info.setBluetoothGatt(bluetoothGatt);
        info.setConnectionState(BluetoothProfile.STATE_CONNECTING);
        return true;
    }

    /**
     * Drives the per-device state: connected triggers service discovery, successful discovery sets
     * state 3 (which the connect thread waits for), and disconnection tears down the GATT handle.
     * Notifications are forwarded into dataDeque.
     */
    private class ScalcCallback extends BluetoothGattCallback {
        private final String address;

        public ScalcCallback(String address) {
            this.address = address;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.d(TAG, address + " BLE蓝牙连接成功...");
                BleDeviceInfo info = bleMap.get(address);
                if(info != null) {
                    info.setConnectionState(BluetoothProfile.STATE_CONNECTED);
                    if (info.getBluetoothGatt() != null) {
                        info.getBluetoothGatt().discoverServices();
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.e(TAG, address + " BLE蓝牙断开连接! status = " + status);
                BleDeviceInfo info = bleMap.get(address);
                // Online status is read before it is reset, so the listener gets code 4 only for a
                // device that had completed the handshake. Drops during connecting are instead
                // seen by the connect thread, which polls for STATE_DISCONNECTED.
                boolean wasOnline = info != null && info.isOnline();
                if(info != null) {
                    info.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    info.setOnline(false);
                    if (info.getBluetoothGatt() != null) {
                        // The cache refresh runs before close because it needs a live
                        // BluetoothGatt. Setting the handle to null makes the next connect call
                        // create a new GATT instead of reusing this one.
                        refreshGattCache(info.getBluetoothGatt());
                        info.getBluetoothGatt().close();
                        info.setBluetoothGatt(null);
                    }
                }
                if(mListener != null) {
                    // bleConnectExit finds no GATT handle left here, so it mainly stops the
                    // receive parse thread.
                    bleConnectExit(address);
                    if (wasOnline) {
                        mListener.onConnectFail(4, mContext.getString(R.string.bluetooth_disconnected));
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.d(TAG, address + " BLE蓝牙发现服务成功...");
                BleDeviceInfo info = bleMap.get(address);
                if (info != null && info.getBluetoothGatt() != null) {
                    List<BluetoothGattService> gatService = info.getBluetoothGatt().getServices();
                    // State 3 is set only when at least one service came back. An empty list
                    // leaves the state at connected, so the connect thread runs out its wait and
                    // reports code 5.
                    if (gatService != null && gatService.size() > 0) {
                        displayGattServices(gatService);
                        // 3: 服务已发现，可以收发数据
                        info.setConnectionState(3);
                    }
                }
            } else {
                // Marking the entry disconnected lets the polling loop in oldProtocolConnect or
                // newProtocolConnect stop early with code 4.
                BleDeviceInfo info = bleMap.get(address);
                if(info != null) {
                    info.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
                    info.setOnline(false);
                }
                LogUtils.e(TAG, address + "BLE蓝牙发现服务失败！ status = " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful writes set the flags; a failed write leaves sendOk false, and
            // sendData then times out on that chunk.
            if(status == BluetoothGatt.GATT_SUCCESS){
                if(characteristic.getUuid().toString().equals(BleConnectUtil.OTA_SEND_UUID)) {
                    otaSendOk = true;
                }
                if(characteristic.getUuid().toString().equals(BleConnectUtil.SEND_UUID)) {
                    sendOk = true;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs on the GATT callback thread, so it only queues the data; parsing happens on
            // ReceiveDataParseThread.
            doParseReceiverData(address, characteristic);
        }

        /**
         * Calls the non-public BluetoothGatt.refresh through reflection to drop the cached service
         * table. Any failure, including a missing method, is caught and logged, and the result is
         * false.
         */
        private boolean refreshGattCache(BluetoothGatt gatt) {
            boolean bool = false;
            if (gatt != null) {
                try {
                    BluetoothGatt localBluetoothGatt = gatt;
                    Method localMethod = BluetoothGatt.class.getMethod("refresh");
                    if (localMethod != null) {
                        localMethod.setAccessible(true);
                        bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
            LogUtils.d(TAG, "refreshDeviceCache return = " + bool);
            return (bool);
        }

        /**
         * Enables notifications on the notice characteristic and remembers the
         * data and OTA write characteristics of the device.
         */
        private void displayGattServices(List<BluetoothGattService> gattServices) {
            for (BluetoothGattService gattService : gattServices) {
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();
                // The entry is looked up for each service, so services are skipped if the address
                // is no longer in bleMap.
                BleDeviceInfo info = bleMap.get(address);
                if(info == null) {
                    continue;
                }
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().toString().equals(NOTICE_UUID)) {
                        if (mBluetoothAdapter != null && info.getBluetoothGatt() != null) {
                            // Notifications are enabled locally first. Only if that succeeds is
                            // ENABLE_NOTIFICATION_VALUE written to every descriptor of the notice
                            // characteristic.
                            if (info.getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, true)) {
                                List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                                if (descriptors != null && descriptors.size() > 0) {
                                    for (BluetoothGattDescriptor descriptor : descriptors) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        info.getBluetoothGatt().writeDescriptor(descriptor);
                                    }
                                }
                            }
                        }
                    } else if (gattCharacteristic.getUuid().toString().equals(SEND_UUID)) {
                        info.setWriteCharacter(gattCharacteristic);
                    } else if (gattCharacteristic.getUuid().toString().equals(OTA_SEND_UUID)) {
                        info.setOtaWriteCharacter(gattCharacteristic);
                    }
                }
            }
        }
    }

    /**
     * Asks the stack to drop the link and returns at once; cleanup happens in
     * onConnectionStateChange. Unknown addresses or a missing handle are ignored.
     */
    public void disconnect(String address) {
        if (mBluetoothAdapter == null || bleMap.get(address) == null || bleMap.get(address).getBluetoothGatt() == null) {
            return;
        }
        bleMap.get(address).getBluetoothGatt().disconnect();
    }

    /**
     * Releases the GATT handle synchronously and marks the entry offline and disconnected; the
     * entry itself stays in bleMap. A second call does nothing because the handle is then null.
     */
    public void close(String address) {
        if (mBluetoothAdapter == null || bleMap.get(address) == null || bleMap.get(address).getBluetoothGatt() == null) {
            return;
        }
        bleMap.get(address).getBluetoothGatt().close();
        bleMap.get(address).setOnline(false);
        bleMap.get(address).setBluetoothGatt(null);
        bleMap.get(address).setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * Only requests disconnection; entries remain, and the callbacks do the teardown.
     */
    public void disconnectAll(){
        Iterator abc = bleMap.keySet().iterator();
        while (abc.hasNext()){
            String address = (String) abc.next();
            disconnect(address);
        }
    }

    /**
     * Full shutdown: stops scanning, closes every handle, forgets all devices, stops the parse
     * thread and discards queued notifications. The map is cleared only after the loop, since
     * clearing it inside the loop would break the key iterator.
     */
    public void closeAll() {
        bleScanUtil.stopScanBLeDevice();
        Iterator abc = bleMap.keySet().iterator();
        while (abc.hasNext()){
            String address = (String) abc.next();
            close(address);
        }
        bleMap.clear();
        if(mReceiveDataParseThread != null) {
            mReceiveDataParseThread.stopThread();
            mReceiveDataParseThread = null;
        }
        dataDeque.clear();
    }

    /**
     * Unknown addresses report false.
     */
    public boolean isOnline(String address){
        if(bleMap.containsKey(address)) {
            return bleMap.get(address).isOnline();
        }
        return false;
    }

    public void setDeviceOnline(String address, boolean isOnline){
        if(bleMap.containsKey(address)) {
            bleMap.get(address).setOnline(isOnline);
        }
    }

    private void doParseReceiverData(String address, BluetoothGattCharacteristic characteristic) {
        byte[] bytes = characteristic.getValue();
        if(bytes != null && bytes.length > 0) {
            // Upper-casing matters because the parse thread finds frame headers by indexOf with
            // upper-case literals. Empty or null values are dropped.
            String hexString = ScaleUtil.bytesToHexString(bytes).toUpperCase();
            dataDeque.offer(hexString);
        }
    }

    /**
     * Decodes one complete newer-protocol frame into JSON with BtProtocolNative. An empty result
     * is dropped, and a result starting with parseCmdError is forwarded to onReceiverData1
     * unparsed. Otherwise any isAck other than "0" is a hex ack, sent back before the command is
     * dispatched.
     */
    private void newProtocolParse(String address, byte[] packageData){
        String json = BtProtocolNative.parseScaleCmd(packageData);
        LogUtils.d(TAG, "bt ------> app ble蓝牙收到数据 --> json = "
                + ScaleUtil.bytesToHexString(packageData) + " [" + json + "]");
        if(ScaleUtil.isStringEmpty(json) || json.startsWith("parseCmdError")){
            if(!ScaleUtil.isStringEmpty(json) && mListener != null) {
                mListener.onReceiverData1(address, json);
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String isAck = jsonObject.getString("isAck");
            // The ack is sent from the parse thread, so sendData blocks frame processing for up to
            // about 200 ms per chunk while it waits for write confirmation.
            if(!isAck.equals("0")){
                byte[] bytes = ScaleUtil.hexStringToBytes(isAck);
                sendData(address, bytes);
            }
            String cmd = jsonObject.getString("CMD");
            // getBtVersion and appConnect answer the handshake in newProtocolConnect and only set
            // the fields it polls; every other command is reported to the listener.
            switch (cmd) {
                case "getBtVersion":
                    returnVersion = jsonObject.getString("RESULT");
                    returnAddress = jsonObject.getString("macAddr");
                    returnAddress = returnAddress.toUpperCase();
                    isSupportOta = jsonObject.getInt("isSupportOta");
                    break;
                case "appConnect":
                    connectResult = jsonObject.getInt("RESULT");
                    break;
                default:
                    if(mListener != null) {
                        mListener.onReceiverData1(address, json);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Older-protocol counterpart of newProtocolParse, using ProtocolNative. It treats only an
     * exact parseCmdError as an error, records bind and bindlocal replies in bindResult for
     * oldProtocolConnect, and sends all other commands to onReceiverData0.
     */
    private void protocolParse(String address, byte[] packageData){
        String json = ProtocolNative.parseScaleCmd(packageData);
        LogUtils.d(TAG, "bt ------> app ble蓝牙收到数据 --> json = "
                + ScaleUtil.bytesToHexString(packageData) + " [" + json + "]");
        if(ScaleUtil.isStringEmpty(json) || json.equals("parseCmdError")){
            if(!ScaleUtil.isStringEmpty(json) && mListener != null) {
                mListener.onReceiverData1(address, json);
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String isAck = jsonObject.getString("isAck");
            if(!isAck.equals("0")){
                byte[] bytes = ScaleUtil.hexStringToBytes(isAck);
                sendData(address, bytes);
            }
            String cmd = jsonObject.getString("CMD");
            switch (cmd) {
                case "bindlocal":
                case "bind":
                    bindResult = jsonObject.getInt("RESULT");
                    break;
                default:
                    if(mListener != null) {
                        mListener.onReceiverData0(address, json);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Common teardown on every failure path and on link loss. The parse thread is stopped, but the
     * field keeps its reference; the next connect attempt stops it again before replacing it.
     */
    private void bleConnectExit(String address){
        disconnect(address);
        close(address);
        if(mReceiveDataParseThread != null) {
            mReceiveDataParseThread.stopThread();
        }
    }

    /**
     * Writes the whole packet in a single characteristic write, with no chunking, no encryption
     * and no wait for confirmation. The return value only says whether the write was accepted;
     * confirmation shows up later through otaSendOk.
     */
    public boolean sendOtaData(String address, byte[] packageData){
        BleDeviceInfo info = bleMap.get(address);
        if(mBluetoothAdapter == null || info == null || packageData == null) {
            return false;
        }
        if (info.getBluetoothGatt() == null || info.getOtaWriteCharacter() == null) {
            return false;
        }
        info.getOtaWriteCharacter().setValue(packageData);
        boolean result = info.getBluetoothGatt().writeCharacteristic(info.getOtaWriteCharacter());

        return result;
    }

    /**
     * Splits the packet into send_len-byte chunks and writes them one at a time, each confirmed by
     * onCharacteristicWrite before the next. Returns false on a refused write, a missing
     * confirmation or an interruption, and the remaining chunks are then not sent.
     */
    public boolean sendData(String address, byte[] packageData){
        BleDeviceInfo info = bleMap.get(address);
        if(mBluetoothAdapter == null || info == null) {
            return false;
        }
        if (info.getBluetoothGatt() == null || packageData == null || packageData.length <= 0) {
            return false;
        }
        boolean result = true;
        // Ceiling division: 45 bytes gives 45/20 = 2 with remainder 5, so group becomes 3, and the
        // last chunk holds 45 - 20*2 = 5 bytes.
        int group = packageData.length/send_len;
        if (packageData.length%send_len != 0) {
            group++;
        }
        for (int i = 0; i < group; i++) {
            byte[] sub;
            if (i != group - 1) {
                sub = new byte[send_len];
                System.arraycopy(packageData, i * send_len, sub, 0, send_len);
            } else {
                sub = new byte[packageData.length - send_len*i];
                System.arraycopy(packageData, i * send_len, sub, 0, packageData.length - send_len*i);
            }
            // Cleared before the write so that a confirmation from an earlier chunk cannot satisfy
            // this wait.
            sendOk = false;
            BluetoothGattCharacteristic characteristic = info.getWriteCharacter();
            if (characteristic != null) {
                // With encryption on, each chunk is passed through
                // BtProtocolNative.getMetaScaleCmd separately, after splitting; the log shows the
                // transformed chunk.
                if(encryMode != 0) {
                    sub = ScaleUtil.hexStringToBytes(BtProtocolNative.getMetaScaleCmd(sub));
                }
                info.getWriteCharacter().setValue(sub);
                result = info.getBluetoothGatt().writeCharacteristic(info.getWriteCharacter());
                LogUtils.d(TAG, "bt <------ APP 发送蓝牙数据："
                        + ScaleUtil.bytesToHexString(sub).toUpperCase() + " 长度[" + sub.length + "]  发送结果[" + result + "]");
                if(!result) {
                    LogUtils.d(TAG, "bt <------ APP  发送蓝牙数据："
                            + ScaleUtil.bytesToHexString(sub).toUpperCase() + " 发送失败");
                    return false;
                }
            }
            // 等待写入回调，最多约 200ms
            int x = 100;
            // The counter is post-decremented, so after 100 unconfirmed checks it ends at -1,
            // which the test below reads as a timeout. An interruption restores the interrupt flag
            // and aborts the send.
            while(!sendOk && x-- > 0){
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            if(x < 0) {
                LogUtils.d(TAG, "bt <------ APP 发送蓝牙数据："
                        + ScaleUtil.bytesToHexString(sub).toUpperCase() + " 发送失败");
                return false;
            }
        }
        return result;
    }

    /**
     * Packages the JSON with the newer BtProtocolNative codec and sends it. A null json, empty
     * output or packageCmdError gives false without touching the link.
     */
    public boolean sendJsonData1(String address, String json) {
        if (json != null) {
            String hexCmdString = BtProtocolNative.packageScaleCmd(json);
            LogUtils.d(TAG, "(未加密)需要发送的指令：" + hexCmdString);
            if (!ScaleUtil.isStringEmpty(hexCmdString) && !hexCmdString.equals("packageCmdError")) {
                byte[] bytes = ScaleUtil.hexStringToBytes(hexCmdString);
                return sendData(address, bytes);
            }
        }
        return false;
    }

    /**
     * Same as sendJsonData1, but packaged with the older ProtocolNative codec.
     */
    public boolean sendJsonData0(String address, String json) {
        if (json != null) {
            String hexCmdString = ProtocolNative.packageScaleCmd(json);
            LogUtils.d(TAG, "需要发送的指令：" + hexCmdString);
            if (!ScaleUtil.isStringEmpty(hexCmdString) && !hexCmdString.equals("packageCmdError")) {
                byte[] bytes = ScaleUtil.hexStringToBytes(hexCmdString);
                return sendData(address, bytes);
            }
        }
        return false;
    }

    /**
     * Reassembles frames from the hex strings in dataDeque. Chunks are appended to builder and
     * split by doNewParseData or doParseData, depending on the header given at construction. Each
     * complete frame is parsed on this thread.
     */
    class ReceiveDataParseThread extends Thread{

        private String address;
        private String head;
        private StringBuilder builder = new StringBuilder();

        private boolean isExit;

        public ReceiveDataParseThread(String head, String address){
            this.head = head;
            this.address = address;
        }

        /**
         * isExit is set before interrupt so that the run loop ends even though it swallows the
         * InterruptedException from its sleep.
         */
        private void stopThread(){
            clear();
            isExit = true;
            interrupt();
        }

        private void clear(){
            builder.delete(0, builder.length());
        }

        /**
         * Older framing: a frame starts with the header, its fourth byte (hex characters 6 to 8)
         * gives the length, and the frame spans length + 6 bytes. A length byte of 0x0A gives (10
         * + 6) * 2 = 32 hex characters, which is 16 bytes. An incomplete frame stays buffered for
         * the next chunk.
         */
        private void doParseData(){
            while(true) {
                String str = builder.toString();
                int x = str.indexOf(head);
                // Needs more than 8 hex characters before the length byte is read. With no header
                // at all (x is -1), the buffer is kept as it is.
                if (x == 0 && builder.length() > 8) {
                    int lens = Integer.parseInt(builder.toString().substring(6, 8), 16);
                    lens = (lens+6)*2;
                    if(builder.toString().length() >= lens) {
                        final String packageData = builder.toString().substring(0, lens);
                        protocolParse(address, ScaleUtil.hexStringToBytes(packageData));
                        builder.delete(0, lens);
                        continue;
                    }
                } else if(x > 0){
                    // Data before a header is discarded and logged; x counts hex characters, so 6
                    // means 3 bytes.
                    builder.delete(0, x);
                    LogUtils.e(TAG, "丢失： " + x + "个数据");
                    continue;
                }
                break;
            }
        }

        /**
         * Newer framing: the third byte (hex characters 4 to 6) gives the length, and the frame
         * spans length + 3 bytes. A length of 0x05 gives (5 + 3) * 2 = 16 hex characters, which is
         * 8 bytes. Resyncing and waiting work exactly as in doParseData.
         */
        private void doNewParseData(){
            while(true) {
                String str = builder.toString();
                int x = str.indexOf(head);
                if (x == 0 && builder.length() > 8) {
                    int lens = Integer.parseInt(builder.toString().substring(4, 6), 16);
                    lens = (lens + 3)*2;
                    if(builder.toString().length() >= lens) {
                        final String packageData = builder.toString().substring(0, lens);
                        newProtocolParse(address, ScaleUtil.hexStringToBytes(packageData));
                        builder.delete(0, lens);
                        continue;
                    }
                } else if(x > 0){
                    builder.delete(0, x);
                    LogUtils.e(TAG, "丢失： " + x + "个数据");
                    continue;
                }
                break;
            }
        }

        /**
         * Polls dataDeque and sleeps 5 ms when it is empty. With encryption on, every chunk except
         * those starting with 6D701102 goes through getMetaScaleCmd before it is appended.
         * encryMode is read per chunk, so a change made by the connect thread applies from the
         * next chunk.
         */
        @Override
        public void run() {
            while (!isExit) {
                if(dataDeque.size() > 0){
                    String hexString = dataDeque.poll();
                    LogUtils.d(TAG, "收到蓝牙数据：" + hexString);
                    if(hexString != null){
                        if(encryMode != 0 && !hexString.startsWith("6D701102")) {
                            hexString = BtProtocolNative.getMetaScaleCmd(ScaleUtil.hexStringToBytes(hexString));
                        }
                        builder.append(hexString);
                        // The header chosen in ConnectBleDeviceThread.run selects the framing:
                        // 6D70 for the newer protocol, anything else for the older one.
                        if(head.equals("6D70")){
                            doNewParseData();
                        }else {
                            doParseData();
                        }
                    }
                }else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Scans for s with the given timeout and connects to the device reported by doFindDevice,
     * using flag 0 and isLocal false; a scan that ends without a find reports -1. Returns at once,
     * and results come through the listener.
     */
    public void connectBleDevice(final String s, int timeout, final IConnectListener listener){
        mListener = listener;
        bleScanUtil.asynStartScanBLeDevice(s, timeout, new IScanDeviceListener() {
            @Override
            public void doFind_A_Device(BleScanInfo info) {

            }

            @Override
            public void doFindDevice(BleScanInfo info) {
                bleScanUtil.stopScanBLeDevice();
                connectBleDevice(info, listener);
            }

            @Override
            public void doEndScan() {
                LogUtils.e(TAG ,"没有搜索到目标BLE蓝牙");
                bleScanUtil.stopScanBLeDevice();
                listener.onConnectFail(-1, mContext.getString(R.string.no_device_found));
            }
        });
    }

    /**
     * Same scan-then-connect flow, passing flag and isLocal on to the handshake.
     */
    public void connectBleDevice(final String s, int timeout, int flag, boolean isLocal, final IConnectListener listener){
        mListener = listener;
        bleScanUtil.asynStartScanBLeDevice(s, timeout, new IScanDeviceListener() {
            @Override
            public void doFind_A_Device(BleScanInfo info) {

            }

            @Override
            public void doFindDevice(BleScanInfo info) {
                bleScanUtil.stopScanBLeDevice();
                connectBleDevice(info, flag, isLocal, listener);
            }

            @Override
            public void doEndScan() {
                LogUtils.e(TAG ,"没有搜索到目标BLE蓝牙");
                bleScanUtil.stopScanBLeDevice();
                listener.onConnectFail(-1, mContext.getString(R.string.no_device_found));
            }
        });
    }

    public void connectBleDevice(final BleScanInfo s, final IConnectListener listener){
        mListener = listener;
        connectBleDevice(s, 0, false,listener);
    }

    /**
     * Interrupting a running connect thread makes it throw at a sleep, which ends it through the
     * catch in run; the new attempt then runs on a fresh thread. mListener is replaced so that
     * disconnect events reach this listener.
     */
    public void connectBleDevice(final BleScanInfo s, int flag, boolean isLocal, final IConnectListener listener){
        mListener = listener;
        if(connectBleDeviceThread != null){
            connectBleDeviceThread.stopThread();
            connectBleDeviceThread = null;
        }
        connectBleDeviceThread = new ConnectBleDeviceThread(s, flag, isLocal, listener);
        connectBleDeviceThread.start();
    }

    /**
     * Runs one connection attempt off the caller's thread. It decodes the advertisement, selects
     * the protocol, starts the matching receive parser and performs the blocking handshake, then
     * reports success or a numbered failure to the listener. The codes are 1 for a bad
     * advertisement, 2 for no scale id, 3 for a failed key fetch, 4 for a lost link, 5 for a
     * discovery timeout, 6 for no reply and 7 for a rejected handshake.
     */
    class ConnectBleDeviceThread extends Thread {

        private BleScanInfo info;
        private IConnectListener listener;
        private String scaleId;

        /**
         * key holds bytes 2 to 4 of the advertised data and is later combined with the returned
         * MAC in setNewEncryptionKey. protocolFlag stays 0 unless the advertisement sets it.
         */
        private byte[] key = new byte[3];
        private int protocolFlag;
        private int saveFlag;
        private int flag;
        private boolean isLocal;

        public ConnectBleDeviceThread(BleScanInfo inf, int flag, boolean isLocal, IConnectListener listener){
            this.info = inf;
            this.flag = flag;
            this.isLocal = isLocal;
            this.listener = listener;
        }

        private void stopThread(){
            interrupt();
        }

        /**
         * Blocking HTTP fetch of the scale's secret key for the older protocol. On codeId 1 it
         * joins three substrings of secretKey (so secretKey must be at least 86 characters), takes
         * the absolute hash code, left-pads it to 12 digits and installs the resulting 6 bytes in
         * ProtocolNative. For example, hash 12345 becomes 000000012345, which is bytes 00 00 00 01
         * 23 45.
         */
        private boolean oldProtocolGetSecretKey(){
            //获取秘钥
            try {
                String url = ScaleUtil.getScaleSecretKey(server_ip, sign, scaleId, token);
                Response response = OkHttpUtils.get().url(url).build().execute();
                if(response != null) {
                    if (response.isSuccessful()) {
                        String rstJson = response.body().string();
                        if (!ScaleUtil.isStringEmpty(rstJson)) {
                            try {
                                JSONObject jsonObject = new JSONObject(rstJson);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject dataObject = jsonObject.getJSONObject("dataObject");
                                    String secretKey = dataObject.getString("secretKey");
                                    String str = secretKey.substring(10, 12) + secretKey.substring(5, 13) + secretKey.substring(64, 86);
                                    str = String.valueOf(Math.abs(str.hashCode()));
                                    while (str.length() < 12) {
                                        str = "0" + str;
                                    }
                                    ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(str));
                                    return true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any HTTP failure, another codeId or malformed JSON gives false, which run reports as
            // code 3.
            return false;
        }

        /**
         * Opens the link and waits up to about 5 s (50 checks, 100 ms apart) for state 3, then
         * pauses 500 ms. It then sends the bind command up to five times, 400 ms apart, until
         * protocolParse fills bindResult. A bindResult of 0 marks the device online and reports
         * onConnectSucced0; other values give code 7, and no reply gives code 6.
         */
        private void oldProtocolConnect() throws InterruptedException {
            dataDeque.clear();//清空
            connect(info.getAddress());
            Thread.sleep(100);

            //连接，等待服务发现完成（状态 3）
            BleDeviceInfo bleDeviceInfo = bleMap.get(info.getAddress());
            int x = 50;
            while (bleDeviceInfo.getConnectionState() != 3
                    && x-- >0) {
                // STATE_DISCONNECTED is set by the callback on link loss or on failed discovery,
                // so the wait ends early with code 4 instead of running out.
                if (bleDeviceInfo.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                    bleConnectExit(info.getAddress());
                    LogUtils.e(TAG , "结束获取状态 State = " + bleDeviceInfo.getConnectionState());
                    listener.onConnectFail(4, mContext.getString(R.string.bluetooth_disconnected));
                    return;
                }
                Thread.sleep(100);
            }
            // x ends at -1 only when all 50 checks passed without reaching state 3; reaching it on
            // the last check leaves x at 0.
            if (x < 0) {
                bleConnectExit(info.getAddress());
                LogUtils.e(TAG , "蓝牙连接失败 State = " + bleDeviceInfo.getConnectionState());
                listener.onConnectFail(5, mContext.getString(R.string.bluetooth_connect_failed));
                return;
            } else {
                LogUtils.d(TAG , "蓝牙连接成功 State = " + bleDeviceInfo.getConnectionState());
            }
            Thread.sleep(500);

            x = 4;
            // Reset before the first send so that an answer left over from an earlier attempt is
            // not taken as this one's.
            bindResult = -1;
            // x counts down 4, 3, 2, 1, 0, and the check at 0 breaks with x = -1. That allows at
            // most five sends, and x < 0 below means no reply arrived.
            while (true) {
                sendData(info.getAddress(), ScaleUtil.packageBindJsonCmd(info.getAddress(), flag, isLocal));
                Thread.sleep(400);
                if (bindResult != -1) {
                    break;
                }
                if (x-- <= 0) {
                    break;
                }
            }
            if (x < 0) {
                bleConnectExit(info.getAddress());
                listener.onConnectFail(6, mContext.getString(R.string.send_connect_command_failed));
            } else {
                if (bindResult == 0) {
                    setDeviceOnline(info.getAddress(), true);
                    listener.onConnectSucced0(scaleId);
                } else {
                    bleConnectExit(info.getAddress());
                    listener.onConnectFail(7, mContext.getString(R.string.connect_command_verify_failed));
                }
            }
        }

        /**
         * Newer-protocol handshake in three steps after the same wait for state 3. It sends the
         * connect command and waits for the getBtVersion reply that fills returnAddress, switches
         * encryption in BtProtocolNative on or off according to encryMode, then sends the
         * app-connect command and waits for connectResult. Each step retries up to five times, 400
         * ms apart.
         */
        private void newProtocolConnect() throws InterruptedException {
            dataDeque.clear();//清空
            connect(info.getAddress());
            Thread.sleep(100);

            //连接，等待服务发现完成（状态 3）
            BleDeviceInfo bleDeviceInfo = bleMap.get(info.getAddress());
            int x = 50;
            while (bleDeviceInfo.getConnectionState() != 3
                    && x-- >0) {
                if (bleDeviceInfo.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                    bleConnectExit(info.getAddress());
                    LogUtils.e(TAG , "结束获取状态 State = " + bleDeviceInfo.getConnectionState());
                    listener.onConnectFail(4, mContext.getString(R.string.bluetooth_disconnected));
                    return;
                }
                Thread.sleep(100);
            }
            if (x < 0) {
                bleConnectExit(info.getAddress());
                LogUtils.e(TAG , "蓝牙连接失败 State = " + bleDeviceInfo.getConnectionState());
                listener.onConnectFail(5, mContext.getString(R.string.bluetooth_connect_failed));
                return;
            } else {
                LogUtils.d(TAG , "蓝牙连接成功 State = " + bleDeviceInfo.getConnectionState());
            }

            // Codec state is reset for every attempt before the first packet is built.
            BtProtocolNative.reset();

            returnAddress = null;
            String packageData = BtProtocolNative.packageScaleConnectCmd(encryMode);
            // If packaging fails, bytes stays null, sendData refuses every send, and the loop ends
            // with code 6.
            byte[] bytes = null;
            if(!ScaleUtil.isStringEmpty(packageData) && !packageData.equals("packageCmdError")) {
                bytes = ScaleUtil.hexStringToBytes(packageData);
            }
            x = 4;
            while (true) {
                sendData(info.getAddress(), bytes);
                Thread.sleep(400);
                if (returnAddress != null) {
                    break;
                }
                if (x-- <= 0) {
                    break;
                }
            }
            if (x < 0) {
                bleConnectExit(info.getAddress());
                listener.onConnectFail(6, mContext.getString(R.string.send_connect_command_failed));
                return;
            }
            // Encryption keys are installed only after the version reply, from the advertised key
            // bytes and the returned MAC with its colons removed.
            if(returnAddress != null){
                if(encryMode == 0) {
                    BtProtocolNative.closeEncryp();
                }else {
                    BtProtocolNative.openEncryp();
                    BtProtocolNative.setNewEncryptionKey(key, ScaleUtil.hexStringToBytes(returnAddress.replace(":", "")));
                }
            }else {
                bleConnectExit(info.getAddress());
                listener.onConnectFail(7, mContext.getString(R.string.connect_command_verify_failed));
                return;
            }

            x = 4;
            connectResult = -1;
            while (true) {
                sendData(info.getAddress(), ScaleUtil.packageConnectJsonCmd());
                Thread.sleep(400);
                if (connectResult != -1) {
                    break;
                }
                if (x-- <= 0) {
                    break;
                }
            }
            if (x < 0) {
                bleConnectExit(info.getAddress());
                listener.onConnectFail(6, mContext.getString(R.string.send_connect_command_failed));
            } else {
                // Only a zero result completes the connection and passes the version, MAC and OTA
                // support to the listener.
                if (connectResult == 0) {
                    setDeviceOnline(info.getAddress(), true);
                    listener.onConnectSucced1(scaleId, returnVersion, returnAddress, isSupportOta);
                } else {
                    bleConnectExit(info.getAddress());
                    listener.onConnectFail(7, mContext.getString(R.string.connect_command_verify_failed));
                }
            }
        }

        /**
         * Reads the advertisement: the 20 hex characters after the first 0BFF marker give 10
         * bytes. Bit 0x80 of byte 8 clear means the first 8 bytes are the scale id, bit 0x40 sets
         * saveFlag, and bits 0x30 select the protocol, with zero meaning the newer one. A missing
         * or too-short scan record skips all of this and leaves protocolFlag at 0.
         */
        @Override
        public void run() {
            LogUtils.d(TAG, "开始连接设备");
            if(info != null && info.getScanRecord() != null) {
                int start = info.getScanRecord().indexOf("0BFF");
                // A marker at index 0 is rejected too, not only a missing one (-1).
                if(start <= 0){
                    bleConnectExit(info.getAddress());
                    listener.onConnectFail(1, mContext.getString(R.string.invalid_bluetooth_device));
                    return;
                }
                if(info.getScanRecord().length() > start+24) {
                    String macStr = info.getScanRecord().substring(start + 4, start + 24);
                    byte[] mac = ScaleUtil.hexStringToBytes(macStr);
                    // Example: byte 8 = 0x10 leaves 0x80 clear, so the scale id is taken, and 0x10
                    // & 0x30 is non-zero, so the older protocol is used.
                    if ((mac[8]&0x80) == 0) {
                        this.scaleId = info.getScanRecord().substring(start + 4, start + 20);
                    }
                    key[0] = mac[2];
                    key[1] = mac[3];
                    key[2] = mac[4];
                    byte bit6 = (byte)(mac[8]&0x40);
                    saveFlag = bit6 == 0 ? 0 : 1;
                    int type = (mac[8]&0x30);
                    if((byte )type == 0x00) {
                        protocolFlag = 0;
                        listener.onConnectDevice(true);
                    }else {
                        protocolFlag = 1;
                        listener.onConnectDevice(false);
                    }
                }
            }
            // Older protocol: encryption in sendData and in the parse thread is turned off, and
            // frames are split at the 4D50 header. A scale id is required, and unless isLocal is
            // set the secret key is fetched first.
            if(protocolFlag == 1) {
                encryMode = 0;
                if (mReceiveDataParseThread != null) {
                    mReceiveDataParseThread.stopThread();
                }
                mReceiveDataParseThread = new ReceiveDataParseThread("4D50", info.getAddress());
                mReceiveDataParseThread.start();
                if(scaleId == null) {
                    bleConnectExit(info.getAddress());
                    listener.onConnectFail(2, mContext.getString(R.string.bluetooth_no_id));
                    return;
                }
                ProtocolNative.reset();
                if(!isLocal) {
                    if (!oldProtocolGetSecretKey()) {
                        bleConnectExit(info.getAddress());
                        listener.onConnectFail(3, mContext.getString(R.string.get_info_failed));
                        return;
                    }
                }
                try {
                    oldProtocolConnect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else if(protocolFlag == 0){
                // The newer protocol restores the configured encryption mode, which an earlier
                // older-protocol connection may have set to zero.
                encryMode = configuredEncryMode;
                if (mReceiveDataParseThread != null) {
                    mReceiveDataParseThread.stopThread();
                }
                mReceiveDataParseThread = new ReceiveDataParseThread("6D70", info.getAddress());
                mReceiveDataParseThread.start();
                try {
                    newProtocolConnect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
