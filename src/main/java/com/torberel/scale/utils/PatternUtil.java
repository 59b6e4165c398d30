/*
 * Holds precompiled regular expressions, one per input kind, and wraps each in a check that
 * returns false for null. Most checks use matches(), so the whole string must fit;
 * isContainChinese uses find() and accepts a string with one such character anywhere.
 * isValidPassword adds a second pass that counts character kinds after the pattern passes.
 */
package com.torberel.scale.utils;

import java.util.regex.Pattern;

/** Input checks for phone numbers, MAC addresses and Chinese text. */
public class PatternUtil {
    /**
     * Compiled once when the class loads and shared by every call; each call makes its own
     * Matcher.
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");
    /**
     * Covers the CJK ideographs from U+4E00 to U+9FA5; characters outside that range, such as
     * Chinese punctuation, don't count.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    // The native version's form checks; each matches the message its caller shows on failure.
    private static final Pattern SCALE_NAME = Pattern.compile("^[0-9A-Za-z_\\u4e00-\\u9fa5]+$");
    private static final Pattern USER_NAME = Pattern.compile("^[0-9A-Za-z]{4,12}$");
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z?@!~$^*_]{6,18}$");
    private static final Pattern MSG_CODE = Pattern.compile("^\\d{6}$");
    /**
     * Only the shape is checked, with no checksum or date: 15 digits, or 17 digits followed by a
     * digit, X or x.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    /**
     * Nine digits at most keeps the value below Integer.MAX_VALUE (2147483647); leading zeros
     * still pass, so "007" parses to 7.
     */
    private static final Pattern GOOD_NUMBER = Pattern.compile("^\\d{1,9}$");
    private static final Pattern LETTERS = Pattern.compile("^[A-Za-z]+$");
    private static final Pattern BAR_CODE = Pattern.compile("^[0-9A-Za-z_]+$");
    /**
     * Example: "134567890123456789" (18 digits starting 13) passes the first branch;
     * "2812345678901234" (16 digits starting 28) passes the second.
     */
    private static final Pattern PAY_QR_CODE = Pattern.compile("^(1[0-5]\\d{16}|(2[5-9]|30)\\d{14,22})$");

    /** An 11-digit mainland China mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobilePhone(String phone) {
        // Example: "13812345678" passes; "12812345678" fails on its second digit and "1381234567"
        // on its length.
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    /** A Bluetooth MAC such as "AA:BB:CC:DD:EE:FF". */
    public static boolean isValidMac(String mac) {
        // Colons are the only separator accepted, and either letter case passes, so
        // "aa:bb:cc:dd:ee:ff" is valid.
        return mac != null && MAC.matcher(mac).matches();
    }

    public static boolean isContainChinese(String str) {
        // find() needs one match anywhere, so "abc中" returns true.
        return str != null && CHINESE.matcher(str).find();
    }

    /** Digits, letters, Chinese and underscores: names of scales, shops, staff, customers, goods. */
    public static boolean isValidScaleName(String name) {
        return name != null && SCALE_NAME.matcher(name).matches();
    }

    /** A staff login: 4 to 12 digits and letters. */
    public static boolean isValidUserName(String userName) {
        return userName != null && USER_NAME.matcher(userName).matches();
    }

    /** 6 to 18 of letters, digits and ?@!~$^*_, with at least two of those three kinds. */
    public static boolean isValidPassword(String password) {
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return false;
        }
        int kinds = 0;
        // Each test scans the whole string, and only the count matters. Example: "abc123" has
        // letters and digits, so kinds is 2 and it passes; "abcdef" gives 1 and fails, although
        // the pattern matched.
        if (password.matches(".*[A-Za-z].*")) kinds++;
        if (password.matches(".*\\d.*")) kinds++;
        if (password.matches(".*[?@!~$^*_].*")) kinds++;
        return kinds >= 2;
    }

    /** A 6-digit SMS verification code. */
    public static boolean isValidMsgCode(String code) {
        return code != null && MSG_CODE.matcher(code).matches();
    }

    /** A 15-digit or 18-character mainland ID card number, the last of 18 may be X. */
    public static boolean isIDCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** A good number that Integer.parseInt takes: 1 to 9 digits. */
    public static boolean isValidGoodNumber(String number) {
        return number != null && GOOD_NUMBER.matcher(number).matches();
    }

    /** Letters only, as typed for a search by the pinyin initials of good names. */
    public static boolean isValidGoodName(String name) {
        // Digits, spaces and Chinese fail, so "pg" passes but "苹果" does not.
        return name != null && LETTERS.matcher(name).matches();
    }

    /** A bar code: digits, letters and underscores. */
    public static boolean isWxNo(String code) {
        // The rule is SCALE_NAME without the Chinese range; an empty string fails because of the
        // +.
        return code != null && BAR_CODE.matcher(code).matches();
    }

    /**
     * A customer's payment code: WeChat (18 digits from 10 to 15) or Alipay (16 to 24 digits from
     * 25 to 30).
     */
    public static boolean isValidPayQrCode(String code) {
        return code != null && PAY_QR_CODE.matcher(code).matches();
    }
}
