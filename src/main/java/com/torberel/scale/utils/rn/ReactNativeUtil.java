/*
 * Helpers for React Native bridge methods. They check and read ReadableMap arguments, check
 * runtime permissions through XXPermissions, and treat a missing database handler as "not logged
 * in".
 */
package com.torberel.scale.utils.rn;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.hjq.permissions.XXPermissions;
import com.torberel.scale.R;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

public class ReactNativeUtil {


    /**
     * 检查key是否存在
     * @return 返回不存在的key
     * @param params
     * @param keys
     */
    public static String isKeyExists(ReadableMap params, String... keys) {
        // Returns the first absent key in argument order, or null when all keys exist or none are
        // given; e.g. keys ("id","name") with only "id" present return "name".
        for (String key : keys
        ) {
            if (!params.hasKey(key)) {
                return key;
            }
        }
        return null;
    }

    public static boolean checkIsLogin(Context context, Promise promise, String data) {
        // A null database handler counts as not logged in. The promise is resolved, not rejected,
        // so the JS side gets a normal result carrying codeId -1.
        if (OrmliteDatabaseHandler.getInstance() == null) {
            if (promise != null) {

                WritableMap outputInfo = Arguments.createMap();
                outputInfo.putInt("codeId", -1);
                outputInfo.putString("message", context.getString(R.string.not_logged_in) + ":" + data);
                promise.resolve(outputInfo);
            }

            return false;
        }
        return true;
    }

    /**
     * 权限检查
     * @param context
     * @param permission
     * @return true 权限全部已通过,false 权限未通过
     */
    public static boolean checkPermission(Context context, String[] permission){
        boolean isChack = XXPermissions.isGranted(context, permission);
        return isChack;

    }

    public static String getMapString(String key, ReadableMap params) {

        if (!params.hasKey(key)) {
            return null;
        }

        String value;

        // Numbers are read with getInt, booleans become "1" or "0", and other types go through
        // getString; a missing key already returned null.
        if (params.getType(key) == ReadableType.Number) {
            value = String.valueOf(params.getInt(key));
        } else if (params.getType(key) == ReadableType.Boolean) {
            if (params.getBoolean(key)) {
                value = "1";
            } else {
                value = "0";
            }
        } else {
            value = params.getString(key);
        }

        return value;
    }
}
