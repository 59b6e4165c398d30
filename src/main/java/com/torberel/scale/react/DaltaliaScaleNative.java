/*
 * Exposes the scale app's native features to React Native under the module name returned by
 * getName: accounts, customers, employees, goods, orders, reports, scales, printers, permissions
 * and a few stored preferences. Most bridge methods follow one path: check login with
 * ReactNativeUtil.checkIsLogin, check required keys with ReactNativeUtil.isKeyExists, convert the
 * JavaScript values, then pass the Promise to NetUtils or DevicesServiceUtil, which settle it
 * later. Every reply built in this class is a map with codeId 1 on success or -1 plus a message,
 * and it is resolved, never rejected. Shared state lives in static fields of ScaleConstants,
 * ScaleOkHttpConstants, SdcardUtils and SPHelper, so setMainContext, setIsDebug and
 * initUserManageWithAppkey must run before calls that read those fields. Native code pushes events
 * to JavaScript through a local broadcast, which the inner receiver turns into device events.
 */
package com.torberel.scale.react;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torberel.scale.R;
import com.torberel.scale.activity.SocSplashScreen;
import com.torberel.scale.activity.WebViewActivity;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.JsonToMapUtil;
import com.torberel.scale.net.NetUtils;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.utils.ExcelOptUtils;
import com.torberel.scale.utils.ExcelUtil;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SpeechUtils;
import com.torberel.scale.utils.bean.CustomOrderBean;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * React Native bridge module. One instance is created per React context, but listenerCount and
 * mainContext are static, so every instance shares them.
 */
public class DaltaliaScaleNative extends ReactContextBaseJavaModule {

    /**
     * Log tag for every LogUtils call in this class.
     */
    private static final String TAG = "DaltaliaScaleNative";
    /**
     * Intent action that other native code broadcasts through LocalBroadcastManager to push an
     * event to JavaScript; the constructor registers the receiver for exactly this action.
     */
    public static final String ACTION_BROADCAST="com.torberel.scale.react.ACTION_BROADCAST";
    /**
     * Intent extra that holds the event payload as a JSON object string; the receiver parses it
     * with JSONObject, so a JSON array or plain text fails to parse and is dropped.
     */
    public static final String ACTION_BROADCAST_DATA="extraJsonData";
    /**
     * Intent extra that holds the JavaScript event name; it is passed unchanged to
     * RCTDeviceEventEmitter.emit, so JavaScript must subscribe to that exact name.
     */
    public static final String ACTION_BROADCAST_KEY="extraDataKey";
    /**
     * React application context, used to read string resources, to read and write SPHelper
     * preferences, to emit events and for most permission checks.
     */
    private ReactApplicationContext mContext;
    /**
     * Static host context, set only through setMainContext. External storage paths, XXPermissions
     * requests, Bluetooth permission checks and the Wi-Fi SSID lookup all use it, so it must be
     * set before those bridge calls run.
     */
    public static Context mainContext;
    /**
     * Receiver created and registered in the constructor; it is kept in a field so the same
     * instance stays referenced for as long as the module lives.
     */
    private LocalBroadcastReceiver mLocalBroadcastReceivert;
    /**
     * Set to true once the background location request has been issued on Android 10 or later.
     * isPermissionsGranted1 reads it to decide how to report that permission when the system says
     * it is not granted.
     */
    private boolean isGetBackBtPermission=false;
    /**
     * Count of active JavaScript subscriptions, kept up to date by addListener and
     * removeListeners. While it is 0 the receiver drops incoming broadcasts instead of emitting
     * them.
     */
    public static int listenerCount = 0;


