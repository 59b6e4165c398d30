/*
 * Mutable static flags and fixed tables shared by the whole process. The booleans and the host are
 * plain public statics with no synchronization, so a value set in one test stays for the next
 * unless it is reset, as MainActivityTest does for isLocalMode.
 */
package com.torberel.scale.utils.constants;

/**
 * Process-wide switches of the React Native module, set by DaltaliaScaleNative
 * (setIsDebug, initUserManageWithAppkey).
 */
public class ScaleConstants {
    /**
     * isDebug starts false, so non-debug behaviour applies until setIsDebug changes it.
     */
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
    /** Slice colours of the native version's sales pie charts, in slice order. */
    public static final int[] COLORS = {0xFFFB953B, 0xFF4A90E2, 0xFF50C878, 0xFFF5C342, 0xFFE85D75,
            0xFF9B59B6, 0xFF1ABC9C, 0xFF95A5A6};
    /** FAQ titles of the native version; QuestionActivity shows the answer of the same index. */
    public static final String[] questions_new = {"如何连接蓝牙电子秤？", "如何添加无线电子秤？",
            "如何添加蓝牙打印机？", "如何把商品同步到电子秤？", "如何设置小票格式？", "如何设置标签格式？",
            "如何添加员工？", "如何导出订单？", "如何绑定提现账号？", "电子秤连接不上怎么办？",
            "打印机不出小票怎么办？", "如何修改登录密码？"};
}
