/*
 * Runs a time-limited BLE scan. asynStartScanBLeDevice stops any earlier scan and installs a fresh
 * DaltaliaLeScanCallback1 that filters on the given address. It then starts a low-latency scan and
 * launches AsynScanThread, which calls the listener's doEndScan once the timeout passes, unless
 * stopScanBLeDevice or a restart set its quit flag first. The callback and the timer thread are
 * shared state, and each new scan replaces both.
 */
package com.daltalia.bleconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;

public class BleScanUtil {
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept because the platform's stopScan finds the running scan by this same callback object, so
	 * it must stay set until stopLeScan has run.
	 */
	private DaltaliaLeScanCallback1 mLeScanCallback;
	private AsynScanThread asynScanThread;
	private IScanDeviceListener mListener;

	public BleScanUtil() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 停止扫描设备
	 */
	public void stopScanBLeDevice() {
		if (mLeScanCallback != null) {
			stopLeScan();
		}
		mLeScanCallback = null;

		if (asynScanThread != null) {
			asynScanThread.stopThread();
		}
		asynScanThread = null;
	}



	/**
	 * 异步扫描设备
	 * @param btAddress
	 *            扫描的蓝牙MAC地址，如为空，则按设备名过滤
	 * @param timeoutMs
	 *            扫描超时总时间毫秒
	 * @param mListener
	 *            扫描结果的回调类
	 */
	public void asynStartScanBLeDevice(String btAddress, int timeoutMs, IScanDeviceListener mListener) {
		this.mListener = mListener;

		// 重新扫描，先停止之前的
		if(mLeScanCallback != null)
			stopLeScan();

		// 开启监听
		mLeScanCallback = new DaltaliaLeScanCallback1(null, btAddress);
		mLeScanCallback.setIscanDeviceListener(mListener);

		startLeScan();

		// Replacing the timer without stopping the old one would let it also fire doEndScan for
		// the earlier scan.
		if(asynScanThread != null){
			asynScanThread.stopThread();
		}
		//开启扫描线程
		asynScanThread = new AsynScanThread(timeoutMs);
		asynScanThread.start();
	}

	private void startLeScan() {
		BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (bluetoothLeScanner == null) {
			return;
		}
		ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
		//高功率扫描
		scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
		// Report delay 0 delivers each result at once to onScanResult instead of batching them.
		// The null filters passed below let every advertising device reach the callback.
		scanSettingsBuilder.setReportDelay(0L);
		ScanSettings scanSettings = scanSettingsBuilder.build();
		bluetoothLeScanner.startScan(null, scanSettings, mLeScanCallback);
	}

	private void stopLeScan() {
		BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (bluetoothLeScanner == null) {
			return;
		}
		bluetoothLeScanner.stopScan(mLeScanCallback);
	}


	// 异步停止搜索蓝牙设备
	private class AsynScanThread extends Thread {
		boolean isQuit;
		int timeoutMs;
		public AsynScanThread(int timeoutMs) {
			this.timeoutMs = timeoutMs;
		}

		private void stopThread() {
			isQuit = true;
			interrupt();
		}

		@Override
		public void run() {
			// Sleeps 1 ms per step, so the wait lasts at least timeoutMs milliseconds; e.g. 10000
			// gives ten seconds or more. The interrupt from stopThread ends the current sleep, and
			// the next isQuit check returns.
			for (int i = 0; i < timeoutMs; i++) {
				if (isQuit) {
					return;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 超过最大时间且未被停止，通知回调
			if (mListener != null && !isQuit) {
				mListener.doEndScan();
			}
		}

	}
}
