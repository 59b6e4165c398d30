/*
 * Binds eight static native methods to the SocProtocol library, which the static initializer loads
 * on first use. All of the string and byte-array work happens on the native side.
 */
package com.android.bt.scale.protocol;

import com.daltalia.bleconnect.utils.LogUtils;

public class ProtocolNative {
	private final static String TAG = "ProtocolNative";
	
	static{
		// Throwable is caught, so a missing library logs an error instead of failing class
		// initialization.
		try{	
			System.loadLibrary("SocProtocol");
			LogUtils.d(TAG, "load SocProtocol.so succeed !");
		}catch (Throwable e){
			LogUtils.e(TAG, "load SocProtocol.so fail : " + e.getMessage());
		}
	}
    
    public native static void reset();
    
    public native static void setEncryptionKey(byte[] keyData);

    public native static String getVersion();
    
    public native static String packageScaleCmd(String strCmd);

    public native static String packagePassOnScaleCmd(String strCmd);

    public native static String parseScaleCmd(byte[] pData);

    public native static String getDataCrc(String strCmd);

    public native static String getPassword(String strCmd);
}
