package com.torberel.scale.net.okhttp;

/**
 * Server addresses of the React Native version. The defaults are the release values that
 * DaltaliaScaleNative.setIsDebug(false) assigns; setIsDebug switches all of them and
 * setTargetServerIp overrides SERVER_IP alone. They are plain static fields, not constants, so a
 * run can point them elsewhere (for example SERVER_IP at a stand-in on 127.0.0.1).
 */
public class ScaleOkHttpConstants {

    /** Base of every back-end request; paths such as "shopService/login" are appended to it. */
    public static String SERVER_IP = "https://yun.vendor.example/scale-api/";

    /** Base of uploaded images: IMAGE_PATH + sellerId + "/" + file name. */
    public static String IMAGE_PATH = "https://yun.vendor.example/images/";

    /** Base of the welcome screen's images. */
    public static String WELCOME_IMAGE_PATH = "https://yun.vendor.example/systemImages/";

    /** JSON file describing the newest app version. */
    public static String CHECK_APP_VERSION_URL = "https://yun.vendor.example/images/wireless_scale.json";

    /** JSON file describing the newest default-goods list. */
    public static String CHECK_DEF_GOOD_VERSION_URL = "https://yun.vendor.example/images/def_good_version.json";

    /** Base of the online-payment images. */
    public static String PAY_IMAGE_PATH = "https://yun.vendor.example/images/vendor-pay";

    /** Online payment page; the payment JSON is appended to it. */
    public static String ONLINE_PAY = "https://yun.vendor.example/scale-api/pay?json=";
}
