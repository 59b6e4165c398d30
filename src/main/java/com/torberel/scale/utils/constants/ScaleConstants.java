package com.torberel.scale.utils.constants;

/**
 * Process-wide switches of the React Native module, set by DaltaliaScaleNative
 * (setIsDebug, initUserManageWithAppkey).
 */
public class ScaleConstants {
    public static boolean isDebug = false;
    /** Local mode keeps goods and orders on the device only. */
    public static boolean isLocalMode = false;
    /** Cleared by initUserManageWithAppkey for any app other than "yinxiaoxin". */
    public static boolean isYinxiaoxin = true;
    /** Relay of the 4G scales (port 7820); setIsDebug picks the host. */
    public static String NETTY_SERVER_HOST = "203.0.113.20";
    /** Default goods; the image of goodNames[i] is "def_" + i + ".png" in the default goods folder. */
    public static final String[] goodNames = {"苹果", "香蕉", "橙子", "梨", "葡萄", "西瓜",
            "土豆", "番茄", "黄瓜", "白菜", "猪肉", "牛肉"};
}
