/*
 * Static helpers used across the app: hex and byte conversion, empty-string checks, rounding and
 * formatting of integer weight readings, image compression and QR and barcode bitmap rendering,
 * default receipt and label templates, payment-channel mapping, file writing, and generation of
 * order and stock numbers. The class is never instantiated, and its only mutable state is the
 * order-key counter and the barcode format read by createBarCode. Most methods stand alone, but
 * some build on each other. stringToIntLen decodes through hexStringToBytes and charToByte,
 * compressPictureSize sizes its decode with caculateSampleSize, getChannelType matches through
 * startsWithAny, and both receipt templates branch on isZh. Most results are returned, but
 * getWifiSSid answers through a React Native promise, getOnlinePay stores its findings through
 * SPHelper, and several methods write files.
 */
package com.torberel.scale.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.bt.scale.protocol.ProtocolNative;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torberel.scale.R;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScaleUtil {
    /**
     * Opaque ARGB ints written into pixel arrays by the QR, barcode and black-and-white
     * converters; 0xFFFFFFFF is also the int -1, which convertToBMW compares against.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Read only by createBarCode; the field is not final, so assigning it would change the format
     * of every later createBarCode call.
     */
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
    /**
     * Process-wide counter advanced only by createOrderKey; it starts at 0 each time the class is
     * loaded, so the sequence restarts with the process.
     */
    private static int number = 0;//流水号

    /**
     * Maps one uppercase hex digit to its value through its index in the digit table, e.g. 'C'
     * gives 12; any other character, lowercase included, gives indexOf's -1 cast to byte, which is
     * why hexStringToBytes uppercases first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 判断是否是2.4Ghz WiFi
     * @param frequency
     * @return true is 2.4g
     */
    public static boolean is24GHz(int frequency){
        // Both bounds are exclusive and the frequency is in MHz as WifiInfo reports it: 2412 and
        // 2484 pass, while exactly 2400 or a 5 GHz value such as 5180 returns false.
        return frequency > 2400 && frequency < 2500;
    }

    /**
     * 获取手机网络类型
     * @param context
     * @return 0：Nonetwork; 1：WIFI; 2:Mobile; 3:Other
     */
    public static int getNetWorkType(Context context){
        // Starts at 0, so a missing or disconnected active network reports "none" without further
        // checks.
        int netWorkState = 0;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null&& info.isConnected()) {
            String type = info.getTypeName();// 获取网络连接的类型
            // Type names are compared case-insensitively; any connected network that is neither
            // WIFI nor MOBILE, for example Ethernet, is reported as 3.
            if(type.equalsIgnoreCase("WIFI")){
                netWorkState = 1;
            }else if(type.equalsIgnoreCase("MOBILE")){
                netWorkState = 2;
            }else{
                netWorkState = 3;//其他类型网络
            }
        }
        return netWorkState;
    }

    /**
     * Resolves the promise once with a map. It holds codeId -1 and a localized message when the
     * connected network is not 2.4 GHz, and otherwise codeId 1 with the SSID under "data". The
     * code never calls reject: Wi-Fi off, no connection info, and an unknown or unquoted SSID all
     * resolve with codeId 1 and an empty "data".
     */
    public static void getWifiSSid(Context context, Promise promise) {
        String wifiSSid = "";
        LogUtils.d("ScaleUtil", "获取手机当前连接WiFi ssid.....");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                wifiSSid = wifiInfo.getSSID();
            else
                wifiSSid = null;
            LogUtils.d("ScaleUtil", "获取手机当前连接WiFi ssid =" + wifiSSid);
            // A null wifiInfo left wifiSSid null, so this test also guarantees wifiInfo is
            // non-null before getFrequency is called below.
            if (wifiSSid != null) {
                // The frequency check runs before SSID cleanup, so a non-2.4 GHz network is
                // reported as such even when its SSID would have been unreadable.
                if (!is24GHz(wifiInfo.getFrequency())) {//WiFi不是2.4g的
                    WritableMap p = Arguments.createMap();
                    p.putInt("codeId", -1);
                    p.putString("message", context.getString(R.string.connect_2_4g_router));
                    promise.resolve(p);
                    LogUtils.d("ScaleUtil", "手机当前连接WiFi不是2.4g WiFi!");
                    return;
                }
                // Android reports a UTF-8 SSID wrapped in double quotes and an unreadable one as
                // "<unknown ssid>". Only the quoted form is kept, with its quotes stripped, so
                // "\"Shop\"" becomes Shop, while unquoted names are replaced by an empty string.
                if (!wifiSSid.contains("unknown ssid") && wifiSSid.startsWith("\"") && wifiSSid.endsWith("\"")) {//去掉双引号
                    wifiSSid = wifiSSid.substring(1,wifiSSid.length()-1);
                } else {
                    wifiSSid = "";
                }
            } else {
                wifiSSid = "";
            }
        } else {
            wifiSSid = "";
        }
        WritableMap map = Arguments.createMap();
        map.putInt("codeId", 1);
        map.putString("message", context.getString(R.string.get_success));
        map.putString("data", wifiSSid);
        promise.resolve(map);
    }
    /*
     * bytes转换成16进制显示
     */
    public static String bytesToHexString(byte[] src) {
        // Lowercase, two digits per byte; masking with 0xFF prints negative bytes as unsigned, so
        // {0x0A, (byte) 0xFF} gives "0aff". A null or empty array returns null, not "".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转换成byte数组
     *
     * @param hexString
     *            Byte字符串(Byte之间无分隔符 如:[616C6B])
     * @return byte数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        // null or "" yields null. Input is uppercased so lowercase digits decode, and length / 2
        // bytes are produced, so an odd trailing digit is dropped: "616C6B" gives {0x61, 0x6C,
        // 0x6B} and "ABC" gives {0xAB}.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble from the even position, low nibble from the odd one. A non-hex character
            // contributes -1, whose sign bits spill into the OR, e.g. "G1" decodes to (byte) 0xF1.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    //字符串转ACS码
    public static String stringToAscii(String value) {
        // Emits the lowercase hex code of each UTF-16 char with no separator, padding only
        // one-digit codes: "AB" gives "4142" and a tab gives "09". A char above 0xFF yields three
        // or four digits, so the output is not always twice the input length; a null value throws
        // NullPointerException.
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            String asc = Integer.toHexString(chars[i]);
            if (asc.length() == 1)
                asc = "0" + asc;
            sbu.append(asc);
        }
        return sbu.toString();
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return false 不为空，true  为空
     */
    public static boolean isStringEmpty(String str) {
        // Treats null, "", a single space and the literal text "null" in any letter case as empty;
        // two spaces or a tab are not empty.
        if (str == null || str.equalsIgnoreCase("null") || str.equals("") || str.equals(" ")) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否为空/小数点
     *
     * @param str
     * @return true 是空
     */
    public static boolean isStringEmptyDouble(String str) {
        boolean result = false;
        // Variant for numeric input: a lone "." counts as empty because nothing parseable remains,
        // while a single space does not.
        if (str == null || str.equalsIgnoreCase("null") || str.equals("") || str.equals(".")) {
            result = true;
        }
        return result;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Fills a fresh DisplayMetrics from the default display; the result is in physical pixels.
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        // Same lookup as getScreenWidth, returning heightPixels instead.
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    /**
     * 验证码为6位数字
     *
     * @return
     */
    public static String getRandomNumber() {
        // Appends one decimal digit per pass until six are present, so leading zeros are possible
        // ("012345") and the result must stay text; a new Random is created on every call.
        String str = "";
        Random random = new Random();
        do {
            str += (char) (Math.abs(random.nextInt()) % 10 + '0');
        } while (str.length() < 6);
        return str;
    }

    /**
     * 验证码为len位数字
     *
     * @return
     */
    public static String getRandomNumber(int len) {
        // The do-while appends before testing, so a len of 0 or less still returns one digit;
        // otherwise exactly len digits.
        String str = "";
        Random random = new Random();
        do {
            str += (char) (Math.abs(random.nextInt()) % 10 + '0');
        } while (str.length() < len);
        return str;
    }

    /**
     * Fills a buffer sized by available() with a single read, then encodes with Base64.DEFAULT,
     * which inserts line breaks into long output; returns null if the file cannot be opened or
     * read.
     */
    public static String fileToBase64String(File file) {
        byte[] data = null;
        try {
            InputStream in = new FileInputStream(file);
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        // 返回Base64编码过的字节数组字符串
        return base64;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Returns the versionName of this app's own package; any failure, including
        // NameNotFoundException, is logged and gives null.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 手机号码中间4位加*
     *
     * @param telephone 手机号码
     * @return
     */

    public static String formatPhoneNo(String telephone) {

        // Masks the middle four digits of an eleven-digit run: "13812345678" becomes "138 ****
        // 5678". replaceAll applies to every such run, text without one comes back unchanged, and
        // input isStringEmpty accepts gives "".
        return isStringEmpty(telephone) ? "" : telephone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1 **** $2");

    }


    public static String getBankCardNo(String bankCardNo) {
        // Keeps only the last four characters behind a fixed mask, e.g. "6222021234567890" gives
        // "****  ****  ****  7890"; null or four characters or fewer returns null rather than a
        // masked string.
        if (null != bankCardNo && bankCardNo.length() > 4) {
            return "****  ****  ****  " + bankCardNo.substring(bankCardNo.length() - 4);
        }
        return null;
    }

    /**
     * 四舍五入保留scale位小数
     *
     * @param v     数值
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 四舍五入后的值
     */

    public static double formatDouble(double v, int scale) {

        // Going through Double.toString keeps the short decimal form of v, so 2.675 is rounded as
        // written and gives 2.68 at scale 2; new BigDecimal(2.675) would hold the binary value
        // just below it. HALF_UP rounds ties away from zero, so -1.25 gives -1.3 at scale 1.
        BigDecimal b = new BigDecimal(Double.toString(v));

        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * 按pattern格式化小数
     *
     * @param value
     * @return
     */
    public static String getTwoValidDecimal(double value, String pattern) {
        // The pattern alone decides the digits: "0.00" on 3.1 gives "3.10" and "#.##" gives "3.1".
        // DecimalFormat rounds HALF_EVEN by default and uses the default locale's separator, so
        // some locales print a comma.
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(value);
    }

    /**
     * 保留小数点后3位
     *
     * @param value
     * @return
     */
    public static String getThreeValidDecimal(double value) {
        // "#.###" drops trailing zeros and a bare point: 2.5 gives "2.5", 2.0 gives "2" and
        // 1.23456 gives "1.235". The rounding and locale rules are the same as in
        // getTwoValidDecimal.
        DecimalFormat format = new DecimalFormat("#.###");
        return format.format(value);
    }

    /**
     * 时间转换成秒
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public static long getMillisTime(int year, int month, int day, int hour, int minute, int second) {
        // Builds a yyyyMMddHHmmss string from the parts, padding month, day, hour, minute and
        // second to two digits (month 3 becomes "03"), then parses it.
        long time = 0;
        StringBuilder sb = new StringBuilder();
        // The year prefix depends on digit count: 5 becomes "2015" and 23 becomes "2023".
        if (String.valueOf(year).length() == 1) {
            sb.append("201" + year);
        } else {
            sb.append("20" + year);
        }

        if (String.valueOf(month).length() == 1) {
            sb.append("0" + month);
        } else {
            sb.append(month);
        }
        if (String.valueOf(day).length() == 1) {
            sb.append("0" + day);
        } else {
            sb.append(day);
        }
        if (String.valueOf(hour).length() == 1) {
            sb.append("0" + hour);
        } else {
            sb.append(hour);
        }
        if (String.valueOf(minute).length() == 1) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }
        if (String.valueOf(second).length() == 1) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }
        // On ParseException the time stays 0, so the method returns 0 rather than throwing.
        try {
            time = TimeUlit.dateStrToTimeMillis(sb.toString(), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Integer division turns milliseconds into whole seconds, matching the method's seconds
        // contract.
        return time / 1000;
    }

    /*订单名称*/
    public static String formatOrderName(String orderName) {

        // Names longer than 11 characters are cut to 11 plus "...", 14 characters in all; null and
        // shorter names pass through unchanged.
        if (orderName != null && orderName.length() > 11) {
            orderName = orderName.substring(0, 11) + "...";
        }

        return orderName;

    }

    /**
     * 查询时间是否在时间段内
     *
     * @param date1
     * @param date2
     * @param currentDate
     * @return 在时间轴内 true，在时间轴外 false
     */
    public static boolean isChooseTime(String date1, String date2, String currentDate) {
        boolean isChoose = false;
        // All three strings are parsed with "yyyy.MM.dd". The comparison is strict, so a date
        // equal to either end counts as outside, and any unparseable or null input is logged and
        // gives false.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date fDate = dateFormat.parse(date1);
            Date bDate = dateFormat.parse(date2);
            Date cDate = dateFormat.parse(currentDate);
            if (cDate.getTime() > fDate.getTime() && cDate.getTime() < bDate.getTime()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isChoose;
    }


    /**
     * 皮重
     *
     * @param value
     * @param tare  皮重
     * @return
     */
    public static String formatWeightValue(String value, int tare) {
        // The tare is subtracted from the integer reading before dividing by 1000 at scale 3, e.g.
        // "1750" with tare 250 gives 1500, then "1.5". A non-integer string such as "1.25" throws
        // NumberFormatException.
        int result = Integer.parseInt(value) - tare;
        double sResult = DoubleOperation.div(result, 1000d, 3);
        DecimalFormat format = new DecimalFormat("#.###");
        String text = format.format(sResult);
        return text;
    }

    /**
     * 皮重
     *
     * @param value         重量
     * @param configPoint   价格小数点取舍
     * @param configUwWight 重量单位
     * @return
     */
    public static String formatWeightValue1(String value, int configPoint, int configUwWight) {
        // configPoint fixes the shown decimals: 1 gives "0.0", 2 gives "0.00", and anything else
        // keeps "0.000".
        String format = "0.000";
        if (configPoint == 1) {
            format = "0.0";
        } else if (configPoint == 2) {
            format = "0.00";
        }
        // configUwWight 3 returns the raw reading untouched, with no division or formatting.
        if (configUwWight == 3) {
            return value;
        }
        // The divisor is always 1000 here, with configPoint as the division scale: "1500" with
        // configPoint 1 gives "1.5", and with 2 gives "1.50".
        double sResult = DoubleOperation.div(Integer.parseInt(value), 1000d, configPoint);
        DecimalFormat df = new DecimalFormat(format);
        String text = df.format(sResult);
        return text;
    }

    /**
     * 皮重
     *
     * @param value         重量
     * @param configPoint   重量小数点位数
     * @return
     */
    public static String new_formatWeightValue1(int value, int configPoint) {
        // configPoint selects the divisor and the shown decimals together, e.g. 2 divides by 100
        // and prints "0.00". Case 3 and any unlisted value keep the 1000 and "0.000" defaults
        // while still passing configPoint to the division as scale.
        String format = "0.000";
        double wPoint = 1000;
        switch (configPoint){
            case 0:
                break;
            case 1:
                format = "0.0";
                wPoint = 10;
                break;
            case 2:
                format = "0.00";
                wPoint = 100;
                break;
            case 4:
                format = "0.0000";
                wPoint = 10000;
                break;
            case 5:
                format = "0.00000";
                wPoint = 100000;
                break;
            case 6:
                format = "0.000000";
                wPoint = 1000000;
                break;
        }
        // With zero decimals the integer is returned as it is, e.g. 12345 gives "12345"; the
        // matching switch case changes nothing.
        if(configPoint == 0){
            return String.valueOf(value);
        }
        // Example: 12345 with configPoint 2 gives 123.45 and then "123.45"; with 4 it gives 1.2345
        // and then "1.2345".
        double sResult = DoubleOperation.div(value, wPoint, configPoint);
        DecimalFormat df = new DecimalFormat(format);
        String text = df.format(sResult);
        return text;
    }

    /**
     * 皮重
     *
     * @param value
     * @return
     */
    public static String formatWeightValue(String value) {
        // Same as the tare variant without a tare: "1500" gives "1.5" and "1000" gives "1";
        // non-integer text throws NumberFormatException.
        double sResult = DoubleOperation.div(Integer.parseInt(value), 1000d, 3);
        DecimalFormat format = new DecimalFormat("#.###");
        String text = format.format(sResult);
        return text;
    }

    public static String formatWeightValue(String value, String pattern) {
        // Divides by 1000 at scale 3 and leaves the digits to the caller's pattern, e.g. "0.000"
        // on "1500" gives "1.500".
        double sResult = DoubleOperation.div(Integer.parseInt(value), 1000d, 3);
        DecimalFormat format = new DecimalFormat(pattern);
        String text = format.format(sResult);
        return text;
    }

    /**
     * @param value 3位数的重量值
     * @return
     */
    public static String formatWeightValue(int value) {
        // Int form of formatWeightValue(String): 2500 gives "2.5".
        double sResult = DoubleOperation.div(value, 1000d, 3);
        DecimalFormat format = new DecimalFormat("#.###");
        String text = format.format(sResult);
        return text;
    }

    /**
     * 查找一个商品名称在默认商品中的索引
     *
     * @param goodName
     * @return
     */
    public static int findDefGoodIndex(String goodName) {
        // Linear scan for an exact, case-sensitive match; returns the first matching index or -1,
        // and goodName must be non-null.
        for (int j = 0; j < ScaleConstants.goodNames.length; j++) {
            if (goodName.equals(ScaleConstants.goodNames[j])) {
                return j;
            }
        }
        return -1;
    }

    public static String getBarCode(Context context) {
        // Reads the UserInfo stored under "userInfo" through SPHelper and returns null when none
        // is stored. Otherwise the code is MMddHHmmss, then the seller id, then two random digits,
        // so its length varies with the seller id.
        UserInfo info = (UserInfo) SPHelper.getObject(context, "userInfo");
        if (info != null) {
            return TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "MMddHHmmss") + info.getSellerId() + ScaleUtil.getRandomNumber(2);
        }
        return null;
    }

    /**
     * 尽量将一个Bitmap 压缩到足够小，以便于能上传
     *
     * @param
     */
    public static String compressImage(String filePath, int width, int height) {
        // Produces a print-sized JPEG. The source is re-encoded to about 400 KB or less in a temp
        // file, then stretched onto a white width × height canvas and saved as a new file whose
        // path is returned. The source file at filePath is deleted on every path, even when null
        // is returned.
        String path = "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha, which JPEG output
        // does not keep anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Quality starts at 90 but is lowered before each re-encode, so the loop tries 80, 70
            // and down to 0 while the output exceeds 400 KB. The test uses whole KB, so up to 400
            // KB plus 1023 bytes passes. If the first quality-100 encode already fits, the temp
            // file is still written at 90.
            int quality = 90;
            // 循环判断如果压缩后图片是否大于400kb,大于继续压缩
            while (baos.toByteArray().length / 1024 > 400 && quality >= 10) {
                quality -= 10;// 每次都减少10
                // 重置baos即清空baos
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            // Temp name under SdcardUtils.SOC_EXCEL_DIR with a millisecond timestamp. If decoding
            // failed above, the exception skips this assignment, path stays "", and the existence
            // check below fails, so null is returned.
            path = SdcardUtils.SOC_EXCEL_DIR + "/" + "tmp_" + System.currentTimeMillis() + ".jpg";
            File file = new File(path);
            BufferedOutputStream bas = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bas);
            bas.flush();
            bas.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's source file is removed here whether or not the temp file was produced.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        File file2 = new File(path);

        if (file2.exists()) {
            String path2 = SdcardUtils.SOC_EXCEL_DIR + "/" + "print_" + System.currentTimeMillis() + ".jpg";
            Bitmap resButmap = null;
            Bitmap srcBtimap = BitmapFactory.decodeFile(path);
            // The temp image is scaled into the full width × height rectangle, so its aspect ratio
            // is not preserved.
            resButmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resButmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(srcBtimap, null, new Rect(0, 0, width, height), null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            resButmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                File file1 = new File(path2);
                FileOutputStream fos = new FileOutputStream(file1);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                // The temp file is removed only after the final file is written; if writing fails,
                // it stays on disk and null is returned.
                file2.delete();
                return path2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * create QR Image
     *
     * @param content
     * @param width
     * @param height
     * @return
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            // null or empty content returns null before any encoding.
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 边距
            hints.put(EncodeHintType.MARGIN, 2);

            // A width of exactly 64 pins the QR version to 11, fixing the module grid regardless
            // of content length. Content too long for that version makes encode throw
            // WriterException, which ends in a null return.
            if (width == 64) {//小图片，二维码的版本
                hints.put(EncodeHintType.QR_VERSION, 11);
            }
            QRCodeWriter writer = new QRCodeWriter();
            // 生成二维码矩阵信息
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            // The matrix is read over the requested width × height; each set module becomes opaque
            // black and every other cell opaque white.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap createBarCode(String contents) {
        try {
            MultiFormatWriter barcodeWriter = new MultiFormatWriter();

            // No hints are passed, so ZXing's default margin applies. 200 and 70 act as minimum
            // sizes, and the bitmap takes the matrix's own dimensions, which can be wider for long
            // content.
            BitMatrix matrix = barcodeWriter.encode(contents, barcodeFormat, 200, 70);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 黑白图
     *
     * @param bitmap
     * @return
     */
    public static int[] convertToBMW(Bitmap bitmap) {
        // Returns a new row-major ARGB array and leaves the bitmap unchanged. A pixel becomes
        // white only when it is fully opaque and all three channels exceed 90; every other pixel,
        // including any partly transparent one, becomes opaque black.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int color = pixels[index];
                // The signed shift sign-extends, so alpha 0xFF becomes -1, but shifting it back
                // left by 24 restores 0xFF000000. The rebuilt color therefore equals -1 only for
                // opaque pixels whose three thresholded channels are all 255.
                int alpha = (color & 0xFF000000) >> 24;
                int red = (color & 0x00FF0000) >> 16;
                int blue = color & 0x000000FF;
                int green = (color & 0x0000FF00) >> 8;
                // Example: 0xFF646464, each channel 100, becomes white; 0xFF5A5A5A, each channel
                // 90, becomes black because the test is strictly greater than 90.
                int x1 = red > 90 ? 255 : 0;
                int x2 = blue > 90 ? 255 : 0;
                int x3 = green > 90 ? 255 : 0;
                color = alpha << 24 | x1 << 16 | x3 << 8 | x2;

                if (color == -1) {
                    pixels[index] = 0xFFFFFFFF;
                } else {
                    pixels[index] = BLACK;
                }
            }
        }
        return pixels;
    }

    //6位字符串转换成整形
    public static int stringToIntLen(String len) {
        // Only a six-character input is decoded; any other length returns 0.
        int length = 0;
        if (len.length() == 6) {
            // The six characters decode to three bytes, each byte is treated as an ASCII code for
            // a digit, and the low nibbles are packed big-endian into a 12-bit value. "303132"
            // gives 48, 49, 50, then 0, 1, 2, then 0x012 = 18; "414243" gives 65, 66, 67, then 10,
            // 11, 12, then 0xABC = 2748.
            byte[] b = hexStringToBytes(len);
            for (int i = 0; i < b.length; i++) {
                // Byte is signed, so bytes 0x80 and above are negative and take the second branch;
                // bytes 58 to 64 match neither branch. Only the low four bits of each byte are
                // used below.
                if (b[i] >= 65) {
                    b[i] -= 55;
                } else if (b[i] <= 57) {
                    b[i] -= 48;
                }
            }
            length = b[0] & 0xF;
            length <<= 4;
            length |= b[1] & 0xF;
            length <<= 4;
            length |= b[2] & 0xF;
        }
        return length;
    }

    /**
     * 深度拷贝
     *
     * @param bean
     * @return
     * @throws RuntimeException
     */
    public static TextViewBean copyBean(TextViewBean bean) throws RuntimeException {
        // Deep copy by a serialization round trip: TextViewBean and everything it references must
        // be Serializable, and transient fields come back with default values. Any failure,
        // including NotSerializableException, is rethrown wrapped in RuntimeException.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        ObjectInputStream objectInputStream = null;
        try {
            oos = new ObjectOutputStream(stream);
            oos.writeObject(bean);
            oos.flush();
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(stream.toByteArray()));
            return (TextViewBean) objectInputStream.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

        }
    }
    /**默认蓝牙小票顺序*/
    public static List<TextViewBean> getDefBtPrintfList(Context context) {
        // Bluetooth receipt template in print order; only the display strings come from resources.
        // The second constructor argument repeats across rows (6 for every divider, 2 for every
        // space, 100 for header and footer), so it cannot serve as a unique key. Unlike
        // getDefPrintfList, it also has customer phone and address rows, passes true as the fourth
        // argument for customer rows, and ends with an extra space row.
        List<TextViewBean> printerList = new ArrayList<>();
        printerList.add(new TextViewBean(context.getString(R.string.serial_number), 1, "", true, false, false, true, 3, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.receipt_header), 100, context.getString(R.string.welcome), true, true, true, false, 1, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_name), 3, "", true, false, false, false, 2, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.time), 4, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.cashier), 5, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.product_details), 7, "15", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.payable_amount), 8, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.payment_method), 9, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.discount_amount), 18, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.paid_amount), 19, " ", true, false, false, true, 1, 1, false));

        // The three tax rows go after the paid amount only when the resource language is not
        // Chinese, so the list length and the positions of later rows depend on locale.
        if (!ScaleUtil.isZh(context)) {
            //非中文环境: 税率、税金、全部金额
            printerList.add(new TextViewBean(context.getString(R.string.tax_rate), 25, "0", true, false, false, true, 1, 1, false));
            printerList.add(new TextViewBean(context.getString(R.string.tax), 26, "", true, false, false, true, 1, 1, false));
            printerList.add(new TextViewBean(context.getString(R.string.total_money), 27, "", true, false, false, true, 2, 1, false));
        }
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, " ", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_phone), 10, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_address), 11, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, " ", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_name), 12, "", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_phone), 13, "", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_address), 14, "", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_notes), 21, "", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.receipt_footer), 100, context.getString(R.string.thanks), true, true, true, false, 1, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", true, true, false, false, 1, 1, false));

        return printerList;
    }
    /**默认小票顺序*/
    public static List<TextViewBean> getDefPrintfList(Context context) {
        // Same rows and order as getDefBtPrintfList through the shop address; the differences are
        // listed there.
        List<TextViewBean> printerList = new ArrayList<>();
        printerList.add(new TextViewBean(context.getString(R.string.serial_number), 1, "", true, false, false, true, 3, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.receipt_header), 100, context.getString(R.string.welcome), true, true, true, false, 1, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_name), 3, "", true, false, false, false, 2, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.time), 4, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.cashier), 5, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.product_details), 7, "15", true, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.payable_amount), 8, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.payment_method), 9, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.discount_amount), 18, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.paid_amount), 19, " ", true, false, false, true, 1, 1, false));

        if (!ScaleUtil.isZh(context)) {
            //非中文环境: 税率、税金、全部金额
            printerList.add(new TextViewBean(context.getString(R.string.tax_rate), 25, "0", true, false, false, true, 1, 1, false));
            printerList.add(new TextViewBean(context.getString(R.string.tax), 26, "", true, false, false, true, 1, 1, false));
            printerList.add(new TextViewBean(context.getString(R.string.total_money), 27, "", true, false, false, true, 2, 1, false));
        }
        printerList.add(new TextViewBean(context.getString(R.string.divider), 6, " ", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_phone), 10, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.shop_address), 11, " ", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", true, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_name), 12, "", false, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.customer_notes), 21, "", false, false, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 2, "", false, true, false, false, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.receipt_footer), 100, context.getString(R.string.thanks), true, true, true, false, 1, 2, false));

        return printerList;
    }

    /**默认标签顺序*/
    public static List<TextViewBean> getDefLabelList(Context context) {
        // Label template in print order. Unlike the receipt templates, the second arguments here
        // are unique within the list, and the space row uses 7 rather than 2.
        List<TextViewBean> printerList = new ArrayList<>();

        printerList.add(new TextViewBean(context.getString(R.string.custom), 100, context.getString(R.string.custom_text), true, false, true, false, 1, 2, false));
        printerList.add(new TextViewBean(context.getString(R.string.space), 7, "",false, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.product_name), 1, context.getString(R.string.test_product), true, false, false, false, 2, 2, true));
        printerList.add(new TextViewBean(context.getString(R.string.price_weight), 3, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.weight), 5, "", false, false, false, true, 2, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.amount), 4, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.print_date), 2, "", true, false, false, true, 1, 1, false));
        printerList.add(new TextViewBean(context.getString(R.string.barcode), 6, "50_20_0", true, false, true, false, 1, 1, false));

        return printerList;
    }

    /**
     * 返回市场类型
     *
     * @param type 秤上面的按键
     * @return
     */
    public static String getShopType(Context context, int type) {
        // Values 1 to 10 map to localized category names; anything else, including 0 and
        // negatives, falls back to the "other" string.
        String shopType = context.getString(R.string.other);
        switch (type) {
            case 1:
                shopType = context.getString(R.string.vegetables);
                break;
            case 2:
                shopType = context.getString(R.string.fruits);
                break;
            case 3:
                shopType = context.getString(R.string.pork);
                break;
            case 4:
                shopType = context.getString(R.string.beef);
                break;
            case 5:
                shopType = context.getString(R.string.aquatic);
                break;
            case 6:
                shopType = context.getString(R.string.seafood);
                break;
            case 7:
                shopType = context.getString(R.string.chilled);
                break;
            case 8:
                shopType = context.getString(R.string.dried_goods);
                break;
            case 9:
                shopType = context.getString(R.string.noodles);
                break;
            case 10:
                shopType = context.getString(R.string.delicatessen);
                break;
        }
        return shopType;
    }


    public static String getMd5Password(String password) {
        // Delegates entirely to the native protocol library; nothing is computed in Java.
        String md5Pass = ProtocolNative.getPassword(password);
        return md5Pass;

    }

    /**
     * 尽量将一个Bitmap 压缩到足够小，以便于能上传
     *
     * @param
     * @throws Exception
     */
    public static void compressImage(Bitmap bitmap, String path, int size) throws Exception {
        // Writes a JPEG of about size KB or less to path, replacing any existing file. Exceptions
        // from opening or writing the file propagate to the caller.
        File file = new File(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int quality = 100;
        // The loop re-encodes at the current quality before lowering it, so the sequence is 100,
        // 100, 90 and down to 30. Quality 30 is the lowest ever encoded, and if even that exceeds
        // size KB, the quality-30 output is saved anyway.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // 循环判断如果压缩后图片是否大于size kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > size && quality > 20) {
            // 重置baos即清空baos
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;// 每次都减少10
        }
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }


    /**
     * 计算压缩样本值:BitmapFactory.Options().inSampleSize
     *
     * @param options   Options对象，包含了图片的相关参数
     * @param reqWidth  需要显示的大小的宽度
     * @param reqWeight 需要显示的大小的高度
     * @return
     */
    public static int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqWeight) {

        // outWidth and outHeight must already be filled by a bounds-only decode, as
        // compressPictureSize does.
        int originWidth = options.outWidth;

        int originHeight = options.outHeight;

        int inSampleSize = 1;// 默认不压缩

        if (originWidth > reqWidth || originHeight > reqWeight) {

            // The source size is halved first (integer division, so Math.round changes nothing),
            // then inSampleSize doubles while the halved size divided by it still exceeds the
            // request. Example: 4000 × 3000 with reqWidth and reqWeight 1000 halves to 2000 ×
            // 1500; 2000 > 1000 gives 2, then 1000 and 750 fit, so 2 is returned. The result is a
            // power of two, or 1 when the image already fits.
            int widthRadio = Math.round(originWidth / 2);

            int heightRadio = Math.round(originHeight / 2);

            while (widthRadio / inSampleSize > reqWidth || heightRadio / inSampleSize > reqWeight) {

                inSampleSize *= 2;

            }

        }

        return inSampleSize;

    }

    /**
     * 压缩图片
     *
     * @param pathName  文件的绝对路径
     * @param reqWidth  需要显示的大小的宽度
     * @param reqWeight 需要显示的大小的高度
     * @return
     */
    public static Bitmap compressPictureSize(String pathName, int reqWidth, int reqWeight) {
        // Two-pass decode: the first pass only reads dimensions, the second decodes with the
        // computed inSampleSize. It returns null if the file is missing or is not an image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 设置为true,只解析图片尺寸，不生成Bitmap对象
         */
        options.inJustDecodeBounds = true;
        // 因为inJustDecodeBounds为true,所以decodeFile这个方法返回bitmap为null
        BitmapFactory.decodeFile(pathName, options);
        // 计算压缩值
        options.inSampleSize = caculateSampleSize(options, reqWidth, reqWeight);
        // 设置inJustDecodeBounds为false重新调用decodeFile()方法返回bitmap对象
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }


    /**
     * 获取网络付款相关参数
     *
     * @param context
     * @param object
     */
    public static void getOnlinePay(Context context, JSONObject object) throws Exception {
        // leshua_pay takes priority over changsha_bank whatever their order in the array; either
        // one stores isSuppotOnlinePay true together with that platform name.
        if (object.has("listAvailablePlatfrom")) {
            JSONArray array = object.getJSONArray("listAvailablePlatfrom");
            boolean isLeShua = false;
            boolean isChangsha = false;
            for (int i = 0; i < array.length(); i++) {
                if (array.getString(i).equals("leshua_pay")) {
                    isLeShua = true;
                    break;
                }
            }
            for (int i = 0; i < array.length(); i++) {
                if (array.getString(i).equals("changsha_bank")) {
                    isChangsha = true;
                    break;
                }
            }

            if (isLeShua) {
                SPHelper.put(context, "isSuppotOnlinePay", true);
                SPHelper.put(context, "onlinePayWay", "leshua_pay");
            } else if (isChangsha) {
                SPHelper.put(context, "isSuppotOnlinePay", true);
                SPHelper.put(context, "onlinePayWay", "changsha_bank");
            } else {
                // Without a supported platform, priorPayPlatform is stored with online pay off. If
                // that key is also absent, nothing is written and earlier stored values stay. JSON
                // errors propagate to the caller.
                if (object.has("priorPayPlatform")) {
                    SPHelper.put(context, "onlinePayWay", object.getString("priorPayPlatform"));
                    SPHelper.put(context, "isSuppotOnlinePay", false);
                }
            }
        } else {
            if (object.has("priorPayPlatform")) {
                SPHelper.put(context, "onlinePayWay", object.getString("priorPayPlatform"));
                SPHelper.put(context, "isSuppotOnlinePay", false);
            }
        }
    }

    /**获取支付方式*/
    public static int getOnlinePayType(String onlinePayWay) {
        int way;
        // Any string other than "changsha_bank" maps to 4; a null argument throws
        // NullPointerException from the string switch.
        switch (onlinePayWay) {
            case "changsha_bank":
                way = 5;
                break;
            default:
                way = 4;
                break;
        }
        return way;
    }

    /**
     * The function judge whether password in parameter is correct or not
     *
     * @param pfxFile  the pfx File
     * @param password the password
     * @return if the password is correct or not
     */

    public static boolean isPfxFilePaswordOk(String pfxFile, String password) {
        FileInputStream inputStream = null;
        try {
            // Returns true only if the PKCS12 store loads. A missing file, a wrong password or a
            // corrupt file all end in the catch and give false, and a blank or whitespace-only
            // password is passed to load as null.
            KeyStore localKeyStore = KeyStore.getInstance("PKCS12");

            inputStream = new FileInputStream(pfxFile);

            char[] nPassword = null;
            if (password == null || password.trim().equals("")) {
                nPassword = null;
            } else {
                nPassword = password.toCharArray();
            }
            // try to open pfx file with the password

            localKeyStore.load(inputStream, nPassword);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static String getMd5ByFile(File file) throws FileNotFoundException {

        String value = null;

        FileInputStream in = new FileInputStream(file);

        try {

            // Maps the whole file read-only and digests it in one update. A length above
            // Integer.MAX_VALUE makes map throw, which is caught and yields null, and the stream
            // is closed in finally once it has opened.
            MappedByteBuffer byteBuffer = in.getChannel().map(

                    FileChannel.MapMode.READ_ONLY, 0, file.length());

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(byteBuffer);

            // Always 32 hex characters, leading zeros kept. Returns null on failure; a file that
            // cannot be opened throws FileNotFoundException.
            BigInteger bi = new BigInteger(1, md5.digest());

            value = String.format("%032x", bi);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                in.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        return value;

    }

    /**
     * Same ARGB value as BLACK; used by getBarcodeBitmap.
     */
    private final static int COLOR_BLACK = 0xFF000000;

    /**
     * 生成一维码，下方带文字。
     *
     * @param code
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getBarcodeBitmap(String code, int width, int height)// 自动生成条形码
    {
        // Bars fill the top three quarters of height and the text the last quarter at text size
        // hei: height 100 gives hei 25 and bars encoded at width × 75. The trim runs before the
        // try, so a null code throws NullPointerException to the caller.
        code = code.trim();
        int hei = height / 4;
        Bitmap bmp = null;
        try {
            //配置参数
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            /* 设置容错纠错率 */
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            /* 设置边距 */
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = null;
            try {
                // An IllegalArgumentException from encoding, such as for characters Code 128
                // cannot represent, returns null; other failures reach the outer catch and also
                // return null.
                matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, hei * 3, hints);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int wd = matrix.getWidth();
            int ht = matrix.getHeight();

            int[] pixels = new int[wd * ht];
            for (int y = 0; y < ht; y++) {
                int offset = y * wd;
                for (int x = 0; x < wd; x++) {
                    // Unset modules are 0, which is fully transparent, so the barcode has a
                    // transparent background rather than white.
                    pixels[offset + x] = matrix.get(x, y) ? COLOR_BLACK : 0;
                }
            }
            bmp = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, wd, 0, 0, wd, ht);

            // The output is wd wide (the matrix width, which can exceed the requested width) and
            // height tall, and the bars are copied 1:1 into its top ht rows.
            Bitmap barcode = Bitmap.createBitmap(wd, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(barcode);
            // 上半部分为条形码
            canvas.drawBitmap(bmp, new Rect(0, 0, wd, ht), new Rect(0, 0, wd, ht), null);
            // 画条形码文字
            Paint paint = new Paint();
            paint.setColor(COLOR_BLACK);
            paint.setFilterBitmap(true);
            paint.setTextSize(hei);
            // After translating by (wd / 2, hei), drawing at (0, ht) puts the centred text's
            // baseline at y = ht + hei. With height 100 and ht 75 that is y = 100, the bottom
            // edge, so the glyphs sit in the bottom quarter.
            canvas.translate(wd / 2, hei);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(code, 0, code.length(), 0, ht, paint);
            return barcode;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断是否是Code128格式的码
     */
    public static boolean isBarCode128(String code) {
        // Accepts only characters strictly between 0x20 and 0x7E, meaning printable ASCII without
        // space and '~'. "AB12" passes, "AB 12" and any non-ASCII text fail, and an empty string
        // returns true.
        char[] chars = code.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char charVa = chars[i];
            if (charVa >= 0x7E || charVa <= 0x20) {
                return false;
            }
        }
        return true;
    }

    private static boolean startsWithAny(String str, String[] candidates) {
        // Uses isStringEmpty, so null, "", " " and "null" never match any prefix.
        if (isStringEmpty(str) || candidates == null || candidates.length == 0) {
            return false;
        }

        for (String candidate : candidates) {
            if (str.startsWith(candidate)) {
                return true;
            }
        }

        return false;
    }

    public static int getChannelType(String orderChannel) {
        int payType;
        // Channel codes are matched by prefix: "1203" starts with "12" and gives 7, "2601" gives 5
        // and "6200" gives 11. Unknown, empty or null channels also give 7, the same as the first
        // group.
        String[] wechatChannels = {"10", "11", "12", "13", "14", "15"};

        String[] aliChannels = {"25", "26", "27", "28", "29", "30"};

        String[] faceChannels = {"62"};
        if (startsWithAny(orderChannel, wechatChannels)) {
            payType = 7;
        } else if (startsWithAny(orderChannel, aliChannels)) {
            payType = 5;
        } else if (startsWithAny(orderChannel, faceChannels)) {
            payType = 11;
        } else {
            payType = 7;
        }
        return payType;
    }

    /**
     * 写入字节数据
     *
     * @param file
     * @param data
     */
    public static void writeBytesToFile(File file, byte[] data) {

        // Truncates and overwrites the file. I/O errors are printed and swallowed, so the caller
        // cannot tell whether the write succeeded.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 字符串追加写入文件
     *
     * @param fileNamePath
     * @param message
     */
    public static void writeToFile(String fileNamePath, String message) {

        FileOutputStream fos = null;
        BufferedWriter bufferedWriter = null;

        try {
            // Opened in append mode, so repeated calls accumulate text with no newline added.
            // OutputStreamWriter without a charset uses the platform default, and closing the
            // writer also closes fos.
            fos = new FileOutputStream(fileNamePath, true);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));
            bufferedWriter.write(message);
            bufferedWriter.flush();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 判断程序是否在后台运行
     *
     * @return true APP在后台
     */
    public static boolean isApplicationInBackground(Context context) {
        boolean status = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task. It returns true when that task's top activity
        // belongs to another package, and false when it is this app's or when no task information
        // comes back.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                status = true;
            }
        }
        return status;
    }
    /**
     * 判断屏幕是否锁定
     * @return true 锁定
     */
    public static boolean isScreenLock(Context context){
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A showing keyguard and restricted input mode both count as locked.
        return mKeyguardManager.inKeyguardRestrictedInputMode(); //锁屏
    }

    /**入库单号*/
    public static String getPutInStorageNo(String sellerId) {
        // "RK", then the seller id, then yyMMddHHmmss; two calls for one seller within the same
        // second produce the same number.
        return "RK"+sellerId + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyMMddHHmmss");
    }

    /**出库单号*/
    public static String getPutOutStorageNo(String sellerId) {
        // Same layout as the inbound number with the prefix "CK".
        return "CK"+sellerId + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyMMddHHmmss");
    }

    public static UserInfo getUserInfoImage(UserInfo info) {
        // Avatar text shaped like a JSON object is unpacked: its "user" value replaces the avatar
        // and its "shop" value becomes the shop image. Other text, or JSON without "user", leaves
        // the avatar as it is. The same instance is mutated and returned, malformed JSON is only
        // logged, and a null info throws NullPointerException.
        if (!ScaleUtil.isStringEmpty(info.getAvatar())) {
            if (info.getAvatar().startsWith("{") && info.getAvatar().endsWith("}")) {
                try {
                    JSONObject object = new JSONObject(info.getAvatar());
                    if (object.has("user")) {
                        info.setAvatar(object.getString("user"));
                    }
                    if (object.has("shop")) {
                        info.setShopImage(object.getString("shop"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return info;

    }

    /**生成 日期-小时-6位随机数 格式的编号*/
    public static String getPackageNumber() {
        // One timestamp feeds both the date and the hour part, so they cannot fall on different
        // sides of an hour boundary; six random digits follow.
        long time = System.currentTimeMillis();
        return TimeUlit.getDateOnTimeMillis(time) + "-" + TimeUlit.getHourOnTimeMillis(time) + "-" + ScaleUtil.getRandomNumber(6);
    }

    /**
     * 生成商户订单号
     *
     * @param time
     * @return
     */
    public static String createOrderKey(long time) {

        // The counter runs 1, 2 and on through 9999, then 10000, then restarts at 1. The key is
        // yyMMddHHmmss of time (given in seconds, hence × 1000), six random digits, and the
        // counter padded to at least four digits, e.g. 7 becomes "0007".
        if (number > 9999) {
            number = 1;
        } else {
            number += 1;
        }
        String sNum = String.valueOf(number);
        while (sNum.length() < 4) {
            sNum = "0" + sNum;
        }
        return TimeUlit.timeMillisToDateStr(time * 1000, "yyMMddHHmmss") + ScaleUtil.getRandomNumber(6) + sNum;
    }

    public static String getStringNumber(String data) {
        String v;
        // Cuts at the first '.', with no rounding: "12.9" gives "12", ".5" gives "" and "7" gives
        // "7"; data must be non-null.
        int number = data.indexOf('.');
        if (number != -1) {
            v = data.substring(0, number);
        } else {
            v = data;
        }
        return v;
    }

    public static <T> List<List<T>> splitList(List<T> list, int pageSize) {
        // Copies into consecutive chunks of pageSize with a shorter last chunk: 5 items with
        // pageSize 2 give sizes 2, 2 and 1. Chunks are new lists, so later changes to the source
        // list do not reach them. pageSize must be positive, and an empty list gives an empty
        // result.
        List<List<T>> listArr = new ArrayList<>();
        int listSize = list.size();
        for (int i = 0; i < listSize; i += pageSize) {
            int startIndex = i;
            int endIndex = Math.min(listSize, i + pageSize);
            listArr.add(new ArrayList<>(list.subList(startIndex, endIndex)));
        }
        return listArr;
    }

    public static boolean base64ToFile(String data, String filePath) {
        FileOutputStream fos = null;

        try {
            // 将Base64编码的字符串解码为字节数组
            byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
            File file = new File(SdcardUtils.SOC_CACHE_DIR, filePath);
            // 将字节数组写入文件
            fos = new FileOutputStream(file);
            fos.write(decodedBytes);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**是否是中文环境*/
    public static boolean isZh(Context context){
        // Reads the language from the resource configuration, not from Locale.getDefault() as
        // isNotEatMeat does; "zh" covers both simplified and traditional Chinese locales.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * 判断是否不吃肉
     * 国家为印度 尼泊尔 不丹 斯里兰卡 孟加拉国 巴基斯坦之一，
     * 或语言为 hi ta te kn ml mr gu pa bn si my 之一
     * 满足以上任意一个条件即判断为不吃肉
     * @return true 不吃肉
     */
    public static boolean isNotEatMeat(){
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // The non-short-circuit | evaluates every comparison. A match on either the country code
        // or a language prefix is enough, so en-IN and hi-US both give true. Countries compare
        // case-insensitively, languages by case-sensitive prefix.
        return country.equalsIgnoreCase("IN") | country.equalsIgnoreCase("NP")
                | country.equalsIgnoreCase("BT") | country.equalsIgnoreCase("LK")
                | country.equalsIgnoreCase("BD") | country.equalsIgnoreCase("PK")
                | language.startsWith("hi") | language.startsWith("ta")
                | language.startsWith("te") | language.startsWith("kn")
                | language.startsWith("ml") | language.startsWith("mr")
                | language.startsWith("gu") | language.startsWith("pa")
                | language.startsWith("bn") | language.startsWith("si")
                | language.startsWith("my");
    }

    /**重量单位转换*/
    public static int chanageWeightUnit(int uWeight){
        int weightUnit;
        // Maps input codes 0 to 1, 1 to 2, 2 to 6, 3 to 4 and 4 to 5; anything else gives 0, so a
        // result of 0 means the input was not recognised.
        switch (uWeight) {
            case 0:
                weightUnit = 1;
                break;
            case 1:
                weightUnit = 2;
                break;
            case 3:
                weightUnit = 4;
                break;
            case 4:
                weightUnit = 5;
                break;
            case 2:
                weightUnit = 6;
                break;
            default:
                weightUnit = 0;
                break;
        }
        return weightUnit;
    }

    /**
     * 价格小数点
     * @param series
     * @return
     */
    public static double getPricesPoint(int series){
        // Only series 1 gives a divisor of 10; every other value, including 0 and 2, gives 100.
        double point = 100d;
        if(series == 1){
            point = 10d;
        }
        return point;
    }

    /**
     * 重量小数点
     * @param series
     * @return
     */
    public static double getWeightPoint(int series) {
        double point;
        // default is listed first but falls through to case 0, so 3 and every unlisted value give
        // 1000, as 0 does. These divisors match new_formatWeightValue1 for every configPoint
        // except 0, where that method returns the raw integer.
        switch (series) {
            default:
            case 0:
                point = 1000d;
                break;
            case 1:
                point = 10d;
                break;
            case 2:
                point = 100d;
                break;
            case 4:
                point = 10000d;
                break;
            case 5:
                point = 100000d;
                break;
            case 6:
                point = 1000000d;
                break;
        }
        return point;
    }

    public static int intToAscii(int value){
        // Maps a nibble 0 to 15 to the ASCII code of its uppercase hex digit: 9 gives 0x39 '9', 10
        // gives 0x41 'A', 15 gives 0x46 'F'. Values outside that range are not checked, e.g. 16
        // gives 0x47 'G'.
        if(value>=0x0 && value<=0x9){
            return 0x30+value;
        }else{
            return 0x37+value;
        }
    }

    public static byte[] intToBytes(int value) {
        // Big-endian order: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}; negative values keep their
        // two's-complement bytes, so -1 gives four 0xFF bytes.
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }


}
