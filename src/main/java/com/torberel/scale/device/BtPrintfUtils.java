/*
 * Drives a classic Bluetooth printer over an RFCOMM socket using two worker threads. While the
 * printer is offline, a connect thread loops, either requesting bonding or opening the socket, and
 * after a successful connect it starts the send thread. Callers queue byte arrays with
 * selectCommand or printText, and the send thread writes them to the socket one at a time. The
 * socket, the online flag and the threads are shared state. Every online or offline change is
 * broadcast through DevicesServiceUtil.
 */
package com.torberel.scale.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 蓝牙打印机实现类
 */
public class BtPrintfUtils {
	private final static String 			TAG = "DevicesService";
	private final Context 					mContext;
	private BtPrintConnectThread 			mBtPrintConnectThread;
	private String							mBtPrintAddress;
	private boolean 						isOnline;
	private BluetoothSocket					bluetoothSocket;
	/**
	 * Serial Port Profile service UUID used to open the RFCOMM socket to the printer.
	 */
	private final static UUID 				uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final BluetoothAdapter 			mBluetoothAdapter;
	
	/**
	 * Unbounded queue of print jobs: producers only offer items, and only PrintDataSendThread
	 * removes them, one write per item.
	 */
	private final LinkedBlockingDeque<byte[]> 		sendDeque = new LinkedBlockingDeque<byte[]>();	
	private PrintDataSendThread 			sendThread;
 
