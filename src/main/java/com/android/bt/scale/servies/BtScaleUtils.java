/*
 * Drives a Bluetooth LE link to a cashier scale. A monitor thread reads the scale marked as
 * connected from the local database, derives an encryption key from its stored secret, opens a
 * GATT connection, binds, and then syncs time, battery and firmware version. Outgoing commands are
 * packaged by ProtocolNative and written to a write characteristic, often in small chunks; every
 * notification lands in doParseReceiverData, which stores each reply's RESULT in a volatile field.
 * Each request method resets its field to a sentinel, sends, sleeps and polls it with a small
 * retry budget, so two requests of one kind must not overlap. Worker threads upload QR images and
 * payment links, poll payment state, and run firmware OTA, reporting to the Handler with numeric
 * message codes.
 */
package com.android.bt.scale.servies;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.bt.scale.common.bean.BluetoothInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleCmdUtil;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BtScaleUtils {

	private  static final String TAG = "DevicesService";
	private Handler mHandler;
	private DevicesService mDevicesService;
	
	
	/**
	 * Reply slots written by the GATT callback thread and polled by the request methods. Each
	 * request resets its slot first (null, or -1 for the int slots) so a stale reply is not taken
	 * as the new answer; volatile makes the callback's write visible to the polling thread.
	 */
	private volatile String quantity;
	private volatile String versionResult;
	private volatile int bindResult;
	private volatile int init_result;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * One BluetoothInfo per device address, holding its GATT handle, connection state, online flag
	 * and the write and OTA characteristics. It is read and written from the monitor thread, the
	 * GATT callbacks and the worker threads.
	 */
	private HashMap<String,BluetoothInfo> bluetoothGattMap = new HashMap<String,BluetoothInfo>();
	private volatile int syncTimeResult;
	private volatile int qrcode_result;
	private volatile int ota_result;
	private volatile int sendMacRet;
	private volatile int sendWifiRet;
	private volatile int sendConfigAdRet;
	private volatile int sendConfigPrintRet;
	private volatile int sendTagConfigPrintRet;
	private volatile int sendEmployeeLoginRet;
	private volatile int sendDeleteGoodRet;
	
	/**
	 * Set to false before each chunk write and set to true by onCharacteristicWrite for the write
	 * characteristic; chunked senders poll it to pace writes. otaSendOk does the same for the OTA
	 * characteristic.
	 */
	private boolean sendOk;
	private boolean otaSendOk;
	
	public OrderSaveUtil mOrderSaveUtil;
	/**
	 * True between the start and end markers of a batch order sync. While it is true, single
	 * sellData records are buffered in totalOrderList instead of being saved one by one.
	 */
	public volatile boolean isReceiveTotalOrdering = false;
	private List<String> totalOrderList = new ArrayList<>(); 
	 
	private volatile boolean isSendUrling = false;
	private volatile boolean isSendQrCodeing = false;

	private SendQrPictureThread mSendQrPictureThread;
	private SendQrCodeUrlThread mSendQrCodeUrlThread;
	private GetPayResultThread mGetPayResultThread;
	
	private OtaUdateThread mOtaUdateThread;
	/**
	 * When true, the start of a batch order sync also opens the sync activity through the service.
	 */
	public boolean isShowSyncDailog = true;
	/**
	 * Set when the scale reports that the customer quit a payment or when setCancelPay is called;
	 * GetPayResultThread stops polling once it sees it.
	 */
	private volatile boolean isCancelPay;
	/**
	 * Payment channel code sent back to the scale on success: GetPayResultThread sets it to 1 or 2
	 * from the server's channel name, and sendPayResult reads it.
	 */
	private int payResult;
	
	public BtScaleUtils(DevicesService devicesService,BluetoothAdapter bluetoothAdapter,Handler handler) {
		
		mDevicesService = devicesService;
		mBluetoothAdapter = bluetoothAdapter;
		mHandler = handler;
	}

	public void setCancelPay(boolean isPay){
		isCancelPay = isPay;
	}
	
	/**
	 * Runs on the GATT callback thread for every notification. The raw bytes go through
	 * ProtocolNative.parseScaleCmd into a JSON string; an empty result or the marker parseCmdError
	 * is dropped. A JSON error in any branch is caught and logged, so a bad field loses only that
	 * one message.
	 */
	private void doParseReceiverData(String id,BluetoothGattCharacteristic characteristic){

		final byte[] buffer = characteristic.getValue();
		LogUtils.d(TAG,"ble蓝牙收到数据 = " + ScaleUtil.bytesToHexString(buffer));
		if (buffer != null && buffer.length > 0) {

			String cmd = ProtocolNative.parseScaleCmd(buffer);
			LogUtils.d(TAG,"ble蓝牙数据 --> json = " + cmd);
			if (!ScaleUtil.isStringEmpty(cmd) && !cmd.equals("parseCmdError")) {

				try {

					JSONObject jsonCmd = new JSONObject(cmd);
					String isAck = jsonCmd.getString("isAck");
					// A non-"0" isAck holds the acknowledgment to return, and it is written back
					// as-is without CRC packaging before the command itself is handled.
					if (!isAck.equals("0")) {
						sendDataToScale(id, isAck, false);
					}

					String cmdName = jsonCmd.getString("CMD");
					// Most branches only store RESULT for the request method that is polling it;
					// commands with no branch are passed to the service as a raw broadcast.
					switch (cmdName) {
					case "bind":
						bindResult = jsonCmd.getInt("RESULT");
						break;
						
					case "syncTime":
						syncTimeResult = jsonCmd.getInt("RESULT");
						break;
						
					case "init":
						init_result = jsonCmd.getInt("RESULT");
						break;
						
					case "getBatteryStatus":
						quantity = jsonCmd.getString("RESULT");
						String info = jsonCmd.getString("info");
						// info must be a decimal integer; it is persisted as the battery info in
						// the background by updateScaleInfo.
						int batteryInfo = Integer.parseInt(info);
						mDevicesService.broadcastOtherData(cmd);
						updateScaleInfo(id, batteryInfo);
						break;

					case "getBtVersion":
						versionResult = jsonCmd.getString("RESULT");
						updateScaleVersion(id, versionResult);
						// The version is stored with its "SDI_BLE_V" prefix, while the comparison
						// against the bundled OTA files uses only the remainder.
						doCheckBtVersion(id,versionResult.replace("SDI_BLE_V", ""));
						break;

						//配置二维码图片结果
					case "sendPicture":
						qrcode_result = jsonCmd.getInt("RESULT");
						break;
						//ota升级结果
					case "otaResult":
						ota_result = jsonCmd.getInt("RESULT");
						break;
						//订单交易数据
					case "syncOrderData":
						int cmd_result = jsonCmd.getInt("RESULT");
						// 0x3A opens a batch, clearing the buffer; 0x35 closes it and hands the
						// whole buffered list to the order saver. Other values leave the batch
						// state as it is.
						if(cmd_result == 0x3A){
							if(isShowSyncDailog){
								mDevicesService.startSyncOrderActivity();
							}
							isReceiveTotalOrdering = true;
							totalOrderList.clear();
						}else if(cmd_result == 0x35){
							isReceiveTotalOrdering = false;
							mOrderSaveUtil.savaOrder(totalOrderList);
						}
						break;
						//单个交交易数据
					case "sellData":
						String result = jsonCmd.getString("RESULT");
						// Only a RESULT of "1" counts as a sale record; the full JSON string is
						// what gets stored, either in the open batch or directly.
						if (result.equals("1")) {
							if(isReceiveTotalOrdering){
								totalOrderList.add(cmd);
							}else{
								mOrderSaveUtil.savaOrder(cmd);
							}
						}
						break;
					case "noticeReceive":
						String resultNoticeReceive = jsonCmd.getString("RESULT");
						// isSame needs no action. isQuit broadcasts the cancellation, sets
						// isCancelPay so payment polling stops, and tells the scale the payment
						// failed. Both return before isCodeShow is read.
						if(resultNoticeReceive.equals("isSame") || resultNoticeReceive.equals("isQuit")){
							if(resultNoticeReceive.equals("isQuit")){
								mDevicesService.broadcastCancelPay();
								isCancelPay = true;
								sendPayResult(id,false);
							}
							return;
						}
						int isCodeShow = jsonCmd.getInt("isCodeShow");
						// Any other RESULT is taken as the price string for a new online payment
						// order.
						doNoticReceivePrice(id,resultNoticeReceive,isCodeShow);
						break;
					case "noticeReceiveRet":
						sendNoticeReceiveRet = jsonCmd.getInt("RESULT");
						mDevicesService.broadcastOtherData(cmd);
						break;
					case "upWeight":
						upweithResult = jsonCmd.getInt("RESULT");
						break;
						//配置mac地址结果
					case "sendMac":
						sendMacRet = jsonCmd.getInt("RESULT");
						break;
					case "sendPrint":
						sendConfigPrintRet = jsonCmd.getInt("RESULT");
						break;
					case "sendTagPrint":
						sendTagConfigPrintRet = jsonCmd.getInt("RESULT");
						break;
						//配置wifi结果
					case "configwifi":
						sendWifiRet = jsonCmd.getInt("RESULT");
						break;
					case "configAd":
						sendConfigAdRet = jsonCmd.getInt("RESULT");
						break;
					case "emmLogin":
						sendEmployeeLoginRet = jsonCmd.getInt("RESULT");
						break;
					case "delGood":
						sendDeleteGoodRet = jsonCmd.getInt("RESULT");
						break;
					default:
						mDevicesService.broadcastOtherData(cmd);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Idempotent: the order saver and the monitor thread are created only if missing, so repeated
	 * calls leave one of each running.
	 */
	public synchronized void connectScale(){
		
		if(mOrderSaveUtil == null){
			mOrderSaveUtil = new OrderSaveUtil(mDevicesService);
			mOrderSaveUtil.startSaveOrderThread();
		}
		
		if(connectThread == null){
			connectThread = new ScaleConnectThread();
			connectThread.start();
		}
	}
	
	/**
	 * GATT links are disconnected before they are closed and released. Then the monitor thread is
	 * stopped so it cannot reconnect, the order saver is stopped, and the service is marked
	 * offline with a null address.
	 */
	public synchronized void disConnectScale(){
		
		disconnectAll();
		closeAll();
		if(connectThread != null){
			connectThread.stopThread();
		}
		connectThread = null;
		
		if(mOrderSaveUtil != null){
			mOrderSaveUtil.stopSaveOrderThread();
		}
		mOrderSaveUtil=null;
		mDevicesService.setScaleOnline(false, null);
	}
	
	public synchronized void startSaveOrder(){
		if(mOrderSaveUtil == null){
			mOrderSaveUtil = new OrderSaveUtil(mDevicesService);
			mOrderSaveUtil.startSaveOrderThread();
		}
	}
	
	public synchronized void stopSaveOrder(){
		if(mOrderSaveUtil != null){
			mOrderSaveUtil.stopSaveOrderThread();
		}
		mOrderSaveUtil=null;
	}
	
	/**
	 * With isNeedCrc the JSON command is first framed by ProtocolNative.packageScaleCmd; an empty
	 * result or packageCmdError aborts with false. Without it, cmdStr must already be a hex frame,
	 * as with the ack strings from doParseReceiverData. The return value only says whether the
	 * platform accepted the GATT write, not whether the scale replied.
	 */
	public synchronized boolean sendDataToScale(String id,String cmdStr,boolean isNeedCrc){
		
		if(ScaleUtil.isStringEmpty(cmdStr)){
			LogUtils.e(TAG, "蓝牙指令错误 cmdStr = " + cmdStr);
			return false;
		}

		String cmd = cmdStr;
		if (isNeedCrc) {
			cmd = ProtocolNative.packageScaleCmd(cmdStr);
			
			if (ScaleUtil.isStringEmpty(cmd) || cmd.equals("packageCmdError")) {
				LogUtils.e(TAG, "蓝牙指令错误 cmdStr = " + cmdStr + " :  cmd = " + cmd);
				return false;
			}
		}

		boolean isSuccess = wirteData(id, ScaleUtil.hexStringToBytes(cmd));
		LogUtils.d(TAG, "send data = " + cmd + " : " + isSuccess);

		return isSuccess;
	}
	
	/**
	 * Splits an already framed hex string into 40-character slices, one GATT write each. Example:
	 * 100 characters gives count 3 and slices of 40, 40 and 20. After each write it waits up to
	 * 100 polls of 2 ms for sendOk before the next slice, and goes on even if the wait runs out;
	 * the method returns true for any non-empty input.
	 */
	public synchronized boolean sendGoodDataToScale(String id,String cmdStr){
		
		if(ScaleUtil.isStringEmpty(cmdStr)){
			return false;
		}
		
		int count ;

		if(cmdStr.length()%40==0){
			count = cmdStr.length()/40;
		}else{
			count = (cmdStr.length()/40)+1;
		}

		for(int i=0;i<count;i++){
			
			String sendData;
			
			if(i==count-1){
				sendData = cmdStr.substring(i*40);
			}else{
				sendData = cmdStr.substring(i*40, (i+1)*40);
			}
			int timeout = 100;
			sendOk = false;
			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
			LogUtils.d(TAG,"send good data more than 20 byte :" + sendData + " : " + isok);
			while(!sendOk){
				if(timeout-- <= 0){
					break;
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * Same as wirteData but targets the OTA characteristic; returns false when the adapter, map
	 * entry, data, GATT handle or characteristic is missing.
	 */
	private boolean otaWirteData(String id,byte[] data){

		BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
		if (mBluetoothAdapter == null || bluetoothInfo == null || data == null || bluetoothInfo.getBluetoothGatt() == null || bluetoothInfo.getOtaWriteCharacter() == null) {
			return false;
		}
		bluetoothInfo.getOtaWriteCharacter().setValue(data);
		return bluetoothInfo.getBluetoothGatt().writeCharacteristic(bluetoothInfo.getOtaWriteCharacter());
	}
	
	
	/**
	 * Writes one packet to the device's write characteristic. False means a precondition was
	 * missing or the platform refused the write; delivery is confirmed later through
	 * onCharacteristicWrite.
	 */
	private boolean wirteData(String id,byte[] data){
		BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
		if (mBluetoothAdapter == null || bluetoothInfo == null || data == null || bluetoothInfo.getBluetoothGatt() == null || bluetoothInfo.getWriteCharacter() == null) {
			return false;
		}
		bluetoothInfo.getWriteCharacter().setValue(data);
		return bluetoothInfo.getBluetoothGatt().writeCharacteristic(bluetoothInfo.getWriteCharacter());
	}
	
	/**
	 * Ensures a map entry exists, then reuses the existing GATT handle for the same address if
	 * there is one. Otherwise it opens a new GATT connection whose callback carries this address
	 * as its id. In both paths the state becomes STATE_CONNECTING and the result only reports
	 * whether the attempt started.
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			LogUtils.e(TAG, "connect : BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		BluetoothInfo bluetoothInfo = bluetoothGattMap.get(address);
		if(bluetoothInfo == null){
			bluetoothInfo = new BluetoothInfo();
			bluetoothInfo.setId(address);
			bluetoothGattMap.put(address, bluetoothInfo);
		}
		
		if (bluetoothInfo.getAddress() != null && address.equals(bluetoothInfo.getAddress()) && bluetoothInfo.getBluetoothGatt() != null) {
			LogUtils.d(TAG,"connect : Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothInfo.getBluetoothGatt().connect()) {
				bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTING);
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
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		BluetoothGatt mBluetoothGatt = device.connectGatt(mDevicesService, false, new ScalcCallback(address));

		if (mBluetoothGatt == null) {
			return false;
		}

		LogUtils.d(TAG,"create a new connection for " + address);
		bluetoothInfo.setAddress(address);
		bluetoothInfo.setBluetoothGatt(mBluetoothGatt);
		bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTING);
		return true;
	}
	
	
	/**
	 * Per-device GATT callback. The id passed in is the address used as the map key, so every
	 * event updates that device's BluetoothInfo and nothing else.
	 */
	private class ScalcCallback extends BluetoothGattCallback {

		private String id;
		
		public ScalcCallback(String id) {
			this.id = id;
		}
		
		/**
		 * A connect starts service discovery. A disconnect marks the entry offline and
		 * DISCONNECTED and clears the platform's cached GATT table, so the next connection
		 * rediscovers services instead of using stale handles.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			if (newState == BluetoothProfile.STATE_CONNECTED) {
				LogUtils.d(TAG,id+" BLE蓝牙连接成功...");
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
				if (bluetoothInfo != null) {
					bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTED);
					if (bluetoothInfo.getBluetoothGatt() != null) {
						bluetoothInfo.getBluetoothGatt().discoverServices();
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogUtils.e(TAG,id+" BLE蓝牙断开连接! status = " + status);
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
				if (bluetoothInfo != null) {
					bluetoothInfo.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
					bluetoothInfo.setOnline(false);
					if (bluetoothInfo.getBluetoothGatt() != null) {
						refreshGattCache(bluetoothInfo.getBluetoothGatt());
					}
				}
			}
		}

		/**
		 * A successful discovery that finds at least one service binds the characteristics and
		 * then sets STATE_CONNECTED + 1. That state, one past connected, is what doConnectScale
		 * waits for to know the link is usable. A failed discovery marks the device disconnected
		 * and offline.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogUtils.d(TAG,id+" BLE蓝牙发现服务成功...");
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
				if (bluetoothInfo != null) {
					if (bluetoothInfo.getBluetoothGatt() != null) {
						List<BluetoothGattService> listBleService = bluetoothInfo.getBluetoothGatt().getServices();
						if (listBleService != null && listBleService.size() > 0) {
							displayGattServices(listBleService);
							bluetoothInfo.setConnectionState(BluetoothProfile.STATE_CONNECTED + 1);
							bluetoothInfo.setOnline(true);
						}
					}
				}
			} else {
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
				if (bluetoothInfo != null) {
					bluetoothInfo.setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
					bluetoothInfo.setOnline(false);
				}
				LogUtils.e(TAG,id+" BLE蓝牙发现服务失败！ status = " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		/**
		 * Identifies the completed write by the same characteristic UUIDs that displayGattServices
		 * binds: the OTA characteristic sets otaSendOk and the regular write characteristic sets
		 * sendOk. The status is not checked.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			
			if(characteristic.getUuid().toString().equals("00002b12-0000-1000-8000-00805f9b34fb")){
				otaSendOk = true;
			}
			
			if(characteristic.getUuid().toString().equals("00002b11-0000-1000-8000-00805f9b34fb")){
				sendOk = true;
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			doParseReceiverData(id,characteristic);
		}

		/**
		 * BluetoothGatt.refresh is not public API, so it is looked up and invoked by reflection;
		 * any failure is logged and reported as false.
		 */
		private boolean refreshGattCache(BluetoothGatt gatt) {

			// We need to use reflection gatt.refresh() so we
			// can call it.

			boolean result = false;

			if (gatt != null) {
				try {
					Method method = BluetoothGatt.class.getMethod("refresh");
					if (method != null) {
						method.setAccessible(true);
						result = ((Boolean) method.invoke(gatt)).booleanValue();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogUtils.d(TAG, "refreshDeviceCache return = " + result);

			return result;
		}

		/**
		 * Goes through all characteristics of all services and matches them by UUID. One gets
		 * notifications enabled so the scale's replies reach onCharacteristicChanged, one becomes
		 * the write characteristic and one the OTA write characteristic. Writes fail until both
		 * write characteristics are set.
		 */
		private void displayGattServices(List<BluetoothGattService> gattServices) {
			
			for (BluetoothGattService gattService : gattServices) {

				List<BluetoothGattCharacteristic> gattCharacteristics =
						gattService.getCharacteristics();
			
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
				if(bluetoothInfo == null){
					continue;
				}

				for (BluetoothGattCharacteristic gattCharacteristic :
						gattCharacteristics) {
					
					//提示
					if(gattCharacteristic.getUuid().toString().equals("00002b10-0000-1000-8000-00805f9b34fb")){
						if (mBluetoothAdapter != null && bluetoothInfo.getBluetoothGatt() != null) {
							bluetoothInfo.getBluetoothGatt().setCharacteristicNotification(gattCharacteristic, true);
						}
					}
					
					//写
					else if(gattCharacteristic.getUuid().toString().equals("00002b11-0000-1000-8000-00805f9b34fb")){
						bluetoothInfo.setWriteCharacter(gattCharacteristic);
					}
					
					else if(gattCharacteristic.getUuid().toString().equals("00002b12-0000-1000-8000-00805f9b34fb")){
						bluetoothInfo.setOtaWriteCharacter(gattCharacteristic);
					}
				}
			}
		}
	}
	
	/**
	 * Starts an asynchronous disconnect only; the handle is still held until close.
	 */
	public void disconnect(String id) {
		if (mBluetoothAdapter == null || bluetoothGattMap.get(id) == null || bluetoothGattMap.get(id).getBluetoothGatt() == null) {
			return;
		}
		bluetoothGattMap.get(id).getBluetoothGatt().disconnect();
	}
	
	/**
	 * Releases the GATT handle and resets the entry to offline and DISCONNECTED, while the entry
	 * itself stays in the map for reuse by the monitor thread.
	 */
	public void close(String id) {
		if (mBluetoothAdapter == null || bluetoothGattMap.get(id) == null || bluetoothGattMap.get(id).getBluetoothGatt() == null) {
			return;
		}
		bluetoothGattMap.get(id).getBluetoothGatt().close();
		bluetoothGattMap.get(id).setOnline(false);
		bluetoothGattMap.get(id).setBluetoothGatt(null);
		bluetoothGattMap.get(id).setConnectionState(BluetoothProfile.STATE_DISCONNECTED);
	}
	
	public void disconnectAll(){
		
		 Iterator<String> it = bluetoothGattMap.keySet().iterator();
         while(it.hasNext()){
         	String key = it.next();
            disconnect(key);
         }
	}
	
	public void closeAll(){
		Iterator<String> it = bluetoothGattMap.keySet().iterator();
        while(it.hasNext()){
        	String key = it.next();
        	close(key);
        }
	}
	
	/**
	 * Unlike disConnectScale, this also drops every map entry but leaves the monitor thread and
	 * order saver running.
	 */
	public void clearAll(){
		disconnectAll();
		closeAll();
		bluetoothGattMap.clear();
	}
	
	
	/**
	 * Waits up to 50 polls of 100 ms (about 5 s) for the state set after service discovery, and
	 * quits early if the link drops, closing it in both failure cases. It then sends the bind
	 * command up to 5 times, 400 ms apart, until bindResult leaves -1. Returns -1 on any timeout,
	 * the scale's non-zero bind result as-is, or 0 on success.
	 */
	public int doConnectScale(String id,int password) {

		int CONNECTRET_ERROR = -1;
		
		BluetoothInfo bluetoothInfo = bluetoothGattMap.get(id);
		
		if (bluetoothInfo == null) {
			return CONNECTRET_ERROR;
		}

		LogUtils.d(TAG,"connecting...... address = " + id + " appid = 39638659 flag = " + password);
		
		int timeout = 50;
		while (bluetoothInfo.getConnectionState() != BluetoothProfile.STATE_CONNECTED + 1) {
			
			if(timeout-- <= 0){
				break;
			}
			
			if(bluetoothInfo.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED){
				disconnect(bluetoothInfo.getId());
				close(bluetoothInfo.getId());
				LogUtils.d(TAG,"结束获取状态 State = " + bluetoothInfo.getConnectionState());
				return CONNECTRET_ERROR;
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		
		// The wait loop only leaves with a negative timeout when the 50 polls ran out; reaching
		// the target state leaves timeout at 0 or above.
		if (timeout < 0) {
			disconnect(bluetoothInfo.getId());
			close(bluetoothInfo.getId());
			LogUtils.d(TAG,"蓝牙连接失败 State = " + bluetoothInfo.getConnectionState());
			return CONNECTRET_ERROR;
		}
		LogUtils.d(TAG,"蓝牙连接成功 State = " + bluetoothInfo.getConnectionState());

		bindResult = -1;
		timeout = 4;
		do{
			
			String cmd = ScaleCmdUtil.packageBindJsonCmd("39638659",password);
			sendDataToScale(id, cmd, true);
			
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// Counting down from 4, a missing reply breaks at the fifth check with timeout -1,
			// which the check below turns into an error; any reply, even a failing one, stops the
			// loop with timeout at 0 or more.
			if(bindResult == -1){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
			
		}while(true);
		
		if (timeout < 0) {
			return CONNECTRET_ERROR;
		} else {
			if(bindResult != 0){ //绑定失败
				return bindResult;
			}
			return 0; //绑定成功
		}
	}
	
	/**
	 * Sends the current wall-clock milliseconds, up to 3 tries 400 ms apart. The timestamp is
	 * taken once, so retries repeat the same time value. Any reply counts as success, whatever its
	 * RESULT.
	 */
	public boolean syncTime(String id){
		
		syncTimeResult = -1;
		int timeout = 2;
		long time = System.currentTimeMillis();
		do{
			String cmd = ScaleCmdUtil.packageSyncTimeJsonCmd(time);
			sendDataToScale(id, cmd, true);
				
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
				
			if(syncTimeResult == -1){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
				
		}while(true);
		
		if (timeout < 0) {
			LogUtils.e(TAG, "智能收银秤同步时间失败！");
			return false;
		} 
		
		return true;
	}

	/**
	 * Sends the upper-cased address as an ASCII hex string followed by a NettyProtocolNative
	 * checksum, in 22-character pieces. Each piece carries the total count q and its 1-based
	 * index, is framed by packagePassOnScaleCmd, and is sent up to 3 times 500 ms apart until the
	 * scale answers RESULT 1. One piece that runs out of tries fails the whole call.
	 */
	public boolean syncMacAddress(String id){

		sendMacRet = -1;
		String macAdress = id.toUpperCase();
		String crc  = NettyProtocolNative.getCheckSum(ScaleUtil.stringToAscii(macAdress));

		String allData = ScaleUtil.stringToAscii(macAdress)+crc;
		// Ceiling division: a 50-character string gives q = 3 with pieces of 22, 22 and 6
		// characters.
		int q = allData.length()%22==0?allData.length()/22:(allData.length()/22)+1;
		
        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = allData.length()>=(i+1)*22?22:(allData.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageSendMacCmd( sendLen>=22?allData.substring(i*22,((i+1)*22)):allData.substring(i*22), q,i+1) );
            
            // A piece that cannot be framed is skipped without sending and does not count as a
            // failure.
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendMacRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"配置mac地址 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendMacRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
		
		return true;
	}
	
	/**
	 * Same piece-by-piece protocol as syncMacAddress, on a caller-built Wi-Fi command string:
	 * 22-character pieces, each needing RESULT 1 in sendWifiRet within 3 tries. An empty string
	 * gives q = 0 and returns true without sending.
	 */
	public boolean sendConfigWifiCmd(String id,String wifiCmd){
		
		sendWifiRet = -1;
		
		int q = wifiCmd.length()%22==0?wifiCmd.length()/22:(wifiCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = wifiCmd.length()>=(i+1)*22?22:(wifiCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageConfigWifiCmd( sendLen>=22?wifiCmd.substring(i*22,((i+1)*22)):wifiCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendWifiRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"配置wifi data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendWifiRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}
	
	/**
	 * Same piece-by-piece protocol for an employee login payload, acknowledged through
	 * sendEmployeeLoginRet.
	 */
	public boolean sendEmployeeLoginCmd(String id,String empCmd){
		
		sendEmployeeLoginRet = -1;
		
		int q = empCmd.length()%22==0?empCmd.length()/22:(empCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = empCmd.length()>=(i+1)*22?22:(empCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageEmployeeLoginCmd( sendLen>=22?empCmd.substring(i*22,((i+1)*22)):empCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendEmployeeLoginRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"员工登录 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendEmployeeLoginRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}
	
	/**
	 * Same piece-by-piece protocol for the text advertisement payload, acknowledged through
	 * sendConfigAdRet.
	 */
	public boolean sendConfigAdCmd(String id,String adCmd){
		
		sendConfigAdRet = -1;
		
		int q = adCmd.length()%22==0?adCmd.length()/22:(adCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = adCmd.length()>=(i+1)*22?22:(adCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageConfigAdCmd( sendLen>=22?adCmd.substring(i*22,((i+1)*22)):adCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendConfigAdRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"配置文字广告 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendConfigAdRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}

	/**
	 * Same piece-by-piece protocol for the label printer format, acknowledged through
	 * sendTagConfigPrintRet.
	 */
	public boolean sendTagConfigPrintCmd(String id,String printCmd){
		
		sendTagConfigPrintRet = -1;
		
		int q = printCmd.length()%22==0?printCmd.length()/22:(printCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = printCmd.length()>=(i+1)*22?22:(printCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageTagConfigPrintCmd( sendLen>=22?printCmd.substring(i*22,((i+1)*22)):printCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendTagConfigPrintRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"配置标签打印机格式 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendTagConfigPrintRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}
	
	/**
	 * Same piece-by-piece protocol for the receipt printer format, acknowledged through
	 * sendConfigPrintRet.
	 */
	public boolean sendConfigPrintCmd(String id,String printCmd){
		
		sendConfigPrintRet = -1;
		
		int q = printCmd.length()%22==0?printCmd.length()/22:(printCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = printCmd.length()>=(i+1)*22?22:(printCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageConfigPrintCmd( sendLen>=22?printCmd.substring(i*22,((i+1)*22)):printCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendConfigPrintRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"配置打印机格式 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendConfigPrintRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}
	
	/**
	 * Same piece-by-piece protocol for a delete-goods payload, acknowledged through
	 * sendDeleteGoodRet.
	 */
	public boolean sendDeleteGoodCmd(String id,String deleteCmd){
		
		sendDeleteGoodRet = -1;
		
		int q = deleteCmd.length()%22==0?deleteCmd.length()/22:(deleteCmd.length()/22)+1;

        for (int i = 0; i < q; i++) {  //开始发送数据

            int sendLen = deleteCmd.length()>=(i+1)*22?22:(deleteCmd.length()-(i)*22); //剩余长度

            String sendData = ProtocolNative.packagePassOnScaleCmd( ScaleCmdUtil.packageDeleteGoodCmd( sendLen>=22?deleteCmd.substring(i*22,((i+1)*22)):deleteCmd.substring(i*22), q,i+1) );
            
            if(sendData.equals("packageCmdError")){
            	continue;
            }
            
            int timeout = 2; 
            sendDeleteGoodRet = -1;  
    		do{

    			boolean isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
    			LogUtils.d(TAG,"删除商品 data more than 20 byte :" + sendData + " : " + isok);
    			
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    				
    			if(sendDeleteGoodRet == 1){
    				break;
    			}
    			else{
    				if(timeout-- <= 0){
    					break;
    				}
    			}
    				
    		}while(true);
    		
    		if (timeout < 0) {
    			return false;
    		} 
        }
        
		return true;
	}
	
	/**
	 * 通知智能收银秤蓝牙chip已经初始化完成可以操作，配置系统等
	 * @param id
	 */
	public boolean initComplete(String id){
		
		// Starting the countdown at 3 allows 4 sends 400 ms apart; any RESULT counts as a reply,
		// so only silence returns false.
		init_result = -1;
		int timeout = 3;
		do{

			String cmd = "{\"CMD\":\"init\"}";
			sendDataToScale(id, cmd, true);
				
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
				
			if(init_result == -1){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
				
		}while(true);
		
		if (timeout < 0) {
			LogUtils.e(TAG, "通知蓝牙模块初始化完成失败！");
			return false;
		} 
		
		return true;
	}
	
	/**
	 * 查询智能收银秤电量以及其他状态
	 * @param id
	 * @return
	 */
	public boolean getScaleBatteryStatus(String id){
		
		// The reply also broadcasts the raw JSON and persists the battery info from the parser, so
		// success here only means the quantity arrived within 3 tries.
		quantity = null;
		int timeout = 2;
		do{

			String cmd = "{\"CMD\":\"getBatteryStatus\"}";
			sendDataToScale(id, cmd, true);
				
			try {
				Thread.sleep(400);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
				
			if(quantity == null){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
				
		}while(true);
		
		if (timeout < 0) {
			LogUtils.e(TAG, "智能收银秤查询电池电量以及其他状态失败！");
			return false;
		} 
		
		return true;
	}
	
	/**
	 * 查询智能收银秤蓝牙模块软件版本
	 * @param id
	 * @return
	 */
	public boolean getScaleBtVersion(String id){
		
		// Waits 1500 ms per try, longer than the other queries. A reply stores the version and
		// also starts the firmware check in doParseReceiverData, which may launch an OTA update.
		versionResult = null;
		int timeout = 2;
		do{

			String cmd = "{\"CMD\":\"getBtVersion\"}";
			sendDataToScale(id, cmd, true);
				
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
				
			if(versionResult == null){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
				
		}while(true);
		
		if (timeout < 0) {
			LogUtils.e(TAG, "智能收银秤查询蓝牙模块软件版本失败！");
			return false;
		} 
		
		return true;
	}
	
	/**
	 * 检测蓝牙版本是否需要更新
	 * @param version
	 */
	private void doCheckBtVersion(String id,String version){
		
		// Picks the first root asset whose name starts with SDI_BLE_OTA_V and whose remainder is
		// longer than 5 characters, and compares the remainder's first 5 characters to version as
		// strings. Example: file SDI_BLE_OTA_V1.0.3.bin against version 1.0.2 gives "1.0.3" >
		// "1.0.2", so the update starts. An equal or older file, no matching file, or a listing
		// error all send message 211 with the id.
		AssetManager am = mDevicesService.getAssets();
		try {
			String[] files = am.list("");
			if(files.length > 0 ){
				for (String file : files) {	
					if (file.startsWith("SDI_BLE_OTA_V")) {
						LogUtils.d(TAG, "filename = " + file);
						String adString = file.replace("SDI_BLE_OTA_V", "");
						if(adString.length()>5){
							if(adString.substring(0,5).compareTo(version)>0){
								startOtaUpdate(id,file);
							}else{
		                        LogUtils.e(TAG, "当前为最新版本不需要升级");
								Message msg = new Message();
								msg.what = 211;
								msg.obj = id;
								mHandler.sendMessage(msg);
							}
							return;
						}
					}
				}
			}
			LogUtils.e(TAG, "没有找到用来做OTA升级的bin文件");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Message msg = new Message();
		msg.what = 211;
		msg.obj = id;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 手动更新称重数据
	 */
	private volatile int upweithResult = 0;
	/**
	 * Sends the weight up to 3 times 500 ms apart until upweithResult leaves -1; the outcome is
	 * not reported to the caller.
	 */
	public void upWeight(String id,int weight){
		
		upweithResult = -1;
		int timeout = 2;
		do{

			String upWeightCmd = ScaleCmdUtil.packageUpWeightJsonCmd(weight);
			sendDataToScale(id, upWeightCmd, true);
				
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
				
			if(upweithResult == -1){
				if(timeout-- <= 0){
					break;
				}
			}
			else{
				break;
			}
				
		}while(true);
		
	}

	/**
	 * Single reconnect monitor, created by connectScale and stopped by disConnectScale.
	 */
	private ScaleConnectThread connectThread;
	class ScaleConnectThread extends Thread{

		private boolean isStart;
		private boolean isOnLine;
		private String oldAddress;
		/**
		 * Clears the loop flag and interrupts, so a sleeping monitor wakes and leaves after the
		 * current pass.
		 */
		public void stopThread(){
			isStart = false;
			interrupt();
		}
		
		/**
		 * Polls every 5 s, or every 1 s until the database handler exists. Any exception from a
		 * pass, including SQL errors or an interrupt during sleep, is logged and the loop goes on
		 * until isStart is cleared.
		 */
		@Override
		public void run() {
			
			isStart = true;
			
			LogUtils.d(TAG, "开启电子秤蓝牙连接监控线程....");
			
			while(isStart){
				
				LogUtils.d(TAG, "智能收银秤连接线程轮询中 ......");
					
				try {
					
					if(OrmliteDatabaseHandler.getInstance() == null){
						Thread.sleep(1000);
						continue;
					}
					
					doConnectSacle();			
					Thread.sleep(5000);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			LogUtils.d(TAG, "退出电子秤蓝牙连接监控线程!");
		}
		
		/**
		 * Returns the first device of type btScale whose isConnect is 1, or null if none is
		 * marked.
		 */
		private OrmliteDevices getConnectedScaleInfo(OrmliteDevicesDao mOrmliteDevicesDao) throws SQLException{
			
			List<OrmliteDevices> devices = mOrmliteDevicesDao.queryDevicesByTpye("btScale");
			
			if(devices == null || devices.size() <=0 ){
				return null;
			}
			
			for(OrmliteDevices device : devices){				
				if(device.getIsConnect() == 1){
					return device;
				}
			}
			
			return null;
		}

		/**
		 * Does nothing when Bluetooth is off or no scale is marked. If the marked address changed
		 * since the last pass, the entry is forced offline so the link is rebuilt. While offline,
		 * it resets the protocol state, drops every GATT link, makes sure a secret key is present,
		 * derives the encryption key, connects, binds and runs the first queries. Every pass that
		 * gets past those checks publishes the online state, even when nothing changed.
		 */
		private void doConnectSacle() throws SQLException{
			
			OrmliteDevicesDao mOrmliteDevicesDao = new OrmliteDevicesDao();
			OrmliteDevices connectedScaleInfo = getConnectedScaleInfo(mOrmliteDevicesDao);
			
			if (mBluetoothAdapter.isEnabled() && connectedScaleInfo != null) {
				
				String address = connectedScaleInfo.getMacAddress();
				BluetoothInfo bluetoothInfo = bluetoothGattMap.get(address);
				if(bluetoothInfo == null){
					bluetoothInfo = new BluetoothInfo();
					bluetoothInfo.setId(address);
					bluetoothGattMap.put(address, bluetoothInfo);
				}
				
				if(oldAddress == null || !oldAddress.equals(address)){
					oldAddress = address;
					bluetoothInfo.setOnline(false);
				}

				if(!bluetoothInfo.isOnline()){
					// 创建连接
					LogUtils.d(TAG, "重新连接电子秤.....");

					ProtocolNative.reset();
					disconnectAll();
					closeAll();
					// The key is fetched from the server only when it is missing and the device
					// number is known; a key with codeId 1 is stored in the device row. Network or
					// JSON errors are logged and fall through to the empty-key check.
					if(connectedScaleInfo.getSecretKey() == null && connectedScaleInfo.getNumber() != null){
						String token = (String) SPHelper.get(mDevicesService,"loginToken",null);
						String getScaleSecretKey = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService,connectedScaleInfo.getNumber(), token);
						try {
							Response response = OkHttpUtils.get().url(getScaleSecretKey).build().execute();
							if (response != null && response.isSuccessful()) {
								String result = response.body().string();
								if (!ScaleUtil.isStringEmpty(result)) {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("codeId");
									if (code == 1) {
										JSONObject dataObject = json.getJSONObject("dataObject");
										String secretKey = dataObject.getString("secretKey");
										connectedScaleInfo.setSecretKey(secretKey);
										mOrmliteDevicesDao.updateDevicesSecretKey(connectedScaleInfo);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Without a key no encryption key can be derived, so the pass ends before
					// connecting and also skips the online broadcast.
					if(ScaleUtil.isStringEmpty(connectedScaleInfo.getSecretKey())){
						return;
					}

					getSecretKey: {

						String secretKey = connectedScaleInfo.getSecretKey();
						// Builds a string from three slices of the secret, so the secret must be
						// at least 86 characters long or substring throws and the pass ends in
						// run's catch. Its hash's absolute value is left-padded with zeros to 12
						// digits and decoded as hex into 6 bytes; for example a hash of 12345
						// becomes 000000012345.
						String key = secretKey.substring(10, 12) + secretKey.substring(5, 13) + secretKey.substring(64, 86);

						// 动态获取 签名加密密钥
						String localSecretKey = String.valueOf(Math.abs(key.hashCode()));

						while (localSecretKey.length() < 12) {
							localSecretKey = "0" + localSecretKey;
						}

						ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(localSecretKey));
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// The short sleeps around connect give the protocol reset and GATT teardown
					// time to settle; connect only starts the link, and doConnectScale does the
					// waiting.
					connect(address);
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					//连接成功
					if(doConnectScale(address,1) == 0){

						// Without an order saver the scale is not marked online, so the next pass
						// tries to connect again.
						if(mOrderSaveUtil == null || mDevicesService == null){
							LogUtils.e(TAG, "蓝牙连接成功后不发送其他指令");
							return;
						}
						
						// The scale's address becomes the device number for saved orders.
						mOrderSaveUtil.setDevNumber(connectedScaleInfo.getMacAddress());
						bluetoothInfo.setOnline(true);
						
						byte[] bytes={0x1b,0x69};
						mDevicesService.sendCmdToPrintf(bytes);
						
						// These run one after another on the monitor thread and can block it for
						// several seconds; the version reply may start an OTA update.
						syncTime(address);
						getScaleBatteryStatus(address);
						getScaleBtVersion(address);
											
					}
				} 
				mDevicesService.broadcastScaleOnLine(bluetoothInfo.isOnline(), address);
				mDevicesService.setScaleOnline(bluetoothInfo.isOnline(), address);
			}
		}
	}

	/**
	 * 数据库更新电子秤版本号
	 */
	private void updateScaleVersion(final String address,final String version){
		
		// Runs the database work on a new thread because it is called from the GATT callback; the
		// version is written when no row is found, the stored version is empty, or it differs.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					OrmliteDevicesDao mOrmliteDevicesDao = new OrmliteDevicesDao();
					OrmliteDevices connectedScaleInfo = mOrmliteDevicesDao.queryDevicesById(address);
					if(connectedScaleInfo == null || ScaleUtil.isStringEmpty(connectedScaleInfo.getVersion()) || !connectedScaleInfo.getVersion().equals(version)){
						mOrmliteDevicesDao.updateDevicesVersion(address,version);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 数据库更新电子秤电量
	 */
	private void updateScaleInfo(final String address,final int batteryInfo){
				
		// Writes battery info only for a known device and only when the value changed, on a new
		// thread for the same reason as updateScaleVersion.
		new Thread(new Runnable() {
					
			@Override
			public void run() {
				try {
							
					OrmliteDevicesDao mOrmliteDevicesDao = new OrmliteDevicesDao();
					OrmliteDevices connectedScaleInfo = mOrmliteDevicesDao.queryDevicesById(address);
					if(connectedScaleInfo != null){
						if(connectedScaleInfo.getInfo()!=(batteryInfo)){
							mOrmliteDevicesDao.updateDevicesInfo(address,batteryInfo);
						}

					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 开始OTA升级
	 */
	private synchronized void startOtaUpdate(String id,String filename){
		// Opens the OTA activity, then stops any running OTA thread before starting a new one, so
		// only one upload targets the OTA characteristic at a time.
		LogUtils.d(TAG, "ota bin filename : " + filename);
		
		mDevicesService.startOtaActiviyt();
		
		if(mOtaUdateThread != null){
			mOtaUdateThread.stopThread();
			mOtaUdateThread = null;
		}
		
		mOtaUdateThread = new OtaUdateThread(id,filename);
		mOtaUdateThread.start();
	}
	
	
	/**
	 * Reply slot for payment result notices, also filled when the scale sends noticeReceiveRet.
	 */
	private volatile int sendNoticeReceiveRet;
	/**
	 * 发送是否支付成功的信息
	 */
	public void sendPayResult(final String id,final boolean isSucess){
		
		// Runs on a new thread and does nothing while the service reports the scale offline.
		// Failure sends code 0; success sends payResult as set by GetPayResultThread. After a 500
		// ms pause the packet is sent up to 3 times, 600 ms apart, until a noticeReceiveRet reply
		// arrives.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				if(!DevicesService.isScaleOnline){
					return;
				}
				
				String sendData = null;

				if(!isSucess){
					sendData = ScaleCmdUtil.packagePayResultJsonCmd(0);
				}else{
					sendData = ScaleCmdUtil.packagePayResultJsonCmd(payResult);
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
					
				sendNoticeReceiveRet = -1;
				int timeout = 2; 
				do{

					sendDataToScale(id, sendData, true);
					
					try {
						Thread.sleep(600);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				 
					if(sendNoticeReceiveRet == -1){
						if(timeout-- <= 0){
							break;
						}
					}else{
						break;
					}
				}while(true);
				
			}
		}).start();
	}
	
	/**
	 * Online payment needs the isSuppotOnlinePay preference; without it the user sees an error
	 * screen and the scale gets a failed payment result at once.
	 */
	private void doNoticReceivePrice(String id,final String prices,int isCodeShow){
		
		boolean isSuppotOnlinePay = (boolean) SPHelper.get(mDevicesService, "isSuppotOnlinePay", false);
		if(!isSuppotOnlinePay){
			mDevicesService.startErrorActivity("订单创建失败" , "您还未设置提现账号无法使用在线收款;\n请先去绑定提现账号");
			sendPayResult(id, false);
			return;
		}
		
		updateOnlinePayOrder(id,prices);
	}
	
	/**
	 * On a new thread it creates a server order for the scale's price and posts it signed. codeId
	 * 1 sends message 214 with the order key, address and price and returns. Any other outcome
	 * sends message 215 with an error text (the network text if an exception was thrown) and tells
	 * the scale the payment failed.
	 */
	private void updateOnlinePayOrder(final String id,final String prices){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String result = "创建订单失败";
				
				try {
					OrmliteDevicesDao mOrmliteDevicesDao = new OrmliteDevicesDao();
					OrmliteDevices devices = mOrmliteDevicesDao.queryDevicesById(id);
					String token = (String) SPHelper.get(mDevicesService,"loginToken",null);
					int sellerId = (int) SPHelper.get(mDevicesService, "loginID", 0);
					
					String orderNo = (new OrmliteOrderDao()).createOrderKey(System.currentTimeMillis()/1000);
					// The price string must parse as a whole number. Fee and discount price both
					// take that value, and the body text shows it divided by 100 to two places, so
					// 1250 appears as 1250 / 100.
					long orderFee = Long.parseLong(prices);
					long orderDiscountPrice = Long.parseLong(prices);
					int scaleId = devices.getDevId();
					String orderName = "聚宝盆收款";
					String body = "销售" + DoubleOperation.div(orderDiscountPrice, 100.0, 2)+"元商品";
					int numbers = 1;
				
					String url = ScaleOkHttpConstants.SERVER_IP + "orderService/addOrder";
					// The request JSON is built by string concatenation, so token and order values
					// go in unescaped; it describes one line item with goodsId 1 and quantity 1.
					String  json = "{\"token\":\"" + token + "\",\"orderNo\":\"" + orderNo + "\",\"orderName\":\"" + 
							orderName + "\",\"orderFee\":" + orderFee + ",\"orderDiscountPrice\":"+orderDiscountPrice+",\"scaleId\":"+scaleId+",\"body\":\""+body+"\","+
							"\"orderDetails\":[{\"costPrice\":"+orderDiscountPrice+",\"discount\":0,\"discountPrice\":"+orderDiscountPrice+",\"goodsId\":1,"+
							"\"goodsName\":\"称重商品\",\"number\":"+numbers+",\"sellerId\":"+sellerId+"}]}";	
								
					String postUrl = ScaleOkHttpUtils.getSignNoUrlDecode(mDevicesService,json);
					Response response = OkHttpUtils.post().url(url).addParams("json", postUrl).build().execute();
							
					if (response != null && response.isSuccessful()) {
						String jsonResult = response.body().string();
						if (!ScaleUtil.isStringEmpty(jsonResult)) {
							JSONObject jsonObject = new JSONObject(jsonResult);
							int codeId = jsonObject.getInt("codeId");
							if(codeId == 1){
								Message msg = new Message();
								msg.what = 214;
								Bundle bundle = new Bundle();
								bundle.putString("orderKey", orderNo);
								bundle.putString("address", id);
								bundle.putLong("closePrices", orderDiscountPrice);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
								return;
							}
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
					result = "无法连接到服务器(^_^)请检测网络重试";
				}
				
				
				Message msg = new Message();
				msg.what = 215;
				Bundle bundle = new Bundle();
				bundle.putString("error",result);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
				LogUtils.e(TAG, "上传在线支付订单失败!");
				
				sendPayResult(id, false);
			}
		}).start();
	}
	
	
	/**
	 * Stops any previous picture upload before starting a new one, so only one thread writes image
	 * packets at a time.
	 */
	public synchronized void sendQRcodePicture(String id,Bitmap bitmap,int width,int height){
		
		if(mSendQrPictureThread != null){
			mSendQrPictureThread.stopThread();
			mSendQrPictureThread = null;
		}
		mSendQrPictureThread = new SendQrPictureThread(id,bitmap,width,height);
		mSendQrPictureThread.start();
	}
	
	/**
	 * Uploads a square black-and-white image to the scale. It runs at most three rounds of start
	 * marker, numbered data packets and end marker, and reports message 216 with the elapsed time
	 * on success or 217 on failure.
	 */
	private class SendQrPictureThread extends Thread{
		
		private boolean quit = false;
		private Bitmap bitmap;
		private int width;
		private int height;
		private String id;
		
		public SendQrPictureThread(String id,Bitmap bitmap,int width,int height){
			
			this.bitmap = bitmap;
			this.width = width;
			this.height = height;
			this.id = id;
		}
		
		/**
		 * Sets quit after the interrupt; the send loops check quit between steps, so a stopped
		 * thread leaves at its next check.
		 */
		public void stopThread(){
			interrupt();
			quit = true;
		}
		/**
		 * 发送二维码图片数据
		 * @param data
		 */
		private synchronized boolean sendPictrueData(String data,boolean isNeedCrc){
			
			// Frames the data when asked, writes it at once if it fits in 40 hex characters, or
			// else writes 40-character slices. After each slice it waits up to 100 polls of 1 ms
			// for sendOk, stopping early on quit. The result reflects only the last write.
			if(data == null){
				return false;
			}
			
			if(isNeedCrc){
				
				data = ProtocolNative.packageScaleCmd(data);
				
				if(ScaleUtil.isStringEmpty(data) || data.equals("packageCmdError")){
					return false;
				}
			}
			
			boolean isok = false;
						
		    if(data.length()<=40){
		    		sendOk = false;
		    		isok = wirteData(id,ScaleUtil.hexStringToBytes(data));
					LogUtils.d(TAG,"qrcode pictrue send data less than 20 byte : " + data + " : " + isok);
		    }
		    else {
		    	
		    	int count;
				if(data.length()%40==0){
					count = data.length()/40;
				}else{
					count = (data.length()/40)+1;
				}
					
				for(int i=0;i<count;i++){
						
					String sendData;
						
					if(i==count-1){
						sendData = data.substring(i*40);
					}else{
						sendData = data.substring(i*40, (i+1)*40);
					}
						
					int timeout = 100;
					sendOk = false;
					isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
					LogUtils.d(TAG,"qrcode pictrue send data more than 20 byte :" + sendData + " : " + isok);
					while(!sendOk && !quit){
						if(timeout-- <= 0){
							break;
						}
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// After a full wait the countdown ends at -1, and the log line marks a slice
					// that went unconfirmed.
					if(timeout <= 0){
						LogUtils.e(TAG,"qrcode pictrue send data wating sendok timeout");
					}
				}
			}
			    
			return isok;
		}
		
		/**
		 * The image must give exactly width*height pixels, be square, and have a pixel count
		 * divisible by 8; otherwise message 217 is sent right away.
		 */
		@Override
		public void run() {

			LogUtils.d(TAG, "开启一个二维码发送线程！");
			isSendQrCodeing = true;
			long startTime = System.currentTimeMillis();
			
			StringBuilder sb = new StringBuilder("");
			int[] pixs = ScaleUtil.convertToBMW(bitmap);
			if(pixs.length == width*height && width == height && (width*height)%8 == 0){
				int q = (width*height)/8;
				int[] nums = new int[q];
				// Packs 8 pixels per byte, most significant bit first: pixel n goes to byte n/8 at
				// bit 7 - n%8. Example: if only pixels 0 and 7 of a byte are black, the byte is
				// 0x81.
				for(int n = 0;n<pixs.length;n++){
					int i = n%8;
					int k = n/8;
					if(pixs[n] == Color.BLACK){	
						nums[k] = nums[k] | (1<<(7-i));
					}
				}
				for(int m = 0;m<q;m++){
					// Each byte becomes exactly two hex characters, so the message length is twice
					// the byte count and splits into even slices.
					String hexString = Integer.toHexString(nums[m]);
					if(hexString.length() == 1){
						hexString = "0"+hexString;
					}
					sb.append(hexString);
				}

				String pictrueMessage = sb.toString();
				// One CRC covers the whole image and is appended only to the last data packet; an
				// empty CRC ends with message 217.
				String crc = ProtocolNative.getDataCrc(pictrueMessage);
				
				if(ScaleUtil.isStringEmpty(crc)){
					isSendQrCodeing = false;
					mHandler.sendEmptyMessage(217);
					return;
				}
				
				int len = pictrueMessage.length();
				int count;
				
				// 110 hex characters (55 bytes) per packet. Example: a 64x64 image has 512 bytes,
				// 1024 characters, so count is 10 and the last slice holds 34 characters.
				if(len%110==0){
					count = len/110;
				}else{
					count = (len/110)+1;
				}
				
				/**
				 * 重复发送3次
				 */
				boolean isNoCheck = true;
				
				// Up to three full rounds. In each, the start marker must be acknowledged within 3
				// sends; an unacknowledged start skips to the next round, and on the third round
				// it fails.
				for(int t = 0;t<3;t++){
						
						if(quit){
							isSendQrCodeing = false;
							LogUtils.d(TAG, "停止二维码发送线程！");
							return;
						}
				
						String cmd = ScaleCmdUtil.packagesendQRcodePictureFlagCmd(0x00);
						if(cmd != null){
								
								int rtryNumber = 2;
								qrcode_result = -1;
								
								do{
									
									if(quit){
										isSendQrCodeing = false;
										LogUtils.d(TAG, "停止二维码发送线程！");
										return;
									}
				
									sendPictrueData(cmd, true);
									
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									if(qrcode_result == -1){
										if(rtryNumber--<=0){
											break;
										}
									}
									else{
										break;
									}
									
								}while(true);
								
								if (rtryNumber < 0) {
									
									if(t == 2){
										isSendQrCodeing = false;
										mHandler.sendEmptyMessage(217);
										return;
									}
									
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									continue;
								} 
						}
						
						LogUtils.d(TAG, " string len = " + len + " q = " + count);
						
						// qrcode_result is cleared before streaming so that only a 0x00 reply
						// during the stream marks the round as unchecked and cuts the stream
						// short.
						qrcode_result = -1;
						isNoCheck = true;
						
						for(int i = 1;i<=count;i++){
													
							if(quit){
								isSendQrCodeing = false;
								LogUtils.d(TAG, "停止二维码发送线程！");
								return;
							}
							
							if(qrcode_result == 0x00){
								isNoCheck = false;
								break;
							}
							
							// Packet numbers are i + 48 written in hex, so packet 1 carries 31 and
							// packet 10 carries 3a; both are already two digits.
							int k = i+48;
							String indx;
							if(Integer.toHexString(k).length() == 1){
								indx = "0" + Integer.toHexString(k);
							}else{
								indx = Integer.toHexString(k);
							}
							
							String sendData;
							if(i==count){
								// The last packet is padded with '0' characters until the string
								// is at least 116 long, then gets the whole-image CRC; the others
								// carry only the fixed header, length byte, number and slice.
								String str = pictrueMessage.substring((i-1)*110, len);
								String tmp = "504DAA"+Integer.toHexString(0x38)+indx+str;
								// 最后一包补0到固定长度
								while(tmp.length()<116){
									tmp += 0+"";
								}
								sendData = tmp+crc;
							}else{
								String str = pictrueMessage.substring((i-1)*110, i*110);
								sendData = "50"+"4D"+"AA"+Integer.toHexString(0x38)+indx+str;
							}
							
							sendPictrueData(sendData, false);
								
							try {
								// 120 ms between packets paces the stream for the scale.
								Thread.sleep(120);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
											
						
						//发送结束指令
						cmd = ScaleCmdUtil.packagesendQRcodePictureFlagCmd(0x01);				
						if(cmd != null){
							
							int rtryNumber = 2;
							qrcode_result = -1;
							
							do{
								
								if(quit){
									isSendQrCodeing = false;
									LogUtils.d(TAG, "停止二维码发送线程！");
									return;
								}
								
								sendPictrueData(cmd, true);
								
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								if(qrcode_result == -1){
									if(rtryNumber--<=0){
										break;
									}
								}
								else{
									break;
								}
								
							}while(true);
							
							// An end marker that is not acknowledged fails the round: on the third
							// round it reports 217, otherwise the next round resends everything.
							if (rtryNumber < 0) {
								
								LogUtils.d(TAG, "发送二维码结束指令失败！");
								
								if(t == 2){
									isSendQrCodeing = false;
									mHandler.sendEmptyMessage(217);
									return;
								}else{
									continue;
								}
							}
							
							
							// Success needs both an acknowledged end marker and no 0x00 reply
							// during the stream; after a 0x00 the round is repeated, and on the
							// third round it fails.
							if(isNoCheck){
								
								long usertime = System.currentTimeMillis() - startTime;
								LogUtils.d(TAG, "发送二维码成功 use time = " + usertime);
								isSendQrCodeing = false;
								
								Message msg = new Message();
								msg.what = 216;
								
								Bundle bundle = new Bundle();
								bundle.putLong("usertime", usertime);
								msg.setData(bundle);
								mHandler.sendMessage(msg);

								break;
							}
							
							if(t == 2){
								isSendQrCodeing = false;
								mHandler.sendEmptyMessage(217);
								return;
							}
						}
				}
				
				LogUtils.d(TAG, "退出二维码发送线程！");
			}
			else{
				isSendQrCodeing = false;
				mHandler.sendEmptyMessage(217);
			}
		}
	}
	
	/**
	 * Stops any running payment-link upload and starts a new one; the amount is narrowed to int
	 * before it is framed.
	 */
	public void startSendQrCodeUrl(String id,boolean isNotic,long amount,String url){
		
		if(mSendQrCodeUrlThread != null){
			mSendQrCodeUrlThread.stopThread();
			mSendQrCodeUrlThread = null;
		}
		
		mSendQrCodeUrlThread = new SendQrCodeUrlThread(id,isNotic,(int)amount, url);
		mSendQrCodeUrlThread.start();
	}
	
	
	
	/**
	 * Sends the payment amount and link URL in framed packets bracketed by start and end markers.
	 * Unlike the image thread, no marker is checked for an acknowledgment and there is only one
	 * round.
	 */
	private class SendQrCodeUrlThread extends Thread{
		
		private boolean quit = false;
		private boolean isNotic;
		private int amount;
		private String url;
		private String id;
		
		public SendQrCodeUrlThread(String id,boolean isNotic,int amount,String url){
		
			this.isNotic = isNotic;
			this.amount = amount;
			this.url = url;
			this.id = id;
		}
		
		/**
		 * Sets quit before interrupting; the run loop checks quit before each packet and around
		 * the markers.
		 */
		public void stopThread(){
			quit = true;
			interrupt();
		}
		/**
		 * 发送支付链接数据
		 * @param data
		 */
		private synchronized boolean sendPictrueData(String data,boolean isNeedCrc){
			
			// Same framing and 40-character slicing as the image thread's sender, with a 2 ms poll
			// interval while waiting for sendOk.
			if(data == null){
				return false;
			}
			
			if(isNeedCrc){
				
				data = ProtocolNative.packageScaleCmd(data);
				
				if(ScaleUtil.isStringEmpty(data) || data.equals("packageCmdError")){
					return false;
				}
			}
			
			boolean isok = false;
						
		    if(data.length()<=40){
		    		sendOk = false;
		    		isok = wirteData(id,ScaleUtil.hexStringToBytes(data));
					LogUtils.d(TAG,"pictrue url send data less than 20 byte : " + data + " : " + isok);
		    }
		    else {
		    	
		    	int count;
				if(data.length()%40==0){
					count = data.length()/40;
				}else{
					count = (data.length()/40)+1;
				}
					
				for(int i=0;i<count;i++){
						
					String sendData;
						
					if(i==count-1){
						sendData = data.substring(i*40);
					}else{
						sendData = data.substring(i*40, (i+1)*40);
					}
						
					int timeout = 100;
					sendOk = false;
					isok = wirteData(id, ScaleUtil.hexStringToBytes(sendData));
					LogUtils.d(TAG,"pictrue url send data more than 20 byte :" + sendData + " : " + isok);
					while(!sendOk && !quit){
						if(timeout-- <= 0){
							break;
						}
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			    
			return isok;
		}
		
		@Override
		public void run() {

			LogUtils.d(TAG, "开启一个支付链接发送线程！");
			isSendUrling = true;
			long startTime = System.currentTimeMillis();
			
			StringBuilder sb = new StringBuilder("");
			// The payload is the amount as hex bytes from intToBytes, then the URL as ASCII hex,
			// then a 00 terminator.
			sb.append(ScaleUtil.bytesToHexString(ScaleUtil.intToBytes(amount)));
			sb.append(ScaleUtil.stringToAscii(url));
			sb.append("00");
			
			int len = sb.toString().length();
			int count;
			
			// 106 hex characters (53 bytes) per packet. The middle packets declare length 0x36,
			// which is 53 data bytes plus 1.
			if(len%106==0){
				count = len/106;
			}else{
				count = (len/106)+1;
			}
			
			String pictrueMessage = sb.toString();
						
			String cmd = ScaleCmdUtil.packagesendQRcodePictureFlagCmd(0x00);
						// The start marker is sent once, followed by a fixed 500 ms pause; its
						// reply is not awaited.
						if(cmd != null){
								
							qrcode_result = -1;
							
							if(quit){
								isSendUrling = false;
								LogUtils.d(TAG, "停止支付链接发送线程！");
								return;
							}
				
							sendPictrueData(cmd, true);
							
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
								
						}
						
						LogUtils.d(TAG, " string len = " + len + " q = " + count);
						
						qrcode_result = -1;
						
						for(int i = 1;i<=count;i++){
							
							int k = i+48;
							String indx;
							if(Integer.toHexString(k).length() == 1){
								indx = "0" + Integer.toHexString(k);
							}else{
								indx = Integer.toHexString(k);
							}
							
							String sendData;
							if(i==count){
								String str = pictrueMessage.substring((i-1)*106);
								// The last packet declares its own length as half the slice length
								// plus 1, written as two hex digits; a 40-character slice gives
								// 21, written 15.
								String dataLen = Integer.toHexString(str.length()/2+0x01);
								if(dataLen.length() == 1){
									dataLen = "0" + dataLen;
								}
								sendData = "504DAA"+dataLen+indx+str+ProtocolNative.getDataCrc("AA"+dataLen+indx+str);
							}else{
								String str = pictrueMessage.substring((i-1)*106, i*106);
								// Each packet's CRC covers the header byte, length, number and
								// slice, but not the 504D prefix.
								String crc = ProtocolNative.getDataCrc("AA"+Integer.toHexString(0x36)+indx+str);
								sendData = "504DAA"+Integer.toHexString(0x36)+indx+str+crc;
							}
							
							LogUtils.d(TAG, sendData);					
							qrcode_result = -1;
								
							if(quit){
								isSendUrling = false;
								LogUtils.d(TAG, "停止支付链接发送线程！");
								return;
							}
							
							sendPictrueData(sendData, false);
											
							try {
								// 300 ms between packets, longer than the image stream's 120 ms.
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
											
						
						//发送结束指令
						cmd = ScaleCmdUtil.packagesendQRcodePictureFlagCmd(0xFF);				
						// After the end marker and a 500 ms pause the upload is treated as done;
						// message 220 with the elapsed time is sent only if the caller asked for
						// notice.
						if(cmd != null){
							
							qrcode_result = -1;
							
							sendPictrueData(cmd, true);
							
							if(quit){
								isSendUrling = false;
								LogUtils.d(TAG, "停止支付链接发送线程！");
								return;
							}
							
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							long usertime = System.currentTimeMillis() - startTime;
							LogUtils.d(TAG, "发送支付链接成功 use time = " + usertime);
							isSendUrling = false;
							
							Message msg = new Message();
							msg.what = 220;
							
							Bundle bundle = new Bundle();
							bundle.putLong("usertime", usertime);
							msg.setData(bundle);
							if(isNotic){
								mHandler.sendMessage(msg);
							}
							
							return;
							
						}else{ 
							isSendUrling = false;
							LogUtils.d(TAG, "退出支付链接发送线程！");
							return;
						}
		}
	}
	
	/**
	 * Replaces any running poll with one for this order id.
	 */
	public void getOnlienPayResult(String orderid){
		
		if(mGetPayResultThread != null){
			mGetPayResultThread.stopThread();
			mGetPayResultThread = null;
		}
		
		mGetPayResultThread = new GetPayResultThread(orderid);
		mGetPayResultThread.start();
	}
	
	
	/**
	 * Polls the server every 5 s for the order's payment state until it is paid, isCancelPay is
	 * set, or the thread is stopped.
	 */
	private class GetPayResultThread extends Thread{
		
		private String orderid;
		private boolean isStart;
		
		public GetPayResultThread(String orderid){
			this.orderid = orderid;
		}
		
		public void stopThread(){
			isStart = false;
			interrupt();
		}
		
		/**
		 * Clears isCancelPay at start, so a cancel from an earlier payment does not end this poll.
		 * Network and JSON errors are logged and the poll goes on.
		 */
		@Override
		public void run() {
			
			LogUtils.d(TAG, "等待支付线程开始....");
			
			isStart = true;
			isCancelPay = false;
			
			while(isStart){ 
				
				if(isCancelPay){
					break;
				}
				
				try {
					
					String token = (String) SPHelper.get(mDevicesService, "loginToken", null);
					String getOnlinePayStatusUrl = ScaleOkHttpUtils.getOnlinePayStatus(mDevicesService, token, orderid);
					Response mPayStatusResponse = OkHttpUtils.get().url(getOnlinePayStatusUrl).build().execute();
							
					if (mPayStatusResponse != null && mPayStatusResponse.isSuccessful()) {
								
						String payStatus = mPayStatusResponse.body().string();
						if (!ScaleUtil.isStringEmpty(payStatus)) {
									
							JSONObject jsonobject = new JSONObject(payStatus);
							int codeIds = jsonobject.getInt("codeId");
										
							// codeId 1 means paid. Channel names for the Alipay variants give
							// payResult 2 and those for the WeChat variants give 1; any other name
							// leaves the previous value. The order key is then recorded and
							// message 221 is sent.
							if(codeIds == 1){
								String dataObject = jsonobject.getString("dataObject");
								if(dataObject.equalsIgnoreCase("alipay")){
									payResult = 2;
								}else if(dataObject.equalsIgnoreCase("wechat")){
									payResult = 1;
								}else if(dataObject.equalsIgnoreCase("ShangHaiBankWechat")){
									payResult = 1;
								}else if(dataObject.equalsIgnoreCase("ShangHaiBankAlipay")){
									payResult = 2;
								}else if(dataObject.equalsIgnoreCase("MaShangYingAliPay")){
									payResult = 2;
								}else if(dataObject.equalsIgnoreCase("MaShangYingWechat")){
									payResult = 1;
								}else if(dataObject.equalsIgnoreCase("LeshuaWechat")){
									payResult = 1;
								}else if(dataObject.equalsIgnoreCase("LeshuaAliPay")){
									payResult = 2;
								}
								
								mOrderSaveUtil.setPhoneOrderKey(orderid);
								mHandler.sendEmptyMessage(221);
								break;
							}
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			LogUtils.d(TAG, "等待支付线程结束！");
		}
	}
	
	/**
	 * Uploads the bundled firmware file over the OTA characteristic: a request handshake, a start
	 * handshake, 16-byte blocks, then an end handshake. It reports message 212 with the elapsed
	 * time, or 213 with the id on any failure.
	 */
	private class OtaUdateThread extends Thread{
	
		private String filename;
		private boolean isQuit;
		private String id;
 
		public OtaUdateThread(String id,String filename){
			this.filename = filename;
			this.id = id;
		}
		public boolean isQuit() {
			return isQuit;
		}

		/**
		 * Sets isQuit and interrupts; the block loop checks isQuit before each block and reports
		 * failure.
		 */
		public void stopThread() {
			isQuit = true;
			interrupt();
		}
		
		private void sendOtaFailMessage(){
			
			Message msg = new Message();
			msg.what = 213;
			msg.obj = id;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Loads the whole asset into memory first, using available() as its size and reading until
		 * the buffer is full; a short read or any I/O error sends the failure message.
		 */
		@Override
		public void run() {
			
			LogUtils.d(TAG, "start ota update...");
			long startTime = System.currentTimeMillis();
			
			byte[] bytes = null;
			InputStream in = null;
			
			try {
				in = mDevicesService.getAssets().open(filename);
				long length = in.available();

				if (length > 2147483647L) {
					LogUtils.d(TAG, "ota file too big...");
					sendOtaFailMessage();
					return;
				}
				bytes = new byte[(int) length];

				int n;
				int offset = 0;
				while (offset < bytes.length
						&& (n = in.read(bytes, offset, bytes.length - offset)) >= 0) {
					offset += n;
				}
				if (offset != bytes.length) {
					LogUtils.d(TAG, "Could not completely read ota bin file");
					sendOtaFailMessage();
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				sendOtaFailMessage();
				return;
			} finally {
				if (in != null)
					try {
						in.close();
						in = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			// Ceiling division into 16-byte blocks: a 1000-byte file gives q = 63, and the last
			// block holds 8 file bytes followed by 8 bytes of 0xFF.
			int q = bytes.length % 16 == 0 ? bytes.length / 16 : bytes.length / 16 + 1;
			String packageOtaCmd = null;
			// 0 serves as the "no reply" mark because each handshake waits for a specific non-zero
			// result.
			ota_result = 0;

			// Sends 03FF up to 5 times, 500 ms apart, until the scale reports 0x3A.
			int timeout = 4;
			do {
				
				packageOtaCmd = "03FF";

				LogUtils.d(TAG, "ota_req = " + packageOtaCmd);
				otaWirteData(id, ScaleUtil.hexStringToBytes(packageOtaCmd));
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(ota_result == 0x3A){
					break;
				}else{
					if(timeout-- <= 0){
						break;
					}
				}
			} while (true);

			if (timeout < 0) {
				sendOtaFailMessage();
				return;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			ota_result = 0;
			timeout = 4;
			// Sends 01FF up to 5 times until the scale reports 1, after a 1 s pause that gives the
			// scale time after the request step.
			do {
				
				packageOtaCmd = "01FF";

				LogUtils.d(TAG, "ota_cmd = " + packageOtaCmd);
				otaWirteData(id, ScaleUtil.hexStringToBytes(packageOtaCmd));
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(ota_result == 1){
					break;
				}else{
					if(timeout-- <= 0){
						break;
					}
				}
				
			} while (true);

			if (timeout < 0) {
				sendOtaFailMessage();
				return;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			byte[] data = new byte[16];
			int i = 0;
			// Before each block it aborts on an 0xA3 or 0xA2 result, a stop request, or the scale
			// going offline. It pauses 50 ms on every even block after the first.
			do {
				
				// 发送OTA数据
				if (i >= q) {
					break;
				}
				
				otaSendOk = false;
				
				if(ota_result == 0xA3 || ota_result == 0xA2){ //失败处理
					sendOtaFailMessage();
					return;
				}
				
				if(isQuit){ //失败处理
					sendOtaFailMessage();
					return;
				}
				
				if(!DevicesService.isScaleOnline){
					sendOtaFailMessage();
					return;
				}

				if( i%2 == 0 && i != 0 ){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(i != q-1){
					System.arraycopy(bytes, i*16, data, 0, 16);
				}else{
					// The last block is pre-filled with 0xFF so that the bytes past the end of the
					// file are padding rather than data left from the previous block.
					for(int t = 0;t<16;t++){
						data[t] = (byte) 0xff;
					}
					System.arraycopy(bytes, i*16, data, 0, bytes.length - i*16);
				}
				
				String cmd = ScaleCmdUtil.packagesendOTAdataCmd(i, data);
				
				if (cmd != null) {
					
					cmd = ProtocolNative.packageScaleCmd(cmd);
					
					LogUtils.d(TAG, "cmd = " + cmd);
					
					// A block whose framing fails is not written and the loop moves to the next
					// index; a written block must be confirmed by otaSendOk within 100 polls of 5
					// ms, or the upload fails.
					if (!ScaleUtil.isStringEmpty(cmd) && !cmd.equals("packageCmdError")) {
						otaWirteData(id, ScaleUtil.hexStringToBytes(cmd));
					
						int time = 100;
						do{
							if(otaSendOk){
								break;
							}else{
								if(time-- <= 0){
									break;
								}
								else{
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}while(true);
						
						if(time < 0 ){
							LogUtils.e(TAG,"ota升级等待写完成超时！");
							sendOtaFailMessage();
							return;
						}
					}
				}

				// Progress is broadcast as the fraction i/q every 20 blocks; with q = 63 that is
				// at blocks 20, 40 and 60.
				if (i % 20 == 0 && i != 0) {
					mDevicesService.broadcastOtaPrcent((double) i / (double) q);
				}

				i++;
				
			} while (true);
			
			ota_result = 0;
			timeout = 4;
			// Sends 02FF up to 5 times until the scale reports 2; only then does the upload count
			// as complete.
			do {
				
				packageOtaCmd = "02FF";

				LogUtils.d(TAG, "ota_end = " + packageOtaCmd);
				otaWirteData(id, ScaleUtil.hexStringToBytes(packageOtaCmd));
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(ota_result == 2){
					break;
				}else{
					if(timeout-- <= 0){
						break;
					}
				}

			} while (true);

			if (timeout < 0) {
				sendOtaFailMessage();
				return;
			}

			long usertime = System.currentTimeMillis() - startTime;
			LogUtils.d(TAG, "ota use time = " + usertime);

			Message msg = new Message();
			msg.what = 212;
			// The elapsed milliseconds go in arg1 as an int.
			msg.arg1 = (int) usertime;
			mHandler.sendMessage(msg);

			LogUtils.d(TAG, "end ota Thread! ");
		}
	}
}
