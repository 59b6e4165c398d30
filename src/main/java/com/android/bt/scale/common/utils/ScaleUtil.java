/*
 * Static Android helpers for a weighing and receipt app. They convert between bytes and hex text,
 * report network, Wi-Fi and screen details, make random digit strings and order barcodes, format
 * weights, decimals and versions, shrink and rescale photos for printing, render QR codes and
 * barcodes, reduce bitmaps to black-and-white pixels, and build default receipt and label layouts.
 * The class holds no fields, so each method stands alone and calls may come in any order. Some
 * methods build on others: charToByte feeds hexStringToBytes, which stringToIntLen uses;
 * caculateSampleSize feeds compressPictureSize; getRandomNumber(int) supplies the tail of
 * getBarCode.
 */
package com.android.bt.scale.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.android.bt.scale.protocol.ProtocolNative;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class ScaleUtil {

    /**
     * Maps one uppercase hex digit to 0..15 by its position in the digit string, so 'B' gives 11.
     * Any other character, lowercase included, gives -1, which is why hexStringToBytes uppercases
     * its input first.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 获取网络连接的类型(WIFI或MOBILE)
     *
     * @param context context
     * @return 0:无网络 1:WIFI 2:MOBILE
     */
    public static int getNetWorkType(Context context) {
        // Returns 0 when there is no active network or it is not connected. A connected type named
        // other than WIFI or MOBILE (compared ignoring case) also stays 0.
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        int netType = 0;// 无网络
        if (info != null && info.isConnected()) {
            String typeName = info.getTypeName();// WIFI/MOBILE
            if (typeName.equalsIgnoreCase("WIFI")) {// WIFI
                netType = 1;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {// MOBILE
                netType = 2;
            }
        }
        return netType;
    }

    /**
     * 获取当前wifi
     *
     * @param context
     * @return
     */
    public static String getWifiSSid(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Android reports an SSID that can be read as UTF-8 wrapped in double quotes. The quotes
        // are stripped only when both ends have one, so "\"shop\"" becomes shop. The result is
        // null when there is no connection info.
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * byte数组转换为十六进制的字符串
     *
     * @param bArr
     * @return
     */
    public static String bytesToHexString(byte[] bArr) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input returns null rather than "", so callers must check for null.
        if (bArr == null || bArr.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArr.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 prints as "ff" and not as
            // a sign-extended "ffffffff".
            int v = bArr[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero so each byte takes two characters: 0x0A gives
            // "0a". The output is lowercase.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * bytes字符串转换为Byte值
     *
     * @param src Byte字符串，每个Byte之间没有分隔符
     * @return
     */
    public static byte[] hexStringToBytes(String src) {
        // Returns null for null or "". An odd length drops the last character because l is
        // length/2, so "ABC" yields the single byte 0xAB.
        if (src == null || src.equals("")) {
            return null;
        }
        src = src.toUpperCase();
        int m, n;
        int l = src.length() / 2;
        char[] chars = src.toCharArray();
        byte ret[] = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2;
            n = m + 1;
            // The first digit of each pair becomes the high nibble: "1F" gives (1 << 4) | 15 =
            // 0x1F.
            int tmp = charToByte(chars[m]) << 4;
            ret[i] = (byte) (charToByte(chars[n]) | tmp);
        }
        return ret;

    }

    /**
     * 将字符串转换为ascii码
     *
     * @param value
     * @return
     */
    public static String stringToAscii(String value) {
        // Each UTF-16 char becomes its code in lowercase hex, and only one-digit codes are padded.
        // "AB" gives "4142", but a char above 0xFF gives three or four digits, so the output has
        // no fixed width. A null value throws NullPointerException from toCharArray.
        StringBuffer sbu = new StringBuffer();
        char[] chars = value.toCharArray(); // 将字符串转为字符数组
        for (int i = 0; i < chars.length; i++) {
            String codeStr = Integer.toHexString(chars[i]);
            if (codeStr != null && codeStr.length() == 1) {
                codeStr = "0" + codeStr;
            }
            sbu.append(codeStr);
        }
        return sbu.toString();
    }

    /**
     * 判断字符串是否为null，为空字符串或 "null"
     *
     * @param str
     * @return {@code true}: 是<br>
     * {@code false}: 否
     */
    public static boolean isStringEmpty(String str) {
        // The literal text "null" in any case counts as empty, but whitespace such as " " does
        // not.
        return str == null || str.equalsIgnoreCase("null") || str.equals("");
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Returns the width in pixels from the default display's metrics. getScreenHeight below
        // reads the same metrics for height.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 随机数字
     *
     * @return
     */
    public static String getRandomNumber() {
        // Always returns six characters, each '0'..'9', made by adding 48 to |nextInt| mod 10.
        // Leading zeros are kept, which is why a String is returned.
        Random rd = new Random();
        String s = "";
        while (true) {
            int k = rd.nextInt();
            k = Math.abs(k);
            char c = (char) ((k % 10) + 48);
            s += Character.toString(c);
            if (s.length() >= 6)
                break;
        }
        return s;
    }

    /**
     * The digit is appended before the length check, so len of 0 or less still yields one digit.
     * getBarCode uses this with len 2.
     */
    public static String getRandomNumber(int len) {
        Random rd = new Random();
        String s = "";
        while (true) {
            int k = rd.nextInt();
            k = Math.abs(k);
            char c = (char) ((k % 10) + 48);
            s += Character.toString(c);
            if (s.length() >= len)
                break;
        }
        return s;
    }

    /**
     * 将本地文件转换成Base64字符串
     *
     * @param file
     * @return
     */
    public static String fileToBase64String(File file) {
        // Reads the file with one read into a buffer sized by available(). It returns null on
        // IOException. Base64.DEFAULT inserts line breaks into long output.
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
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 获取当前应用的版本号
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        // Returns the versionName of the app's own package, or null if the lookup throws anything.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares two versions part by part, as numbers where both parts are numbers and as text
     * otherwise; a missing part counts as 0. "1.10.0" is newer than "1.9.0".
     */
    public static int compareVersion(String a, String b) {
        // Splits on a literal dot and returns negative, zero or positive like compareTo. "1.2"
        // against "1.2.0" pads the missing third part with "0" and returns 0.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // A part that is not a whole number on either side falls back to String order:
                // "1.a" is older than "1.b", and "2" sorts before "beta". A null argument throws
                // before this point.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 格式化手机号码
     *
     * @param phoneNo
     * @return
     */
    public static String formatPhoneNo(String phoneNo) {
        // Hides the middle four digits of each run of eleven digits: "13812345678" becomes "138
        // **** 5678". Text without such a run is returned unchanged.
        return phoneNo.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1 **** $2");
    }

    /**
     * 获取银行卡后4位，以****   ****   ****   后4位的格式展示
     *
     * @param cardOid
     * @return
     */
    public static String getBankCardNo(String cardOid) {
        // Returns null for null or for four characters or fewer. "6222001234" gives "****   ****
        // ****   1234".
        String bankCardNo = null;
        if (cardOid != null && cardOid.length() > 4) {
            int len = cardOid.length();
            bankCardNo = "****   ****   ****   " + cardOid.substring(len - 4);
        }
        return bankCardNo;
    }

    /**
     * 获取指定小数位的double值 注意:结果为四舍五入后的值
     *
     * @param value
     * @param num
     * @return
     */
    public static double formatDouble(double value, int num) {
        // Going through Double.toString starts BigDecimal from the short decimal form. So 2.675 at
        // 2 places becomes 2.68, whereas new BigDecimal(2.675) would hold 2.67499… and round to
        // 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(num, BigDecimal.ROUND_HALF_UP); // 四舍五入
        return bd.doubleValue();
    }

    /**
     * 把一个double按指定格式转换成字符串
     *
     * @param value
     * @return
     */
    public static String getTwoValidDecimal(double value, String pattern) {

        // The pattern follows DecimalFormat rules and an invalid one throws
        // IllegalArgumentException. The separators follow the default locale.
        return new DecimalFormat(pattern).format(value);// 格式化以后的浮点数

    }

    /**
     * 把一个double转换成字符串，最多保留三位小数
     *
     * @param value
     * @return
     */
    public static String getThreeValidDecimal(double value) {

        // Keeps at most three decimals and drops trailing zeros: 1.5 gives "1.5", 2.0 gives "2"
        // and 0.12345 gives "0.123". DecimalFormat rounds half-even by default.
        return new DecimalFormat("#.###").format(value);// 格式化以后的浮点数

    }

    /**
     * 计算时间戳，精确到秒
     *
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public static long getMillisTime(int year, int month, int day, int hour, int minute, int second){
        // Builds a yyyyMMddHHmmss string from short fields. A one-digit year gets "201" (9 gives
        // 2019) and any other year gets "20" (23 gives 2023). Every other field is zero-padded to
        // two digits, so (24,3,5,8,0,0) gives "20240305080000".
        StringBuilder sBuilder = new StringBuilder();
        if(String.valueOf(year).length() == 1){
            sBuilder.append("201" + year);
        }else{
            sBuilder.append("20" + year);
        }
        if(String.valueOf(month).length() == 1){
            sBuilder.append("0"+month);
        }else{
            sBuilder.append(month);
        }

        if(String.valueOf(day).length() == 1){
            sBuilder.append("0"+day);
        }else{
            sBuilder.append(day);
        }

        if(String.valueOf(hour).length() == 1){
            sBuilder.append("0"+hour);
        }else{
            sBuilder.append(hour);
        }

        if(String.valueOf(minute).length() == 1){
            sBuilder.append("0"+minute);
        }else{
            sBuilder.append(minute);
        }

        if(String.valueOf(second).length() == 1){
            sBuilder.append("0"+second);
        }else{
            sBuilder.append(second);
        }
        // If parsing fails, mill stays 0, so the method returns 0.
        long mill = 0;
        try{
            mill = TimeUlit.dateStrToTimeMillis(sBuilder.toString(), "yyyyMMddHHmmss");
        }catch (ParseException e){
            e.printStackTrace();
        }
        // The millisecond value from TimeUlit is divided by 1000, so the result is in seconds, as
        // the Javadoc says.
        return mill/1000;
    }

    /**
     * Longer names keep their first 11 characters plus "...". Null and names of 11 characters or
     * fewer are returned unchanged.
     */
    public static String formatOrderName(String value) {
        if (value != null && value.length() > 11) {
            value = value.substring(0, 11) + "...";
        }
        return value;
    }

    /**
     * Dates use the pattern yyyy.MM.dd, so time of day is ignored. Both bounds are exclusive: a
     * now equal to the begin or end date returns false. Any parse error also returns false.
     */
    public static boolean isChooseTime(String beginTimeStr, String endTimeStr, String nowTimeStr) {
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date beginTime = df.parse(beginTimeStr);
            Date endTime = df.parse(endTimeStr);
            Date nowTime = df.parse(nowTimeStr);
            if (nowTime.getTime() > beginTime.getTime() && nowTime.getTime() < endTime.getTime()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 格式化重量
     *
     * @param weight
     * @return
     */
    public static String formatWeightValue(String weight, int tare) {
        // The weight text is an integer in thousandths. The tare is subtracted before passing the
        // result, with 1000.0 and 3, to DoubleOperation.div. For example "2500" with tare 500
        // gives 2 and prints "2". Non-integer text throws NumberFormatException.
        double rel = DoubleOperation.div(Integer.parseInt(weight) - tare, 1000.0, 3);
        return new DecimalFormat("#.###").format(rel);
    }

    /**
     * 格式化重量
     *
     * @param weight
     * @return
     */
    public static String formatWeightValue(String weight) {
        // Same as above without a tare: "1250" prints "1.25".
        double rel = DoubleOperation.div(Integer.parseInt(weight), 1000.0, 3);
        return new DecimalFormat("#.###").format(rel);
    }

    /**
     * 格式化重量
     *
     * @param weight
     * @param format
     * @return
     */
    public static String formatWeightValue(String weight, String format) {
        // Same scaling, but the caller supplies the DecimalFormat pattern.
        double rel = DoubleOperation.div(Integer.parseInt(weight), 1000.0, 3);
        return new DecimalFormat(format).format(rel);
    }

    /**
     * 格式化重量
     *
     * @param weight
     * @return
     */
    public static String formatWeightValue(int weight) {
        // Takes the thousandths as an int, so no parsing is needed: 500 prints "0.5".
        double rel = DoubleOperation.div(weight, 1000.0, 3);
        return new DecimalFormat("#.###").format(rel);
    }

    /**
     * Returns the first index in ScaleConstants.goodNames whose name equals goodName, or -1 if
     * there is none. A null goodName throws.
     */
    public static int findDefGoodIndex(String goodName) {
        for (int i = 0; i < ScaleConstants.goodNames.length; i++) {
            if (goodName.equals(ScaleConstants.goodNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 生成订单条码
     *
     * @return
     */
    public static String getBarCode(Context context) {
        // The code is ten digits of the current MMddHHmmss, then the seller id of the UserInfo
        // stored under "userInfo", then two random digits. Two codes made in the same second for
        // the same seller differ only by those two digits.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(context, "userInfo");
        return TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "MMddHHmmss") + userInfo.getSellerId() + getRandomNumber(2);
    }

    /**
     * 压缩并保存图片为jpg格式,返回打印用的图片路径
     *
     * @param filePath
     * @return
     */
    public static String compressImage(String filePath, int width, int height) {
        // Decodes the photo and writes a temporary JPEG under SdcardUtils.SOC_EXCEL_DIR. It then
        // stretches that JPEG onto a white width×height canvas and saves it as a print_ file. It
        // returns that file's path, or null if any step fails.
        String bmpPath = "";
        // 将取得照片进行压缩处理后，另存在sdcard上取得照片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(filePath, options);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options1 = 90;
            // While the JPEG is over 400 KB, quality drops by 10 before each retry, so the tries
            // are 100, then 80, 70 and so on down to 0. After that the loop stops. The last
            // quality reached is used for the file written below.
            while (bos.toByteArray().length / 1024 > 400) {
                if (options1 < 10) {
                    break;
                }
                options1 -= 10;
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options1, bos);
            }
            bmpPath = SdcardUtils.SOC_EXCEL_DIR + "/tmp_" + System.currentTimeMillis() + ".jpg";
            File file = new File(bmpPath);
            BufferedOutputStream bos1 = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, options1, bos1);
            bos1.flush();
            bos1.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The source file is deleted whether or not the temporary JPEG was written.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        File file1 = new File(bmpPath);
        if (file1.exists()) {
            String printPath = SdcardUtils.SOC_EXCEL_DIR + "/print_" + System.currentTimeMillis() + ".jpg";
            Bitmap tmpBitmap = BitmapFactory.decodeFile(bmpPath);
            Bitmap btMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(btMap);
            //防止背景带透明色
            canvas.drawColor(Color.WHITE);
            // Passing a destination Rect of width×height scales the image to fill it exactly,
            // without keeping the aspect ratio.
            canvas.drawBitmap(tmpBitmap, null, new Rect(0, 0, width, height), null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            btMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            try {
                File printFile = new File(printPath);
                FileOutputStream fos = new FileOutputStream(printFile);
                fos.write(bos.toByteArray());
                fos.flush();
                fos.close();
                // The temporary file is removed only after the print file has been written.
                file1.delete();
                return printPath;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // Null or empty content returns null before any encoding.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 0);//设置二维码内部的空白
            // Only a 64-pixel width pins the symbol version through the QR_VERSION hint. Other
            // widths let the writer pick the version.
            if(width == 64){
                hints.put(EncodeHintType.QR_VERSION, 11);
            }
            // QRCodeWriter scales the matrix to the requested size, so the pixel loop can index it
            // over width×height. Pixels are stored row-major at y*width+x, black for set modules
            // and white otherwise.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            //生成二维码
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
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

    /**
     * 生成条形码
     *
     * @param contents 需要生成的内容
     * @return 生成条形码bitmap
     */
    public static Bitmap createBarCode(String contents) {
        try {
            int codeWidth = 200;
            int codeHeight = 70;
            // CODE_128 is requested at 200×70, but ZXing can return a wider matrix when the
            // content needs more modules. The bitmap size is therefore read back from the matrix.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, codeWidth, codeHeight);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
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
     * 把bitmap转换成黑白格式
     *
     * @param bmp
     * @return
     */
    public static int[] convertToBMW(Bitmap bmp) {
        // Returns row-major ARGB pixels for the bitmap and leaves the bitmap itself unchanged.
        // Each channel above 90 becomes 255 and anything else becomes 0.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha;
        int red;
        int blue;
        int green;
        int grey;
        int threshold = 90;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int color = width * i + j;
                color = pixels[color];
                // 保留原像素的透明度，非完全不透明的像素按黑色处理
                alpha = (color & 0xff000000) >> 24;
                red = ((color & 0x00ff0000) >> 16);
                green = ((color & 0x0000ff00) >> 8);
                blue = color & 0x000000ff;
                red = red > threshold ? 255 : 0;
                blue = blue > threshold ? 255 : 0;
                green = green > threshold ? 255 : 0;
                grey = (alpha << 24) | (red << 16) | (green << 8) | blue;

                pixels[width * i + j] = grey;

                // Only a pixel that is fully opaque with all three channels above 90 equals -1
                // (0xFFFFFFFF) and turns white. For example 0xFF646464 (100 each) becomes white,
                // while 0xFF5A5A5A (90 each) becomes black.
                if (pixels[width * i + j] == -1) {
                    pixels[width * i + j] = 0xffffffff;// 设置图片背景为白色
                } else {
                    pixels[width * i + j] = 0xff000000;// 其余部分为图片的黑色部分
                }
            }
        }
        return pixels;
    }

    /**
     * Any input that is not exactly six characters returns 0. The six hex characters become three
     * bytes, and each byte is read as an ASCII digit character.
     */
    public static int stringToIntLen(String str) {
        if (str.length() == 6) {
            byte[] bytes = hexStringToBytes(str);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is turned from a character code into its digit value. "303132" gives
                // bytes '0','1','2', which become 0,1,2. "414243" gives 'A','B','C', which become
                // 10,11,12.
                if (bytes[i] >= 'A') {
                    // 大于或者等于A的char 要比A到0AH(10)多加9才能到正确的结果
                    bytes[i] -= 0x37;
                } else if (bytes[i] <= '9') {
                    // 0到9的char (这些是按照ASCII顺序的 所以只要减30H就ok)
                    bytes[i] -= 0x30;
                }
            }
            // The three digits are packed as hex nibbles: 0,1,2 give 0x012 = 18, and 10,11,12 give
            // 0xABC = 2748.
            return (((bytes[0] & 0x0f) << 4 | (bytes[1] & 0x0f)) << 4 | (bytes[2] & 0x0f));
        } else {
            return 0;
        }
    }

    /**
     * Makes a deep copy by running the bean through Java serialization in memory. So TextViewBean
     * and everything it references must be Serializable, or a NotSerializableException arrives
     * wrapped in a RuntimeException.
     */
    public static TextViewBean copyBean(TextViewBean bean) throws  RuntimeException {
        TextViewBean showBean = null;// 深拷贝
        ObjectOutputStream oo = null;
        ObjectInputStream oi = null;
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            oo = new ObjectOutputStream(arrayOutputStream);
            oo.writeObject(bean);
            oo.flush();
            oi = new ObjectInputStream(new ByteArrayInputStream(
                    arrayOutputStream.toByteArray()));
            showBean = (TextViewBean) oi.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed in finally even when the copy fails. A failed close is
            // rethrown as a RuntimeException.
            if (oo != null) {
                try {
                    oo.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            if (oi != null) {
                try {
                    oi.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

        }
        return showBean;
    }

    /**
     * Builds a new list on each call, so callers can edit it without changing later defaults.
     * Compared with getDefPrintfList it adds a leading 流水号 entry and the customer name, phone,
     * address and custom image entries. Type numbers such as 2 and 6 appear several times, once
     * per spacer or divider.
     */
    public static List<TextViewBean> getDefBtPrintfList() {
        List<TextViewBean> textViewBeans = new ArrayList<>();

        textViewBeans.add(new TextViewBean("流水号", 1, "", true, false, false, true, 3, 2, false));
        textViewBeans.add(new TextViewBean("小票开头", 100, "欢迎光临", true, true, true, false, 1, 2, false));
        textViewBeans.add(new TextViewBean("店铺名", 3, "", true, false, false, false, 2, 2, false));
        textViewBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("时间", 4, "", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("收银员", 5, "", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("分割线", 6, "", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("商品明细", 7, "15", true, false, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("分割线", 6, "", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("总计", 8, " ", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("支付方式", 9, " ", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("分割线", 6, " ", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("店铺电话", 10, "", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("店铺地址", 11, " ", true, false, false, true, 1, 1, false));
        textViewBeans.add(new TextViewBean("空格", 2, " ", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("客户名称", 12, "", true, false, false, false, 2, 1, false));
        textViewBeans.add(new TextViewBean("客户电话", 13, "", true, false, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("客户地址", 14, "", true, false, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("自定义图片", 15, "", true, false, false, false, 1, 2, false));
        textViewBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        textViewBeans.add(new TextViewBean("小票结尾", 100, "谢谢惠顾", true, true, true, false, 1, 2, false));
        textViewBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        return textViewBeans;
    }

    /**
     * 打印默认项目
     *
     * @return
     */
    public static List<TextViewBean> getDefPrintfList() {
        // Fresh default receipt layout with 15 entries, from the 欢迎光临 header to the 谢谢惠顾 footer,
        // without the customer or image entries.
        List<TextViewBean> printBeans = new ArrayList<>();
        printBeans.add(new TextViewBean("小票开头", 100, "欢迎光临", true, true, true, false, 1, 2, false));
        printBeans.add(new TextViewBean("店铺名", 3, "", true, false, false, false, 2, 2, false));
        printBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("时间", 4, "", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("收银员", 5, "", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("分割线", 6, "", true, true, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("商品明细", 7, "15", true, false, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("分割线", 6, "", true, true, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("总计", 8, " ", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("支付方式", 9, " ", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("分割线", 6, " ", true, true, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("店铺电话", 10, "", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("店铺地址", 11, " ", true, false, false, true, 1, 1, false));
        printBeans.add(new TextViewBean("空格", 2, "", true, true, false, false, 1, 1, false));
        printBeans.add(new TextViewBean("小票结尾", 100, "谢谢惠顾", true, true, true, false, 1, 2, false));
        return printBeans;
    }

    /**
     * 获取标签列表
     *
     * @return
     */
    public static List<TextViewBean> getDefTagList() {
        // Fresh default label layout with seven entries. Only the first entry, the product name,
        // passes true as the last constructor argument.
        List<TextViewBean> beans = new ArrayList<>();
        beans.add(new TextViewBean("商品名称", 1, "示例商品名", true, false, true, false, 2, 2, true));
        beans.add(new TextViewBean("自定义结尾", 100, "用户自定义文字", true, false, true, false, 1, 2, false));
        beans.add(new TextViewBean("单价", 2, "", true, false, false, true, 1, 1, false));
        beans.add(new TextViewBean("重量", 3, "", true, false, false, true, 1, 1, false));
        beans.add(new TextViewBean("打印日期", 4, "", true, false, false, true, 1, 1, false));
        beans.add(new TextViewBean("金额", 5, "", true, false, false, true, 2, 1, false));
        beans.add(new TextViewBean("条码", 6, "", true, false, false, false, 1, 1, false));
        return beans;
    }

    /**
     * 获取加密后的密码
     */
    public static String getMd5Password(String pwd) {
        // Delegates the whole transformation to ProtocolNative.getPassword. Nothing is computed in
        // Java.
        return ProtocolNative.getPassword(pwd);
    }

    /**
     * 压缩大小
     *
     * @param destBm
     * @param imgPath
     * @throws Exception
     */
    public static void compressImage(Bitmap destBm, String imgPath, int kb)
            throws Exception {
        // Compresses at quality 100 first. While the output is over kb kilobytes and quality is
        // above 20, it recompresses at the current quality and then lowers it by 10. So the tries
        // are 100, 100, 90 … 30, and the last output is written to imgPath whether or not it fits.
        File imageFile = new File(imgPath);
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        destBm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (true) {
            if ((baos.toByteArray().length / 1024) > kb && options > 20) {
                baos.reset();
                destBm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            } else {
                // 输出到文件
                FileOutputStream fos = new FileOutputStream(imageFile);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                break;
            }
        }
    }

    /**
     * 计算缩放比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int caculateSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
        // Expects options already filled by a bounds-only decode. It returns the largest power of
        // two that keeps half of each side at or above the request. For a 4000×3000 image and
        // 1000×1000, half is 2000×1500; 2000 > 1000 gives 2, then 1000 and 750 stop the loop, so 2
        // decodes at 2000×1500.
        int sampleSize = 1;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        if (outWidth > reqWidth || outHeight > reqHeight) {
            int halfWidth = outWidth / 2;
            int halfHeight = outHeight / 2;
            while ((halfWidth / sampleSize) > reqWidth
                    || (halfHeight / sampleSize) > reqHeight) { // 计算最大的inSampleSize值，该值是2的指数。
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * 通过路径加载本地文件，并且压缩大小
     *
     * @param photoPath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap compressPictureSize(String photoPath, int width,
                                             int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读取图片尺寸
        // This pass only fills outWidth and outHeight and returns no bitmap, so no pixel memory is
        // used before the sample size is known.
        BitmapFactory.decodeFile(photoPath, options);
        options.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
        options.inSampleSize = caculateSampleSize(options, width, height);
        return BitmapFactory.decodeFile(photoPath, options);
    }

    /**
     * 字符0-9对ASCII值(48-57)
     * A-Z对应ASCII值(65-90)
     *
     * @param value
     * @return
     */
    public static int intToAscii(int value) {
        // Values 0..9 map to '0'..'9', and any other value gets 55 added, so 10 gives 'A' (65) and
        // 35 gives 'Z' (90). There is no range check, so -1 gives 54.
        if (value >= 0 && value <= 9) {
            value += 48;
        } else {
            value += 55;
        }
        return value;
    }

    /**
     * int转4个byte
     *
     * @param num
     * @return
     */
    public static byte[] intToBytes(int num) {
        // Big-endian: shifts of 24, 16, 8 and 0 put the most significant byte first. 0x12345678
        // gives {0x12, 0x34, 0x56, 0x78}, and 258 gives {0, 0, 1, 2}.
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = 32 - (ix + 1) * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xFF);
        }
        return byteNum;
    }
}
