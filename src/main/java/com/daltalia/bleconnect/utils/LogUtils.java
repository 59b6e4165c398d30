/*
 * Wraps android.util.Log. d writes only while the static switch is on, which it is until
 * setDebugEnable(false); e writes regardless. All callers share the one switch.
 */
package com.daltalia.bleconnect.utils;

import android.util.Log;

/**
 * Logging for the Bluetooth library and the protocol classes, behind one global switch that
 * DaltaliaBleUitl.setDebugEnable sets. Errors are always logged.
 */
public class LogUtils {
    private static boolean debugEnable = true;

    public static void setDebugEnable(boolean flag) {
        debugEnable = flag;
    }

    public static void d(String tag, String msg) {
        if (debugEnable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
