package com.torberel.scale.utils;

import java.util.regex.Pattern;

/** Input checks for phone numbers, MAC addresses and Chinese text. */
public class PatternUtil {
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /** An 11-digit mainland China mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    /** A Bluetooth MAC such as "AA:BB:CC:DD:EE:FF". */
    public static boolean isValidMac(String mac) {
        return mac != null && MAC.matcher(mac).matches();
    }

    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
