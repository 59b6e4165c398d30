/*
 * Declares static native methods, implemented in the SocBtProtocol library, that take strings,
 * ints or byte arrays and mostly return strings. The static initializer loads the library once,
 * before any of these methods can be called.
 */
package com.android.bt.scale.protocol;

import com.daltalia.bleconnect.utils.LogUtils;

public class BtProtocolNative {
	private final static String TAG = "BtProtocolNative";
	
	static{
		// A load failure is caught and only logged, so the class still initializes, but any later
		// native call then throws UnsatisfiedLinkError.
		try{	
			System.loadLibrary("SocBtProtocol");
			LogUtils.d(TAG, "load libSocBtProtocol.so succeed !");
		}catch (Throwable e){
			LogUtils.e(TAG, "load libSocBtProtocol.so fail : " + e.getMessage());
		}
	}

    public native static void reset();   	
    
    public native static void setEncryptionKey(byte[] keyData);
    
    public native static void setNewEncryptionKey(byte[] keyData, byte[] passwd);

    public native static void openEncryp();
    
    public native static void closeEncryp();
    
    public native static String packageScaleCmd(String strCmd);

    public native static String packageScaleConnectCmd(int errCode);

    public native static String getVersion();
    
    public native static String parseScaleCmd(byte[] pData);

    public native static String parseScaleConnectCmd(byte[] pData);

    public native static String getMetaScaleCmd(byte[] pData);
}
