/*
 * Binds seven static native methods to the WirelessProtocol library, which the static initializer
 * loads on first use. Besides the byte-array parser and the key setter, three of the methods take
 * an int unit value.
 */
package com.android.bt.scale.protocol;

import com.daltalia.bleconnect.utils.LogUtils;

public class WirelessProtocolNative {
	private final static String TAG = "WirelessProtocolNative";
	
	static{
		// If loading fails the error is only logged, and later calls to these methods throw
		// UnsatisfiedLinkError.
		try{	
			System.loadLibrary("WirelessProtocol");
			LogUtils.d(TAG, "load WirelessProtocol.so succeed !");
		}catch (Throwable e){
			LogUtils.e(TAG, "load WirelessProtocol.so fail : " + e.getMessage());
		}
	}

    public native static void reset();
    
    public native static void setUnit(int unit);

    public native static void clicktape(int lastUnit);

    public native static void clickZero(int lastUnit);

    public native static String getVersion();

    public native static void setEncryptionKey(byte[] keyData);

    public native static String parseScaleCmd(byte[] pData);
}
