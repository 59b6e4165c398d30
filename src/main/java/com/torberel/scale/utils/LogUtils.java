/*
 * Gates Android Log calls on the static ScaleConstants.isDebug flag, which is read again at each
 * call, so changing it affects the very next line logged.
 */
package com.torberel.scale.utils;

import android.util.Log;

import com.torberel.scale.utils.constants.ScaleConstants;

/**
 * Logging for the React Native module. Debug and verbose lines follow ScaleConstants.isDebug,
 * which setIsDebug sets; errors are always logged.
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        if (ScaleConstants.isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ScaleConstants.isDebug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Ignores the flag, so failures reported here reach logcat in every mode.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
