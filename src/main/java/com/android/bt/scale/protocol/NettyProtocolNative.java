/*
 * Binds six static native methods to the NettyProtocol library, which the static initializer loads
 * when the class is first used.
 */
package com.android.bt.scale.protocol;

import com.daltalia.bleconnect.utils.LogUtils;

public class NettyProtocolNative {
	private final static String TAG = "NettyProtocolNative";
	
	static{
		// A failed load is logged rather than rethrown, which leaves every native method unlinked.
		try{	
			System.loadLibrary("NettyProtocol");
			LogUtils.d(TAG, "load NettyProtocol.so succeed !");
		}catch (Throwable e){
			LogUtils.e(TAG, "load NettyProtocol.so fail : " + e.getMessage());
		}
	}

    public native static String getVersion();

    public native static void reset();

    public native static void setEncryptionKey(byte[] keyData);

    public native static String doPackageCmd(String strCmd);

    public native static String doParseCmd(byte[] pData);

    public native static String getCheckSum(String strCmd);
}