	public BtPrintfUtils(Context mContext) {
		super();
		
		this.mContext 			= mContext;
		this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * 启动打印数据发送线程
	 */
	public void startPrintSendThread(){
		// Clearing the queue first drops anything queued before a connection, because the connect
		// thread calls this method after each successful connect.
		sendDeque.clear();
		if(sendThread != null){ 
			sendThread.stopThread();
			sendThread = null;
		}
		sendThread = new PrintDataSendThread();
		sendThread.start();
	}
	public void stopPrintSendThread(){
		if(sendThread != null){
			sendDeque.clear();
			
			sendThread.stopThread();
			sendThread = null;
		}
	}
	
	/**
	 * 打印选择出来的命令集合
	 * 
	 * @param data
	 */
	public void selectCommand(byte[] data) {
		if (data != null && data.length > 0) {			
			sendDeque.offer(data);
		}
	}
	
	/**
	 * 打印文字数据
	 * 
	 * @param text
	 */
	public void printText(String text) {
		if (text != null && text.length() > 0) {
			byte[] data = null;
			try {
				// Text is encoded as GBK before it is queued; if the charset is unsupported, the
				// error is logged and nothing is queued.
				data = text.getBytes("gbk");
				sendDeque.offer(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	} 
	
	public boolean btPrintUnbind(){
		// Unbonds the printer stored under "btPrintfAddress" in preferences, not the one held in
		// mBtPrintAddress. If no address is stored, it returns false.
		String btPrintAddress = (String)SPHelper.get(mContext, "btPrintfAddress", null);
		if(btPrintAddress == null){
			return false;
		}
		BluetoothDevice btDev  = mBluetoothAdapter.getRemoteDevice(btPrintAddress);
		if(btDev != null){	
			try {
	             // removeBond is reached by reflection. Only an explicit false result counts as
	             // failure, so a null result returns true, and any reflection error returns false.
	             Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
	             Boolean returnValue = (Boolean)m.invoke(btDev, (Object[]) null);
	             if((returnValue != null) && (!returnValue)){
		             LogUtils.e(TAG, "解除配对方法调用失败！");
		             return false;
	             }             
	             return true;
	        } catch (Exception e) {
	           e.printStackTrace();
	           return false;
	        } 
		}	
		return false;
	}  

	public void connectPrint(String mBtPrintAddress) {
		synchronized (this) {
			// Another printer's address drops the link to the one that is online.
			if (isOnline && !ScaleUtil.isStringEmpty(mBtPrintAddress) && !mBtPrintAddress.equals(this.mBtPrintAddress)) {
				disConnectPrint();
			}
			// The address is stored even when it is empty, but then no connect thread starts, so
			// the printer stays idle.
			this.mBtPrintAddress = mBtPrintAddress;
			if (!ScaleUtil.isStringEmpty(mBtPrintAddress)) {
				// 开启蓝牙打印机连接线程
				if (mBtPrintConnectThread != null) {
					// Only one connect thread runs at a time: the old one is told to stop before
					// the new one starts.
					mBtPrintConnectThread.stopThread();
					mBtPrintConnectThread = null;
				}
				mBtPrintConnectThread = new BtPrintConnectThread();
				mBtPrintConnectThread.start();
			}
		}
	}
	
	public void disConnectPrint() {
		synchronized (this) {
			// Stopping the send thread discards pending jobs. Closing the socket and stopping the
			// connect thread then means nothing reconnects until connectPrint is called again.
			stopPrintSendThread();
			//清除连接套接字
			if(bluetoothSocket != null){
				try {
					bluetoothSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bluetoothSocket = null;
			}
			//停止蓝牙打印机连接线程
			if (mBtPrintConnectThread != null) {
				mBtPrintConnectThread.stopThread();
				mBtPrintConnectThread = null;
			}
			//广播连接下线事件
			isOnline = false;
			if(DevicesServiceUtil.getInstance() != null){
				DevicesServiceUtil.getInstance().broadcastBtPrintfOnline(mBtPrintAddress, isOnline);
			}	
		}
	}
	
	/**
	 * @param data
	 *            发送数据
	 */
	private synchronized boolean sendDataToPrint(byte[] data) {
		synchronized (this) {
			if(bluetoothSocket != null){
				try {
					OutputStream outputStream = bluetoothSocket.getOutputStream();
					if(outputStream != null){
						outputStream.write(data);
						outputStream.flush();
						return true;
					} 
				} catch (IOException e) {
					e.printStackTrace();
					
					//广播连接下线事件
					isOnline = false;
					if(DevicesServiceUtil.getInstance() != null){
						DevicesServiceUtil.getInstance().broadcastBtPrintfOnline(mBtPrintAddress, isOnline);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 发送打印数据线程
	 */
	private class PrintDataSendThread extends Thread {
		private boolean isQuit;

		@Override
		public void run() {
			LogUtils.d(TAG, "开启蓝牙打印机-->发送数据线程....");
			while (!isQuit) {
				// Polls instead of blocking: it pauses 10 ms after each item and 1000 ms when the
				// queue is empty.
				if(sendDeque.size() > 0){
					byte[] data = sendDeque.poll();
					if(data != null && data.length > 0){
						boolean result = sendDataToPrint(data);
						// A single failed write discards every remaining job, so the rest of a job
						// is not printed after a reconnect.
						if(result == false){
							sendDeque.clear();
							LogUtils.d(TAG, "某个数据打印失败，清除所有打印数据！");
						}	
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}else{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			LogUtils.e(TAG, "停止蓝牙打印机-->发送数据线程!");
		}

		public void stopThread() {
			isQuit = true;
			interrupt();
		}
	}
	
	/**
	 * 蓝牙打印机连接线程
	 *
	 */
	private class BtPrintConnectThread extends Thread {
		private boolean isQuit;
		/**
		 * Loop period: 3000 ms while waiting for bonding and 10000 ms once the device is bonded;
		 * the value carries over between passes.
		 */
		private int		sleepTime	= 10000;

		@Override
		public void run() {
			LogUtils.d(TAG, "开启蓝牙打印机连接线程！");
			while (!isQuit) {
				// Connection work happens only while the adapter is on and the printer is offline;
				// otherwise the pass only broadcasts and sleeps.
				if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && (isOnline == false)){
					BluetoothDevice btDev  = mBluetoothAdapter.getRemoteDevice(mBtPrintAddress);
					if(btDev != null){
						int btState = btDev.getBondState();
						if(btState == BluetoothDevice.BOND_NONE){				//设备未配对
							sleepTime = 3000;
							try {
							     // An unbonded device gets a createBond request through
							     // reflection, and a later pass checks the bond state again.
							     Method m = BluetoothDevice.class.getMethod("createBond", (Class[]) null);
							     m.invoke(btDev, (Object[]) null);
							 } catch (Exception e) {
							    e.printStackTrace();
							 }
						}else if(btState == BluetoothDevice.BOND_BONDED){		//设备已配对
							sleepTime = 10000;
							try {
								if(bluetoothSocket != null){
									try {
										bluetoothSocket.close();
									} catch (IOException e) {
										e.printStackTrace();
									} 
								}
								bluetoothSocket = null;
								
								bluetoothSocket = btDev.createRfcommSocketToServiceRecord(uuid);
								// connect blocks until it succeeds or throws. On failure isOnline
								// stays false, and the next pass retries after sleepTime.
								bluetoothSocket.connect();
								
								isOnline = true;
								if(DevicesServiceUtil.getInstance() != null){
									DevicesServiceUtil.getInstance().broadcastBtPrintfOnline(mBtPrintAddress, isOnline);
								}	
								LogUtils.d(TAG, "连接蓝牙打印机成功！");
								
								startPrintSendThread();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				//广播打印机连接状态
				if(DevicesServiceUtil.getInstance() != null){
					DevicesServiceUtil.getInstance().broadcastBtPrintfOnline(mBtPrintAddress, isOnline);
				}
				
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				LogUtils.d(TAG, "蓝牙打印机连接线程运行中...");
			}
			
			LogUtils.e(TAG, "退出蓝牙打印机连接线程！");
		}

		public void stopThread() {
			isQuit = true;
			interrupt();
		}
	}
}
