/*
 * Filters results from the legacy BluetoothAdapter.LeScanCallback scan and reports each matching
 * address at most once to an IScanDeviceListener. With a target address, only that exact
 * upper-case address is reported, through doFindDevice. Without one, named devices are reported
 * through doFind_A_Device, optionally only when the name contains btName. Each result is handled
 * on its own new thread.
 */
package com.daltalia.bleconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.daltalia.bleconnect.utils.BleScanInfo;
import com.daltalia.bleconnect.utils.LogUtils;
import com.daltalia.bleconnect.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @ClassName: DaltaliaLeScanCallback
 * @Description: 普通扫描回调
 *
 */
public class DaltaliaLeScanCallback implements BluetoothAdapter.LeScanCallback {
	public static String TAG = "daltaliaBleSdk";
	private String btAddress;
	private String btName;
	private IScanDeviceListener mListener;
	/**
	 * Addresses already reported by this instance. They are checked and appended inside the same
	 * lock, so two threads handling the same device cannot both report it. The list is never
	 * cleared.
	 */
	private volatile List<String> btList = new ArrayList<String>();
	private final Object lock = new Object();
	public DaltaliaLeScanCallback(String btName, String btAddress) {
		this.btName = btName;
		this.btAddress = btAddress;
	}

	public void setIscanDeviceListener(IScanDeviceListener mListener) {
		this.mListener = mListener;
	}
	/**
	 * @params device 扫描到的设备信息
	 * @params rssi 扫描到设备的信号强度
	 * @params scanRecord 扫描到设备的广播数据
	 */
	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		// Moves the work off the callback thread. Results may reach the listener in a different
		// order than they arrived, and the listener runs on a worker thread while holding lock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String deviceName = device.getName();
				String address = device.getAddress().toUpperCase();

				if (ScaleUtil.isStringEmpty(btAddress)) {
					// Unnamed devices are dropped in name mode and in unfiltered mode, but not in
					// address mode.
					if (ScaleUtil.isStringEmpty(deviceName)) {
						return;
					}

					if (!ScaleUtil.isStringEmpty(btName)) {
						//过滤特定设备名
						if(deviceName.contains(btName)) {
							synchronized (lock) {
							if(!btList.contains(address)){
								String scanRecordString = ScaleUtil.bytesToHexString(scanRecord).toUpperCase();
								BleScanInfo mBleObject = new BleScanInfo(address, deviceName, rssi, scanRecordString);
								//标记MAC地址并添加到已扫描设备列表中
								btList.add(address);
								LogUtils.d(TAG,"搜索到一个BLE蓝牙MAC:" + address+ " name:"+deviceName);

								if (mListener != null) {
									mListener.doFind_A_Device(mBleObject);
								}
							}
							}
						}
					} else {
						synchronized (lock) {
						if(!btList.contains(address)){
							String scanRecordString = ScaleUtil.bytesToHexString(scanRecord).toUpperCase();
							BleScanInfo mBleObject = new BleScanInfo(address, deviceName, rssi, scanRecordString);
							//标记MAC地址并添加到已扫描设备列表中
							btList.add(address);
							LogUtils.d(TAG,"搜索到一个BLE蓝牙MAC:" + address+ " name:"+deviceName);
							if (mListener != null) {
								mListener.doFind_A_Device(mBleObject);
							}
						}
						}
					}
				} else {
					// 过滤特定的设备地址
					synchronized (lock) {
						// btAddress must already be upper case, because address was upper-cased
						// above and equals is exact.
						if (!btList.contains(address) && btAddress.equals(address)) {
							LogUtils.d(TAG,"搜索到目标BLE蓝牙MAC:" + address);
							String scanRecordString = ScaleUtil.bytesToHexString(scanRecord).toUpperCase();
							BleScanInfo mBleObject = new BleScanInfo(address, deviceName, rssi, scanRecordString);
							LogUtils.d(TAG,"********* 搜索到一个BLE蓝牙MAC:" + mBleObject.toString());
							// 标记MAC地址并添加到已扫描设备列表中
							btList.add(address);
							if (mListener != null) {
								mListener.doFindDevice(mBleObject);
							}
						}
					}
				}
			}
		}).start();

	}


}