   /**
    * Registers the broadcast receiver as soon as the module is built, so events broadcast before
    * any JavaScript call are still seen; whether they are emitted depends on listenerCount at that
    * moment.
    */
   public DaltaliaScaleNative(ReactApplicationContext reactContext) {
       super(reactContext);
       mContext = reactContext;
       mLocalBroadcastReceivert = new LocalBroadcastReceiver();
       LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalBroadcastReceivert, new IntentFilter(ACTION_BROADCAST));
       LogUtils.d(TAG,"**************** Android库当前版本 ：v2.0");
   }

   /**
    * Stores the host context in the static field; an instance method writes static state, so the
    * last call wins for all instances.
    */
   public void setMainContext(Context context){
       mainContext=context;
   }

   /**
    * Bridges native broadcasts to JavaScript. A broadcast carrying key "scaleWeight" and json
    * {"w":120}, for example, is emitted as the event "scaleWeight" with the map {w:120}.
    */
   public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; the sender must put both extras or the broadcast is
            // dropped by the next check.
            if(intent!=null){
                String json=intent.getStringExtra(ACTION_BROADCAST_DATA);
                String key=intent.getStringExtra(ACTION_BROADCAST_KEY);
                LogUtils.e(TAG,"Rn广播 key["+key+"] json["+json+"]");
                // An empty event name or an empty payload ends handling here, before the listener
                // count is looked at.
                if(ScaleUtil.isStringEmpty(key)||ScaleUtil.isStringEmpty(json)){
                    return;
                }
                // With no JavaScript subscriber the event is only logged, which avoids emitting
                // into a JavaScript side that has not subscribed yet.
                if(listenerCount==0){
                    LogUtils.e(TAG,"没有监听对象："+key);
                    return;
                }
                try {
                    // JsonToMapUtil turns the parsed JSONObject into a WritableMap. A
                    // JSONException from malformed JSON is caught below and only printed, so
                    // JavaScript receives nothing for that broadcast.
                    WritableMap map=JsonToMapUtil.jsonToMap(new JSONObject(json));
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(key,map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
   }

   /**
    * Shows the splash screen on whatever activity is current when the call arrives; the activity
    * is passed as returned, with no check here.
    */
   @ReactMethod
   public void show(){
       SocSplashScreen.show(getCurrentActivity());
   }

   /**
    * Hides the splash screen on the current activity, the counterpart of show.
    */
   @ReactMethod
   public void hide(){
       SocSplashScreen.hide(getCurrentActivity());
   }

   /**
    * Called by React Native's NativeEventEmitter when JavaScript subscribes; each call adds one,
    * whatever the event name, so the count covers all events together.
    */
   @ReactMethod
   public void addListener(String eventName) {
       listenerCount += 1;
   }

   /**
    * Called by NativeEventEmitter with the number of subscriptions removed; the count is lowered
    * by that amount with no lower bound, so adding 3 and then removing 2 leaves 1.
    */
   @ReactMethod
   public void removeListeners(Integer count) {
        listenerCount -=count.intValue();
   }

   /**
    * JavaScript reaches this module under this name, not under the Java class name.
    */
   @Override
   public String getName() {
       return "DaltaliaUserManageBridge";
   }

    /**
     * Switches every server endpoint between the debug and production sets by overwriting the
     * static fields in ScaleConstants and ScaleOkHttpConstants. It must run before any NetUtils
     * request, because those requests read the fields when they are made. It always resolves
     * codeId 1, with the chosen API base address in data.
     */
    @ReactMethod
    public void setIsDebug(boolean isDebug, Promise promise){
        LogUtils.d(TAG,"**************** setIsDebug ："+isDebug);
        ScaleConstants.isDebug=isDebug;
        // The socket server host and the HTTP URLs are chosen in two separate if blocks on the
        // same flag, so both sets always agree on debug or production.
        if(isDebug){
            ScaleConstants.NETTY_SERVER_HOST="203.0.113.10";
        }else{
            ScaleConstants.NETTY_SERVER_HOST="203.0.113.20";
        }
        if(isDebug){
            ScaleOkHttpConstants.WELCOME_IMAGE_PATH="https://cloud.vendor.example/systemImages/";
            ScaleOkHttpConstants.IMAGE_PATH="https://cloud.vendor.example/images/";
            ScaleOkHttpConstants.CHECK_APP_VERSION_URL="https://cloud.vendor.example/images/wireless_scale.json";
            ScaleOkHttpConstants.CHECK_DEF_GOOD_VERSION_URL="https://cloud.vendor.example/images/def_good_version.json";
            ScaleOkHttpConstants.PAY_IMAGE_PATH="https://cloud.vendor.example/images/vendor-pay";
            ScaleOkHttpConstants.SERVER_IP="https://cloud.vendor.example/scale-api/";
            ScaleOkHttpConstants.ONLINE_PAY="https://cloud.vendor.example/scale-api/pay?json=";
        }else{
            ScaleOkHttpConstants.WELCOME_IMAGE_PATH="https://yun.vendor.example/systemImages/";
            ScaleOkHttpConstants.SERVER_IP="https://yun.vendor.example/scale-api/";
            ScaleOkHttpConstants.IMAGE_PATH="https://yun.vendor.example/images/";
            ScaleOkHttpConstants.CHECK_APP_VERSION_URL="https://yun.vendor.example/images/wireless_scale.json";
            ScaleOkHttpConstants.CHECK_DEF_GOOD_VERSION_URL="https://yun.vendor.example/images/def_good_version.json";
            ScaleOkHttpConstants.ONLINE_PAY="https://yun.vendor.example/scale-api/pay?json=";
            ScaleOkHttpConstants.PAY_IMAGE_PATH="https://yun.vendor.example/images/vendor-pay";
        }
        // The reply carries SERVER_IP as it stands after the switch, so JavaScript can confirm
        // which backend is active.
        WritableMap data=Arguments.createMap();
        data.putInt("codeId",1);
        data.putString("data",ScaleOkHttpConstants.SERVER_IP);
        promise.resolve(data);
    }

    /**
     * Sets the user data directory from a name given by JavaScript, for example "shop" gives <app
     * external files dir>/shop on Android 10 and later. Nothing is resolved and nothing is
     * returned.
     */
    @ReactMethod
    public void setSdcardDirName(String  sdcardDirName){
        // From Android 10 on the path is built under the app-specific external files directory; if
        // getExternalFilesDir returns null (storage unavailable), SOC_USER_DIR keeps its previous
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file=mainContext.getExternalFilesDir(null);
            if(file!=null){
                SdcardUtils.SOC_USER_DIR=file.getAbsolutePath()+"/"+sdcardDirName;
            }
        }else{
            // Before Android 10 the directory sits at the root of shared external storage, for
            // example /storage/emulated/0/shop.
            SdcardUtils.SOC_USER_DIR=Environment.getExternalStorageDirectory()+"/"+sdcardDirName;
        }
    }

    /**
     * Only sets the global local-mode flag and echoes it back. The SharedPreferences file names
     * and directories that initUserManageWithAppkey derives from the mode are not changed here.
     */
    @ReactMethod
    public void setIsLocalMode(boolean isLocalMode,Promise promise){
        ScaleConstants.isLocalMode=isLocalMode;
        WritableMap data=Arguments.createMap();
        data.putInt("codeId",1);
        data.putBoolean("isLocalMode",ScaleConstants.isLocalMode);
        promise.resolve(data);
    }

    /**
     * Overrides the API base address directly; a later setIsDebug call replaces it again, so the
     * order of these two calls decides which address wins.
     */
    @ReactMethod
    public void setTargetServerIp(String ip){
        ScaleOkHttpConstants.SERVER_IP=ip;
    }

    /*****************************用户相关接口***************************************************/

    /**
     * 初始化方法 根据参数判断应用场景
     */
    @ReactMethod
    public void initUserManageWithAppkey(ReadableMap type){
        // Sets the app flavour, storage mode, preference file names and export directories, then
        // starts auto-login, in that order, so the login sees the final settings. The appName key
        // can only clear isYinxiaoxin, never set it, so a true value comes from ScaleConstants'
        // own initial state.
        if (type.hasKey("appName")) {
            String appName = type.getString("appName");
            LogUtils.d(TAG,"**************** 当前 appName = "+appName);
            // An empty appName, or the value "yinxiaoxin", leaves isYinxiaoxin as it was; any
            // other non-empty name sets it to false.
            if(!ScaleUtil.isStringEmpty(appName) && !appName.equals("yinxiaoxin")){
                ScaleConstants.isYinxiaoxin = false;
            }
        }
        // The isLocalMode key is optional; when it is absent, the mode and the SPHelper file names
        // from earlier calls stay in force.
        if (type.hasKey("isLocalMode")) {
            boolean isLocalMode = type.getBoolean("isLocalMode");
            ScaleConstants.isLocalMode = isLocalMode;
            // Local and online mode use different SharedPreferences files, so cached logins and
            // settings of one mode are not seen by the other. Only local mode initialises
            // ExcelOptUtils, which needs mainContext to be set already.
            if(ScaleConstants.isLocalMode){
                SPHelper.SP_NAME = "LocalBtScale_v3";
                SPHelper.SP_NAME_ONLY = "LocalBtScale_v3_only";
                ExcelOptUtils.init(mainContext);
            }else{
                SPHelper.SP_NAME = "SocBtScale_v3";
                SPHelper.SP_NAME_ONLY = "SocBtScale_v3_only";
            }
            LogUtils.d(TAG,"**************** 当前 isLocalMode = "+ScaleConstants.isLocalMode + " SP_NAME="+ SPHelper.SP_NAME);
        }
        LogUtils.d(TAG,"**************** 当前连接的服务器是："+ScaleOkHttpConstants.SERVER_IP);
        LogUtils.d(TAG,"**************** isYinxiaoxin = "+ScaleConstants.isYinxiaoxin);
        // The export directory is picked from two flags: local mode gives yinxiaoxin_local;
        // otherwise isYinxiaoxin gives yinxiaoxin and false gives xiaochengjiang. For example, on
        // Android 10 or later in online mode with isYinxiaoxin false, it is <external files
        // dir>/xiaochengjiang.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file=mainContext.getExternalFilesDir(null);
            if(file!=null){
                if (ScaleConstants.isLocalMode) {
                    SdcardUtils.SOC_EXCEL_DIR = file.getAbsolutePath() + "/yinxiaoxin_local";
                } else {
                    if (ScaleConstants.isYinxiaoxin) {
                        SdcardUtils.SOC_EXCEL_DIR = file.getAbsolutePath() + "/yinxiaoxin";
                    } else {
                        SdcardUtils.SOC_EXCEL_DIR = file.getAbsolutePath() + "/xiaochengjiang";
                    }
                }
                // The cache directory is always a hidden .cache folder inside the export
                // directory, for example <external files dir>/yinxiaoxin_local/.cache. It is not
                // set when getExternalFilesDir returns null.
                SdcardUtils.SOC_CACHE_DIR=SdcardUtils.SOC_EXCEL_DIR+"/.cache";
            }
        }else{
            // Before Android 10 the same three folder names are used under the root of shared
            // external storage.
            if (ScaleConstants.isLocalMode) {
                SdcardUtils.SOC_EXCEL_DIR = Environment.getExternalStorageDirectory() + "/yinxiaoxin_local";
            } else {
                if (ScaleConstants.isYinxiaoxin) {
                    SdcardUtils.SOC_EXCEL_DIR = Environment.getExternalStorageDirectory() + "/yinxiaoxin";
                } else {
                    SdcardUtils.SOC_EXCEL_DIR = Environment.getExternalStorageDirectory() + "/xiaochengjiang";
                }
            }
            SdcardUtils.SOC_CACHE_DIR=SdcardUtils.SOC_EXCEL_DIR+"/.cache";
        }
        // Auto-login runs asynchronously and has no promise, so JavaScript learns of its result
        // only through whatever NetUtils reports later.
        NetUtils.getInstance().asyncAutoLogin();
    }

    /**
     * Reports logged-in only when both the stored user name and the stored password are non-empty.
     * This checks local preferences only and makes no server call.
     */
    @ReactMethod
    public void getLoginStatue(Promise promise){
        String usename=(String) SPHelper.get(mContext, "userName", null);
        String password=(String) SPHelper.get(mContext, "usepassword", null);
        boolean isLogin=false;
        // A missing key reads as null, and ScaleUtil.isStringEmpty treats it as empty, so a fresh
        // install reports false.
        if(!ScaleUtil.isStringEmpty(password)&&!ScaleUtil.isStringEmpty(usename)){
            isLogin=true;
        }
        WritableMap data=Arguments.createMap();
        data.putInt("codeId",1);
        data.putBoolean("data",isLogin);
        promise.resolve(data);
    }

    /**
     * data is true for an employee session. isBossLogin defaults to true when it was never stored,
     * so with no login at all this reports false.
     */
    @ReactMethod
    public void getEmployeeLoginStatue(Promise promise){
        boolean isBossLogin=(Boolean) SPHelper.get(mContext, "isBossLogin", true);
        WritableMap data=Arguments.createMap();
        data.putInt("codeId",1);
        data.putBoolean("data",!isBossLogin);
        promise.resolve(data);
    }

    /**
     * 登出函数
     */
    @ReactMethod
    public void daltaliaUserManageLoginOut(){
        // Logs out through NetUtils without a promise; JavaScript gets no completion signal from
        // this call.
        NetUtils.getInstance().syncLogOut();
    }

    /**
     * 电话号码登录
     */
    @ReactMethod
    public void loginUserWithPhoneNo(ReadableMap type,Promise promise){
        // Phone login. isKeyExists returns the name of the first missing key, or null when all are
        // present, and that name is appended to the message, for example "...：password". The
        // number must then pass PatternUtil.isMobilePhone before any request is sent.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo","password"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        // Validation failures resolve with codeId -1 instead of rejecting, so JavaScript must
        // inspect codeId rather than rely on catch.
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.enter_valid_phone));
            promise.resolve(data);
            return;
        }
        String password = type.getString("password");
        // The password goes through ProtocolNative.getPassword before it leaves this method;
        // NetUtils receives only that result, never the raw input.
        String newPassword=ProtocolNative.getPassword(password);
        NetUtils.getInstance().asyncLogin(phoneNo, newPassword, promise);
    }

    /**
     * Employee login needs the owner's phone number, the password and the userId of the account
     * the employee belongs to; NetUtils gets them in the order userId, phone, converted password.
     */
    @ReactMethod
    public void loginEmpWithPhoneNo(ReadableMap type, Promise promise){
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo","password","userId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            // The owner-specific message tells the user that the phone number here is the owner's,
            // not the employee's.
            data.putString("message", mContext.getString(R.string.enter_valid_owner_phone));
            promise.resolve(data);
            return;
        }
        String password = type.getString("password");
        String userId=type.getString("userId");
        String newPassword=ProtocolNative.getPassword(password);
        // The password conversion is the same as in loginUserWithPhoneNo, so both login paths send
        // passwords in the same form.
        NetUtils.getInstance().asyncEmployeeLogin(userId, phoneNo, newPassword, promise);
    }

    /**
     * 发送注册验证码
     */
    @ReactMethod
    public void sendRegisterCodeWithPhoneNo(ReadableMap type, Promise promise){
        // Requests a registration SMS code. phoneNo is required and checked; templateId is
        // optional.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.enter_valid_phone));
            promise.resolve(data);
            return;
        }
        // templateId is read through ReactNativeUtil.getMapString and passed on unchecked; what it
        // yields when the key is absent is decided in that helper.
        String tempId= ReactNativeUtil.getMapString("templateId",type);
        NetUtils.getInstance().asyncSendRegisterCode(phoneNo, tempId, promise);
    }

    /**
     * 注册用户
     */
    @ReactMethod
    public void registerUserWithPhoneNo(ReadableMap type,Promise promise){
        // Registration needs phoneNo, password and smsCode; the SMS code is sent as given, and
        // only the password is converted.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo","password","smsCode"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.enter_valid_phone));
            promise.resolve(data);
            return;
        }
        String password = type.getString("password");
        String smsCode=type.getString("smsCode");
        String newPassword=ProtocolNative.getPassword(password);
        // appid is optional and, like templateId, is read through getMapString and sent unchecked.
        String appid= ReactNativeUtil.getMapString("appid",type);
        NetUtils.getInstance().asyncRegister(phoneNo, newPassword, smsCode, appid, promise);
    }

    /**
     * 发送重置密码验证码
     */
    @ReactMethod
    public void sendResetPasswordSmsCodeWithPhoneNo(ReadableMap type, Promise promise){
        // Requests a password-reset SMS code; the checks match sendRegisterCodeWithPhoneNo and
        // only the NetUtils call differs.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.enter_valid_phone));
            promise.resolve(data);
            return;
        }
        String tempId= ReactNativeUtil.getMapString("templateId",type);
        NetUtils.getInstance().asyncSendResetPasswordCode(phoneNo, tempId, promise);
    }

    /**
     * Resets a forgotten password with phone number, new password and SMS code, with no login
     * check, since the user is by definition not logged in.
     */
    @ReactMethod
    public void resetPasswordWihtPhoneNo(ReadableMap type,Promise promise){
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"phoneNo","password","smsCode"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNo=type.getString("phoneNo");
        if (!PatternUtil.isMobilePhone(phoneNo)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.enter_valid_phone));
            promise.resolve(data);
            return;
        }
        String password = type.getString("password");
        String smsCode=type.getString("smsCode");
        String newPassword=ProtocolNative.getPassword(password);
        NetUtils.getInstance().asyncResetPassword(phoneNo, newPassword, smsCode, promise);
    }

    /**
     * Changes the password of the logged-in account. checkIsLogin comes first, so an anonymous
     * call never reaches key validation; the third argument only labels that check.
     */
    @ReactMethod
    public void resetPasswordWihtOldPassword(ReadableMap type,Promise promise){
        // When checkIsLogin returns false, this method simply returns; resolving the promise in
        // that case is left to checkIsLogin, which receives it.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"resetPasswordWihtOldPassword")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"oldPassword","newPassword"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String oldPassword=type.getString("oldPassword");
        String newPassword=type.getString("newPassword");
        // Old and new passwords both go through ProtocolNative.getPassword, so the server compares
        // values of the same form.
        NetUtils.getInstance().asyncChanagePassword(ProtocolNative.getPassword(oldPassword),ProtocolNative.getPassword(newPassword),promise);
    }


    /**
     * Fetches fresh user information from the server. The cached copy that getUserInfo reads is
     * handled inside NetUtils.
     */
    @ReactMethod
    public void reloadUserInfoWithResolver(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"reloadUserInfoWithResolver")){
            return;
        }
        NetUtils.getInstance().asyncGetUserInfo(promise);
    }

    /**
     * Updates the profile with whichever of nine optional keys are present. Absent text fields are
     * passed as null, while gender defaults to "0" and is sent as an int.
     */
    @ReactMethod
    public void updateUserInfoWithDictionary(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateUserInfoWithDictionary")){
            return;
        }
        String nickname=null;
        if(type.hasKey("nickname")){
            nickname=type.getString("nickname");
        }
        // gender is parsed with Integer.parseInt below, so it must be a decimal integer string;
        // "1" gives 1, while a non-numeric value throws NumberFormatException, which nothing here
        // catches.
        String gender="0";
        if(type.hasKey("gender")){
            gender=ReactNativeUtil.getMapString("gender",type);
        }
        String shopName=null;
        if(type.hasKey("shopName")){
            shopName=type.getString("shopName");
        }
        String shopAddress=null;
        if(type.hasKey("shopAddress")){
            shopAddress=type.getString("shopAddress");
        }
        String shopTelephoneNo=null;
        if(type.hasKey("shopTelephoneNo")){
            shopTelephoneNo=type.getString("shopTelephoneNo");
        }
        String shopType=null;
        if(type.hasKey("shopType")){
            shopType=ReactNativeUtil.getMapString("shopType",type);
        }
        String avatar=null;
        if(type.hasKey("avatar")){
            avatar=type.getString("avatar");
        }
        String shopImage=null;
        if(type.hasKey("shopImage")){
            shopImage=type.getString("shopImage");
        }
        String accountStatus=null;
        if(type.hasKey("accountStatus")){
            accountStatus = ReactNativeUtil.getMapString("accountStatus",type);
        }
        // Argument order differs from the read order: avatar and shopImage come before shopType,
        // then accountStatus last. Keep this order in step with NetUtils.asyncUpdateUserInfo when
        // changing either.
        NetUtils.getInstance().asyncUpdateUserInfo(promise,nickname,Integer.parseInt(gender),shopName,shopAddress,shopTelephoneNo,avatar,shopImage,shopType,accountStatus);
    }

    /**
     * Reloads the device list from the server.
     */
    @ReactMethod
    public void reloadDevicesWithResolver(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"reloadDevicesWithResolver")){
            return;
        }
        NetUtils.getInstance().asyncNetGetSelectDeviceInfo(promise);
    }

    /**
     * Returns the cached profile. In local mode there is no login gate and the call always
     * succeeds, with data left out when nothing is cached.
     */
    @ReactMethod
    public void getUserInfo(Promise promise){
        // The local branch is checked before the login test on purpose: local mode has no server
        // session, and checkIsLogin would otherwise block it.
        if (ScaleConstants.isLocalMode) {
            WritableMap data=Arguments.createMap();
            UserInfo info=(UserInfo)SPHelper.getObject(mContext,"userInfo");
            if (info != null) {
                data.putMap("data",info.getMap());
            }
            data.putInt("codeId",1);
            data.putString("message",mContext.getString(R.string.get_shop_info_success));
            promise.resolve(data);
            return;
        }
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getUserInfo")){
            return;
        }
        // Online, the reply depends on who is logged in: the owner gets the stored userInfo, an
        // employee gets employeeInfo. A missing cache entry gives codeId -1 with its own message.
        boolean isBossLogin=(Boolean) SPHelper.get(mContext, "isBossLogin", true);
        WritableMap data=Arguments.createMap();
        if(isBossLogin){
            UserInfo info=(UserInfo)SPHelper.getObject(mContext,"userInfo");
            if(info!=null){
                data.putInt("codeId",1);
                data.putString("message",mContext.getString(R.string.get_user_info_success));
                data.putMap("data",info.getMap());
                promise.resolve(data);
            }else{
                data.putInt("codeId",-1);
                data.putString("message",mContext.getString(R.string.no_user_info_in_cache));
                promise.resolve(data);
            }
        }else{
            // The employee profile is read from its own preference key, so the owner's cached data
            // is never returned in an employee session.
            EmployeeInfo info=(EmployeeInfo)SPHelper.getObject(mContext,"employeeInfo");
            if (info != null) {
                data.putInt("codeId",1);
                data.putString("message",mContext.getString(R.string.get_staff_info_success));
                data.putMap("data",info.getMap());
                promise.resolve(data);
            } else {
                data.putInt("codeId",-1);
                data.putString("message",mContext.getString(R.string.no_staff_info_in_cache));
                promise.resolve(data);
            }
        }
    }

    /**
     * Same logic as getUserInfo, but always from the owner's userInfo, since the shop belongs to
     * the owner even in an employee session.
     */
    @ReactMethod
    public void getShopInfo(Promise promise){
        if (ScaleConstants.isLocalMode) {
            WritableMap data=Arguments.createMap();
                UserInfo info=(UserInfo)SPHelper.getObject(mContext,"userInfo");
                if(info!=null){
                    data.putMap("data",info.getMap());
                }
            data.putInt("codeId",1);
            data.putString("message",mContext.getString(R.string.get_shop_info_success));
            promise.resolve(data);
            return;
        }
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getShopInfo")){
            return;
        }
        WritableMap data=Arguments.createMap();
        UserInfo info=(UserInfo)SPHelper.getObject(mContext,"userInfo");
        if(info!=null){
            data.putInt("codeId",1);
            data.putString("message",mContext.getString(R.string.get_shop_info_success));
            data.putMap("data",info.getMap());
            promise.resolve(data);
        }else{
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.no_shop_info_in_cache));
            promise.resolve(data);
        }
    }


    /**
     * 上传base64 格式图片
     */
    @ReactMethod
    public void uploadImageToServiceWithImage(ReadableMap type,Promise promise){
        // Uploads an image given as a base64 string. SdcardUtils.init runs first, so the storage
        // paths are prepared before NetUtils handles the image.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"uploadImageToServiceWithImage")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"base64"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        // Uses the React context rather than mainContext; the call is repeated before each
        // storage-touching action instead of relying on one earlier setup.
        SdcardUtils.init(mContext);
        String param= type.getString("base64");
        NetUtils.getInstance().asyncUploadImage(param, promise);
    }


    /*******************************************客户列表相关接口*********************************************/
    @ReactMethod
    public void addDaltaliaGuestWithInfo(ReadableMap type,Promise promise){
        // Adds a customer. Only name is required. phoneNumber and address default to null, while
        // gender and comment default to empty strings, so NetUtils sees absent values in two
        // different forms.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addDaltaliaGuestWithInfo")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type,new String[]{"name"});
        if(get!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(data);
            return;
        }
        String phoneNumber=null;
        if(type.hasKey("phoneNumber")){
            phoneNumber=type.getString("phoneNumber");
        }
        String name=type.getString("name");
        String address=null;
        if(type.hasKey("address")){
            address=type.getString("address");
        }
        // Unlike updateDaltaliaGuestWithInfo, gender here stays a string and defaults to "" rather
        // than "0".
        String gender="";
        if(type.hasKey("gender")){
            gender=ReactNativeUtil.getMapString("gender",type);
        }
        String comment="";
        if(type.hasKey("comment")){
            comment=type.getString("comment");
        }
        NetUtils.getInstance().asyncAddDaltaliaGuest(phoneNumber,name,address,gender,comment,promise);
    }

    /**
     * Updates a customer by id. Every optional text field defaults to "" except phoneNumber, which
     * stays null when absent, and gender, which defaults to "0".
     */
    @ReactMethod
    public void updateDaltaliaGuestWithInfo(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateDaltaliaGuestWithInfo")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"id"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String phoneNumber=null;
        if(type.hasKey("phoneNumber")){
            phoneNumber=type.getString("phoneNumber");
        }
        String id= ReactNativeUtil.getMapString("id",type);
        String name="";
        if(type.hasKey("name")){
            name=type.getString("name");
        }
        String address="";
        if(type.hasKey("address")){
            address=type.getString("address");
        }
        String comment="";
        if(type.hasKey("comment")){
            comment=type.getString("comment");
        }
        String gender="0";
        if(type.hasKey("gender")){
            gender=ReactNativeUtil.getMapString("gender",type);
        }
        // id is parsed to int here, so a non-numeric id throws before any request is made.
        NetUtils.getInstance().asyncUpdateDaltaliaGuest(Integer.parseInt(id),phoneNumber,name,address,gender,comment,promise);
    }

    /**
     * Deletes one customer; the required id is parsed to int as in the update.
     */
    @ReactMethod
    public void deleteDaltaliaGuestWithGuestId(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteDaltaliaGuestWithGuestId")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"id"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String id= ReactNativeUtil.getMapString("id",type);
        NetUtils.getInstance().asyncDeleteDaltaliaGuest(Integer.parseInt(id),promise);
    }

    /**
     * Loads one page of customers; page must be an integer string such as "1".
     */
    @ReactMethod
    public void getDaltaliaGuestByPage(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getDaltaliaGuestByPage")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"page"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String page= ReactNativeUtil.getMapString("page",type);
        NetUtils.getInstance().asyncGetDaltaliaGuests(Integer.parseInt(page),promise);
    }

    /**
     * Creates an employee account. username, nickname and gender are all required, and gender is
     * sent as an int.
     */
    @ReactMethod
    public void addDaltaliaEmployeeWithInfo(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addDaltaliaEmployeeWithInfo")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"username","nickname","gender"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String username=type.getString("username");
        String nick_name=type.getString("nickname");
        String gender= ReactNativeUtil.getMapString("gender",type);
        NetUtils.getInstance().asyncAddDaltaliaEmployee(username,nick_name,Integer.parseInt(gender),promise);
    }

    /**
     * Updates an employee. paramEmployeeId is required; nickname and avatar default to "", and
     * gender to "0".
     */
    @ReactMethod
    public void updateDaltaliaEmployeeWithInfo(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateDaltaliaEmployeeWithInfo")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"paramEmployeeId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String employeeId= ReactNativeUtil.getMapString("paramEmployeeId",type);
        String nick_name="";
        if(type.hasKey("nickname")){
            nick_name=type.getString("nickname");
        }
        String gender="0";
        if(type.hasKey("gender")){
            gender= ReactNativeUtil.getMapString("gender",type);
        }
        String avatar="";
        if(type.hasKey("avatar")){
            avatar=ReactNativeUtil.getMapString("avatar",type);
        }
        // The second argument is always null, so this path never sends a new username; only
        // nickname, gender and avatar can change.
        NetUtils.getInstance().asyncUpdateDaltaliaEmployee(Integer.parseInt(employeeId),null,nick_name,Integer.parseInt(gender),avatar,promise);
    }

    /**
     * Deletes employees in one request. paramEmployeeIds is passed as a single string, not split
     * here, so its format is whatever NetUtils and the server expect.
     */
    @ReactMethod
    public void deleteDaltaliaEmployeeWithEmployeeIds(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteDaltaliaEmployeeWithEmployeeIds")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"paramEmployeeIds"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String employeeIds= ReactNativeUtil.getMapString("paramEmployeeIds",type);
        NetUtils.getInstance().asyncDeleteDaltaliaEmployee(employeeIds,promise);
    }


    /**
     * Resets an employee password. Both paramEmployeeId and gender are required and parsed to int
     * before the request.
     */
    @ReactMethod
    public void resetEmployeePasswordWithEmployeeId(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"resetEmployeePasswordWithEmployeeId")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"paramEmployeeId","gender"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String employeeId= ReactNativeUtil.getMapString("paramEmployeeId",type);
        String gender= ReactNativeUtil.getMapString("gender",type);
        NetUtils.getInstance().asyncResetEmployeePassword(Integer.parseInt(employeeId),Integer.parseInt(gender),promise);
    }

    /**
     * Looks up an employee's nickname by id.
     */
    @ReactMethod
    public void getNickNameWithEmployeeId(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getNickNameWithEmployeeId")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"paramEmployeeId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String employeeId= ReactNativeUtil.getMapString("paramEmployeeId",type);
        NetUtils.getInstance().asyncGetNickNameWithEmployeeId(Integer.parseInt(employeeId),promise);
    }

    /**
     * Lists all employees of the logged-in account.
     */
    @ReactMethod
    public void getAllEmployeeWithResolve(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getAllEmployeeWithResolve")){
            return;
        }
        NetUtils.getInstance().asyncGetAllEmployee(promise);
    }

    /****************************************商品相关接口***********************************************/

    @ReactMethod
    public void reloadGoodsWithService(Promise promise){
        // Reloads the goods list from the server.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"reloadGoodsWithService")){
            return;
        }
        NetUtils.getInstance().asyncGetAllGoods(promise);
    }

    /**
     * Creates a good from JavaScript fields by filling an OrmliteGood and passing it to NetUtils.
     */
    @ReactMethod
    public void addGoods(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addGoods")){
            return;
        }
        // Five keys must be present, but their values may still be empty; an empty numeric value
        // only skips the matching setter below.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"orderNo" ,"goodsName","pricingType","isShortcut","costPrice"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String orderNo= ReactNativeUtil.getMapString("orderNo",type);
        String goodsName = ReactNativeUtil.getMapString("goodsName",type);
        String pricingType = ReactNativeUtil.getMapString("pricingType",type);
        String isShortcut = ReactNativeUtil.getMapString("isShortcut",type);
        String costPrice = ReactNativeUtil.getMapString("costPrice",type);
        String goodsUrl=null;
        if(type.hasKey("goodsUrl")){
            goodsUrl=ReactNativeUtil.getMapString("goodsUrl",type);
        }
        String shelfLife="";
        if(type.hasKey("shelfLife")){
            shelfLife = ReactNativeUtil.getMapString("shelfLife",type);
        }
        String barCode="";
        if(type.hasKey("barCode")){
            barCode=ReactNativeUtil.getMapString("barCode",type);
        }
        String comments="";
        if(type.hasKey("comments")){
            comments=ReactNativeUtil.getMapString("comments",type);
        }
        String keyWords="";
        if(type.hasKey("keywords")){
            keyWords=ReactNativeUtil.getMapString("keywords",type);
        }
        String cost="";
        if(type.hasKey("cost")){
            cost=ReactNativeUtil.getMapString("cost",type);
        }
        String storeQuantity="";
        if(type.hasKey("storeQuantity")){
            storeQuantity=ReactNativeUtil.getMapString("storeQuantity",type);
        }
        String lowQuantityAlert="";
        if(type.hasKey("lowQuantityAlert")){
            lowQuantityAlert=ReactNativeUtil.getMapString("lowQuantityAlert",type);
        }
        // Field mapping: orderNo goes to goodNumber, pricingType to goodUnit, costPrice to
        // goodPrices, keywords to goodType, isShortcut to goodIsVisible, storeQuantity to
        // inventory and lowQuantityAlert to minInventory.
        OrmliteGood good=new OrmliteGood();
        good.setGoodName(goodsName);
        // Each numeric field is parsed only when non-empty; for example costPrice "" leaves
        // goodPrices at the OrmliteGood default, while "350" sets 350. A value such as "3.5"
        // throws NumberFormatException.
        if(!ScaleUtil.isStringEmpty(costPrice)){
            good.setGoodPrices(Integer.parseInt(costPrice));
        }
        if(!ScaleUtil.isStringEmpty(orderNo)){
            good.setGoodNumber(Integer.parseInt(orderNo));
        }
        if(!ScaleUtil.isStringEmpty(pricingType)){
            good.setGoodUnit(Integer.parseInt(pricingType));
        }
        good.setBarCode(barCode);
        good.setShelfLife(shelfLife);
        good.setComments(comments);
        good.setGoodType(keyWords);
        good.setGoodPictureUrl(goodsUrl);
        if(!ScaleUtil.isStringEmpty(cost)){
            good.setCost(Integer.parseInt(cost));
        }
        if(!ScaleUtil.isStringEmpty(storeQuantity)){
            good.setInventory(Integer.parseInt(storeQuantity));
        }
        if(!ScaleUtil.isStringEmpty(lowQuantityAlert)){
            good.setMinInventory(Integer.parseInt(lowQuantityAlert));
        }
        if(!ScaleUtil.isStringEmpty(isShortcut)){
            good.setGoodIsVisible(Integer.parseInt(isShortcut));
        }
        NetUtils.getInstance().asyncAddGoods(good,promise);
    }

    /**
     * Updates the good identified by goodsId. It builds a fresh OrmliteGood from the optional
     * keys, so unlike addGoods only goodsId is required.
     */
    @ReactMethod
    public void updateGoods(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateGoods")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"goodsId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        // goodsId is not stored in the OrmliteGood; it goes to NetUtils as a separate argument,
        // still as a string.
        String goodsId = ReactNativeUtil.getMapString("goodsId",type);
        String orderNo="";
        if(type.hasKey("orderNo")){
            orderNo= ReactNativeUtil.getMapString("orderNo",type);
        }
        String goodsName =null;
        if(type.hasKey("goodsName")){
            goodsName = ReactNativeUtil.getMapString("goodsName",type);
        }
        String pricingType ="";
        if(type.hasKey("pricingType")){
            pricingType = ReactNativeUtil.getMapString("pricingType",type);
        }
        String isShortcut ="";
        if(type.hasKey("isShortcut")){
            isShortcut = ReactNativeUtil.getMapString("isShortcut",type);
        }
        String costPrice ="";
        if(type.hasKey("costPrice")){
            costPrice = ReactNativeUtil.getMapString("costPrice",type);
        }
        String goodsUrl=null;
        if(type.hasKey("goodsUrl")){
            goodsUrl=ReactNativeUtil.getMapString("goodsUrl",type);
        }
        String shelfLife="";
        if(type.hasKey("shelfLife")){
            shelfLife = ReactNativeUtil.getMapString("shelfLife",type);
        }
        String barCode="";
        if(type.hasKey("barCode")){
            barCode=ReactNativeUtil.getMapString("barCode",type);
        }
        String comments="";
        if(type.hasKey("comments")){
            comments=ReactNativeUtil.getMapString("comments",type);
        }
        String keyWords="";
        if(type.hasKey("keywords")){
            keyWords=ReactNativeUtil.getMapString("keywords",type);
        }
        String cost="";
        if(type.hasKey("cost")){
            cost=ReactNativeUtil.getMapString("cost",type);
        }
        String storeQuantity="";
        if(type.hasKey("storeQuantity")){
            storeQuantity=ReactNativeUtil.getMapString("storeQuantity",type);
        }
        String lowQuantityAlert="";
        if(type.hasKey("lowQuantityAlert")){
            lowQuantityAlert=ReactNativeUtil.getMapString("lowQuantityAlert",type);
        }
        OrmliteGood good=new OrmliteGood();
        good.setGoodName(goodsName);
        if(!ScaleUtil.isStringEmpty(costPrice)){
            good.setGoodPrices(Integer.parseInt(costPrice));
        }
        if(!ScaleUtil.isStringEmpty(orderNo)){
            good.setGoodNumber(Integer.parseInt(orderNo));
        }
        if(!ScaleUtil.isStringEmpty(pricingType)){
            good.setGoodUnit(Integer.parseInt(pricingType));
        }
        good.setBarCode(barCode);
        good.setShelfLife(shelfLife);
        good.setComments(comments);
        good.setGoodType(keyWords);
        good.setGoodPictureUrl(goodsUrl);
        if(!ScaleUtil.isStringEmpty(cost)){
            good.setCost(Integer.parseInt(cost));
        }
        if(!ScaleUtil.isStringEmpty(storeQuantity)){
            // For pricingType "5", storeQuantity and lowQuantityAlert first pass through
            // ScaleUtil.getStringNumber and are then parsed; any other unit parses them directly.
            // pricingType defaults to "", so without that key the direct parse is used.
            good.setInventory(Integer.parseInt(pricingType.equals("5")? ScaleUtil.getStringNumber(storeQuantity) :storeQuantity));
        }
        if(!ScaleUtil.isStringEmpty(lowQuantityAlert)){
            good.setMinInventory(Integer.parseInt(pricingType.equals("5")? ScaleUtil.getStringNumber(lowQuantityAlert) :lowQuantityAlert));
        }
        if(!ScaleUtil.isStringEmpty(isShortcut)){
            good.setGoodIsVisible(Integer.parseInt(isShortcut));
        }
        NetUtils.getInstance().asyncUpdateGoods(good,goodsId,promise);
    }

    /**
     * 删除所有商品
     */
    @ReactMethod
    public void deleteAllGoods(Promise promise){
        // Deletes every good of the logged-in account; there is no confirmation step on this side.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteAllGoods")){
            return;
        }
        NetUtils.getInstance().asyncDeleteAllGoods(promise);
    }

    /**
     * 批量删除商品
     */
    @ReactMethod
    public void deleteManyGoods(ReadableMap type,Promise promise){
        // Deletes several goods. goodsIds is passed as one string and not split here.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteManyGoods")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"goodsIds"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String goodsIds= ReactNativeUtil.getMapString("goodsIds",type);
        NetUtils.getInstance().asyncDeleteManyGoods(goodsIds,promise);
    }

    /**
     * Checks goodsName and barCode with the server; either may be absent and is then sent as null,
     * and neither is required.
     */
    @ReactMethod
    public void checkGoodsName(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"checkGoodsName")){
            return;
        }
        String goodsName=null;
        if(type.hasKey("goodsName")){
            goodsName=type.getString("goodsName");
        }
        String barCode=null;
        if(type.hasKey("barCode")){
            barCode=type.getString("barCode");
        }
        NetUtils.getInstance().asyncCheckGoodsName(goodsName,barCode,promise);
    }

    /**
     * Checks which of the given goods exist online; goodsIds is a single string, as in
     * deleteManyGoods.
     */
    @ReactMethod
    public void checkOnlineGoods(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"checkOnlineGoods")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"goodsIds"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String goodsIds= ReactNativeUtil.getMapString("goodsIds",type);
        NetUtils.getInstance().asyncCheckOnlineGoods(goodsIds,promise);
    }

    /**
     * 获取商品数组
     */
    @ReactMethod
    public void getGoodsArray(Promise promise){
        // Returns the goods list through NetUtils.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGoodsArray")){
            return;
        }
        NetUtils.getInstance().asyncGetGoodsArray(promise);
    }

    /**
     * 获取默认商品列表
     */
    @ReactMethod
    public void getDefGoodsJson(Promise promise){
        // Fetches the default goods list through NetUtils.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getDefGoodsJson")){
            return;
        }
        NetUtils.getInstance().asyncGetDefGoodsJson(promise);
    }

    /*******************************************云订单接口***************************************/
    @ReactMethod
    public void getAllOrderCountWithStartTime(ReadableMap type,Promise promise){
        // Totals orders between two timestamps. startTime and endTime are parsed to int, so they
        // must fit in 32 bits; a value in milliseconds such as 1234567890123 overflows that range
        // and throws NumberFormatException.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getAllOrderCountWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        // theEmployeeId defaults to "0" when absent, and 0 is what NetUtils receives for that
        // case.
        String theEmployeeId="0";
        if(type.hasKey("theEmployeeId")){
            theEmployeeId=ReactNativeUtil.getMapString("theEmployeeId",type);
        }
        NetUtils.getInstance().asyncGetAllOrderCountWithStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),Integer.parseInt(theEmployeeId),promise);
    }

    /**
     * Per-good sales counts between two int timestamps.
     */
    @ReactMethod
    public void getListGoodsCountWithStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListGoodsCountWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        NetUtils.getInstance().asyncGetListGoodsCountWithStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),promise);
    }

    /**
     * Loads one page of orders between two timestamps, optionally for one employee and with an
     * ordering key.
     */
    @ReactMethod
    public void getOrdersByStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getOrdersByStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime","page"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        String page= ReactNativeUtil.getMapString("page",type);
        String theEmployeeId="0";
        if(type.hasKey("theEmployeeId")){
            theEmployeeId=ReactNativeUtil.getMapString("theEmployeeId",type);
        }
        // orderBy is sent as a string and defaults to ""; NetUtils decides what an empty order key
        // means.
        String orderById="";
        if(type.hasKey("orderBy")){
            orderById=ReactNativeUtil.getMapString("orderBy",type);
        }
        NetUtils.getInstance().asyncGetOrdersByStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),Integer.parseInt(theEmployeeId),Integer.parseInt(page),orderById,promise);
    }

    /**
     * Monthly order counts around one int timestamp, read from the timestamp key into the
     * startTime variable.
     */
    @ReactMethod
    public void getListOrderCountByMonthWithStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListOrderCountByMonthWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"timestamp"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("timestamp",type);
        NetUtils.getInstance().asyncGetListOrderCountByMonthWithStartTime(Integer.parseInt(startTime),promise);
    }

    /**
     * Yearly order counts, with the same single timestamp input as the monthly query.
     */
    @ReactMethod
    public void getListOrderCountByYearWithStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListOrderCountByYearWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"timestamp"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("timestamp",type);
        NetUtils.getInstance().asyncGetListOrderCountByYearWithStartTime(Integer.parseInt(startTime),promise);
    }

    /**
     * Per-employee statistics between two int timestamps.
     */
    @ReactMethod
    public void geListEmployeeCountWithStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"geListEmployeeCountWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        NetUtils.getInstance().asyncGeListEmployeeCountWithStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),promise);
    }

    /**
     * 会员查询
     */
    @ReactMethod
    public void getListGuestOrderCountWithStartTime(ReadableMap type,Promise promise){
        // Per-customer order totals between two int timestamps.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListGuestOrderCountWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        NetUtils.getInstance().asyncGetListGuestOrderCountWithStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),promise);
    }

    /**
     * One page of a single customer's orders between two timestamps; all four inputs are required
     * and parsed to int.
     */
    @ReactMethod
    public void getListGuestOrderWithStartTime(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListGuestOrderWithStartTime")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime","page","guestId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String page= ReactNativeUtil.getMapString("page",type);
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        // The variable is called guestName, but it holds the guestId value and is parsed as an int
        // id.
        String guestName= ReactNativeUtil.getMapString("guestId",type);
        NetUtils.getInstance().asyncGetListGuestOrderWithStartTime(Integer.parseInt(startTime),Integer.parseInt(endTime),Integer.parseInt(guestName),Integer.parseInt(page),promise);
    }

    /**
     * All of one customer's orders between two timestamps, without paging.
     */
    @ReactMethod
    public void getListGuestOrder(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getListGuestOrder")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime","guestId"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        String guestName= ReactNativeUtil.getMapString("guestId",type);
        NetUtils.getInstance().asyncGetListGuestOrder(Integer.parseInt(startTime),Integer.parseInt(endTime),Integer.parseInt(guestName),promise);
    }

    /**
     * Settles credit orders given as an array of order maps. Each element must carry createTime,
     * orderNo, fromPlatform and updateTime.
     */
    @ReactMethod
    public void payCreditOrders(ReadableArray type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"payCreditOrders")){
            return;
        }
        List<CustomOrderBean> datas=new ArrayList<>();
        // Elements are checked in order, and the first incomplete one resolves codeId -1 and
        // returns, so nothing is sent; with elements 0 and 1 valid and 2 missing orderNo, no order
        // is paid.
        for(int i=0;i<type.size();i++){
            ReadableMap map=type.getMap(i);
            String error= ReactNativeUtil.isKeyExists(map,new String[]{"createTime","orderNo","fromPlatform","updateTime"});
            if(error!=null){
                WritableMap data = Arguments.createMap();
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
                promise.resolve(data);
                return;
            }
            // createTime and orderNo are read with getString, while fromPlatform and updateTime go
            // through getMapString, so the first two must be strings on the JavaScript side.
            datas.add(new CustomOrderBean(map.getString("createTime"),map.getString("orderNo"),ReactNativeUtil.getMapString("fromPlatform",map),ReactNativeUtil.getMapString("updateTime",map)));
        }
        NetUtils.getInstance().asyncPayCreditOrders(datas,promise);
    }

    /**
     * Saves one finished order. OrderData.initData fills it from the whole map, and the storage
     * target follows the global mode flag.
     */
    @ReactMethod
    public void uploadOrder(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"uploadOrder")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"orderNo","orderDetails","updateTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        OrderData orderData=new OrderData();
        orderData.initData(type);
        // Local mode stores the order only on the device through asyncSaveOrderLocalData;
        // otherwise asyncSaveOrderData sends it to the server.
        if (ScaleConstants.isLocalMode) {
            NetUtils.getInstance().asyncSaveOrderLocalData(orderData, promise);
        } else {
            NetUtils.getInstance().asyncSaveOrderData(orderData, promise);
        }
    }

    /**
     * Reads the bundled city data through ExcelUtil with neither login nor key checks.
     */
    @ReactMethod
    public void getCityData(Promise promise){
        ExcelUtil.getInstance().readSCVToList(mContext,promise);
    }

    /**********************************************wifi秤设备相关管理接口*****************************************************/
    @ReactMethod
    public void addWifiScale(ReadableMap type, Promise promise){
        // Registers a Wi-Fi scale by default name and MAC; it goes through DevicesServiceUtil
        // rather than NetUtils.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addWifiScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"def_name","scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String def_name = type.getString("def_name");
        String scaleMac = type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncAddWifiScale(def_name,scaleMac,promise);
    }

    /**
     * Removes a Wi-Fi scale by MAC.
     */
    @ReactMethod
    public void deleteWifiScale(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteWifiScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac = type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncDeleteWifiScale(scaleMac,promise);
    }

    /**
     * Updates a Wi-Fi scale's nickname (key nikeName) and info; the whole input map is logged
     * before the login check.
     */
    @ReactMethod
    public void updateWifiScale(ReadableMap type, Promise promise){
        LogUtils.d(TAG,"updateWifiScale参数："+type.toString());
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateWifiScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac = type.getString("scaleMac");
        String nike_name=null;
        if(type.hasKey("nikeName")){
            nike_name = type.getString("nikeName");
        }
        String info = null;
        if(type.hasKey("info")){
            info=type.getString("info");
        }
        DevicesServiceUtil.getInstance().asyncUpdateWifiScale(scaleMac,nike_name,info,promise);
    }

    /**
     * Starts a Wi-Fi scale connection after dropping any current Bluetooth device and Wi-Fi scale
     * connection.
     */
    @ReactMethod
    public void connectWifiScale(ReadableMap type,Promise promise){
        // Both disconnects run before the login, permission and key checks, so a call that then
        // fails validation still leaves the app disconnected.
        disConnectDevice();
        DevicesServiceUtil.getInstance().syncDisconnectWifiScale();
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"connectWifiScale")){
            return;
        }
        if (!ReactNativeUtil.checkPermission(mainContext, DevicesServiceUtil.BT_PERMISSION)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.bluetooth_permission_not_granted));
            promise.resolve(data);
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac","code"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac = type.getString("scaleMac");
        String code = type.getString("code");
        // The connection is started asynchronously and codeId 1 is resolved at once, so success
        // here means only that the attempt began; the outcome has to come from elsewhere, such as
        // a broadcast event.
        DevicesServiceUtil.getInstance().asyncConnectWifiScale(code,scaleMac);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        promise.resolve(data);
    }

    /**
     * Disconnects the Wi-Fi scale synchronously and then resolves codeId 1.
     */
    @ReactMethod
    public void disConnectWifiScale(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"disConnectWifiScale")){
            return;
        }
        DevicesServiceUtil.getInstance().syncDisconnectWifiScale();
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        promise.resolve(data);
    }

    /********************************************蓝牙打印机相关接口****************************************************/
    @ReactMethod
    public void addBtPrintWithDeviceInfo(ReadableMap type,Promise promise){
        // Registers a Bluetooth printer. The Bluetooth permission is checked before the keys, so a
        // missing permission is reported even when keys are also missing.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addBtPrintWithDeviceInfo")){
            return;
        }
        if (!ReactNativeUtil.checkPermission(mainContext, DevicesServiceUtil.BT_PERMISSION)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.bluetooth_permission_not_granted));
            promise.resolve(data);
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac","def_name"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac = type.getString("scaleMac");
        String def_name = type.getString("def_name");
        String nike_name=null;
        if(type.hasKey("nike_name")){
            nike_name = type.getString("nike_name");
        }
        // disable and double are optional booleans defaulting to false; the JavaScript key is
        // double while the Java name is isDouble, since double is a Java keyword.
        boolean disable=false;
        if(type.hasKey("disable")){
            disable = type.getBoolean("disable");
        }
        boolean isDouble=false;
        if(type.hasKey("double")){
            isDouble=type.getBoolean("double");
        }
        DevicesServiceUtil.getInstance().asyncAddBtPrintWithDeviceInfo(scaleMac,def_name,nike_name,disable,isDouble,promise);
    }

    /**
     * Removes the registered Bluetooth printer.
     */
    @ReactMethod
    public void deleteBtPrint(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteBtPrint")){
            return;
        }
        DevicesServiceUtil.getInstance().asyncDeleteBtPrint(promise);
    }

    /**
     * Connects a Bluetooth printer by MAC after login, permission and key checks.
     */
    @ReactMethod
    public void connectPrint(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"connectPrint")){
            return;
        }
        if (!ReactNativeUtil.checkPermission(mainContext, DevicesServiceUtil.BT_PERMISSION)) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.bluetooth_permission_not_granted));
            promise.resolve(data);
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac = type.getString("scaleMac");
        // syncConnectPrint is called and codeId 1 follows right away; the printer's actual online
        // state is kept in DevicesServiceUtil.isPrintfOnline.
        DevicesServiceUtil.getInstance().syncConnectPrint(scaleMac);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        promise.resolve(data);
    }

    /**
     * Disconnects the printer and resolves codeId 1.
     */
    @ReactMethod
    public void disconnectPrint(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"disconnectPrint")){
            return;
        }
        DevicesServiceUtil.getInstance().syncDisconnectPrint();
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        promise.resolve(data);
    }

    /**************************************所有外设相关接口****************************************************/
    @ReactMethod
    public void addScale(ReadableMap type,Promise promise){
        // Adds a scale. scaleType "netScale" takes the network path; every other value is treated
        // as a Bluetooth scale.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleType"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleType=type.getString("scaleType");
        // The network scale path needs scaleMac and a nested scaleName map but no Bluetooth
        // permission.
        if(scaleType.equals("netScale")){
            //4g秤
            String error1= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac","scaleName"});
            if(error1!=null){
                WritableMap data = Arguments.createMap();
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error1);
                promise.resolve(data);
                return;
            }
            String scaleMac=ReactNativeUtil.getMapString("scaleMac",type);
            // scaleName is a nested map holding nike_name, def_name and info. The first two
            // default to null and info to "", for example {def_name:"S1"} gives nike_name null and
            // info "".
            ReadableMap map=type.getMap("scaleName");
            String nike_name=null;
            if(map.hasKey("nike_name")){
                nike_name=ReactNativeUtil.getMapString("nike_name",map);
            }
            String def_name=null;
            if(map.hasKey("def_name")){
                def_name=ReactNativeUtil.getMapString("def_name",map);
            }
            String info="";
            if(map.hasKey("info")){
                info=ReactNativeUtil.getMapString("info",map);
            }
            NetUtils.getInstance().asyncAdd4GScale(scaleMac,nike_name,def_name,info,promise);
        }else{
            //蓝牙秤
            if (!ReactNativeUtil.checkPermission(mainContext, DevicesServiceUtil.BT_PERMISSION)) {
                WritableMap data = Arguments.createMap();
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.bluetooth_permission_not_granted));
                promise.resolve(data);
                return;
            }
            // The Bluetooth path also needs secretId and protocolFlag, and the Bluetooth
            // permission check has already passed at this point.
            String error1= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac","scaleName","secretId","protocolFlag"});
            if(error1!=null){
                WritableMap data = Arguments.createMap();
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error1);
                promise.resolve(data);
                return;
            }
            String scaleMac=ReactNativeUtil.getMapString("scaleMac",type);
            ReadableMap map=type.getMap("scaleName");
            String nike_name=null;
            if(map.hasKey("nike_name")){
                nike_name=ReactNativeUtil.getMapString("nike_name",map);
            }
            String def_name=null;
            if(map.hasKey("def_name")){
                def_name=ReactNativeUtil.getMapString("def_name",map);
            }
            String info="";
            if(map.hasKey("info")){
                info=ReactNativeUtil.getMapString("info",map);
            }
            String secretId=ReactNativeUtil.getMapString("secretId",type);
            String protocolFlag=ReactNativeUtil.getMapString("protocolFlag",type);
            // protocolFlag is parsed to int, and scaleType is passed on so NetUtils can tell the
            // kinds of non-network scale apart.
            NetUtils.getInstance().asyncAddScale(scaleMac,nike_name,def_name,info,secretId,Integer.parseInt(protocolFlag),scaleType,promise);
        }
    }

    /**
     * Deletes a stored scale by MAC through NetUtils.
     */
    @ReactMethod
    public void deleteBtScale(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteBtScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac=ReactNativeUtil.getMapString("scaleMac",type);
        NetUtils.getInstance().asyncDeleteBtScale(scaleMac,promise);
    }

    /**
     * Updates a scale's nickname and manufacturer field; both are optional and sent as null when
     * absent.
     */
    @ReactMethod
    public void updateDeviceWithScale(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateDeviceWithScale")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String scaleMac=type.getString("scaleMac");
        String nike_name=null;
        if(type.hasKey("scaleName")){
            ReadableMap map=type.getMap("scaleName");
            if(map.hasKey("nike_name")){
                nike_name=map.getString("nike_name");
            }
        }
        // The manufacturer key is passed as the third argument, held in a variable called def_mac.
        String def_mac=null;
        if(type.hasKey("manufacturer")){
            def_mac=ReactNativeUtil.getMapString("manufacturer",type);
        }
        NetUtils.getInstance().asyncUpdateDeviceWithScale(scaleMac,nike_name,def_mac,promise);
    }

    /**
     * Returns the selected-device information through NetUtils.
     */
    @ReactMethod
    public void getDevicesArray(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getDevicesArray")){
            return;
        }
        NetUtils.getInstance().asyncGetSelectDeviceInfo(promise);
    }

    /**
     * Builds a new order number from the current time in seconds and returns it with no login or
     * server call.
     */
    @ReactMethod
    public void getOrderNo(Promise promise){
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        // Milliseconds are divided by 1000 with integer division, so 1234567 ms gives 1234; two
        // calls within the same second pass the same value to createOrderKey.
        long timestamp=System.currentTimeMillis()/1000;
        data.putString("data",ScaleUtil.createOrderKey(timestamp));
        promise.resolve(data);
    }

    /**
     * Stores the voice announcement switch under isUsevidio; a missing statues key stores true.
     */
    @ReactMethod
    public void setVoiceStatues(ReadableMap type){
        boolean statues=true;
        if(type.hasKey("statues")){
            statues=type.getBoolean("statues");
        }
        // speakString and getVoiceStatues read the same key with default true, so voice is on
        // until it is turned off.
        SPHelper.put(mContext,"isUsevidio",statues);
    }

    /**
     * Stores the privacy-dialog flag through putPrivate, a store separate from the SPHelper.put
     * preferences.
     */
    @ReactMethod
    public void setPrivacyStatues(ReadableMap type){
        boolean statues=true;
        if(type.hasKey("statues")){
            statues=type.getBoolean("statues");
        }
        // A missing statues key stores true, while getPrivacyStatues reads false when nothing was
        // ever stored.
        SPHelper.putPrivate(mContext,"isShowPrivacy",statues);
    }

    /**
     * Reads the privacy flag from the private store, defaulting to false.
     */
    @ReactMethod
    public void getPrivacyStatues(Promise promise){
        boolean isShowPrivacy=(Boolean) SPHelper.getPrivate(mContext, "isShowPrivacy", false);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        data.putBoolean("statues",isShowPrivacy);
        promise.resolve(data);
    }

    /**
     * Ends the whole process at once through System.exit(0), without going through the activity
     * lifecycle.
     */
    @ReactMethod
    public void appQuit() {
        System.exit(0);
    }

    /**
     * Reports the voice switch as 1 or 0 rather than a boolean.
     */
    @ReactMethod
    public void getVoiceStatues(Promise promise){
        boolean isUsevidio=(Boolean) SPHelper.get(mContext, "isUsevidio", true);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        if(isUsevidio){
            data.putInt("statues",1);
        }else{
            data.putInt("statues",0);
        }
        promise.resolve(data);
    }

    /**
     * 语音播报，仅中文环境下且开启语音时播报
     */
    @ReactMethod
    public void speakString(ReadableMap type){
        //支持在线和离线模式 都播报
        if(!ScaleUtil.isZh(mContext)){
            return;
        }
        // The locale check above comes first, so outside Chinese text and speech nothing is read
        // or logged.
        String speakStr=null;
        if(type.hasKey("speakStr")){
            speakStr=type.getString("speakStr");
        }
        // A missing or empty speakStr ends the call silently.
        if(ScaleUtil.isStringEmpty(speakStr)){
            return;
        }
        // The same default of true as getVoiceStatues applies, so text is spoken unless the user
        // turned voice off.
        boolean isUsevidio=(Boolean) SPHelper.get(mContext, "isUsevidio", true);
        if(!isUsevidio){
            return;
        }
        LogUtils.d(TAG,"语音播报内容："+speakStr);
        // Speaks only when SpeechUtils finished initialising; otherwise the text is dropped and an
        // error is logged.
        if(SpeechUtils.getInstance().isInit){
            SpeechUtils.getInstance().speakText(speakStr);
        }else {
            LogUtils.e(TAG,"该手机不支持语音播报");
        }
    }

    /**
     * Assigns a good to quick key 1 or 2. The two keys may never hold the same good name.
     */
    @ReactMethod
    public void setDefaultGoods(ReadableMap type, Promise promise){
        //设置默认商品列表，index=1 代表第一个按键，index=2代表第二个按键
        String key= ReactNativeUtil.isKeyExists(type,new String[]{"goodname","index"});
        WritableMap data = Arguments.createMap();
        if(key!=null){
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        String goodname=type.getString("goodname");
        // index is parsed to int; "1" and "2" are accepted, while any other number falls to the
        // unsupported branch below.
        int index=Integer.parseInt(ReactNativeUtil.getMapString("index",type));
        // Before key 1 is stored, key 2 is checked: with defGood2 equal to "apple", setting key 1
        // to "apple" resolves -1 and nothing is stored.
        if(index==1){
            String defGood2= (String) SPHelper.get(mContext, "defGood2", null);
            // When defGood2 has never been set, it reads as null and the conflict check passes.
            if(!ScaleUtil.isStringEmpty(defGood2)&&goodname.equals(defGood2)){
                data.putInt("codeId", -1);
                data.putString("message",mContext.getString(R.string.product_set_as_quick2));
                promise.resolve(data);
                return;
            }
            SPHelper.put(mContext,"defGood1",goodname);
            data.putInt("codeId", 1);
            data.putString("message",mContext.getString(R.string.set_success));
            promise.resolve(data);
        }else if(index==2){
            String defGood1=(String) SPHelper.get(mContext, "defGood1", null);
            if(!ScaleUtil.isStringEmpty(defGood1)&&goodname.equals(defGood1)){
                data.putInt("codeId", -1);
                data.putString("message",mContext.getString(R.string.product_set_as_quick1));
                promise.resolve(data);
                return;
            }
            SPHelper.put(mContext,"defGood2",goodname);
            data.putInt("codeId", 1);
            data.putString("message",mContext.getString(R.string.set_success));
            promise.resolve(data);
        }else{
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.quick_code_not_supported));
            promise.resolve(data);
        }
    }

    /**
     * Fetches the default goods through NetUtils.
     */
    @ReactMethod
    public void getDefaultGoods(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getDefaultGoods")){
            return;
        }
        NetUtils.getInstance().asyncGetDefaultGoods(promise);
    }

    /**
     * Stores the display weight unit: unit 1 stores "g"; any other value, and a missing key, which
     * counts as 0, store "kg".
     */
    @ReactMethod
    public void setUnitStatues(ReadableMap type){
        int num=0;
        if(type.hasKey("unit")){
            num=Integer.parseInt(ReactNativeUtil.getMapString("unit",type));
        }
        if(num==1){
            SPHelper.put(mContext,"checkboxUnit","g");
        }else{
            SPHelper.put(mContext,"checkboxUnit","kg");
        }
    }

    /**
     * Converts the stored unit back: "g" gives 1 and anything else, including the default "kg",
     * gives 0, so the pair round-trips as 1 to "g" to 1.
     */
    @ReactMethod
    public void getUnitStatues(Promise promise){
        String unit=(String) SPHelper.get(mContext, "checkboxUnit", "kg");
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        if(unit.equals("g")){
            data.putInt("unit",1);
        }else{
            data.putInt("unit",0);
        }
        promise.resolve(data);
    }

    /**
     * Stores the customFrist flag: only isFirst 1 stores true; 0, other numbers and a missing key
     * store false.
     */
    @ReactMethod
    public void setClientFirst(ReadableMap type){
        int isFirst=0;
        if(type.hasKey("isFirst")){
            isFirst=Integer.parseInt(ReactNativeUtil.getMapString("isFirst",type));
        }
        if(isFirst==1){
            SPHelper.put(mContext,"customFrist",true);
        }else{
            SPHelper.put(mContext,"customFrist",false);
        }
    }

    /**
     * Returns the customFrist flag as 1 or 0, defaulting to 0.
     */
    @ReactMethod
    public void getClientFirst(Promise promise){
        boolean isClientFirst=(Boolean) SPHelper.get(mContext, "customFrist", false);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        if(isClientFirst){
            data.putInt("isFirst",1);
        }else{
            data.putInt("isFirst",0);
        }
        promise.resolve(data);
    }

    /**
     * Exports a given list of orders to a spreadsheet named by name.
     */
    @ReactMethod
    public void createExcel(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"createExcel")){
            return;
        }
        WritableMap data = Arguments.createMap();
        // Before Android 10, both storage permissions must already be granted; from Android 10 on
        // no check is made, since the export goes to the app-specific directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] oldPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!ReactNativeUtil.checkPermission(mContext, oldPermissions)) {
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.storage_permission_not_granted));
                promise.resolve(data);
                return;
            }
        }
        // SdcardUtils.init runs before the key check, so the directories are prepared even when
        // the call then fails for a missing key.
        SdcardUtils.init(mContext);
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"orderList","name"});
        if(error!=null){
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String name=type.getString("name");
        List<OrderData> datas=new ArrayList<>();
        ReadableArray array=type.getArray("orderList");
        // Each order map is converted with OrderData.initData1, the same initializer
        // sendPrintDataWithOrder uses, not initData as in uploadOrder.
        for(int i=0;i<array.size();i++){
            ReadableMap map=array.getMap(i);
            OrderData item=new OrderData();
            item.initData1(map);
            datas.add(item);
        }
        NetUtils.getInstance().asyncExportOrder(name,datas,promise);
    }

    /**
     * Exports orders between startTime and endTime to a spreadsheet; the times stay strings here
     * and are not parsed.
     */
    @ReactMethod
    public void createSalesExcel(ReadableMap type,Promise promise) {
        if (!ReactNativeUtil.checkIsLogin(mContext, promise, "createSalesExcel")) {
            return;
        }
        WritableMap data = Arguments.createMap();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] oldPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!ReactNativeUtil.checkPermission(mContext, oldPermissions)) {
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.storage_permission_not_granted));
                promise.resolve(data);
                return;
            }
        }
        SdcardUtils.init(mContext);
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime","name"});
        if(error!=null){
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        String name=ReactNativeUtil.getMapString("name",type);
        NetUtils.getInstance().asyncExpoxtOrderToExcel(startTime,endTime,name,promise);
    }

    /**
     * Prints the orders between two times; unlike the exports, there is no storage permission
     * check or directory setup.
     */
    @ReactMethod
    public void printSalesExcel(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"printSalesExcel")){
            return;
        }
        WritableMap data = Arguments.createMap();
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        NetUtils.getInstance().asyncPrintOrderToExcel(startTime,endTime,promise);
    }


    /**********************************************操作蓝牙秤设备 核心部分**********************************************************/
    @ReactMethod
    public void findDeviceList(ReadableMap data){
        // Without Bluetooth permission the scan is skipped with only a debug log; there is no
        // promise, so JavaScript gets no signal.
        if (!ReactNativeUtil.checkPermission(mainContext, DevicesServiceUtil.BT_PERMISSION)) {
            LogUtils.d(TAG,"[findDeviceList]没有申请蓝牙权限");
            return;
        }
        // isBtPrint defaults to false and is passed unchanged to the scan.
        boolean isBtPrint=false;
        if(data.hasKey("isBtPrint")){
            isBtPrint=data.getBoolean("isBtPrint");
        }
        DevicesServiceUtil.getInstance().syncfindDeviceList(isBtPrint);
    }

    /**
     * Stops a running device scan; there is no permission check and no reply.
     */
    @ReactMethod
    public void stopFindDevice(){
        DevicesServiceUtil.getInstance().syncStopFindDevice();
    }

    /**
     * Calls connectDevice three times with the same map on three new threads, at about 0, 500 and
     * 1000 ms, without waiting for any of them.
     */
    @ReactMethod
    public void connectTest(ReadableMap data){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        connectDevice(data);
                    }
                }
        ).start();
        // The second thread sleeps 500 ms first; if interrupted, the stack trace is printed and it
        // connects at once.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectDevice(data);
                    }
                }
        ).start();
        // The third thread sleeps 1000 ms before the same call.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectDevice(data);
                    }
                }
        ).start();
    }

    /**
     * Connects a Bluetooth scale by MAC. Failures only log or return, since there is no promise.
     */
    @ReactMethod
    public void connectDevice(ReadableMap data){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"scaleMac","isFind"});
        if(key!=null){
            LogUtils.d(TAG,"[connectDevice]缺少请求参数："+key);
            return;
        }
        String scaleMac=data.getString("scaleMac");
        boolean isFind=data.getBoolean("isFind");
        // An empty or malformed MAC, as judged by PatternUtil.isValidMac, ends the call silently.
        if(ScaleUtil.isStringEmpty(scaleMac)||!PatternUtil.isValidMac(scaleMac)){
            return;
        }
        // isFind true connects to a device just found by a scan with no database lookup; false
        // requires a stored record.
        if(isFind){
            DevicesServiceUtil.getInstance().asyncConnectBtScale(scaleMac,true);
        }else{
            try {
                OrmliteDevicesDao devicesOrmliteDao=new OrmliteDevicesDao();
                OrmliteDevices devices=devicesOrmliteDao.queryDevicesById(scaleMac);
                // A stored device must exist and have type "btScale"; a record of another type is
                // not connected. A SQLException is caught below and only printed.
                if (devices == null || !devices.getType().equals("btScale")) {
                    return;
                }
                DevicesServiceUtil.getInstance().asyncConnectBtScale(scaleMac,false);
            }catch (SQLException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks DevicesServiceUtil to disconnect the current device asynchronously; connectWifiScale
     * also calls it.
     */
    @ReactMethod
    public void disConnectDevice(){
        LogUtils.d(TAG,"disConnectDevice .... ");
        DevicesServiceUtil.getInstance().asyncDisConnectDevice();
    }

    /**
     * Sends a weight setting to a scale. Both flag and scaleMac are required, a missing one ends
     * the call silently, and flag is parsed to int.
     */
    @ReactMethod
    public void setUpWeight(ReadableMap data){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"flag","scaleMac"});
        if(key!=null){
            return;
        }
        int flag=Integer.parseInt(ReactNativeUtil.getMapString("flag",data));
        String scaleMac=data.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSetUpWeight(scaleMac,flag);
    }

    /**
     * Passes 0 straight to WirelessProtocolNative.clickZero, with no target MAC, login or state
     * check.
     */
    @ReactMethod
    public void sendZhiling(){
        WirelessProtocolNative.clickZero(0);
    }

    /**
     * Passes 0 straight to WirelessProtocolNative.clicktape, with no target MAC, login or state
     * check.
     */
    @ReactMethod
    public void sendQupi(){
        WirelessProtocolNative.clicktape(0);
    }

    /**
     * Sends the goods list to the scale with the given MAC. isNet defaults to false and decides
     * the channel inside DevicesServiceUtil.
     */
    @ReactMethod
    public void syncGoodsToBTScale(ReadableMap data){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"scaleMac"});
        if(key!=null){
            return;
        }
        boolean isNet=false;
        if(data.hasKey("isNet")){
            isNet=data.getBoolean("isNet");
        }
        String scaleMac=data.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSyncGoodsToBTScale(scaleMac,isNet);
    }

    /**
     * Sends Wi-Fi credentials to the scale with the given MAC. All three keys are required; the
     * password is sent as given.
     */
    @ReactMethod
    public void sendMcuWithSSID(ReadableMap type){
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"ssid","password","scaleMac"});
        if(key!=null){
            return;
        }
        String ssid=type.getString("ssid");
        String password=type.getString("password");
        String scaleMac=type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSendMcuWithSSID(scaleMac,ssid,password);
    }

    /**
     * Sends the user id to the scale; same key and isNet handling as syncGoodsToBTScale.
     */
    @ReactMethod
    public void sendMcuWithUserId(ReadableMap type){
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(key!=null){
            return;
        }
        boolean isNet=false;
        if(type.hasKey("isNet")){
            isNet=type.getBoolean("isNet");
        }
        String scaleMac=type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSendMcuWithUserId(scaleMac,isNet);
    }

    /**
     * Sends the customer list to the scale; same key and isNet handling as syncGoodsToBTScale.
     */
    @ReactMethod
    public void syncClientToBTScale(ReadableMap data){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"scaleMac"});
        if(key!=null){
            return;
        }
        boolean isNet=false;
        if(data.hasKey("isNet")){
            isNet=data.getBoolean("isNet");
        }
        String scaleMac=data.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSyncClientToBTScale(scaleMac,isNet);
    }

    /**
     * Sends the print data to the scale; same key and isNet handling as syncGoodsToBTScale.
     */
    @ReactMethod
    public void syncPrintDataToBTScale(ReadableMap data){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"scaleMac"});
        if(key!=null){
            return;
        }
        boolean isNet=false;
        if(data.hasKey("isNet")){
            isNet=data.getBoolean("isNet");
        }
        String scaleMac=data.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncSyncPrintDataToBTScale(scaleMac,isNet);
    }


    /**
     * Reads a print layout for a scale or a printer.
     */
    @ReactMethod
    public void getPrintFormat(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getPrintFormat")){
            return;
        }
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"isPrintScale","scaleMac"});
        WritableMap data = Arguments.createMap();
        if(key!=null){
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        // The JavaScript key isPrintScale is passed to DevicesServiceUtil as its isNet argument,
        // and getBoolean needs a real boolean there.
        boolean isNet = type.getBoolean("isPrintScale");
        String scaleMac=type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncGetPrintFormat(scaleMac,isNet,promise);
    }

    /**
     * Saves a print layout. formatArr goes on as the original ReadableArray, so its structure is
     * checked only in DevicesServiceUtil.
     */
    @ReactMethod
    public void savePrintFormat(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"savePrintFormat")){
            return;
        }
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"isPrintScale","scaleMac","formatArr"});
        WritableMap data = Arguments.createMap();
        if(key!=null){
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        boolean isNet = type.getBoolean("isPrintScale");
        String scaleMac=type.getString("scaleMac");
        ReadableArray format=type.getArray("formatArr");
        DevicesServiceUtil.getInstance().asyncSavePrintFormat(scaleMac,isNet,format,promise);
    }

    /**
     * Prints one order on the Bluetooth printer after checking the order keys and three printer
     * states.
     */
    @ReactMethod
    public void sendPrintDataWithOrder(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"sendPrintDataWithOrder")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"orderNo","orderDetails","updateTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        // The printer checks run in a fixed order, each with its own message: no printer stored,
        // printer turned off, printer not connected. Only when all three pass is the order built.
        boolean isHaveBtPrintf = (boolean) SPHelper.get(mContext, "isHaveBtPrintf", false);
        boolean isStopBtPrintf = (boolean) SPHelper.get(mContext, "isStopBtPrintf", false);
        if(!isHaveBtPrintf){
            WritableMap data=Arguments.createMap();
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.no_bluetooth_printer));
            promise.resolve(data);
            return;
        }
        if(isStopBtPrintf){
            WritableMap data=Arguments.createMap();
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.bluetooth_printer_disabled));
            promise.resolve(data);
            return;
        }
        // isPrintfOnline is a static flag kept by DevicesServiceUtil; it reflects the last known
        // connection state, not a live probe.
        if(!DevicesServiceUtil.isPrintfOnline){
            WritableMap data=Arguments.createMap();
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.bluetooth_printer_disconnected));
            promise.resolve(data);
            return;
        }
        OrderData data=new OrderData();
        data.initData1(type);
        // The print data comes from NetUtils: local mode uses the local-order variant, online mode
        // the cloud one.
        if (ScaleConstants.isLocalMode) {
            NetUtils.getInstance().asyncSendPrintDataWithLocalOrder(data,promise);
        } else {
            NetUtils.getInstance().asyncSendPrintDataWithOrder(data,promise);
        }
    }

    /**
     * Adds a goods keyword through NetUtils; keywords is required.
     */
    @ReactMethod
    public void addGoodsKeywords(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"addGoodsKeywords")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type,new String[]{"keywords"});
        WritableMap data=Arguments.createMap();
        if(get!=null){
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(data);
            return;
        }
        String keywords=type.getString("keywords");
        NetUtils.getInstance().asyncAddGoodsKeywords(keywords,promise);
    }

    /**
     * Deletes a goods keyword; same checks as addGoodsKeywords.
     */
    @ReactMethod
    public void deleteGoodsKeywords(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteGoodsKeywords")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type,new String[]{"keywords"});
        WritableMap data=Arguments.createMap();
        if(get!=null){
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(data);
            return;
        }
        String keywords=type.getString("keywords");
        NetUtils.getInstance().asyncDeleteGoodsKeywords(keywords,promise);
    }

    /**
     * Lists goods keywords through NetUtils.
     */
    @ReactMethod
    public void getGoodsKeywords(Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGoodsKeywords")){
            return;
        }
        NetUtils.getInstance().asyncGetGoodsKeywords(promise);
    }

    /**************************************局域网系列通讯************************************************/
    @ReactMethod
    public void connectSocketService(){
        // Starts the local network socket service asynchronously with no reply.
        DevicesServiceUtil.getInstance().asyncConnectSocketService();
    }

    /**
     * Stops the local network socket service asynchronously with no reply.
     */
    @ReactMethod
    public void disConnectSocketService(){
        DevicesServiceUtil.getInstance().asyncDisConnectSocketService();
    }

    /**
     * Asks for a scale's connection state; the answer is not returned here, since there is no
     * promise.
     */
    @ReactMethod
    public void getScaleConnectStatus(ReadableMap type){
        // The variable first holds isKeyExists' result, non-null meaning the key is missing, and
        // is then reused for the MAC value.
        String scaleMac=ReactNativeUtil.isKeyExists(type, new String[]{"scaleMac"});
        if(scaleMac!=null){
            return;
        }
        scaleMac=type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncGetScaleConnectStatus(scaleMac);
    }

    /**
     * Checks or requests a named permission group: Library, Bluetooth or Camera. An already
     * granted group is reported without a prompt.
     */
    @ReactMethod
    public void requestPermissions(ReadableMap data,Promise promise){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"Permission"});
        WritableMap map=Arguments.createMap();
        if(key!=null){
            map.putInt("codeId",-1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(map);
            return;
        }
        String permission=data.getString("Permission");
        // The switch compares exact strings, so "bluetooth" in lower case falls to default.
        switch (permission){
            case "Library":
                // Before Android 10, storage permissions are checked and then requested when
                // missing, and the reply comes from the callback in the private
                // requestPermissions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String[] READ_WRITE_EXTERNAL_STORAGE = new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(XXPermissions.isGranted(mainContext,READ_WRITE_EXTERNAL_STORAGE)){
                        isPermissionsGranted(READ_WRITE_EXTERNAL_STORAGE, promise,permission);
                        return;
                    }
                    requestPermissions(READ_WRITE_EXTERNAL_STORAGE, promise,permission);
                }else{
                    // From Android 10 on no prompt is shown; isPermissionsGranted2 reports both
                    // storage permissions as granted.
                    isPermissionsGranted2(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, promise,permission);
                }
                break;
            case "Bluetooth":
                // The Bluetooth group always lists five permissions, location and the newer
                // Bluetooth ones, on every Android version; XXPermissions decides how each applies
                // to the running version.
                String[] bluetoothPermissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADVERTISE};
                if(XXPermissions.isGranted(mainContext,bluetoothPermissions)){
                    isPermissionsGranted(bluetoothPermissions, promise,permission);
                    return;
                }
                requestPermissions(bluetoothPermissions, promise,permission);
                break;
            case "Camera":
                String[] cameraPermissions=null;
                // Camera adds the two storage permissions only before Android 10, so the reply
                // list has 1 or 3 entries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cameraPermissions=new String[]{
                            Manifest.permission.CAMERA};
                }else{
                    cameraPermissions=new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
                if(XXPermissions.isGranted(mainContext,cameraPermissions)){
                    isPermissionsGranted(cameraPermissions, promise,permission);
                    return;
                }
                requestPermissions(cameraPermissions, promise,permission);
                break;
            // An unknown name resolves codeId -1 and echoes the name under Permission, with no
            // message.
            default:
                map.putInt("codeId",-1);
                map.putString("Permission",permission);
                promise.resolve(map);
                break;
        }
    }

    /**
     * Requests permissions through XXPermissions and resolves the promise from its callback. The
     * reply lists every requested permission as a one-entry map {name: granted}, in request order.
     */
    private void requestPermissions(String[] oldPermissions,Promise promise,final String permission){
        XXPermissions.with(mainContext)
                .permission(oldPermissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        WritableMap map=Arguments.createMap();
                        map.putInt("codeId",1);
                        map.putString("message",mContext.getString(R.string.request_permissions_complete));
                        map.putString("Permission",permission);
                        map.putBoolean("all",all);
                        WritableArray array=Arguments.createArray();
                        // Flags come from membership in the granted list: asking for 5 and being
                        // granted 3 gives three true entries and two false, with all false.
                        for(int i=0;i<oldPermissions.length;i++){
                            String name=oldPermissions[i];
                            WritableMap permissionObj=Arguments.createMap();
                            if(permissions.contains(name)){
                                permissionObj.putBoolean(name,true);
                            }else{
                                permissionObj.putBoolean(name,false);
                            }
                            array.pushMap(permissionObj);
                        }
                        map.putArray("list",array);
                        promise.resolve(map);
                        // After a Bluetooth grant, the background location request follows; the
                        // promise is already resolved, so its result does not appear in this
                        // reply.
                        if(permission.equals("Bluetooth")){
                            requestAccessBackGroundLocationPermission();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A partial grant is resolved by onGranted.
                        if(permissions.size()<oldPermissions.length){
                            return;
                        }
                        // Reached only when every requested permission was denied, so the loop
                        // below marks all of them false.
                        WritableMap map=Arguments.createMap();
                        map.putInt("codeId",1);
                        map.putString("message",mContext.getString(R.string.request_permissions_complete));
                        map.putString("Permission",permission);
                        map.putBoolean("all",false);
                        WritableArray array=Arguments.createArray();
                        for(int i=0;i<oldPermissions.length;i++){
                            WritableMap permissionObj=Arguments.createMap();
                            permissionObj.putBoolean(oldPermissions[i],false);
                            array.pushMap(permissionObj);
                        }
                        map.putArray("list",array);
                        promise.resolve(map);
                    }
                });
    }


    /**
     * 申请后台定位权限
     */
    private void requestAccessBackGroundLocationPermission() {
        // Before Android 10 there is no separate background location permission, so nothing is
        // requested and the flag stays false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // The flag is set before the request and is not cleared on denial, so it records only that
        // the request was made.
        isGetBackBtPermission=true;
        XXPermissions.with(mainContext)
                .permission("android.permission.ACCESS_BACKGROUND_LOCATION")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        LogUtils.d(TAG,"申请蓝牙ACCESS_BACKGROUND_LOCATION权限:"+all);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        LogUtils.d(TAG,"禁用蓝牙ACCESS_BACKGROUND_LOCATION权限:"+never);
                    }
                });
    }

    /**
     * Reports the current state of a permission group without prompting. This public overload
     * takes the JavaScript map, while the private overload of the same name takes a String array.
     */
    @ReactMethod
    public void isPermissionsGranted(ReadableMap data,Promise promise){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"Permission"});
        WritableMap map=Arguments.createMap();
        if(key!=null){
            map.putInt("codeId",-1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(map);
            return;
        }
        String permission=data.getString("Permission");
        switch (permission){
            case "Library":
                String[] READ_WRITE_EXTERNAL_STORAGE = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // On Android 10 and later the Library group always reports granted through
                // isPermissionsGranted2; earlier versions query the system.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    isPermissionsGranted2(READ_WRITE_EXTERNAL_STORAGE, promise,permission);
                }else{
                    isPermissionsGranted(READ_WRITE_EXTERNAL_STORAGE, promise,permission);
                }
                break;
            case "Bluetooth":
                String[] bluetoothPermissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_ADVERTISE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    isPermissionsGranted(bluetoothPermissions, promise,permission);
                }else{
                    isPermissionsGranted(bluetoothPermissions, promise,permission);
                }
                break;
            case "Camera":
                // Here the Camera group checks only CAMERA on every version, unlike
                // requestPermissions, which adds storage before Android 10.
                String[] cameraPermissions = new String[]{
                        Manifest.permission.CAMERA};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    isPermissionsGranted(cameraPermissions, promise,permission);
                }else{
                    isPermissionsGranted(cameraPermissions, promise,permission);
                }
                break;
            default:
                map.putInt("codeId",-1);
                map.putString("Permission",permission);
                promise.resolve(map);
                break;
        }
    }

    /**
     * 检测权限，并附带后台定位权限状态
     */
    private void isPermissionsGranted1(String[] oldPermissions,Promise promise,final String permission){
        // Variant of isPermissionsGranted that appends a background location entry after the
        // requested permissions.
        boolean isAll=XXPermissions.isGranted(mainContext,oldPermissions);
        WritableMap map=Arguments.createMap();
        map.putInt("codeId",1);
        map.putString("message",mContext.getString(R.string.check_permissions_complete));
        map.putString("Permission",permission);
        WritableArray array=Arguments.createArray();
        for(int i=0;i<oldPermissions.length;i++){
            String[] name=new String[]{oldPermissions[i]};
            WritableMap permissionObj=Arguments.createMap();
            permissionObj.putBoolean(oldPermissions[i],XXPermissions.isGranted(mainContext, name));
            array.pushMap(permissionObj);
        }
        // If background location is granted, it is reported true and all follows the other
        // permissions. Otherwise it reports isGetBackBtPermission, and all is forced false unless
        // that flag is set.
        boolean isUpdatedNativeBtPermission=XXPermissions.isGranted(mainContext,"android.permission.ACCESS_BACKGROUND_LOCATION");
        WritableMap permissionObj=Arguments.createMap();
        // For example, the five Bluetooth permissions granted, background not granted and never
        // requested: the entry is false and all is false.
        if(isUpdatedNativeBtPermission){
            permissionObj.putBoolean("android.permission.ACCESS_BACKGROUND_LOCATION",true);
            map.putBoolean("all",isAll);
        }else{
            permissionObj.putBoolean("android.permission.ACCESS_BACKGROUND_LOCATION", isGetBackBtPermission);
            if(isGetBackBtPermission){
                map.putBoolean("all",isAll);
            }else{
                map.putBoolean("all",false);
            }
        }
        array.pushMap(permissionObj);
        map.putArray("list",array);
        promise.resolve(map);
    }

    /**
     * 检测权限
     */
    private void isPermissionsGranted(String[] oldPermissions,Promise promise,final String permission){
        // all is true only when every permission in the array is granted, while the list reports
        // each one separately.
        boolean isAll=XXPermissions.isGranted(mainContext,oldPermissions);
        WritableMap map=Arguments.createMap();
        map.putInt("codeId",1);
        map.putString("message",mContext.getString(R.string.check_permissions_complete));
        map.putString("Permission",permission);
        map.putBoolean("all",isAll);
        WritableArray array=Arguments.createArray();
        // Each permission is queried alone by wrapping it in a one-element array, which gives the
        // per-entry flag.
        for(int i=0;i<oldPermissions.length;i++){
            String[] name=new String[]{oldPermissions[i]};
            WritableMap permissionObj=Arguments.createMap();
            permissionObj.putBoolean(oldPermissions[i],XXPermissions.isGranted(mainContext, name));
            array.pushMap(permissionObj);
        }
        map.putArray("list",array);
        promise.resolve(map);
    }

    /**
     * Builds the same reply shape as isPermissionsGranted, but sets all and every entry to true
     * without asking the system.
     */
    private void isPermissionsGranted2(String[] oldPermissions,Promise promise,final String permission){
        WritableMap map=Arguments.createMap();
        map.putInt("codeId",1);
        map.putString("message",mContext.getString(R.string.check_permissions_complete));
        map.putString("Permission",permission);
        map.putBoolean("all",true);
        WritableArray array=Arguments.createArray();
        for(int i=0;i<oldPermissions.length;i++){
            String name=oldPermissions[i];
            WritableMap permissionObj=Arguments.createMap();
            permissionObj.putBoolean(name,true);//Android 10 及以上默认视为已授予
            array.pushMap(permissionObj);
        }
        map.putArray("list",array);
        promise.resolve(map);
    }

    /**
     * Deletes orders. orderList is passed on as the raw ReadableArray.
     */
    @ReactMethod
    public void deleteOrder(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteOrder")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type,new String[]{"orderList"});
        WritableMap data=Arguments.createMap();
        if(get!=null){
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(data);
            return;
        }
        ReadableArray orderList=type.getArray("orderList");
        NetUtils.getInstance().asyncDeleteOrder(orderList,promise);
    }

    /**
     * Loads the details of one order by order number.
     */
    @ReactMethod
    public void getOrderItemInfo(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getOrderItemInfo")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type,new String[]{"orderNo"});
        WritableMap data=Arguments.createMap();
        if(get!=null){
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(data);
            return;
        }
        String orderNum=ReactNativeUtil.getMapString("orderNo",type);
        NetUtils.getInstance().asyncGetOrderItemInfo(orderNum,promise);
    }

    /**
     * Replaces an existing order. All eight keys are required; discount, fee and status are parsed
     * to int, and orderDetails stays a ReadableArray.
     */
    @ReactMethod
    public void updateOrder(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateOrder")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type, new String[]{"orderNo","orderDetails","orderDiscountPrice","orderFee",
                "fromPlatform","orderType","orderStatus","updateTime"});
        WritableMap map=Arguments.createMap();
        if(get!=null){
            map.putInt("codeId",-1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(map);
            return;
        }
        String orderNo=ReactNativeUtil.getMapString("orderNo",type);
        String orderDiscountPrice=ReactNativeUtil.getMapString("orderDiscountPrice",type);
        String orderFee=ReactNativeUtil.getMapString("orderFee",type);
        String fromPlatform=ReactNativeUtil.getMapString("fromPlatform",type);
        String orderType=ReactNativeUtil.getMapString("orderType",type);
        String orderStatus= ReactNativeUtil.getMapString("orderStatus",type);
        String updateTime=ReactNativeUtil.getMapString("updateTime",type);
        ReadableArray orderDetails=type.getArray("orderDetails");
        // NetUtils receives the promise in third place, before the numeric fields, so keep this
        // order in step with asyncUpdateOrder.
        NetUtils.getInstance().asyncUpdateOrder(orderNo,orderDetails,promise,Integer.parseInt(orderDiscountPrice),Integer.parseInt(orderFee),
                fromPlatform, orderType, Integer.parseInt(orderStatus), updateTime);
    }

    /**
     * Sends feedback text; responseAddress is optional and is sent as null when absent.
     */
    @ReactMethod
    public void submitFeedback(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"submitFeedback")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type, new String[]{"content"});
        WritableMap map=Arguments.createMap();
        if(get!=null){
            map.putInt("codeId",-1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(map);
            return;
        }
        String content= ReactNativeUtil.getMapString("content",type);
        String contact=null;
        if(type.hasKey("responseAddress")){
            contact= ReactNativeUtil.getMapString("responseAddress",type);
        }
        NetUtils.getInstance().asyncSubmitFeedback(content,contact,promise);
    }

    /**
     * Reports the printer connection from the static isPrintfOnline flag, echoing the MAC; there
     * is no per-MAC check, so every MAC gets the same flag.
     */
    @ReactMethod
    public void getPrintStatues(ReadableMap type, Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getPrintStatues")){
            return;
        }
        String get=ReactNativeUtil.isKeyExists(type, new String[]{"scaleMac"});
        WritableMap map=Arguments.createMap();
        if(get!=null){
            map.putInt("codeId",-1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+get);
            promise.resolve(map);
            return;
        }
        String scaleMac=type.getString("scaleMac");
        map.putInt("codeId",1);
        map.putString("message",mContext.getString(R.string.get_success));
        map.putString("scaleMac",scaleMac);
        map.putBoolean("statue",DevicesServiceUtil.isPrintfOnline);
        promise.resolve(map);
    }

    /**
     * Reads the current Wi-Fi SSID through ScaleUtil using the static mainContext; the promise is
     * passed there to be settled.
     */
    @ReactMethod
    public void getWifiSsid(Promise promise){
        ScaleUtil.getWifiSSid(mainContext,promise);
    }

    /**
     * Keeps the screen on or lets it turn off again through the window flag of the current
     * activity; with no current activity nothing happens.
     */
    @ReactMethod
    public void keepScreenOn(final boolean keepOn) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            // Window flags must be changed on the UI thread, while bridge methods run on a
            // background thread, hence runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (keepOn) {
                        activity.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    /**
     * ********************************************蓝牙标签打印机接口***************************************
     * */
    @ReactMethod
    public void getTagFormat(ReadableMap type, Promise promise){
        // Reads the label printer layout for a MAC through DevicesServiceUtil.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getTagFormat")){
            return;
        }
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        WritableMap data = Arguments.createMap();
        if(key!=null){
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        String scaleMac=type.getString("scaleMac");
        DevicesServiceUtil.getInstance().asyncGetTagFormat(scaleMac,promise);
    }

    /**
     * Saves a label printer layout; formatArr is passed on as a ReadableArray, as in
     * savePrintFormat.
     */
    @ReactMethod
    public void saveTagFormat(ReadableMap type,Promise promise){
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"saveTagFormat")){
            return;
        }
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac","formatArr"});
        WritableMap data = Arguments.createMap();
        if(key!=null){
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        String scaleMac=type.getString("scaleMac");
        ReadableArray format=type.getArray("formatArr");
        DevicesServiceUtil.getInstance().asyncSaveTagFormat(scaleMac,format,promise);
    }

    /**
     * Starts sending label print data to the scale. There is no login check, and codeId 1 is
     * resolved as soon as the send is started.
     */
    @ReactMethod
    public void syncTagDataToBTScale(ReadableMap data,Promise promise){
        String key=ReactNativeUtil.isKeyExists(data,new String[]{"scaleMac"});
        if(key!=null){
            WritableMap map = Arguments.createMap();
            map.putInt("codeId", -1);
            map.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(map);
            return;
        }
        boolean isNet=false;
        if(data.hasKey("isNet")){
            isNet=data.getBoolean("isNet");
        }
        String scaleMac=data.getString("scaleMac");
        // isNet defaults to false when absent, as in the other sync calls.
        DevicesServiceUtil.getInstance().asyncSyncTagPrintDataToBTScale(scaleMac,isNet);
        WritableMap result = Arguments.createMap();
        result.putInt("codeId", 1);
        promise.resolve(result);
    }

    /**
     * Returns the selected device through DevicesServiceUtil.
     */
    @ReactMethod
    public void getSelectDevice(Promise promise) {
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getSelectDevice")){
            return;
        }
        DevicesServiceUtil.getInstance().asyncGetSelectDevice(promise);
    }

    /**
     * Stores the selected device; the whole map is passed to DevicesServiceUtil unchecked.
     */
    @ReactMethod
    public void setSelectDevice(ReadableMap type, Promise promise) {
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"setSelectDevice")){
            return;
        }
        DevicesServiceUtil.getInstance().asyncSetSelectDevice(type,promise);
    }

    /**
     * 获取进销存商品列表
     */
    @ReactMethod
    public void getGoodsStoreInfo(ReadableMap type, Promise promise) {
        // Loads one page of stock records. page and size are required and parsed to int, for
        // example page "2" with size "20".
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGoodsStoreInfo")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"page","size"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters) + "："+error);
            promise.resolve(data);
            return;
        }
        String page = ReactNativeUtil.getMapString("page", type);
        String size = ReactNativeUtil.getMapString("size", type);
        // A non-numeric page or size throws NumberFormatException here, before the request.
        NetUtils.getInstance().asyncGetGoodsStoreInfo(Integer.parseInt(page),Integer.parseInt(size),promise);
    }

    /**
     * 删除进销存商品
     */
    @ReactMethod
    public void deleteGoodsStoreInfo(ReadableMap type, Promise promise) {
        // Deletes one stock record by int id.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"deleteGoodsStoreInfo")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"id"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters) + "："+error);
            promise.resolve(data);
            return;
        }
        String id = ReactNativeUtil.getMapString("id", type);
        NetUtils.getInstance().asyncDeleteGoodsStoreInfo(Integer.parseInt(id),promise);
    }

    /**
     * 增加或编辑进销存商品信息
     */
    @ReactMethod
    public void updateGoodsStoreInfo(ReadableMap type, Promise promise) {
        // Creates or edits a stock record. The whole map goes to NetUtils, which does all field
        // checks.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"updateGoodsStoreInfo")){
            return;
        }
        NetUtils.getInstance().asyncUpdateGoodsStoreInfo(type,promise);
    }

    /**
     * 获取会员总数
     */
    @ReactMethod
    public void getGuestCount(Promise promise) {
        // Returns the customer count through NetUtils.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGuestCount")){
            return;
        }
        NetUtils.getInstance().asyncGetGuestCount(promise);
    }

    /**
     * 获取某段时间内的每日统计
     */
    @ReactMethod
    public void getDailyCount(ReadableMap type, Promise promise) {
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGuestCount")){
            return;
        }
        // Daily statistics between two int timestamps. theEmployeeId defaults to "0" and is parsed
        // to int like the times.
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"startTime","endTime"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String startTime= ReactNativeUtil.getMapString("startTime",type);
        String endTime= ReactNativeUtil.getMapString("endTime",type);
        String theEmployeeId="0";
        if(type.hasKey("theEmployeeId")){
            theEmployeeId=ReactNativeUtil.getMapString("theEmployeeId",type);
        }
        NetUtils.getInstance().asyncGetDailyCount(Integer.parseInt(startTime), Integer.parseInt(endTime),Integer.parseInt(theEmployeeId),promise);
    }

    /**
     * 商品导出
     */
    @ReactMethod
    public void exportGoods(ReadableMap type, Promise promise) {
        // Exports goods to a file after the same pre-Android 10 storage check as createExcel.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"exportGoods")){
            return;
        }
        WritableMap data = Arguments.createMap();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] oldPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!ReactNativeUtil.checkPermission(mContext, oldPermissions)) {
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.storage_permission_not_granted));
                promise.resolve(data);
                return;
            }
        }
        SdcardUtils.init(mContext);
        // allGoods is optional; without it null goes to NetUtils, which chooses what to export.
        ReadableArray goods=null;
        if (type.hasKey("allGoods")) {
            goods = type.getArray("allGoods");
        }
        NetUtils.getInstance().asyncExportGoods(goods,promise);
    }

    /**
     * 获取商品文件列表
     */
    @ReactMethod
    public void getGoodFileList(Promise promise) {
        // Lists goods files after the storage check; unlike the exports, SdcardUtils.init is not
        // called first.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getGoodFileList")){
            return;
        }
        WritableMap data = Arguments.createMap();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] oldPermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            if (!ReactNativeUtil.checkPermission(mContext, oldPermissions)) {
                data.putInt("codeId", -1);
                data.putString("message", mContext.getString(R.string.storage_permission_not_granted));
                promise.resolve(data);
                return;
            }
        }
        NetUtils.getInstance().asyncGetGoodFileList(promise);
    }

    /**
     * 商品批量导入
     */
    @ReactMethod
    public void importGoods(ReadableMap type, Promise promise) {
        // Imports goods from a file chosen by name, for example one returned by getGoodFileList.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"importGoods")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"fileName"});
        if(error!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters)+"："+error);
            promise.resolve(data);
            return;
        }
        String fileName= ReactNativeUtil.getMapString("fileName",type);
        NetUtils.getInstance().asyncImportGoods(fileName,promise);
    }

    /**
     * 清除订单缓存
     */
    @ReactMethod
    public void cleanOrderCache(Promise promise) {
        // Clears the order cache through NetUtils.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"cleanOrderCache")){
            return;
        }
        NetUtils.getInstance().asyncCleanOrderCache(promise);
    }

    /**
     * 根据id 查询客户
     */
    @ReactMethod
    public void getDaltaliaGuestById(ReadableMap type, Promise promise) {
        // Loads one customer by int id.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getDaltaliaGuestById")){
            return;
        }
        String error= ReactNativeUtil.isKeyExists(type,new String[]{"id"});
        if(error!=null) {
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message", mContext.getString(R.string.missing_parameters) + "："+ error);
            promise.resolve(data);
            return;
        }
        String id= ReactNativeUtil.getMapString("id",type);
        NetUtils.getInstance().asyncGetDaltaliaGuestById(Integer.parseInt(id),promise);
    }

    /**
     * 获取秤的状态
     */
    @ReactMethod
    public void getScaleStatues(ReadableMap type, Promise promise) {
        // Asks DevicesServiceUtil for a scale's state by MAC and passes the promise on.
        if(!ReactNativeUtil.checkIsLogin(mContext,promise,"getScaleStatues")){
            return;
        }
        String key=ReactNativeUtil.isKeyExists(type,new String[]{"scaleMac"});
        if(key!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId", -1);
            data.putString("message",mContext.getString(R.string.missing_parameters)+"："+key);
            promise.resolve(data);
            return;
        }
        String scaleMac=ReactNativeUtil.getMapString("scaleMac",type);
        DevicesServiceUtil.getInstance().asyncGetScaleStatues(scaleMac,promise);
    }

    /**
     * Tells whether a file exists at the given path, as text appended to the message; codeId is
     * always -1 whatever the result.
     */
    @ReactMethod
    public void imagetest(ReadableMap type, Promise promise) {
        String url =ReactNativeUtil.getMapString("url",type);
        File file=new File(url);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", -1);
        data.putString("message",mContext.getString(R.string.file_exists)+"："+file.exists());
        promise.resolve(data);
    }

    /**
     * 获取当前是否为本地模式
     */
    @ReactMethod
    public void getLocalModeStatue(Promise promise) {
        // Returns the global local-mode flag with no login check.
        WritableMap data=Arguments.createMap();
        data.putInt("codeId",1);
        data.putBoolean("data",ScaleConstants.isLocalMode);
        promise.resolve(data);
    }

    /**
     * 获取excel 存储路径
     */
    @ReactMethod
    public void getExcelDirPath(Promise promise){
        // Returns the export directory relative to external storage, or codeId -1 when it was
        // never set or is outside the expected base.
        String path=null;
        if(SdcardUtils.SOC_EXCEL_DIR!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = mainContext.getExternalFilesDir(null);
                if (file != null) {
                    String s = file.getAbsolutePath();
                    // On Android 10 and later the path is cut from the first "Android":
                    // /storage/emulated/0/Android/data/app/files/yinxiaoxin becomes
                    // Android/data/app/files/yinxiaoxin.
                    if (SdcardUtils.SOC_EXCEL_DIR.startsWith(s)) {
                        int index = SdcardUtils.SOC_EXCEL_DIR.indexOf("Android");
                        path = SdcardUtils.SOC_EXCEL_DIR.substring(index);
                    }
                }
            } else {
                // Before Android 10 the storage root and its slash are removed:
                // /storage/emulated/0/yinxiaoxin becomes yinxiaoxin.
                String s = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (SdcardUtils.SOC_EXCEL_DIR.startsWith(s)) {
                    path = SdcardUtils.SOC_EXCEL_DIR.replace(s + "/", "");
                }
            }
        }
        if(path!=null){
            WritableMap data = Arguments.createMap();
            data.putInt("codeId",1);
            data.putString("message",mContext.getString(R.string.get_success));
            data.putString("path",path);
            promise.resolve(data);
        }else{
            WritableMap data = Arguments.createMap();
            data.putInt("codeId",-1);
            data.putString("message",mContext.getString(R.string.no_data));
            promise.resolve(data);
        }
    }

    /**
     * 获取隐私政策 html 地址
     */
    @ReactMethod
    public void getPrivacyPolicyLocaLUrl(Promise promise){
        // Local mode returns a bundled asset page, English unless the locale is Chinese; online
        // mode returns one remote page whatever the language.
        String url;
        if(ScaleConstants.isLocalMode){
            if(!ScaleUtil.isZh(mContext)){
                url="file:///android_asset/yinxiaoxin/YinXiaoXinPrivacyPolicy_local_en.html";
            }else{
                url="file:///android_asset/yinxiaoxin/YinXiaoXinPrivacyPolicy_local_cn.html";
            }
        }else{
            url="https://yun.vendor.example/images/yinxiaoxin/YinXiaoXinPrivacyPolicy_cn.html";
        }
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        data.putString("url",url);
        promise.resolve(data);
    }

    /**
     * 获取用户协议 html 地址
     */
    @ReactMethod
    public void getDevcieUserLocalUrl(Promise promise){
        // Same choice as getPrivacyPolicyLocaLUrl, for the user agreement page.
        String url;
        if(ScaleConstants.isLocalMode){
            if(!ScaleUtil.isZh(mContext)){
                url="file:///android_asset/yinxiaoxin/device_user_local_en_050902.html";
            }else{
                url="file:///android_asset/yinxiaoxin/device_user_local_cn_050902.html";
            }
        }else{
            url="https://yun.vendor.example/images/yinxiaoxin/device_user_cn_050903.html";
        }
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        data.putString("message",mContext.getString(R.string.get_success));
        data.putString("url",url);
        promise.resolve(data);
    }

    /**
     * 启动网页浏览 activity
     */
    @ReactMethod
    public void startWebActivity(ReadableMap type,Promise promise){
        // Opens WebViewActivity with a url and title from JavaScript, without checking them, and
        // resolves codeId 1 once the activity is started.
        String url= ReactNativeUtil.getMapString("url",type);
        String title=ReactNativeUtil.getMapString("title",type);
        ReactApplicationContext mReactContext = getReactApplicationContext();
        Intent intent = new Intent(mReactContext, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        // The activity is started from the application context, not from an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mReactContext.startActivity(intent);
        WritableMap data = Arguments.createMap();
        data.putInt("codeId", 1);
        promise.resolve(data);
    }


}
