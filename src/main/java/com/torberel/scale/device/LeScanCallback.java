/*
 * Handles legacy BLE scan results by starting one thread per callback, which reports each named
 * device to the listener once per address. In printer mode any named device is reported; otherwise
 * only names starting with DALTALIA or daltalia are, together with two flags taken from the scan
 * record.
 */
package com.torberel.scale.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙扫描回调类
 */
public class LeScanCallback implements  BluetoothAdapter.LeScanCallback{	
	
	/**
	 * Holds addresses already reported. The list only grows, so each device is reported at most
	 * once for the life of this callback.
	 */
	private List<String>						btList = new ArrayList<String>();
	private DevicesServiceUtil.IDevicesServiceListener	mListener;
	private boolean								isBtPrint;
	
	public LeScanCallback (boolean bt, DevicesServiceUtil.IDevicesServiceListener listener){
		mListener = listener;
		isBtPrint = bt;
	}

	/**
	 * Synchronized because results are handled on separate threads, which makes the check and the
	 * add one atomic step.
	 */
	private synchronized boolean markReported(String address){
		if(btList.contains(address)){
			return false;
		}
		btList.add(address);
		return true;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			final byte[] scanRecord1) {
		//启动搜索设备线程
		Thread deviceThread = new Thread(new Runnable() {
			@Override
			public void run() {         	
            	String name 	= device.getName();
            	String address 	= device.getAddress().toUpperCase();
            	// Nameless results are dropped before their address is recorded, so the same
            	// device can still be reported once it has a name.
            	if(ScaleUtil.isStringEmpty(name)){
            		return;
            	}
            	LogUtils.d("LeScanCallback", "---> name = "+name+"  address = "+address);
            	
            	if(isBtPrint == true){	
            		if(markReported(address)){
                		
                		if(mListener != null){
                			mListener.onFindDevice(address, name, null, null);
                		}
        			}
            	}else{
              	   if(name.startsWith("DALTALIA") || name.startsWith("daltalia")){	//过虑指定设备名称
                  	   if(markReported(address)){
                  		   if(mListener != null){
                			   	   //notNeed  不需要添加或绑定账户 1 不显示提示信息  0 显示提示信息
                			   	   String notNeed ="notNeed";
                			   	   String bornFlag = "1";
                			   	   String temp = ScaleUtil.bytesToHexString(scanRecord1).toUpperCase();
                			   	   // The marker "0BFF" counts only if it is found after index 0
                			   	   // and the hex string runs past the 10 bytes that follow it.
                			   	   int index = temp.indexOf("0BFF");
                			   	   if(index > 0 && temp.length() > index + 24){
                			   		   String	tempValue = temp.substring(index+4, index+24);
                			   		   byte [] temptBytes =  ScaleUtil.hexStringToBytes(tempValue);
                			   		   // Byte 8 of those 10 bytes sets the flags. For example,
                			   		   // 0x85 has bit 0x80 set, so notNeed stays "notNeed", and
                			   		   // has bits 0x30 clear, so bornFlag becomes "0". When bit
                			   		   // 0x80 is clear, notNeed becomes the first 8 bytes, written
                			   		   // as 16 hex characters.
                			   		   if((temptBytes[8] & 0x80) == 0)
                			   		   {
                			   			   notNeed = temp.substring(index+4, index+20);	
                			   		   }
                			   		   if((temptBytes[8] & 0x30) == 0)
                			   			   bornFlag = "0";
                			   	   }
                  			        
                  			   mListener.onFindDevice(address, name, notNeed, bornFlag);
                  		   }
                  	   }
              	   }	
            	}
            	
    		} 
		});
		deviceThread.start();
	}

}
