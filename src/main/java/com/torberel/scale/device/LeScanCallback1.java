/*
 * Handles ScanCallback results by starting one thread per result. That thread drops nameless
 * devices and reports each address at most once. For printer mode it reports any named device with
 * null flags; for DALTALIA-named devices it derives two flags from the raw scan record.
 */
package com.torberel.scale.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.ScaleUtil;

import java.util.ArrayList;
import java.util.List;

/**
* 蓝牙扫描回调类
*/ 

@SuppressLint({ "NewApi", "NewApi" })
public class LeScanCallback1 extends ScanCallback{	
	
	// Reported addresses; addIfAbsent locks on this list itself.
	private List<String>					btList = new ArrayList<String>();
	private DevicesServiceUtil.IDevicesServiceListener	mListener;
	private boolean							isBtPrint;

	public LeScanCallback1(boolean bt, DevicesServiceUtil.IDevicesServiceListener listener) {    
		super();
		
		mListener = listener;
		isBtPrint = bt;
        
    }
     
	// Checks and adds under one lock, because results arrive on separate threads. It returns true
	// only the first time an address is seen.
	private boolean addIfAbsent(String address) {
		synchronized (btList) {
			if (btList.contains(address)) {
				return false;
			}
			btList.add(address);
			return true;
		}
	}

	@Override
    public void onScanResult(int callbackType, final ScanResult result) {
        //启动搜索设备线程
		Thread deviceThread = new Thread(new Runnable() {
			@Override
			public void run() {         	
            	BluetoothDevice device = result.getDevice();
            	String name 	= device.getName();
            	String address 	= device.getAddress().toUpperCase();
            	if(ScaleUtil.isStringEmpty(name)){
            		return;
            	}
            	LogUtils.d("LeScanCallback", "---> name = "+name+"  address = "+address);
            	
            	// Printer mode accepts any named device and passes null for both flags.
            	if(isBtPrint == true){	
            		if(addIfAbsent(address)){
                		
                		if(mListener != null){
                			mListener.onFindDevice(address, name, null, null);
                		}
        			}
            	}else{
              	   // Only names starting with exactly "DALTALIA" or "daltalia" are accepted.
              	   if(name.startsWith("DALTALIA") || name.startsWith("daltalia")){	//过虑指定设备名称
                  	   if(addIfAbsent(address)){
                  		   if(mListener != null){
                			   	   //notNeed  不需要添加或绑定账户 1 不显示提示信息  0 显示提示信息
                			   	   String notNeed ="notNeed";
                			   	   String bornFlag = "1";
                			   	   // The raw advertisement bytes are hex-encoded in upper case and
                			   	   // searched for "0BFF". A match at index 0 is ignored, and the
                			   	   // string must run past the 10 bytes that follow the marker.
                			   	   String temp = ScaleUtil.bytesToHexString(result.getScanRecord().getBytes()).toUpperCase();
                			   	   int index = temp.indexOf("0BFF");
                			   	   if(index > 0 && temp.length() > index + 24){
                			   		   String	tempValue = temp.substring(index+4, index+24);
                			   		   byte [] temptBytes =  ScaleUtil.hexStringToBytes(tempValue);
                			   		   // Byte 8 sets the flags. For example, 0x40 has bit 0x80
                			   		   // clear, so notNeed becomes the first 16 hex characters (8
                			   		   // bytes) after the marker, and has bits 0x30 clear, so
                			   		   // bornFlag is "0". A value of 0x10 would keep bornFlag at
                			   		   // "1".
                			   		   if((temptBytes[8] & 0x80) == 0)
                			   		   {
                			   			   notNeed = temp.substring(index+4, index+20);	
                			   		   }
                			   		   if((temptBytes[8] & 0x30) == 0)
                			   			   bornFlag = "0";
                			   	   }
                  			        
                  			   // Without a usable marker, the listener gets the defaults "notNeed"
                  			   // and "1".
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
