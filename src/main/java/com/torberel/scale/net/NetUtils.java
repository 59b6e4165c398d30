package com.torberel.scale.net;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SyncDevicesData;
import com.torberel.scale.utils.SyncGoodData;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.WritableArray;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import java.sql.SQLException;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import java.util.ArrayList;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.bean.CustomerDataInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import java.text.ParseException;
import com.torberel.scale.utils.bean.CustomOrderBean;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.torberel.scale.utils.ExcelOptUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.EmmBackData;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import java.io.UnsupportedEncodingException;
import com.torberel.scale.utils.bean.GoodKeyBean;
import java.util.HashMap;
import com.torberel.scale.utils.ormlite.beans.OrmliteInventory;
import com.torberel.scale.utils.ormlite.dao.OrmliteInventoryDao;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles network requests.
 */
public class NetUtils {

    private static final String TAG = "NetHealthUtils";
    private static volatile NetUtils instance;
    private final Context mContext;
    public static final int PAGE_SIZE = 20;
    private static final int UP_GOOD_LIST_LEN = 20;
    private INetUtilListener netUtilListener;
    private String defGoods;

    /**
     * Callbacks from NetUtils to its owner. onShowLoadingMessage is tagged "importGoods" during
     * upload. onNetRequestError is handed the promise, which has not been resolved on that path.
     */
    public interface INetUtilListener {

        void onShowLoadingMessage(String tag, String message);

        void onNetRequestError(int requestCode, Promise promise);

        void onLoginError(int requestCode, String message);
    }


    public static NetUtils getInstance() {
        return instance;
    }

    public static void init(Context context, INetUtilListener netUtilListener) {
        if (instance == null) {
            synchronized (NetUtils.class) {
                if (instance == null)
                    instance = new NetUtils(context, netUtilListener);
            }
        }
    }

    private NetUtils(Context context, INetUtilListener netUtilListener) {
        this.mContext = context;
        this.netUtilListener = netUtilListener;
    }



    private void getDefGoods() {
        try {
            Response response = OkHttpUtils.get().url(ScaleOkHttpConstants.CHECK_DEF_GOOD_VERSION_URL).build().execute();
            if (response != null && response.isSuccessful()) {
                String netResponse = response.body().string();
                LogUtils.d(TAG, "获取服务器默认商品版本信息成功....");
                if (ScaleUtil.isStringEmpty(netResponse)) {
                    return;
                }
                JSONObject ja = new JSONObject(netResponse);
                JSONObject result = ja.getJSONObject("RESULT");
                String md5 = result.getString("md5");
                String versionName = result.getString("versionName");
                String url = result.getString("downloadServer") + result.getString("filename");

                File fw = new File(SdcardUtils.DEF_GOOD_DIR);
                if (!fw.exists() || !fw.isDirectory()) {
                    return;
                }

                File[] files = fw.listFiles();
                File fwFile = null;
                int fwFileCount = 0;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile() && file.getName().startsWith("def_good")) {
                        fwFileCount++;
                        fwFile = file;
                    }
                }

                if (fwFileCount == 0) {
                    doDownLoadFwFile(url, versionName, md5);
                } else if (fwFileCount > 1) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.getName().startsWith("def_good")) {
                            file.delete();
                        }
                    }
                    doDownLoadFwFile(url, versionName, md5);
                } else {
                    String version = fwFile.getName()
                            .replace("def_good_v", "")
                            .replace(".json", "");
                    if (versionName.compareTo(version) > 0) {
                        fwFile.delete();
                        doDownLoadFwFile(url, versionName, md5);
                    } else if (versionName.compareTo(version) == 0) {
                        if (!md5.equals(ScaleUtil.getMd5ByFile(fwFile))) {
                            fwFile.delete();
                            doDownLoadFwFile(url, versionName, md5);
                            LogUtils.d(TAG, "默认商品文件md5不匹配重新下载");
                        } else {
                            LogUtils.d(TAG, "默认商品是最新的不需要更新");
                            doGetDefGoods();
                        }
                    } else {
                        LogUtils.d(TAG, "默认商品是最新的不需要更新");
                        doGetDefGoods();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDownLoadFwFile(String url, String versionName, String md5) {
        if (url != null) {
            final String filename = "def_good_v" + versionName + ".json";
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(SdcardUtils.DEF_GOOD_DIR, filename) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.d(TAG, "下载默认商品文件失败 filename = " + filename);
                        }

                        @Override
                        public void onResponse(File file, int id) {
                            LogUtils.d(TAG, "下载默认商品文件成功 filename = " + file.getName());
                            try {
                                if (!ScaleUtil.getMd5ByFile(file).equals(md5)) {
                                    file.delete();
                                    LogUtils.e(TAG, "下载默认商品文件成功md5不匹配");
                                } else {
                                    doGetDefGoods();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        }
    }


    public void getLocation(Context context) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (!ReactNativeUtil.checkPermission(context, permissions)) return;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String locationProvider;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // Prefer the network provider, fall back to GPS
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            return;
        }
        Location myLocation = locationManager.getLastKnownLocation(locationProvider);
        if (myLocation != null) {
            showLocation(myLocation);
        } else {
            // No cached location: request updates every 60 s
            locationManager.requestLocationUpdates(locationProvider, 60000, 100, mListener);
        }
    }

    private LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private void showLocation(Location location) {
        String latitude = ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(location.getLatitude(), 2), "0.00");
        String longitude = ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(location.getLongitude(), 2), "0.00");
        LogUtils.d(TAG, "************** 定位成功：latitude[" + latitude + "] longitude[" + longitude + "]");
        SPHelper.put(mContext, "location_latitude", latitude);
        SPHelper.put(mContext, "location_longitude", longitude);
    }

    public void syncLogOut() {
    	SPHelper.clear(mContext);
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }

        if (DevicesServiceUtil.getInstance() != null) {
            DevicesServiceUtil.getInstance().resetDeviesStatus();
            DevicesServiceUtil.getInstance().mSyncDataService.onStop();
        }

        DevicesServiceUtil.getInstance().asyncDisConnectSocketService();
    }

    /**
     * Logs in with the stored credentials, retrying once per second; after three
     * failed attempts the background sync is started anyway.
     */
    public void asyncAutoLogin() {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    OrmliteDatabaseHandler.ormliteRegister(mContext, "com_android_bt_daltalia_Local.db");
                    doLocalBackgroundThread();
                    return;
                }
                boolean isLoginSuccess = false;
                for (int i = 0; !isLoginSuccess; i++) {
                    boolean isBossLogin = (boolean) SPHelper.get(mContext, "isBossLogin", true);
                    if (isBossLogin) {
                        String userName  = (String) SPHelper.get(mContext, "userName", null);
                        String password = (String) SPHelper.get(mContext, "usepassword", null);
                        if (i == 3) {
                            doBackgroundThread();
                            LogUtils.d(TAG, "店主登录失败：开启本地数据库");
                            return;
                        }
                        if (ScaleUtil.isStringEmpty(password) || ScaleUtil.isStringEmpty(userName)) return;
                        if (i == 0) {
                            String dbName = userName + "_boss.db";
                            OrmliteDatabaseHandler.ormliteRegister(mContext, dbName);
                        }
                        isLoginSuccess = doLogin(userName, password, null, false);
                    } else {
                        String userName = (String) SPHelper.get(mContext, "userName", null);
                        String password = (String) SPHelper.get(mContext, "usepassword", null);
                        String bossPhoneNo = (String) SPHelper.get(mContext, "bossPhoneNo", null);
                        if (i == 3) {
                            LogUtils.d(TAG, "员工登录失败：开启本地数据库");
                            doBackgroundThread();
                            return;
                        }
                        if (ScaleUtil.isStringEmpty(password) || ScaleUtil.isStringEmpty(userName) || ScaleUtil.isStringEmpty(bossPhoneNo)) return;
                        if (i == 0) {
                            String dbName = bossPhoneNo + "_" + userName + ".db";
                            OrmliteDatabaseHandler.ormliteRegister(mContext, dbName);
                        }
                        if (doEmployeeLogin(userName, bossPhoneNo, password, null, false)) {
                            isLoginSuccess = true;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void doBackgroundThread() {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isBossLogin = (boolean) SPHelper.get(mContext, "isBossLogin", true);
                LogUtils.d(TAG, "登录成功开启后台操作： isBossLogin =" + isBossLogin);
                try {
                    int goodResult = SyncGoodData.getInstance().doGetAllGoods(mContext);
                    if (goodResult != 0) {
                        LogUtils.e(TAG, "后台线程获取全部商品请求失败：" + goodResult);
                    }
                    int deviceResult = SyncDevicesData.getInstance().doGetAllDevices(mContext);
                    if (deviceResult != 0) {
                        LogUtils.e(TAG, "后台线程获取全部设备请求失败：" + deviceResult);
                    }
                    if (isBossLogin) {
                        getAllEmployee(loginToken, null);
                        getDefGoods();
                    }
                    DevicesServiceUtil.getInstance().startCheckDevicesConnect();
                    DevicesServiceUtil.getInstance().mSyncDataService.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "后台操作完成： isBossLogin =" + isBossLogin);
            }
        });
    }

    private void doLocalBackgroundThread() {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try {
                    DevicesServiceUtil.getInstance().startCheckDevicesConnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "本地后台操作完成： doLocalBackgroundThread");
            }
        });
    }

    private boolean doLogin(String phoneno, String password, Promise promise, boolean isCreateDb) {
        WritableMap map = Arguments.createMap();
        int code = -1;
        String dataObject;
        try {
            String url = ScaleOkHttpUtils.login(mContext, phoneno, password);
            Response response = OkHttpUtils.get().url(url).build().execute();
            code = response != null ? response.code() : -1;

            if (response != null && response.isSuccessful()) {
                String netResponse = response.body().string();
                if (!ScaleUtil.isStringEmpty(netResponse)) {
                    JSONObject loginObject = new JSONObject(netResponse);
                    int codeId = loginObject.getInt("codeId");
                    if (codeId == 1) {
                        dataObject = loginObject.getString("dataObject");
                        dataObject = dataObject.replace(" ", "+");
                        dataObject = RsaUtils.decryptByPublicKeyForSpilt(dataObject, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                        JSONObject dataobject = new JSONObject(dataObject);
                        String loginToken = dataobject.getString("token");
                        String loginKey = dataobject.getString("key");
                        if (dataobject.has("sellerId")) {
                            int loginId = dataobject.getInt("sellerId");
                            SPHelper.put(mContext, "loginID", loginId);
                        }

                        if (dataobject.has("defaultPlatformId")) {
                            int defaultPlatformId = dataobject.getInt("defaultPlatformId");
                            SPHelper.put(mContext, "defaultPlatformId", defaultPlatformId);
                        } else {
                            SPHelper.remove(mContext, "defaultPlatformId");
                        }

                        SPHelper.put(mContext, "loginToken", loginToken);
                        SPHelper.put(mContext, "loginKey", loginKey);
                        SPHelper.put(mContext, "userName", phoneno);
                        SPHelper.put(mContext, "usepassword", password);
                        SPHelper.put(mContext, "isBossLogin", true);
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.login_success));
                        if (isCreateDb) {
                            String dbName = phoneno + "_boss.db";
                            OrmliteDatabaseHandler.ormliteRegister(mContext, dbName);
                        }
                        // Start the background sync after a successful login
                        doBackgroundThread();
                    } else if (codeId == 10) {  // Password rule changed, a new login is required
                        map.putInt("codeId", 10);
                        map.putString("message", mContext.getString(R.string.password_rule_changed));
                        if (promise == null) {
                            syncLogOut();
                            netUtilListener.onLoginError(-1, mContext.getString(R.string.password_rule_changed));
                        }
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", loginObject.getString("message"));
                        if (promise == null) {
                            syncLogOut();
                            netUtilListener.onLoginError(-1, loginObject.getString("message"));
                        }
                    }
                    if (promise != null) promise.resolve(map);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (promise != null) netUtilListener.onNetRequestError(code, promise);
        return false;
    }

    private boolean doEmployeeLogin(String employeePhoneno, String bossPhoneno, String password, Promise promise, boolean isCreateDb) {
        WritableMap map = Arguments.createMap();
        int code = -1;
        String dataObject;
        try {
            String url = ScaleOkHttpUtils.employeelogin(bossPhoneno, employeePhoneno, password);
            Response response = OkHttpUtils.get().url(url).build().execute();
            code = response != null ? response.code() : -1;

            if (response != null && response.isSuccessful()) {
                String netResponse = response.body().string();
                if (!ScaleUtil.isStringEmpty(netResponse)) {
                    JSONObject loginObject = new JSONObject(netResponse);
                    int codeId = loginObject.getInt("codeId");
                    if (codeId == 1) {
                        dataObject = loginObject.getString("dataObject");
                        dataObject = dataObject.replace(" ", "+");
                        dataObject = RsaUtils.decryptByPublicKeyForSpilt(dataObject, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                        JSONObject dataobject = new JSONObject(dataObject);
                        String loginToken = dataobject.getString("token");
                        String loginKey = dataobject.getString("key");
                        if (dataobject.has("sellerId")) {
                            int loginId = dataobject.getInt("sellerId");
                            SPHelper.put(mContext, "loginID", loginId);
                        }
                        SPHelper.put(mContext, "loginToken", loginToken);
                        SPHelper.put(mContext, "loginKey", loginKey);
                        SPHelper.put(mContext, "userName", employeePhoneno);
                        SPHelper.put(mContext, "usepassword", password);
                        SPHelper.put(mContext, "isBossLogin", false);
                        SPHelper.put(mContext, "bossPhoneNo", bossPhoneno);
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.login_success));
                        if (isCreateDb) {
                            String dbName = bossPhoneno + "_" + employeePhoneno + ".db";
                            OrmliteDatabaseHandler.ormliteRegister(mContext, dbName);
                        }
                        // Start the background sync after a successful login
                        doBackgroundThread();
                    } else if (codeId == 10) {
                        map.putInt("codeId", 10);
                        map.putString("message", mContext.getString(R.string.password_rule_changed));
                        if (promise == null) {
                            syncLogOut();
                            netUtilListener.onLoginError(10, mContext.getString(R.string.password_rule_changed));
                        }
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", loginObject.getString("message"));
                        if (promise == null) {
                            syncLogOut();
                            netUtilListener.onLoginError(-1, loginObject.getString("message"));
                        }
                    }
                    if (promise != null) promise.resolve(map);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (promise != null) netUtilListener.onNetRequestError(code, promise);
        return false;
    }

    public void asyncLogin(String phoneno, String password, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                doLogin(phoneno, password, promise, true);
            }
        });
    }

    public void asyncEmployeeLogin(String employeePhoneno, String bossPhoneno, String password, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                doEmployeeLogin(employeePhoneno, bossPhoneno, password, promise, true);
            }
        });
    }

    public void asyncRegister(String phoneno, String password, String verification, String appid, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int code = -1;
                try {
                    String url = ScaleOkHttpUtils.register(phoneno, password, verification, appid);
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    code = response != null ? response.code() : -1;

                    if (response != null && response.isSuccessful()) {
                        String netResponse = response.body().string();
                        if (!ScaleUtil.isStringEmpty(netResponse)) {
                            JSONObject registerObject = new JSONObject(netResponse);
                            int codeId = registerObject.getInt("codeId");
                            if (codeId == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.register_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", registerObject.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    public void asyncSendRegisterCode(final String TelNo, final String templateID, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String registerURL = ScaleOkHttpUtils.getRegisterVerification(TelNo, templateID);
                    Response response = OkHttpUtils.get().url(registerURL).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.send_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });

    }

    public void asyncSendResetPasswordCode(final String TelNo, final String templateID, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String registerURL = ScaleOkHttpUtils.getResetPswdVerification(TelNo, templateID);
                    Response response = OkHttpUtils.get().url(registerURL).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.send_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    public void asyncResetPassword(final String phoneNumber, final String loginPassword, final String verCode, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String changePasswordUrl = ScaleOkHttpUtils.doResetPassword(phoneNumber, loginPassword, verCode);
                    Response response = OkHttpUtils.get().url(changePasswordUrl).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.reset_password_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }
    //修改老板或者员工的密码
    public void asyncChanagePassword(final String oldPassword, final String newPassword, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                try {
                    if (isOwnerLogin) {
                        String verifyOldPswdUrl = ScaleOkHttpUtils.verifyOldLoginPassword(mContext, oldPassword, loginToken);
                        Response response = OkHttpUtils.get().url(verifyOldPswdUrl).build().execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int codeID = jsonObject.getInt("codeId");
                                if (codeID == 1) {
                                    String aesKey = jsonObject.getString("dataObject");
                                    //服务端返回的密钥，客户端使用公钥解密
                                    String sallerIdKye = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                    //老板
                                    String changePasswordUrl = ScaleOkHttpUtils.changeLoginPassword(mContext, newPassword, loginToken, sallerIdKye);
                                    Response response2 = OkHttpUtils.get().url(changePasswordUrl).build().execute();
                                    if (response2 != null) {
                                        httpError = response2.code();
                                    }
                                    if (response2 != null && response2.isSuccessful()) {
                                        String resultStr2 = response2.body().string();
                                        if (!ScaleUtil.isStringEmpty(resultStr2)) {
                                            JSONObject jsonObject2 = new JSONObject(resultStr2);
                                            if (jsonObject2.getInt("codeId") == 1) {
                                                SPHelper.put(mContext, "usepassword", newPassword);
                                                map.putInt("codeId", 1);
                                                map.putString("message", mContext.getString(R.string.change_password_success));
                                                promise.resolve(map);
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    String message = jsonObject.getString("message");
                                    map.putInt("codeId", -1);
                                    map.putString("message", message);
                                    promise.resolve(map);
                                    return;
                                }
                            }
                        }
                    } else {
                        EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                        String changeEmployeeInfoUpUrl = ScaleOkHttpUtils.updateEmployeeInfo(mContext, loginToken, null, oldPassword,
                                newPassword, null, null, employeeInfo.getGender(), employeeInfo.getEmployeeId());
                        String changePasswordUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/changeEmployeePassword";
                        Response response = OkHttpUtils.post()
                                .url(changePasswordUrl)
                                .addParams("json", changeEmployeeInfoUpUrl)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject codeJson = new JSONObject(resultStr);
                                if (codeJson.getInt("codeId") == 1) {
                                    SPHelper.put(mContext, "usepassword", newPassword);
                                    map.putInt("codeId", 1);
                                    map.putString("message", mContext.getString(R.string.change_password_success));
                                    promise.resolve(map);
                                } else {
                                    map.putInt("codeId", -1);
                                    map.putString("message", mContext.getString(R.string.change_password_failed) + "：" + codeJson.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    //获取用户信息
    public void asyncGetUserInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                try {
                    String url = ScaleOkHttpUtils.getUserInfo(mContext, loginToken);
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            if (jsonObject.getInt("codeId") == 1) {
                                String aesKey = jsonObject.getString("dataObject");//客户端使用公钥解密
                                String aesKeyKey = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                map.putInt("codeId", 1);
                                UserInfo userInfo = ScaleUtil.getUserInfoImage(JSON.parseObject(aesKeyKey, UserInfo.class));
                                SPHelper.saveObject(mContext, userInfo, "userInfo");
                                if (isOwnerLogin) {
                                    map.putString("message", mContext.getString(R.string.get_owner_info_success));
                                    map.putMap("data", userInfo.getMap());
                                    promise.resolve(map);
                                    return;
                                } else {
                                    //如果是员工 则要获取员工的信息
                                    url = ScaleOkHttpUtils.getEmployeeInfo(mContext, loginToken);
                                    response = OkHttpUtils.get().url(url).build().execute();
                                    if (response != null) {
                                        httpError = response.code();
                                    }
                                    resultStr = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(resultStr)) {
                                        jsonObject = new JSONObject(resultStr);
                                        if (jsonObject.getInt("codeId") == 1) {
                                            aesKey = jsonObject.getString("dataObject");//客户端使用公钥解密
                                            aesKeyKey = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                            EmployeeInfo employeeInfo = JSON.parseObject(aesKeyKey, EmployeeInfo.class); //数据转化
                                            SPHelper.saveObject(mContext, employeeInfo, "employeeInfo");
                                            SPHelper.put(mContext, "loginID", employeeInfo.getSellerId());
                                            map.putString("message", mContext.getString(R.string.get_staff_info_success));
                                            map.putMap("data", employeeInfo.getMap());
                                            promise.resolve(map);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    public void asyncUpdateUserInfo(final Promise promise, final String nickname, final int gender, final String shopName, final String shopAddress, final String contactTel,
                                    final String shopLogoImage, final String shopMainImage, final String introMorethen100, final String status) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap map = Arguments.createMap();
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                    if (userInfo == null)
                        userInfo = new UserInfo();
                    userInfo.updateInfo(nickname, shopName, shopAddress, contactTel);
                    SPHelper.saveObject(mContext, userInfo, "userInfo");
                    map.putInt("codeId", 1);
                    map.putString("message", mContext.getString(R.string.update_owner_info_success));
                    map.putMap("data", userInfo.getMap());
                    promise.resolve(map);
                    return;
                }
                WritableMap map = Arguments.createMap();
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                if (isOwnerLogin) {
                    int status_int = 0;
                    if (!ScaleUtil.isStringEmpty(status))
                        status_int = Integer.parseInt(status);
                    String changeUserInformationParams = ScaleOkHttpUtils.updateOwnerUserInfo(mContext, loginToken, nickname, gender, shopName,
                            shopAddress, contactTel, shopLogoImage, shopMainImage, introMorethen100);
                    if (status_int == -1)//如果是注销账号，改用注销的参数
                        changeUserInformationParams = ScaleOkHttpUtils.unRegist(mContext, loginToken);
                    String changeUserInformationUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateSeller";

                    try {
                        Response response = OkHttpUtils.post()
                                .url(changeUserInformationUrl)
                                .addParams("json", changeUserInformationParams)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    if (status_int != -1) {
                                        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                                        userInfo.updateInfo(nickname, gender, shopName, shopAddress, contactTel, shopLogoImage, shopMainImage, introMorethen100);
                                        SPHelper.saveObject(mContext, userInfo, "userInfo");
                                        map.putInt("codeId", 1);
                                        map.putString("message", mContext.getString(R.string.update_owner_info_success));
                                        map.putMap("data", userInfo.getMap());
                                        promise.resolve(map);
                                    } else {
                                        syncLogOut();
                                        map.putInt("codeId", 1);
                                        map.putString("message", mContext.getString(R.string.user_logout_success));
                                        promise.resolve(map);
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String changeEmployeeInfoUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                    String changeEmployeeInfoUpUrl = ScaleOkHttpUtils.updateEmployeeInfo(mContext, loginToken, null, null,
                            null, nickname, shopLogoImage, gender, employeeInfo.getEmployeeId());
                    try {
                        Response response = OkHttpUtils.post()
                                .url(changeEmployeeInfoUrl)
                                .addParams("json", changeEmployeeInfoUpUrl)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    if (shopLogoImage != null)
                                        employeeInfo.setAvatar(shopLogoImage);
                                    if (!ScaleUtil.isStringEmpty(nickname))
                                        employeeInfo.setNickname(nickname);
                                    if (gender > 0)
                                        employeeInfo.setGender(gender);
                                    SPHelper.saveObject(mContext, employeeInfo, "employeeInfo");
                                    map.putInt("codeId", 1);
                                    map.putString("message", mContext.getString(R.string.update_staff_info_success));
                                    map.putMap("data", employeeInfo.getMap());
                                    promise.resolve(map);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }


    // 获取本地数据库中的设备信息
    public void asyncGetSelectDeviceInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                try {
                    OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                    List<OrmliteDevices> ormliteDevices = ormliteDevicesDao.queryAllDevices();

                    if (null != ormliteDevices && ormliteDevices.size() > 0) {

                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_device_info_success));

                        WritableArray array = Arguments.createArray();


                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                        int lastTime = ormliteGoodDao.getLastUpdateTime();
                        List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryDeleteGoods();

                        for (int i = 0; i < ormliteDevices.size(); i++) {
                            OrmliteDevices device = ormliteDevices.get(i);

                            if (device.getType().equals("btScale") || device.getType().equals("netScale")) {

                                //如果未更新过数据，也需要更新
                                if (device.getLastSyncTime() == 0) {
                                    device.setNew(true);
                                }else{
                                    //如果有删除商品操作，也需要更新设备数据
                                    if (null == ormliteGoods || ormliteGoods.size() == 0) {

                                        //本地最后一次保存的商品更新时间
                                        if (lastTime > 0) {
                                            //设备上次同步时间早于商品最后更新时间，也需要更新
                                            if (device.getLastSyncTime() < lastTime) {
                                                device.setNew(true);
                                            } else {
                                                device.setNew(false);
                                            }
                                        } else {
                                            device.setNew(false);
                                        }
                                    } else {
                                        device.setNew(true);
                                    }
                                }
                            }

                            WritableMap mapTemp = device.getMap(mContext);
                            array.pushMap(mapTemp);
                        }

                        map.putArray("data", array);
                        promise.resolve(map);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                map.putInt("codeId", -1);
                map.putString("message", mContext.getString(R.string.device_info_empty));
                promise.resolve(map);
            }
        });
    }

    /**
     * In remote mode, device data is first synced from the server into the local table and then
     * read back from that table, so both modes return rows from the same local store.
     */
    public void asyncNetGetSelectDeviceInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap writableMap = Arguments.createMap();
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        List<OrmliteDevices> mOrmliteDeviceList = ormliteDevicesDao.queryAllDevices();
                        if (mOrmliteDeviceList != null && mOrmliteDeviceList.size() > 0) {
                            writableMap.putInt("codeId", 1);
                            writableMap.putString("message", mContext.getString(R.string.get_device_info_success));
                            WritableArray dataObject = Arguments.createArray();
                            for (int i = 0; i < mOrmliteDeviceList.size(); i++) {
                                dataObject.pushMap(mOrmliteDeviceList.get(i).getMap(mContext));
                            }
                            writableMap.putArray("data", dataObject);
                            promise.resolve(writableMap);
                        } else {
                            writableMap.putInt("codeId", -1);
                            writableMap.putString("message", mContext.getString(R.string.device_info_empty));
                            promise.resolve(writableMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.read_db_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    // Here code holds the sync result from doGetAllDevices, not an HTTP status.
                    // Any value other than 0, or -1 if the sync throws, is what the listener
                    // receives.
                    int code = -1;
                    WritableMap writableMap = Arguments.createMap();
                    try {
                        code = SyncDevicesData.getInstance().doGetAllDevices(mContext);
                        if (code == 0) {
                            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                            List<OrmliteDevices> mOrmliteDeviceList = ormliteDevicesDao.queryAllDevices();
                            if (mOrmliteDeviceList != null && mOrmliteDeviceList.size() > 0) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.get_device_info_success));
                                WritableArray dataObject = Arguments.createArray();
                                OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                                // Both values are read once, before the loop, so every device is
                                // compared against the same snapshot.
                                int mLastUpdateTime = ormliteGoodDao.getLastUpdateTime();
                                List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryDeleteGoods();
                                for (int i = 0; i < mOrmliteDeviceList.size(); i++) {
                                    OrmliteDevices mOrmliteDevices = mOrmliteDeviceList.get(i);
                                    // Only "btScale" and "netScale" devices get the new flag
                                    // recomputed; other types keep whatever the stored row
                                    // carries. getType() must not be null, because equals is
                                    // called on it. The checks run in order, and the first match
                                    // wins: a device that was never synced is new; any goods
                                    // queued as deleted make every scale new; otherwise the scale
                                    // is new only if its last sync predates the latest goods
                                    // update. For example, with last update 150, a scale synced at
                                    // 100 is new and one synced at 200 is not. A last update time
                                    // of 0 or below means no update is recorded, so the scale is
                                    // not new.
                                    if(mOrmliteDevices.getType().equals("btScale")||mOrmliteDevices.getType().equals("netScale")){//只有电子秤才判断是否显示new
                                        if (mOrmliteDevices.getLastSyncTime() == 0) {
                                            mOrmliteDevices.setNew(true);
                                        } else if (ormliteGoods != null && ormliteGoods.size() != 0) {
                                            mOrmliteDevices.setNew(true);
                                        } else if (mLastUpdateTime > 0) {
                                            if (mOrmliteDevices.getLastSyncTime() < mLastUpdateTime) {
                                                mOrmliteDevices.setNew(true);
                                            }else{
                                                mOrmliteDevices.setNew(false);
                                            }
                                        } else {
                                            mOrmliteDevices.setNew(false);
                                        }
                                    }
                                    dataObject.pushMap(mOrmliteDevices.getMap(mContext));
                                }
                                writableMap.putArray("data", dataObject);
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.device_info_empty));
                                promise.resolve(writableMap);
                            }
                            // Returning here keeps a successful sync, even one with an empty
                            // device list, from also reaching the error listener below.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * In local mode nothing is sent over the network. The base64 data is written into the cache
     * directory, and a "file:" path to it is returned. The name uses the current millisecond, so
     * two uploads in the same millisecond get the same file name.
     */
    public void asyncUploadImage(final String imageData, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap mWriteMap = Arguments.createMap();
                    String imageName = "localImg_" + System.currentTimeMillis() + ".jpg";
                    if (ScaleUtil.base64ToFile(imageData, imageName)) {
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.upload_image_success));
                        mWriteMap.putString("data", "file:" + SdcardUtils.SOC_CACHE_DIR + "/" + imageName);
                        promise.resolve(mWriteMap);
                    } else {
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.upload_image_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    WritableMap mWriteMap = Arguments.createMap();
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mParams = ScaleOkHttpUtils.uploadImage(mContext, mToken, imageData);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "tool/uploadImage";
                    try {
                        // Only this call sets explicit timeouts: 10 s to connect and 20 s each for
                        // read and write. The other requests here use whatever the shared client
                        // defaults to.
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().connTimeOut(
                                10000L).readTimeOut(20000L).writeTimeOut(
                                20000L).execute();
                        if (response != null) {
                            // The HTTP status is kept even for non-2xx responses, so the listener
                            // can tell, for example, a 401 from a failed connection, which stays
                            // -1.
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // string() consumes the body, so it can be read only once per
                            // response.
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    // The server returns only the stored file name in
                                    // "dataObject". The public path is built as IMAGE_PATH +
                                    // sellerId + "/" + name, e.g. IMAGE_PATH + "12/photo.jpg".
                                    // This needs a "userInfo" object in SPHelper; if it is
                                    // missing, the exception sends the call to the listener with
                                    // the 200 status.
                                    String imageName = jsonObject.getString("dataObject");
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.upload_image_success));
                                    UserInfo mSellerInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                                    mWriteMap.putString("data", ScaleOkHttpConstants.IMAGE_PATH + mSellerInfo.getSellerId() + "/" + imageName);
                                    promise.resolve(mWriteMap);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    public void asyncAddDaltaliaGuest(final String phoneNumber, final String name, final String address, final String gender, final String comment, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // The local duplicate check is by name only, and gender is not stored in local
                // mode.
                if (ScaleConstants.isLocalMode) {//直接在本地创建
                    WritableMap mWriteMap = Arguments.createMap();
                    OrmliteCustom mCustom = new OrmliteCustom();
                    mCustom.setAddress(address);
                    mCustom.setComment(comment);
                    mCustom.setPhoneNumber(phoneNumber);
                    mCustom.setName(name);
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        if (ormliteCustomDao.isCustomsExit(name)) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_exists));
                            promise.resolve(mWriteMap);
                        } else {
                            ormliteCustomDao.customAdd(mCustom);
                            mWriteMap.putInt("codeId", 1);
                            mWriteMap.putString("message", mContext.getString(R.string.add_customer_success));
                            promise.resolve(mWriteMap);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.add_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    WritableMap mWriteMap = Arguments.createMap();
                    // An empty or null gender becomes 0. parseInt runs before the try block, so a
                    // non-empty gender must be a decimal integer string.
                    int genderCode = 0;
                    if (!ScaleUtil.isStringEmpty(gender)) {
                        genderCode = Integer.parseInt(gender);
                    }
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/addDaltaliaGuest";
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.setAddress(address);
                    customerInfo.setComment(comment);
                    customerInfo.setGender(genderCode);
                    customerInfo.setPhoneNumber(phoneNumber);
                    customerInfo.setName(name);
                    String mParams = ScaleOkHttpUtils.addDaltaliaGuest(mContext, mToken, customerInfo);
                    try {
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            // A 2xx response with an empty body is not treated as success. It
                            // falls through to the listener with that HTTP status.
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.add_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Local mode updates only the fields passed as non-empty strings; null or empty keeps the
     * stored value, and gender is ignored. Remote mode sends every field as given, including empty
     * ones, and leaves their handling to the server.
     */
    public void asyncUpdateDaltaliaGuest(final int id, final String phoneNumber, final String name, final String address, final String gender, final String comment, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        OrmliteCustom mCustomChanged = ormliteCustomDao.getCustom(id);
                        // An unknown id resolves with an error result rather than creating a row.
                        if (mCustomChanged == null) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_not_exist));
                            promise.resolve(mWriteMap);
                            return;
                        }
                        if (!ScaleUtil.isStringEmpty(address)) {
                            mCustomChanged.setAddress(address);
                        }
                        if (!ScaleUtil.isStringEmpty(comment)) {
                            mCustomChanged.setComment(comment);
                        }
                        if (!ScaleUtil.isStringEmpty(phoneNumber)) {
                            mCustomChanged.setPhoneNumber(phoneNumber);
                        }
                        if (!ScaleUtil.isStringEmpty(name)) {
                            mCustomChanged.setName(name);
                        }
                        ormliteCustomDao.customUpdate(mCustomChanged);
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.update_customer_success));
                        promise.resolve(mWriteMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.update_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    int genderCode = 0;
                    if (!ScaleUtil.isStringEmpty(gender)) {
                        genderCode = Integer.parseInt(gender);
                    }
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateDaltaliaGuest";
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.setId(id);
                    customerInfo.setAddress(address);
                    customerInfo.setComment(comment);
                    customerInfo.setGender(genderCode);
                    customerInfo.setPhoneNumber(phoneNumber);
                    customerInfo.setName(name);
                    String mParams = ScaleOkHttpUtils.updateDaltaliaGuest(mContext, mToken, customerInfo);
                    try {
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.update_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Local mode refuses to delete a customer who still has any local orders, so those orders
     * never point to a missing customer.
     */
    public void asyncDeleteDaltaliaGuest(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao mOrmliteLocalOrderDao = new OrmliteLocalOrderDao();
                        if (mOrmliteLocalOrderDao.getCustomOrderCount(id) > 0) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_has_unpaid_orders));
                            promise.resolve(mWriteMap);
                            return;
                        }
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        ormliteCustomDao.customDelete(id);
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.delete_customer_success));
                        promise.resolve(mWriteMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.delete_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    // The delete goes out as a GET whose full URL, including token and id, is
                    // built by deleteDaltaliaAD.
                    String mUrl = ScaleOkHttpUtils.deleteDaltaliaAD(mContext, mToken, id);
                    try {
                        Response response = OkHttpUtils.get().url(mUrl).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.delete_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Page size is fixed at 20 in both modes. Remote mode passes the server's JSON through
     * unchanged. Local mode builds a map with the same top-level keys: "codeId", "message",
     * "size", "page" and "dataObject".
     */
    public void asyncGetDaltaliaGuests(final int pageCurrent, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        // The long count is narrowed to int; counts above Integer.MAX_VALUE would
                        // wrap.
                        int totalCount = (int) ormliteCustomDao.queryCustomsCount();
                        int pageTotal = 0;
                        // Ceiling division: 40 customers give 2 pages, 41 give 3, and 0 give 0.
                        if (totalCount % PAGE_SIZE == 0) {
                            pageTotal = totalCount / PAGE_SIZE;
                        } else {
                            pageTotal = totalCount / PAGE_SIZE + 1;
                        }
                        JSONObject ormRespObject = new JSONObject();
                        JSONObject ormPageObject = new JSONObject();
                        ormRespObject.put("codeId", 1);
                        ormRespObject.put("message", mContext.getString(R.string.get_customers_page_success));
                        ormRespObject.put("size", PAGE_SIZE);
                        // With no customers, or a null page list, "page" is omitted and
                        // "dataObject" is an empty object, with no "data" and no "pageTotal".
                        // Callers must allow for those missing keys.
                        if (totalCount > 0) {
                            List<OrmliteCustom> mOtmCustomList = ormliteCustomDao.queryCustomsinfo(PAGE_SIZE, pageCurrent);
                            if (mOtmCustomList != null) {
                                JSONArray ormDataArray = new JSONArray();
                                for (int i = 0; i < mOtmCustomList.size(); i++) {
                                    OrmliteCustom mOtmCustom = mOtmCustomList.get(i);
                                    JSONObject ormCustomObject = new JSONObject();
                                    ormCustomObject.put("address", mOtmCustom.getAddress());
                                    ormCustomObject.put("comment", mOtmCustom.getComment());
                                    // Gender is not stored locally, so every local customer is
                                    // reported with gender 1.
                                    ormCustomObject.put("gender", 1);
                                    ormCustomObject.put("id", mOtmCustom.getId());
                                    ormCustomObject.put("name", mOtmCustom.getName());
                                    ormCustomObject.put("phoneNumber", mOtmCustom.getPhoneNumber());
                                    ormDataArray.put(ormCustomObject);
                                }
                                ormPageObject.put("pageTotal", pageTotal);
                                ormPageObject.put("data", ormDataArray);
                                // "page" goes on the outer object, next to "codeId", not inside
                                // "dataObject".
                                ormRespObject.put("page", pageCurrent);
                            }
                        }
                        ormRespObject.put("dataObject", ormPageObject);
                        WritableMap mWriteMap = JsonToMapUtil.jsonToMap(ormRespObject);
                        promise.resolve(mWriteMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap mWriteMap = Arguments.createMap();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.get_customers_page_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpUtils.getDaltaliaGuestByPage(mContext, mToken, pageCurrent, PAGE_SIZE);
                    try {
                        Response response = OkHttpUtils.get().url(mUrl).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                WritableMap mWriteMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(mWriteMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Employees have no local-mode branch. This always calls the server, even when isLocalMode is
     * set.
     */
    public void asyncAddDaltaliaEmployee(final String username, final String nickname, final int gender, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                int code = -1;
                String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                String mParams = ScaleOkHttpUtils.addEmployee(mContext, mToken, username, nickname, gender);
                String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/addEmployee";
                try {
                    Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                    if (response != null) {
                        code = response.code();
                    } else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String respStr = body.string();
                        if (!ScaleUtil.isStringEmpty(respStr)) {
                            JSONObject jsonObject = new JSONObject(respStr);
                            if (jsonObject.getInt("codeId") == 1) {//成功
                                mWriteMap.putInt("codeId", 1);
                                mWriteMap.putString("message", mContext.getString(R.string.add_staff_success));
                                promise.resolve(mWriteMap);
                            } else {//其他原因导致，原因已描述说明
                                mWriteMap.putInt("codeId", -1);
                                mWriteMap.putString("message", jsonObject.getString("message"));
                                promise.resolve(mWriteMap);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    public void asyncUpdateDaltaliaEmployee(final int paramEmployeeId, final String username, final String nickName, final int gender, final String avatar, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                int code = -1;
                String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                // Avatar and nickname are sent with the two arguments after username always null
                // here. The employee id goes last.
                String mParams = ScaleOkHttpUtils.updateEmployeeInfo(mContext, mToken, username, null, null, nickName, avatar, gender, paramEmployeeId);
                String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";

                try {
                    Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                    if (response != null) {
                        code = response.code();
                    } else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String respStr = body.string();
                        if (!ScaleUtil.isStringEmpty(respStr)) {
                            JSONObject jsonObject = new JSONObject(respStr);
                            if (jsonObject.getInt("codeId") == 1) {//成功
                                mWriteMap.putInt("codeId", 1);
                                mWriteMap.putString("message", mContext.getString(R.string.update_staff_success));
                                promise.resolve(mWriteMap);
                            } else {//其他原因导致，原因已描述说明
                                mWriteMap.putInt("codeId", -1);
                                mWriteMap.putString("message", jsonObject.getString("message"));
                                promise.resolve(mWriteMap);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }




    public void asyncDeleteDaltaliaEmployee(String paramEmployeeIds, final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int code = -1;
                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                String url = ScaleOkHttpUtils.deleteEmployee(mContext,loginToken,paramEmployeeIds);
                try {

                    Response response = OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute();
                    // The status is kept even for non-2xx replies, so onNetRequestError can tell
                    // an HTTP error (e.g. 401) from a transport failure, which leaves -1.
                    if (response != null){
                        code = response.code();
                    }else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()){
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)){
                            JSONObject result = new JSONObject(resultStr);
                            int resultState = result.getInt("codeId");
                            if (resultState == 1){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.delete_staff_success));
                                promise.resolve(map);
                            }else {
                                map.putInt("codeId",-1);
                                map.putString("message",result.getString("message"));
                                promise.resolve(map);
                            }
                            // Both codeId outcomes resolve the promise here. Only a non-2xx reply,
                            // an empty body or an exception (including a body without "codeId")
                            // falls through to the listener.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached with code 200 when a successful reply has an empty body, and with -1
                // when execute() threw.
                netUtilListener.onNetRequestError(code,promise);

            }
        });
    }


    /**
     * Same response handling as asyncDeleteDaltaliaEmployee. Only gender and the employee id are
     * filled in; the other employee fields go to updateEmployeeInfo as null.
     */
    public void asyncResetEmployeePassword(int paramEmployeeId,int gender,final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int code = -1;

                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                String url = ScaleOkHttpConstants.SERVER_IP + "shopService/changeEmployeePassword";
                String jsonParams = ScaleOkHttpUtils.updateEmployeeInfo(mContext,loginToken,null,null,
                        null,null,null,gender,paramEmployeeId);
                try {

                    Response response = OkHttpUtils.post()
                            .url(url)
                            .addParams("json", jsonParams)
                            .build()
                            .execute();
                    if (response != null){
                        code = response.code();
                    }else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()){
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)){
                            JSONObject result = new JSONObject(resultStr);
                            int resultState = result.getInt("codeId");
                            if (resultState == 1){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.reset_password_success));
                                promise.resolve(map);
                            }else {
                                map.putInt("codeId",-1);
                                map.putString("message",result.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code,promise);

            }
        });
    }

    /**
     * Blocks on the network, so call it from a pool task. With a null promise, only the returned
     * list and the cache are produced. Returns an empty list, never null, when nothing was parsed.
     */
    private List<EmployeeInfo> getAllEmployee(String paramLoginToken,Promise promise){
        List<EmployeeInfo> employeeInfos = new ArrayList<>();
        boolean settled = false;
        int code = -1;
        try {
            String url = ScaleOkHttpUtils.getAllEmployeeInfo(mContext,paramLoginToken);

            Response response = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute();
            if (response != null) {
                code = response.code();
            }
            if (response != null && response.isSuccessful()){

                String resultStr = response.body().string();
                if (!ScaleUtil.isStringEmpty(resultStr)){
                    JSONObject result = new JSONObject(resultStr);
                    int resultState = result.getInt("codeId");
                    if (resultState == 1){
                        // dataObject is Base64 text. A '+' that arrives as a space, as form-URL
                        // decoding produces, is turned back into '+' so decryption sees the
                        // original characters.
                        String allEmpStr = result.getString("dataObject").replace(" ","+");

                        // The decrypted text is parsed as a JSON array of employee records on the
                        // next line. A parse failure lands in the catch below and leaves the
                        // cached list as it was.
                        String allEmpTmp = RsaUtils.decryptByPublicKeyForSpilt(allEmpStr,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                        JSONArray allEmplyeeInfo = new JSONArray(allEmpTmp);

                        if (promise != null){
                            // The promise gets the response fields with dataObject set to the
                            // decrypted array, so the JS side receives plain records instead of
                            // the encrypted string.
                            WritableMap map = JsonToMapUtil.jsonToMap(result,"dataObject");
                            map.putArray("dataObject", JsonToMapUtil.parseJsonArray(allEmplyeeInfo));
                            promise.resolve(map);
                            settled = true;
                        }

                        if (allEmplyeeInfo.length() > 0){
                            for (int i = 0;i < allEmplyeeInfo.length();i ++){
                                EmployeeInfo employeeInfo = JSON.parseObject(allEmplyeeInfo.getString(i),EmployeeInfo.class);
                                employeeInfos.add(employeeInfo);
                            }
                        }

                    }else {
                        if (promise != null){
                            promise.resolve(JsonToMapUtil.jsonToMap(result));
                            settled = true;
                        }
                    }

                }

                // The "employeeList" cache mirrors the last successful HTTP reply. A codeId other
                // than 1 or an empty body leaves the list empty and removes the key. A non-2xx
                // reply or an exception skips this step and keeps the previous value.
                if (employeeInfos.size() > 0){
                    SPHelper.saveObject(mContext,employeeInfos,"employeeList");
                }else {
                    SPHelper.remove(mContext,"employeeList");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (promise != null && !settled) {
            netUtilListener.onNetRequestError(code, promise);
        }
        return employeeInfos;
    }


    /**
     * Resolves with codeId 1 on every path shown. When no employee has the id, or the fetch fails,
     * the name given is the owner string.
     */
    public void asyncGetNickNameWithEmployeeId(int paramEmployeeId,final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();

                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);
                try {


                    // Passes a null promise so getAllEmployee does not resolve this call's
                    // promise. This method resolves it exactly once below, either with the match
                    // or with the owner fallback.
                    List<EmployeeInfo> employeeInfos = getAllEmployee(loginToken,null);
                    if (employeeInfos.size() > 0){
                        for (EmployeeInfo employeeInfo : employeeInfos){
                            if (employeeInfo.getEmployeeId() == paramEmployeeId){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.get_staff_names_success));
                                map.putString("data",employeeInfo.getNickname());
                                promise.resolve(map);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.putInt("codeId",1);
                map.putString("message",mContext.getString(R.string.get_staff_names_success));
                map.putString("data",mContext.getString(R.string.owner));
                promise.resolve(map);

            }
        });
    }

    /**
     * getAllEmployee resolves the promise itself, with the decrypted list or with the server's own
     * error map.
     */
    public void asyncGetAllEmployee(final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);
                try {

                    getAllEmployee(loginToken,promise);

                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(-1,promise);
                }

            }
        });
    }

    /**
     *  获取全部商品
     *
     */
    public void asyncGetAllGoods(final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableMap map = Arguments.createMap();
                int code = -1;
                try {

                    // 0 is the only result that leads to reading the local table. Any other value
                    // is passed on to onNetRequestError as the error code. If the DAO throws after
                    // a 0, the listener receives 0.
                    code = SyncGoodData.getInstance().doGetAllGoods(mContext);

                    // 从本地获取数据
                    if (code == 0){

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                        List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryAllGoods();
                        // A null or empty table still resolves with codeId 1, but without a "data"
                        // key, so callers must treat a missing array as no goods.
                        if (ormliteGoods != null && ormliteGoods.size() > 0){

                            WritableArray array = Arguments.createArray();
                            for (OrmliteGood ormliteGood : ormliteGoods){

                                WritableMap goodMap = ormliteGood.getMap(mContext);

                                array.pushMap(goodMap);
                            }

                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.get_product_info_success));
                            map.putArray("data",array);
                            promise.resolve(map);
                        }else {
                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.no_products));
                            promise.resolve(map);
                        }

                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                netUtilListener.onNetRequestError(code,promise);
            }
        });


    }

    /**
     *  商品添加
     *
     */
    public void asyncAddGoods(final OrmliteGood newgood,final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){

                    WritableMap map = Arguments.createMap();
                    String errorMsg = mContext.getString(R.string.read_data_failed);
                    try {

                        // Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
                        int localTime = (int) (System.currentTimeMillis() / 1000);


                        newgood.setLastTime(localTime);
                        // With no server, the good number doubles as the good code, e.g. number
                        // 1024 gives code "1024". In server mode the code comes from the returned
                        // goodsId instead.
                        newgood.setGoodCode(String.valueOf(newgood.getGoodNumber()));

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                        // goodAdd reports 0 for added, 1 for a duplicate name and 2 for a
                        // duplicate code. Any other value, or an SQLException, resolves codeId -1
                        // with the read_data_failed message.
                        int result = ormliteGoodDao.goodAdd(newgood);
                        if (result == 0){   //添加商品成功
                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.add_product_success));
                            promise.resolve(map);
                            return;
                        }else if (result == 1){
                            errorMsg = mContext.getString(R.string.product_name_duplicate);
                        }else if (result == 2){
                            errorMsg = mContext.getString(R.string.product_code_duplicate);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",-1);
                    map.putString("message",errorMsg);
                    promise.resolve(map);

                }else {

                    WritableMap map = Arguments.createMap();
                    int code = -1;
                    // Taken once before the request so the server copy and the local copy carry
                    // the same lastTime.
                    int lastTime = (int) (System.currentTimeMillis() / 1000);

                    // 等待用户信息就绪
                    while (SPHelper.getObject(mContext,"userInfo") == null){

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    UserInfo userInfo = (UserInfo)SPHelper.getObject(mContext,"userInfo");

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);


                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/addGoods";
                    String jsonParams = ScaleOkHttpUtils.packageOptGoodJsonParams(mContext,loginToken,
                            userInfo.getSellerId(),null,lastTime,newgood);
                    try {

                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){

                                    JSONObject dataObject = result.getJSONObject("dataObject");

                                    int goodsId = dataObject.getInt("goodsId");
                                    // The server-assigned goodsId replaces whatever good code the
                                    // caller supplied.
                                    newgood.setGoodCode(String.valueOf(goodsId));
                                    newgood.setLastTime(lastTime);
                                    newgood.setUserId(userInfo.getSellerId());
                                    // The local insert happens only after a codeId of 1, so the
                                    // local table does not receive a good the server rejected.
                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                                    ormliteGoodDao.goodAdd(newgood);

                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.add_product_success));
                                    promise.resolve(map);
                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }

            }
        });

    }


    /**
     * Updates a good. The local row is found by good number; goodsId is sent only to the server.
     * Local mode maps goodUpdate's 0, 1 and 2 the same way asyncAddGoods maps goodAdd.
     */
    public void asyncUpdateGoods(final OrmliteGood newgood,final String goodsId,final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){
                    String errorMsg = mContext.getString(R.string.read_data_failed);
                    WritableMap map = Arguments.createMap();
                    int lastTime = (int) (System.currentTimeMillis() / 1000);
                    try {

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();


                        OrmliteGood originalData = ormliteGoodDao.queryOnNumberGood(newgood.getGoodNumber());

                        newgood.setLastTime(lastTime);

                        if (originalData != null){
                            // The stored row takes newgood's values, and that row, not newgood, is
                            // what goodUpdate writes.
                            originalData.update(newgood);
                        }
                        int result = ormliteGoodDao.goodUpdate(originalData);
                        if (result == 0){   //更新商品成功

                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.update_product_success));
                            promise.resolve(map);
                            return;
                        }else if (result == 1){
                            errorMsg = mContext.getString(R.string.product_name_duplicate);

                        }else if (result == 2){
                            errorMsg = mContext.getString(R.string.product_code_duplicate);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",-1);
                    map.putString("message",errorMsg);
                    promise.resolve(map);

                }else {
                    WritableMap map = Arguments.createMap();
                    int code = -1;
                    int lastTime = (int) (System.currentTimeMillis() / 1000);

                    // 等待用户信息就绪
                    while (SPHelper.getObject(mContext,"userInfo") == null){

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    UserInfo userInfo = (UserInfo)SPHelper.getObject(mContext,"userInfo");

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);


                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/updateGoods";
                    String jsonParams = ScaleOkHttpUtils.packageOptGoodJsonParams(mContext,loginToken,
                            userInfo.getSellerId(),goodsId,lastTime,newgood);
                    try {

                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){


                                    // As with adding, the local row changes only after the server
                                    // accepts the update.
                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();


                                    OrmliteGood originalData = ormliteGoodDao.queryOnNumberGood(newgood.getGoodNumber());

                                    newgood.setLastTime(lastTime);

                                    if (originalData != null){
                                        originalData.update(newgood);
                                    }
                                    ormliteGoodDao.goodUpdate(originalData);

                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.update_product_success));
                                    promise.resolve(map);
                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }


            }
        });

    }


    /**
     * Clears all goods. Local mode clears only the local table. Server mode clears the local table
     * only once the server accepts, and then resets device sync times through the server.
     */
    public void asyncDeleteAllGoods(final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){
                    WritableMap map = Arguments.createMap();
                    try {
                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                        ormliteGoodDao.clearData();

                        // Only "btScale" devices are reset here, and synchronously. It shares a
                        // try with clearData, so a failed clear skips the reset.
                        cleanLocalDevicSyncTime();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",1);
                    map.putString("message",mContext.getString(R.string.clear_products_success));
                    promise.resolve(map);

                }else {
                    WritableMap map = Arguments.createMap();
                    int code = -1;

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                    String url = ScaleOkHttpUtils.deleteAllGoods(mContext,loginToken);
                    try {

                        Response response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){

                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                                    ormliteGoodDao.clearData();
                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.clear_products_success));
                                    promise.resolve(map);

                                    // Runs after resolve and queues its own task, so the caller
                                    // does not wait for the per-device requests.
                                    cleanDevicSyncTime();

                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }

            }
        });
    }


    /**
     *  本地清零蓝牙秤设备的同步时间
     *
     */
    private void cleanLocalDevicSyncTime(){

        try {
            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();

            List<OrmliteDevices> standScales = ormliteDevicesDao.queryDevicesByTpye("btScale");

            // All devices are changed in memory first, then written in one batch below.
            for (OrmliteDevices standScale : standScales){
                standScale.setLastSyncTime(0);
            }

            ormliteDevicesDao.devicesUpdateList(standScales);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *  在服务器上清零所有设备的同步时间
     *
     */
    private void cleanDevicSyncTime(){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                try {
                    OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();

                    List<OrmliteDevices> standScales = ormliteDevicesDao.queryDevicesByTpye("btScale");
                    List<OrmliteDevices> netScales = ormliteDevicesDao.queryDevicesByTpye("netScale");

                    // Both scale types are combined. A null or empty query adds nothing.
                    List<OrmliteDevices> localScales = new ArrayList<>();
                    if (standScales != null && standScales.size() > 0){
                        localScales.addAll(standScales);
                    }

                    if (netScales != null && netScales.size() > 0){
                        localScales.addAll(netScales);
                    }

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                    String url = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";

                    // Falls back to 0 when no loginID is stored.
                    int userId = (Integer) SPHelper.get(mContext,"loginID",0);

                    // Requests go one device at a time. A codeId other than 1 is only logged and
                    // the loop continues. An exception ends the loop, so the remaining devices are
                    // not sent.
                    for (OrmliteDevices ormliteDevices : localScales){

                        String jsonParams = ScaleOkHttpUtils.updateScaleInfo(mContext,loginToken,ormliteDevices.getMacAddress(),
                                userId,String.valueOf(0));


                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();

                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState != 1){
                                    LogUtils.e("NetHealthUtils","删除全部商品时，把设备最后同步时间清零失败："+result.getString("message"));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

	public void asyncDeleteManyGoods(String goodsIds, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				if (ScaleConstants.isLocalMode) {
					WritableMap map = Arguments.createMap();
					// 本地模式下删除
					try {
						OrmliteGoodDao dao = new OrmliteGoodDao();
						List<OrmliteGood> localProducts = dao.queryAllGoods();
						List<OrmliteGood> needDeleteGoods = new ArrayList<OrmliteGood>();
						
						// 取出要删除的序列号并批量删除
						String[] goodsIdsArray = goodsIds.split(",");
						for (int i = 0; i < goodsIdsArray.length; i++) {
							for (int j = 0; j < localProducts.size(); j++) {
								OrmliteGood good = localProducts.get(j);
								if (good.getGoodCode().equals(goodsIdsArray[i])) {
									needDeleteGoods.add(good);
									break;
								}
							}
						}
						dao.updateGoodsDeleteStaut(needDeleteGoods);	
						// 删除成功
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.delete_product_success));
						promise.resolve(map);
					} catch (SQLException sqlException) {
						sqlException.printStackTrace();
					// sql异常
					map.putInt("codeId", -1);
					map.putString("message", mContext.getString(R.string.delete_product_failed));
					promise.resolve(map);
					}
					return;
				} else {
					int resultCode = -1;
					WritableMap map = Arguments.createMap();
					// 先获取token
					String token = (String)SPHelper.get(mContext, "loginToken", null);
					// 构造请求url
					String url = ScaleOkHttpUtils.deleteManyGoods(mContext, token, goodsIds);
					try {
						Response response = OkHttpUtils.get().url(url)
								.build()
								.execute();
						// Keeps the HTTP status so the error listener can report it.
						resultCode = response != null ? response.code() : -1;
						if (response != null && response.isSuccessful()) {
							String responseStr = response.body().string();
							if (!ScaleUtil.isStringEmpty(responseStr)) {
								JSONObject responseValueObject = new JSONObject(responseStr);
								// The server's codeId decides success. Local goods are marked
								// deleted only after the server accepts the delete, so the local
								// list follows the server.
								if (responseValueObject.getInt("codeId") == 1) {
									OrmliteGoodDao dao = new OrmliteGoodDao();
									List<OrmliteGood> localProducts = dao.queryAllGoods();
									List<OrmliteGood> needDeleteGoods = new ArrayList<OrmliteGood>();
									// 取出要删除的序列号并批量删除
									String[] goodsIdsArray = goodsIds.split(",");
									for (int i = 0; i < goodsIdsArray.length; i++) {
										for (int j = 0; j < localProducts.size(); j++) {
											OrmliteGood good = localProducts.get(j);
											if (good.getGoodCode().equals(goodsIdsArray[i])) {
												needDeleteGoods.add(good);
												break;
											}
										}
									}
									dao.updateGoodsDeleteStaut(needDeleteGoods);

									// 删除成功
									map.putInt("codeId", 1);
									map.putString("message", mContext.getString(R.string.delete_product_success));
									promise.resolve(map);
								} else {
									map.putInt("codeId", -1);
									map.putString("message", responseValueObject.getString("message"));
									promise.resolve(map);
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached on a non-2xx response, an empty body, or any exception, including a
					// failing local database update. resultCode stays -1 when no response arrived.
					netUtilListener.onNetRequestError(resultCode, promise);
				}
			}
		});
	}

	public void asyncCheckGoodsName(String goodsName,
			String barCode, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();
					// With neither name nor barcode given, there is nothing to clash with, so the
					// check passes as "not exist".
					if (ScaleUtil.isStringEmpty(goodsName)
							&& ScaleUtil.isStringEmpty(barCode)) {

						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.product_not_exist));
						promise.resolve(map);
						return;
					}
					try {
							OrmliteGoodDao dao = new OrmliteGoodDao();
							// An empty field is not looked up and never counts as a clash.
							boolean nameValid = !ScaleUtil.isStringEmpty(goodsName) && dao.checkGoodsName(goodsName);
							boolean barCodeValid = !ScaleUtil.isStringEmpty(barCode) && dao.checkGoodsCode(barCode);
							// codeId -1 means a duplicate was found, and the message tells whether
							// the name, the barcode, or both clash.
							if (barCodeValid || nameValid) {
								map.putInt("codeId", -1);
								// 单独是名称相同
								if (nameValid && !barCodeValid) {
									map.putString("message", mContext.getString(R.string.product_name_exists));
								} else if (!nameValid && barCodeValid) {
									// 单独是条码相同
									map.putString("message", mContext.getString(R.string.product_barcode_exists));
								} else {
									// 都有相同的
									map.putString("message", mContext.getString(R.string.product_name_barcode_exists));
								}
								promise.resolve(map);
							} else {
								map.putInt("codeId", 1);
								map.putString("message", mContext.getString(R.string.product_not_exist));
								promise.resolve(map);
							}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}});
	}



	public void asyncCheckOnlineGoods(
			String goodsIds, Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();

					int resultCode = -1;
					// 先获取token
					String token = (String)SPHelper.get(mContext, "loginToken", null);
					// 构造请求url
					String url = ScaleOkHttpUtils.checkOnlineGoods(mContext, token, goodsIds);
					try {
						Response response = OkHttpUtils.get().url(url)
								.build()
								.execute();
						resultCode = response != null ? response.code() : -1;
						if (response != null && response.isSuccessful()) {
							String responseStr = response.body().string();
							if (!ScaleUtil.isStringEmpty(responseStr)) {
								JSONObject responseValueObject = new JSONObject(responseStr);
								// A server codeId of 1 means none of the goods is on sale online.
								if (responseValueObject.getInt("codeId") == 1) {
									map.putInt("codeId", 1);
									map.putString("message", mContext.getString(R.string.no_online_product));
									promise.resolve(map);
								} else {
									// A server message that contains the localized online-sales
									// text is replaced with a fixed localized message. Any other
									// message is passed through as is.
									if (responseValueObject.getString("message").contains(mContext.getString(R.string.online_sales))) {
										map.putInt("codeId", -1);
										map.putString("message", mContext.getString(R.string.online_product_exists));
										promise.resolve(map);
									} else {
										map.putInt("codeId", -1);
										map.putString("message", responseValueObject.getString("message"));
										promise.resolve(map);
									}
								}
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				netUtilListener.onNetRequestError(resultCode, promise);
			}});
	}

			public void asyncGetGoodsArray(Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				WritableMap map = Arguments.createMap();

					try {
						OrmliteGoodDao dao = new OrmliteGoodDao();
						List<OrmliteGood> goods = dao.queryAllGoods();
						WritableArray goodsArray = Arguments.createArray();
						// A null or empty table still resolves as success with an empty data
						// array.
						if (goods != null
								&& goods.size() > 0) {
							for (OrmliteGood good : goods) {
								goodsArray.pushMap(good.getMap(mContext));
							}
						}
						
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.get_products_success));
						map.putArray("data", goodsArray);
					promise.resolve(map);
					return;
				} catch (SQLException e) {
					e.printStackTrace();
					map.putInt("codeId", -1);
					map.putString("message", mContext.getString(R.string.db_exception));
					promise.resolve(map);
					return;
				}
			}});
		
	}

	
	
	@SuppressWarnings("finally")
	private void doGetDefGoods() {
		byte[] buffer = null;
		InputStream inputStream = null;

		// 尝试从新的位置读取大产品库
		File targetDir = new File(SdcardUtils.DEF_GOOD_DIR);
		File targetSavedFile = null;
		if (targetDir.exists() && targetDir.isDirectory()) {
			// The first file whose name starts with "def_good" is used, in whatever order
			// listFiles returns. When no such file exists, the bundled asset is read instead.
			File[] children = targetDir.listFiles();
			for (int i = 0; i < children.length; i++) {
				File currentFile = children[i];
				if (currentFile.isFile()
						&& currentFile.getName().startsWith("def_good")) {
					targetSavedFile = currentFile;
					break;
				}
			}
		}

		try {
			if (targetSavedFile != null) {
				inputStream = new FileInputStream(targetSavedFile);
				buffer = new byte[(int)targetSavedFile.length()];
			} else {
				inputStream = mContext.getAssets().open("def_goods_v1.1.json");
				int size = inputStream.available(); // 文件内容的字节数
				buffer = new byte[size];
			}
			int hasRead = 0;
			int tempLength = 0; // 每次读取缓冲的长度
			// read() may return fewer bytes than asked for, so keep reading until the buffer is
			// full or read() returns -1 at end of stream.
			while (hasRead < buffer.length && (tempLength = inputStream.read(buffer, hasRead, buffer.length - hasRead)) >= 0) {
				hasRead += tempLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (buffer != null) {
			// Decoded with the platform default charset.
			defGoods = new String(buffer);
		}
		LogUtils.d("NetHealthUtils", "获取商品库商品完成，商品字符长度："
				+ (defGoods != null ? defGoods.length() : 0));
	}

	@SuppressWarnings("finally")
	private void doGetLocalDefGoods() {
		byte[] buffer = null;
		InputStream inputStream = null;
		try {
			// Chinese locales get def_goods.json and all others get def_goods_en.json.
			String defFileName = ScaleUtil.isZh(mContext) ? "def_goods.json" : "def_goods_en.json";
			inputStream = mContext.getAssets().open(defFileName);
			int size = inputStream.available(); // 文件内容的字节数
			buffer = new byte[size];
			int hasRead = 0;
			int tempLength = 0; // 每次读取缓冲的长度
			while (hasRead < size
					&& (tempLength = inputStream.read(buffer, hasRead, size
							- hasRead)) >= 0) {
				hasRead = hasRead + tempLength;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (buffer != null) {
			defGoods = new String(buffer);
		}
		if (ScaleUtil.isNotEatMeat()) {
			// 不吃荤，删除掉肉制品
			try {
				JSONObject defGoodsJson = new JSONObject(defGoods);
				if (defGoodsJson.has("data")) {
					JSONArray data = defGoodsJson.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject type = data.getJSONObject(i);
						if (type.getString("type").equals("Meat")) {
							// Only the first category whose type is "Meat" is removed. defGoods is
							// re-serialized only when a removal happened.
							data.remove(i);
							defGoods = defGoodsJson.toString();
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtils.d("NetHealthUtils", "获取商品库商品完成，商品字符长度："
				+ (defGoods != null ? defGoods.length() : 0));
	}

	public void asyncGetDefGoodsJson(Promise promise) {
		ThreadPoolUtil.getInstance().addTesk(new Runnable() {
			@Override
			public void run() {
				// 读取商品库
				WritableMap map = Arguments.createMap();
				// Loads the library only once. In local mode it comes from locale-specific assets,
				// otherwise from the sdcard directory with a bundled fallback.
				if (defGoods == null) {
					if (ScaleConstants.isLocalMode) {
						doGetLocalDefGoods();
					} else {
						doGetDefGoods();
					}
				}

				if (defGoods != null) {
					JSONObject defGoodsJson;
					try {
						defGoodsJson = new JSONObject(defGoods);
						if (ScaleConstants.isLocalMode) {
							// 本地模式添加目录
							defGoodsJson.put("url", "asset:/def_goods/");
						}
						WritableMap resultMap = JsonToMapUtil.jsonToMap(defGoodsJson);
						// 获取成功
						map.putInt("codeId", 1);
						map.putString("message", mContext.getString(R.string.get_product_lib_success));
						map.putMap("data", resultMap);
						promise.resolve(map);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 获取失败
				map.putInt("codeId", -1);
				map.putString("message", mContext.getString(R.string.get_product_lib_failed));
				promise.resolve(map);
			}});
	}

    public void asyncGetAllOrderCountWithStartTime(final int startTime, final int endTime, final int theEmployeeId, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // Used only for the elapsed-time log after a successful remote fetch.
                long startTimeResult = System.currentTimeMillis();
                int endAt = endTime;
                try {
                    // Only this method clamps the end of the range to
                    // TimeUlit.getCurrentEndTime(). If that throws ParseException, the caller's
                    // endTime is used unchanged.
                    int currentEndTime = (int) TimeUlit.getCurrentEndTime();
                    endAt = endAt > currentEndTime ? currentEndTime : endAt;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        List datas = localOrderDao.queryOrderTotalSum(startTime, endAt);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("codeId", 1);
                        jsonObject.put("message", mContext.getString(R.string.get_stats_success));
                        jsonObject.put("endTime", String.valueOf(endAt));
                        jsonObject.put("startTime", String.valueOf(startTime));
                        JSONObject data = new JSONObject();

                        long offLineMoneyTotal = 0;
                        long offLineCountTotal = 0;
                        long unPayMoneyTotal = 0;
                        long unPayCountTotal = 0;
                        long refundCountTotal = 0;
                        long refundMoneyTotal = 0;
                        long profitTotal = 0;
                        long unPayProfitTotal = 0;
                        if (datas == null) {
                            return;
                        }
                        // Local mode has no online orders, so both online fields are always 0.
                        data.put("onlineCount", 0);
                        data.put("online", 0);
                        // Each row is a String array of status, money, profit and count. Status
                        // "2" feeds only the unPay totals. Any other status feeds the offline
                        // totals, and status "1" is also added to the refund totals, so refunds
                        // are part of offline, not separate from it. Example rows
                        // {"0","500","100","3"}, {"1","200","40","1"}, {"2","300","60","2"} give
                        // offline 700, offlineCount 4, profit 140, refund 200, refundCount 1,
                        // unPay 300, unPayCount 2 and unPayProfit 60.
                        for (int i = 0; i < datas.size(); i++) {
                            String[] temp = (String[]) datas.get(i);
                            if (temp[0].equals("2")) {
                                unPayMoneyTotal += Long.parseLong(temp[1]);
                                unPayCountTotal += Integer.parseInt(temp[3]);
                                unPayProfitTotal += Long.parseLong(temp[2]);
                            } else {
                                offLineMoneyTotal += Long.parseLong(temp[1]);
                                offLineCountTotal += Integer.parseInt(temp[3]);
                                profitTotal += Long.parseLong(temp[2]);
                                if (temp[0].equals("1")) {
                                    refundCountTotal += Integer.parseInt(temp[3]);
                                    refundMoneyTotal += Long.parseLong(temp[1]);
                                }
                            }
                        }
                        data.put("offline", offLineMoneyTotal);
                        data.put("offlineCount", offLineCountTotal);
                        data.put("refundCount", refundCountTotal);
                        data.put("profit", profitTotal);
                        data.put("refund", refundMoneyTotal);
                        data.put("unPayCount", unPayCountTotal);
                        data.put("unPayProfit", unPayProfitTotal);
                        data.put("unPay", unPayMoneyTotal);
                        jsonObject.put("dataObject", data);
                        WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                        promise.resolve(writableMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_stats_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    // The token may be null when no login is stored. A missing isBossLogin flag
                    // counts as a boss login.
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                    String url;

                    // A non-boss login always requests the overall sum and ignores theEmployeeId.
                    // A boss login filters by employee only when the id is above 0, and 0 or a
                    // negative id means all employees.
                    if (!bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt);
                    } else {
                        if (theEmployeeId > 0) { // 参数为 employeeId 查询所有则不需要传入此参数
                            url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt, theEmployeeId);
                        } else {
                            url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt);
                        }
                    }
                    // Stays -1 if execute throws or returns null, so the listener can tell that no
                    // HTTP status was received.
                    int status = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null) {
                            status = response.code();
                        }
                        // Only a successful response with a non-empty body resolves the promise
                        // directly. Everything else falls through to the error listener below.
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                LogUtils.d("NetHealthUtils", "********************* 获取统计信息用时：" + (System.currentTimeMillis() - startTimeResult) + "ms");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on any non-2xx status, an empty body, a JSON parse failure or a
                    // thrown exception. The status is -1 when no response code was read. The
                    // listener must be set before a remote call and is then responsible for
                    // settling the promise.
                    netUtilListener.onNetRequestError(status, promise);
                }
            }
        });
    }

    /**
     * 获取商品销售统计
     */
    public void asyncGetListGoodsCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDetailDao detailDao = new OrmliteLocalOrderDetailDao();
                        List resultList = detailDao.queryGoodOrderDetailByName(startTime, endTime);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.get_product_stats_success));
                        JSONObject dataJson = new JSONObject();
                        if (resultList != null) {
                            JSONArray dataArray = new JSONArray();
                            // Each row is name, money, weight, count and sales, in that order. If
                            // the DAO returns null, dataObject is sent without a goodsCount key.
                            for (int i = 0; i < resultList.size(); i++) {
                                String[] temp = (String[]) resultList.get(i);
                                JSONObject data = new JSONObject();
                                data.put("count", Integer.parseInt(temp[3]));
                                data.put("goodsName", temp[0]);
                                data.put("money", Long.parseLong(temp[1]));
                                data.put("sales", Integer.parseInt(temp[4]));
                                data.put("weight", Long.parseLong(temp[2]));
                                dataArray.put(data);
                            }
                            dataJson.put("goodsCount", dataArray);
                        }
                        resultJson.put("dataObject", dataJson);
                        WritableMap response = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_product_stats_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                    String url;

                    // A boss login requests shop-wide goods figures. Any other login requests the
                    // employee's own figures.
                    if (bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatistics(mContext, token, startTime, endTime);
                    } else {
                        url = ScaleOkHttpUtils.getEmployeeSalesStatistics(mContext, token, startTime, endTime);
                    }
                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null)
                            code = response.code();
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 分页获取订单（每页 20 条）
     */
    public void asyncGetOrdersByStartTime(final int startTime, final int endTime, final int theEmployeeId, final int page, final String orderBy, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        int count = localOrderDao.queryShowOrdersCount(startTime, endTime);
                        // Ceiling division by the fixed page size of 20: count 40 gives 2 pages,
                        // count 41 gives 3, and count 0 gives 0.
                        int pageTotal = count % 20 == 0 ? count / 20 : (count / 20 + 1);
                        // The page size 20 here must stay equal to the "size" written below and to
                        // the size sent in the remote request.
                        List<OrmliteLocalOrder> localOrderList = localOrderDao.queryOnTimeOrderTotalByPage(startTime, endTime, 20, page);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.get_orders_success));
                        resultJson.put("endTime", String.valueOf(endTime));
                        resultJson.put("startTime", String.valueOf(startTime));
                        resultJson.put("page", page);
                        resultJson.put("size", 20);
                        JSONObject dataObject = new JSONObject();
                        if (localOrderList != null) {
                            JSONArray orderArray = new JSONArray();
                            for (int index = 0; index < localOrderList.size(); index++) {
                                OrmliteLocalOrder localOrder = localOrderList.get(index);
                                JSONObject orderObject = new JSONObject();
                                orderObject.put("discount", localOrder.getOrderDiscount());
                                orderObject.put("fromPlatform", "0");
                                orderObject.put("orderDetails", localOrder.getOrderDetails());
                                orderObject.put("orderDiscountPrice", localOrder.getOrderClosingPrices());
                                orderObject.put("orderFee", localOrder.getOrderTotalPrices());
                                orderObject.put("orderName", localOrder.getOrderGoodsName());
                                orderObject.put("orderNo", localOrder.getOrderKey());
                                // Maps the local order type onto the remote status/type pair: 0
                                // becomes status 2 and type 2, 1 becomes status 2 and type 3, and
                                // 2 becomes status 3 and type 2. Any other type leaves both keys
                                // out of the order object.
                                if (localOrder.getOrderType() == 0) {
                                    orderObject.put("orderStatus", 2);
                                    orderObject.put("orderType", 2);
                                } else if (localOrder.getOrderType() == 1) {
                                    orderObject.put("orderStatus", 2);
                                    orderObject.put("orderType", 3);
                                } else if (localOrder.getOrderType() == 2) {
                                    orderObject.put("orderStatus", 3);
                                    orderObject.put("orderType", 2);
                                }
                                orderObject.put("preferentialPrice", localOrder.getOrderDiscountMoney());
                                orderObject.put("profit", localOrder.getProfit());
                                orderObject.put("updateTime", localOrder.getOrderTimestamp());
                                orderObject.put("guestId", localOrder.getCustomID());
                                orderArray.put(orderObject);
                            }
                            dataObject.put("data", orderArray);
                            // pageTotal is only written when the DAO returned a list, so callers
                            // can see a dataObject with neither data nor pageTotal.
                            dataObject.put("pageTotal", pageTotal);
                        }
                        resultJson.put("dataObject", dataObject);
                        WritableMap resultMap = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_orders_failed_list));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                    String url;
                    if (bossLogin) {
                        if (theEmployeeId > 0) { // 参数为 employeeId 查询所有则不需要传入此参数
                            url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, theEmployeeId, orderBy);
                        } else {
                            url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, orderBy);
                        }
                    } else {
                        url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, orderBy);
                    }

                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();

                        if (response != null) {
                            code = response.code();
                        }

                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 获取按年的销售统计
     */
    public void asyncGetListOrderCountByYearWithStartTime(final int timestamp, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                String url;
                if (bossLogin) {
                    url = ScaleOkHttpUtils.getSalesStatisticsSumOnYear(mContext, token, timestamp);
                } else {
                    url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnYear(mContext, token, timestamp);
                }

                int code = -1;
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null)
                        code = response.code();
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                            promise.resolve(writableMap);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    /**
     * 获取每日订单销售统计
     */
    public void asyncGetListOrderCountByMonthWithStartTime(final int timestamp, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        List resultList = localOrderDao.queryMonthTotalSum(timestamp);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.found_daily_stats));
                        JSONArray dataArray = new JSONArray();
                        if (resultList != null) {
                            for (int index = 0; index < resultList.size(); index++) {
                                // Each row is day, then orderDiscountPrice. The day string doubles
                                // as the id. Unlike the other local queries, dataObject here is an
                                // array.
                                String[] statisticsArray = (String[]) resultList.get(index);
                                JSONObject statisticsObject = new JSONObject();
                                statisticsObject.put("day", statisticsArray[0]);
                                statisticsObject.put("fromPlatform", 0);
                                statisticsObject.put("orderDiscountPrice", Long.parseLong(statisticsArray[1]));
                                statisticsObject.put("id", statisticsArray[0]);
                                dataArray.put(statisticsObject);
                            }
                        }
                        resultJson.put("dataObject", dataArray);
                        WritableMap resultMap = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.found_daily_stats));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                    String url;
                    if (bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatisticsSumOnMonth(mContext, token, timestamp);
                    } else {
                        url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnMonth(mContext, token, timestamp);
                    }
                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();

                        if (response != null) {
                            code = response.code();
                        }

                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 获取店员统计
     */
    public void asyncGeListEmployeeCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String token = (String) SPHelper.get(mContext, "loginToken", null);

                String url = ScaleOkHttpUtils.getEmployeeStatisticsSum(mContext, token, startTime, endTime);

                int code = -1;
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                            promise.resolve(writableMap);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    /**
     * Linear scan that returns the first entry with the same id, or null when none matches. The
     * merge therefore costs one full scan of muxedList per based entry.
     */
    private CustomerDataInfo findDataInfo(CustomerDataInfo item, List<CustomerDataInfo> treeSet) {
        for (CustomerDataInfo cus : treeSet) {
            if (item.getId() == cus.getId()) {
                return cus;
            }
        }
        return null;
    }

    /**
     * Merges basedList into muxedList in place, matching by id. On a match, money is overwritten
     * with the based value rather than summed, while times is summed. For example, muxed {id 5,
     * money 100, times 2} plus based {id 5, money 80, times 3} gives money 80 and times 5.
     * Unmatched entries are appended as the same objects, so a later based entry with a repeated
     * id merges into the one appended earlier.
     */
    private void doMuxData(List<CustomerDataInfo> basedList, List<CustomerDataInfo> muxedList) {
        for (CustomerDataInfo info : basedList) {
            CustomerDataInfo customerDataInfo = findDataInfo(info, muxedList);
            if (customerDataInfo != null) {
                customerDataInfo.setMoney(info.getMoney());
                customerDataInfo.setTimes(customerDataInfo.getTimes() + info.getTimes());
            } else {
                muxedList.add(info);
            }
        }
    }

    /**
     * Builds per-customer totals for a time range from two order sets and resolves a list with
     * codeId 1, or codeId -1 with a "no data" message.
     */
    public void asyncGetListGuestOrderCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        // All work runs on a ThreadPoolUtil worker, and the promise is settled from that thread.
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<CustomerDataInfo> debtMoneyList = new ArrayList<>();
                List<CustomerDataInfo> allMoneyList = new ArrayList<>();
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao customDao = new OrmliteCustomDao();
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        // Type 0 fills debtMoneyList through setMoney. Type 2 below fills
                        // allMoneyList through setOpenMoney.
                        List<String[]> radioDataList = customOrderDao.getCustomOrderInfo(startTime, endTime, 0);
                        if (radioDataList != null) {
                            for (int i = 0; i < radioDataList.size(); i++) {
                                String[] str = radioDataList.get(i);
                                // Local rows hold strings in the order id, amount, times, so each
                                // one is parsed here.
                                int id = Integer.parseInt(str[0]);
                                String name = customDao.getCustomsById(id);
                                // Rows whose customer id has no name are dropped rather than
                                // reported with an empty name.
                                if (name != null) {
                                    CustomerDataInfo radioData = new CustomerDataInfo();
                                    radioData.setId(id);
                                    radioData.setMoney(Long.parseLong(str[1]));
                                    radioData.setTimes(Integer.parseInt(str[2]));
                                    radioData.setName(name);
                                    debtMoneyList.add(radioData);
                                }
                            }
                        }
                        radioDataList = customOrderDao.getCustomOrderInfo(startTime, endTime, 2);
                        if (radioDataList != null) {
                            for (int i = 0; i < radioDataList.size(); i++) {
                                String[] str = radioDataList.get(i);
                                int id = Integer.parseInt(str[0]);
                                String name = customDao.getCustomsById(id);
                                if (name != null) {
                                    CustomerDataInfo radioData = new CustomerDataInfo();
                                    radioData.setId(id);
                                    radioData.setOpenMoney(Long.parseLong(str[1]));
                                    radioData.setTimes(Integer.parseInt(str[2]));
                                    radioData.setName(name);
                                    allMoneyList.add(radioData);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        // On a database error, whatever was read before it is still merged and
                        // resolved. The caller then sees either partial data or "no data", not a
                        // failure.
                        e.printStackTrace();
                    }
                    doMuxData(debtMoneyList, allMoneyList);
                    // Success depends only on allMoneyList as it stands after doMuxData has run
                    // with both lists.
                    if (allMoneyList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_staff_data_success));
                        WritableArray array = Arguments.createArray();
                        for (CustomerDataInfo q : allMoneyList) {
                            WritableMap params = q.getMap();
                            array.pushMap(params);
                        }
                        map.putArray("list", array);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                    return;
                }
                // Holds the status of the most recent response, so the error callback can report
                // it.
                int code = -1;
                // The stored login token is read on every call. It is null when none has been
                // saved, and it is passed on as is.
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                int page = 1;
                int size = 20;
                JSONArray array;
                try {
                    int pageTotal = 0;
                    while (true) {
                        // The last argument is 2 for the list that fills money and 3 for the list
                        // that fills openMoney. The local branch fills the same two lists from
                        // types 0 and 2.
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrderCount(mContext, token, startTime, endTime, page, size, 2);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response == null || !response.isSuccessful()) {
                            throw new IOException("HTTP " + code);
                        }
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (ScaleUtil.isStringEmpty(str)) {
                                throw new IOException("empty response body");
                            }
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        // The page count is read only from the first reply and
                                        // reused for later pages. For example, with pageTotal 3
                                        // and size 20, pages 1 to 3 are fetched, up to 60 rows. A
                                        // pageTotal of 0 or 1 stops after page 1.
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    if (array.length() != 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each server row is a positional array: 0 is times, 1
                                            // is name, 2 is id, 3 is amount. This order differs
                                            // from the local rows, where the columns are id,
                                            // amount, times.
                                            JSONArray arr = array.getJSONArray(i);
                                            CustomerDataInfo q = new CustomerDataInfo();
                                            q.setId(arr.getInt(2));
                                            q.setMoney(arr.getLong(3));
                                            q.setTimes(arr.getInt(0));
                                            q.setName(arr.getString(1));
                                            debtMoneyList.add(q);
                                        }
                                        if (page < pageTotal) {
                                            page++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // Both counters must be reset before the second query. Otherwise it would
                    // start on the page where the first loop stopped, with the first query's page
                    // count.
                    page = 1;
                    pageTotal = 0;
                    while (true) {
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrderCount(mContext, token, startTime, endTime, page, size, 3);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response == null || !response.isSuccessful()) {
                            throw new IOException("HTTP " + code);
                        }
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (ScaleUtil.isStringEmpty(str)) {
                                throw new IOException("empty response body");
                            }
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    if (array.length() != 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONArray arr = array.getJSONArray(i);
                                            CustomerDataInfo q = new CustomerDataInfo();
                                            q.setId(arr.getInt(2));
                                            q.setOpenMoney(arr.getLong(3));
                                            q.setTimes(arr.getInt(0));
                                            q.setName(arr.getString(1));
                                            allMoneyList.add(q);
                                        }
                                        if (page < pageTotal) {
                                            page++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    doMuxData(debtMoneyList, allMoneyList);
                    if (allMoneyList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_staff_data_success));
                        WritableArray array1 = Arguments.createArray();
                        for (CustomerDataInfo q : allMoneyList) {
                            WritableMap params = q.getMap();
                            array1.pushMap(params);
                        }
                        map.putArray("list", array1);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception on any page, such as I/O, a JSON parse error or a missing key,
                    // discards both lists. It reports the last HTTP status, or -1 if no response
                    // arrived.
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Returns one page of a customer's orders in the range, 20 per page, with page numbering as
     * the caller passes it.
     */
    public void asyncGetListGuestOrderWithStartTime(final int startTime, final int endTime, final int customId, final int page, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao dao = new OrmliteLocalOrderDao();
                        int total = dao.queryShowCustomOrdersCount(startTime, endTime, customId);
                        // Ceiling division into pages of 20, e.g. total 45 gives 3 pages, 40 gives
                        // 2 and 0 gives 0. The 20 here must stay equal to the page size passed to
                        // the query and reported as "size".
                        int pageNo = (total % 20 == 0) ? total / 20 : total / 20 + 1;
                        List<OrmliteLocalOrder> localOrderList = dao.queryOnTimeCustomOrderTotalByPage(startTime, endTime, 20, page, customId);
                        JSONObject json = new JSONObject();
                        json.put("codeId", 1);
                        json.put("message", mContext.getString(R.string.get_orders_success));
                        // The local reply is built with the same top-level keys the remote branch
                        // passes through: codeId, message, page, size and dataObject. This lets
                        // the caller read both modes the same way.
                        json.put("endTime", String.valueOf(endTime));
                        json.put("startTime", String.valueOf(startTime));
                        json.put("page", page);
                        json.put("size", 20);
                        JSONObject obj = new JSONObject();
                        // When the query returns null, dataObject stays empty, without "data" or
                        // "pageTotal".
                        if (localOrderList != null) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < localOrderList.size(); i++) {
                                OrmliteLocalOrder entity = localOrderList.get(i);
                                JSONObject q = new JSONObject();
                                q.put("discount", entity.getOrderDiscount());
                                // Locally stored orders always report platform "0".
                                q.put("fromPlatform", "0");
                                q.put("orderDetails", entity.getOrderDetails());
                                q.put("orderDiscountPrice", entity.getOrderClosingPrices());
                                q.put("orderFee", entity.getOrderTotalPrices());
                                q.put("orderName", entity.getOrderGoodsName());
                                q.put("orderNo", entity.getOrderKey());
                                // Local order types are mapped onto the server's status and type
                                // codes: 0 gives status 2 type 2, 1 gives status 2 type 3, 2 gives
                                // status 3 type 2. Any other value gets neither key. The same
                                // mapping is repeated in asyncGetListGuestOrder and both copies
                                // must change together.
                                if (entity.getOrderType() == 0) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 2);
                                } else if (entity.getOrderType() == 1) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 3);
                                } else if (entity.getOrderType() == 2) {
                                    q.put("orderStatus", 3);
                                    q.put("orderType", 2);
                                }
                                q.put("preferentialPrice", entity.getOrderDiscountMoney());
                                q.put("profit", entity.getProfit());
                                q.put("updateTime", entity.getOrderTimestamp());
                                q.put("guestId", entity.getCustomID());
                                array.put(q);
                            }
                            obj.put("data", array);
                            obj.put("pageTotal", pageNo);
                        }
                        json.put("dataObject", obj);
                        WritableMap map = JsonToMapUtil.jsonToMap(json);
                        promise.resolve(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap map = Arguments.createMap();
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.get_orders_failed_list));
                        promise.resolve(map);
                    }
                    return;
                }
                int code = -1;
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                int size = 20;
                // Only the requested page is fetched. The server JSON is handed back unchanged,
                // whatever its codeId.
                String uri = ScaleOkHttpUtils.listSolidiGuestOrder(mContext, token, startTime, endTime, page, size, customId);
                try {
                    Response response = OkHttpUtils.get().url(uri).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject json = new JSONObject(str);
                            WritableMap map = JsonToMapUtil.jsonToMap(json);
                            promise.resolve(map);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null or non-2xx response, an empty body, or an exception.
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    /**
     * Returns every order of one customer in the range as a flat list. The local branch reads them
     * in a single unpaged query.
     */
    public void asyncGetListGuestOrder(final int startTime, final int endTime, final int customId, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        List<JSONObject> dataList = new ArrayList<>();
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        List<OrmliteLocalOrder> orderList = customOrderDao.queryOnTimeCustomOrderTotal(startTime, endTime, customId);
                        if (orderList != null) {
                            for (int i = 0; i < orderList.size(); i++) {
                                OrmliteLocalOrder entity = orderList.get(i);
                                JSONObject q = new JSONObject();
                                q.put("discount", entity.getOrderDiscount());
                                q.put("fromPlatform", "0");
                                q.put("orderDetails", entity.getOrderDetails());
                                q.put("orderDiscountPrice", entity.getOrderClosingPrices());
                                q.put("orderFee", entity.getOrderTotalPrices());
                                q.put("orderName", entity.getOrderGoodsName());
                                q.put("orderNo", entity.getOrderKey());
                                // Same local-to-server mapping as in
                                // asyncGetListGuestOrderWithStartTime. Keep the two in step.
                                if (entity.getOrderType() == 0) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 2);
                                } else if (entity.getOrderType() == 1) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 3);
                                } else if (entity.getOrderType() == 2) {
                                    q.put("orderStatus", 3);
                                    q.put("orderType", 2);
                                }
                                q.put("preferentialPrice", entity.getOrderDiscountMoney());
                                q.put("profit", entity.getProfit());
                                q.put("updateTime", entity.getOrderTimestamp());
                                q.put("guestId", entity.getCustomID());
                                dataList.add(q);
                            }
                        }
                        if (dataList.size() > 0) {
                            map.putInt("codeId", 1);
                            map.putString("message", mContext.getString(R.string.get_customer_data_success));
                            WritableArray array = Arguments.createArray();
                            for (JSONObject q : dataList) {
                                WritableMap params = JsonToMapUtil.jsonToMap(q);
                                array.pushMap(params);
                            }
                            map.putArray("list", array);
                            promise.resolve(map);
                        } else {
                            map.putInt("codeId", -1);
                            map.putString("message", mContext.getString(R.string.no_data));
                            promise.resolve(map);
                        }
                    } catch (Exception e) {
                        // Any local failure, including a JSON error, resolves with codeId -1
                        // instead of rejecting.
                        e.printStackTrace();
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.get_customer_data_failed));
                        promise.resolve(map);
                    }
                    return;
                }
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                // The server query is fixed to type 3.
                int type = 3;
                int page = 1;
                int size = 20;
                int pageTotal = 0;
                JSONArray array;
                try {
                    List<JSONObject> dataList = new ArrayList<>();
                    while (true) {
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrder(mContext, token, startTime, endTime, page, size, customId, type);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response == null || !response.isSuccessful()) {
                            throw new IOException("request failed");
                        }
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (ScaleUtil.isStringEmpty(str)) {
                                throw new IOException("empty response body");
                            }
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    // Unlike the count method, an empty page does not end the
                                    // loop. Paging stops only by comparison with pageTotal or on a
                                    // non-1 codeId.
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            dataList.add(array.getJSONObject(i));
                                        }
                                    }
                                    if (page < pageTotal) {
                                        page++;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    if (dataList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_customer_data_success));
                        WritableArray array1 = Arguments.createArray();
                        for (JSONObject q : dataList) {
                            WritableMap params = JsonToMapUtil.jsonToMap(q);
                            array1.pushMap(params);
                        }
                        map.putArray("list", array1);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This method does not track the HTTP status, so failures are always reported
                    // as -1.
                    netUtilListener.onNetRequestError(-1, promise);
                }

            }
        });

    }

    /**
     * Marks the given credit orders as paid, either in the local database or through the server,
     * and resolves codeId 1 on success or -1 on failure.
     */
    public void asyncPayCreditOrders(final List<CustomOrderBean> list, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    // Builds an SQL IN list, e.g. orders A1 and O'B give ('A1','O''B'). An empty
                    // list gives "()", and a null order number becomes 'null'.
                    StringBuilder orderNoString = new StringBuilder("(");
                    for (int k = 0; k < list.size(); k++) {
                        // Quotes are doubled so an order number cannot break out of the SQL literal
                        orderNoString.append("'").append(String.valueOf(list.get(k).getOrderNo()).replace("'", "''")).append("'");
                        if (k != list.size() - 1) {
                            orderNoString.append(",");
                        }
                    }
                    orderNoString.append(")");
                    try {
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        // All listed orders are updated in one statement.
                        customOrderDao.updateCustomOrderStatus(orderNoString.toString());
                        //支付成功resolve
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.checkout_success));
                        promise.resolve(map);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        //支付失败resolve
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.checkout_failed));
                        promise.resolve(map);
                    }
                    return;
                }
                int code = -1;
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                // The order list goes to the server as a single form field named "json".
                String url = ScaleOkHttpConstants.SERVER_IP + "orderService/payCreditOrders";
                String params = ScaleOkHttpUtils.packageChanageOrderJsonParams(mContext, token, list);
                LogUtils.d("NetHealthUtils", "asyncPayCreditOrders URL = " + url);
                try {
                    Response response = OkHttpUtils.post().url(url).addParams("json", params).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject json = new JSONObject(str);
                            int codeId = json.getInt("codeId");
                            if (codeId == 1) {
                                //支付成功resolve
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.checkout_success));
                                promise.resolve(map);
                            } else {
                                //支付失败resolve
                                map.putInt("codeId", -1);
                                // A business-level rejection shows the server's own message to the
                                // user.
                                map.putString("message", json.getString("message"));
                                promise.resolve(map);
                            }
                            // Any parsed body ends here, so the error listener sees only transport
                            // or parse failures.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });

    }

    /**
     * Stores a scale as an online device and makes its MAC address the selected device.
     */
    private void saveScaleData(String macAddress, String name, String defName, String info, String number, int id, int protocolFlag, String deviceType) throws Exception {
        OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
        List<OrmliteDevices> wifiList = devicesDao.queryDevicesByTpye("wifiScale");
        List<OrmliteDevices> btList = devicesDao.queryDevicesByTpye("btScale");
        List<OrmliteDevices> netList = devicesDao.queryDevicesByTpye("netScale");
        List<OrmliteDevices> list = new ArrayList<>();
        if (wifiList != null && !wifiList.isEmpty())
            list.addAll(wifiList);
        if (btList != null && !btList.isEmpty())
            list.addAll(btList);
        if (netList != null && !netList.isEmpty())
            list.addAll(netList);
        OrmliteDevices entity = new OrmliteDevices();
        entity.setIsOnline(1);
        entity.setName(name);
        entity.setDefname(defName);
        entity.setMacAddress(macAddress);
        entity.setId(id);
        // An empty info leaves the field unset. A non-numeric value throws NumberFormatException
        // to the caller before anything is saved.
        if (!ScaleUtil.isStringEmpty(info))
            entity.setInfo(Integer.parseInt(info));
        entity.setType(deviceType);
        entity.setNumber(number);
        entity.setProtocolFlag(protocolFlag);
        devicesDao.devicesAdd(entity);
        // The selection is written only after devicesAdd returns. If the insert throws, the
        // previous selection stays.
        SPHelper.put(mContext, "selectDevice", entity.getMacAddress());
    }

    /**
     * Binds a scale on the pool thread. Results go back through the promise as a map with codeId 1
     * or -1 and a localized message, or to the listener on a network failure.
     */
    public void asyncAddScale(final String scaleMac, final String name, final String def_name, final String info, final String secretId, final int protocolFlag, final String type, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // In every branch shown, the promise is resolved with a codeId map or handed to
                // the listener. It is never rejected here.
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        // A MAC that is already cached is refused without overwriting the stored
                        // device.
                        if (devices != null) {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                            promise.resolve(resultMap);
                            return;
                        }
                        saveScaleData(scaleMac, name, def_name, info, secretId, 0, protocolFlag, type);
                        resultMap.putInt("codeId", 1);
                        resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.add_scale_failed));
                        promise.resolve(resultMap);
                    }
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/bindAScale";
                    // The network path uppercases the MAC before sending and caching. Local mode
                    // stores scaleMac exactly as given.
                    String macAddress = scaleMac.toUpperCase();
                    String jsonString = ScaleOkHttpUtils.registerScale(mContext, loginToken, macAddress, name, def_name, info, "0", secretId, type, protocolFlag);
                    try {
                        Response response = OkHttpUtils
                                .post()
                                .url(urlString)
                                .addParams("json", jsonString)
                                .build()
                                .execute();
                        if (response != null) {
                            httpCode = response.code();
                        } else {
                            httpCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject bodyJsonObject = new JSONObject(result);
                                int codeId = bodyJsonObject.getInt("codeId");
                                // Any codeId other than 1 is reported as "already bound", whatever
                                // the server's reason was.
                                if (codeId == 1) {
                                    JSONObject dataJsonObject = bodyJsonObject.getJSONObject("dataObject");
                                    int deviceId = dataJsonObject.getInt("id");
                                    // The device is cached locally only after the server accepts
                                    // it, using the id the server assigned. Local mode stores 0
                                    // instead.
                                    saveScaleData(macAddress, name, def_name, info, secretId, deviceId, protocolFlag, type);
                                    resultMap.putInt("codeId", 1);
                                    resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                                    promise.resolve(resultMap);
                                } else {
                                    resultMap.putInt("codeId", -1);
                                    resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                                    promise.resolve(resultMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every network path that does not return above ends here. httpCode stays -1
                    // when no response arrived or the request itself threw. It holds the HTTP
                    // status when that status was not successful, when the body was empty, or when
                    // parsing the body failed.
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }

    public void asyncAdd4GScale(final String scaleMac, final String name, final String def_name, final String info, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                int httpCode = -1;
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/bindAScale";
                String macAddress = scaleMac.toUpperCase();
                // A 4G scale always registers with its MAC as the secret id, type "netScale" and
                // protocol flag 1. It has no local-mode branch.
                String jsonString = ScaleOkHttpUtils.registerScale(mContext, loginToken, macAddress, name, def_name, info, "0", macAddress, "netScale", 1);
                try {
                    Response response = OkHttpUtils
                            .post()
                            .url(urlString)
                            .addParams("json", jsonString)
                            .build()
                            .execute();
                    if (response != null) {
                        httpCode = response.code();
                    } else {
                        httpCode = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject bodyJsonObject = new JSONObject(result);
                            int codeId = bodyJsonObject.getInt("codeId");
                            if (codeId == 1) {
                                JSONObject dataJsonObject = bodyJsonObject.getJSONObject("dataObject");
                                int deviceId = dataJsonObject.getInt("id");
                                saveScaleData(macAddress, name, def_name, info, macAddress, deviceId, 1, "netScale");
                                resultMap.putInt("codeId", 1);
                                resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                                promise.resolve(resultMap);
                            } else {
                                resultMap.putInt("codeId", -1);
                                resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                                promise.resolve(resultMap);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpCode, promise);

            }
        });
    }


    /**
     * Removes the cached device if present, then both print-info sets for that id either way.
     * SQLExceptions are swallowed, so callers cannot tell whether anything was deleted.
     */
    public void unRegisterScale(String devId) {
        try {
            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
            OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(devId);
            if (devices != null) {
                ormliteDevicesDao.devicesDelete(devices);
            }
            OrmlitePrintInfoDao ormlitePrintInfoDao = new OrmlitePrintInfoDao();
            ormlitePrintInfoDao.printInfoDelete(ormlitePrintInfoDao.getPrintTagInfoForId(devId));
            ormlitePrintInfoDao.printInfoDelete(ormlitePrintInfoDao.getPrintInfoForId(devId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void asyncDeleteBtScale(final String scaleMac, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    unRegisterScale(scaleMac);
                    resultMap.putInt("codeId", 1);
                    resultMap.putString("message", mContext.getString(R.string.delete_scale_success));
                    promise.resolve(resultMap);
                    // The disconnect starts only after the promise is resolved, so the caller gets
                    // its answer first.
                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String urlString = ScaleOkHttpUtils.unRegisterScale(mContext, loginToken, scaleMac, "btScale");
                    try {
                        Response response = OkHttpUtils.get().url(urlString).build().execute();
                        if (response != null) {
                            httpCode = response.code();
                        } else {
                            httpCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject bodyJsonObject = new JSONObject(result);
                                int codeId = bodyJsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    // The local cache is cleared only after the server confirms
                                    // the unbind.
                                    unRegisterScale(scaleMac);
                                    resultMap.putInt("codeId", 1);
                                    resultMap.putString("message", mContext.getString(R.string.delete_scale_success));
                                    promise.resolve(resultMap);
                                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                                } else {
                                    resultMap.putInt("codeId", -1);
                                    resultMap.putString("message", mContext.getString(R.string.delete_scale_failed));
                                    // The server's own message is passed through under "data" so
                                    // the caller can show it.
                                    resultMap.putString("data", bodyJsonObject.getString("message"));
                                    promise.resolve(resultMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }

    public void asyncUpdateDeviceWithScale(final String scaleMac, final String name, final String syncTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        if (devices == null) {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.update_scale_cache_not_found));
                            promise.resolve(resultMap);
                            return;
                        }
                        // A null name leaves the name unchanged. An empty string is still written
                        // as the new name and sent to the device.
                        if (name != null) {
                            ormliteDevicesDao.updateDevicesName(devices.getMacAddress(), name);
                            DevicesServiceUtil.getInstance().asyncSendDevName(scaleMac);
                        }
                        // An empty syncTime is skipped. Anything else must parse as an int.
                        if (!ScaleUtil.isStringEmpty(syncTime)) {
                            LogUtils.d("NetHealthUtils", "---------> 更新设备同步商品时间：" + syncTime);
                            ormliteDevicesDao.updateDevicesLastSyncTime(devices.getMacAddress(), Integer.parseInt(syncTime));
                        }
                        resultMap.putInt("codeId", 1);
                        resultMap.putString("message", mContext.getString(R.string.update_scale_success));
                        promise.resolve(resultMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.update_scale_failed));
                        promise.resolve(resultMap);
                    }
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        // The network update needs a cached row, because the stored def name, info
                        // and protocol flag are sent along with the new values.
                        if (devices != null) {
                            // loginID falls back to 0 when none is stored.
                            int loginID = (Integer) SPHelper.get(mContext, "loginID", 0);
                            String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";
                            String jsonString = ScaleOkHttpUtils.updateScaleInfo(mContext, loginToken, scaleMac, devices.getDefname(), name, loginID, devices.getInfo(), syncTime, devices.getProtocolFlag());
                            Response response = OkHttpUtils
                                    .post()
                                    .url(urlString)
                                    .addParams("json", jsonString)
                                    .build()
                                    .execute();
                            if (response != null) {
                                httpCode = response.code();
                            } else {
                                httpCode = -1;
                            }
                            if (response != null && response.isSuccessful()) {
                                String result = response.body().string();
                                if (!ScaleUtil.isStringEmpty(result)) {
                                    JSONObject bodyJsonObject = new JSONObject(result);
                                    int codeId = bodyJsonObject.getInt("codeId");
                                    if (codeId == 1) {
                                        // Local changes are applied only after the server accepts
                                        // the update, so cache and server stay in step.
                                        if (name != null) {
                                            ormliteDevicesDao.updateDevicesName(devices.getMacAddress(), name);
                                            DevicesServiceUtil.getInstance().asyncSendDevName(scaleMac);
                                        }
                                        if (!ScaleUtil.isStringEmpty(syncTime)) {
                                            LogUtils.d("NetHealthUtils", "---------> 更新设备同步商品时间：" + syncTime);
                                            ormliteDevicesDao.updateDevicesLastSyncTime(devices.getMacAddress(), Integer.parseInt(syncTime));
                                        }
                                        resultMap.putInt("codeId", 1);
                                        resultMap.putString("message", mContext.getString(R.string.update_scale_success));
                                        promise.resolve(resultMap);
                                    } else {
                                        resultMap.putInt("codeId", -1);
                                        resultMap.putString("message", mContext.getString(R.string.update_scale_failed));
                                        // On rejection the server's message is passed through
                                        // under "data".
                                        resultMap.putString("data", bodyJsonObject.getString("message"));
                                        promise.resolve(resultMap);
                                    }
                                    return;
                                }
                            }
                        } else {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.update_scale_cache_not_found));
                            promise.resolve(resultMap);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }


    public void asyncUpdateOrderLocalData(final String orderNo, final ReadableArray orderDetailListJSON, final Promise promise, final int orderDiscountPrice, final int orderFee) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                try {
                    //更新数据库的旧订单，保持订单数据
                    OrmliteLocalOrderDao ormliteOrderDao = new OrmliteLocalOrderDao();
                    OrmliteLocalOrderDetailDao ormliteOrderDetailDao = new OrmliteLocalOrderDetailDao();
                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                    OrmliteLocalOrder orderBean = ormliteOrderDao.getOrderInfoByNo(orderNo);
                    List<OrmliteLocalOrderDetail> orderDetails = ormliteOrderDetailDao.getOrderDetailById(orderNo);
                    // An update needs both the order header and at least one detail row. Otherwise
                    // it is reported as a missing order and nothing is written.
                    if (orderBean == null || orderDetails == null || orderDetails.size() == 0) {
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.order_not_exist));
                        promise.resolve(resultMap);
                        return;
                    }
                    // orderDiscountPrice is stored as the closing price and orderFee as the total
                    // price. The reply maps them back under the same names.
                    orderBean.setOrderClosingPrices(orderDiscountPrice);
                    orderBean.setOrderTotalPrices(orderFee);
                    //更新订单详情
                    List<OrmliteLocalOrderDetail> newOrderDetails = new ArrayList<>();
                    // Every incoming detail must carry numeric strings for all six fields. One bad
                    // value throws here, before any database write, so the stored order is left
                    // unchanged.
                    for (int i = 0; i < orderDetailListJSON.size(); i++) {
                        ReadableMap detailMap = orderDetailListJSON.getMap(i);
                        OrmliteLocalOrderDetail orderDetail = new OrmliteLocalOrderDetail();
                        orderDetail.setClosePrices(Long.parseLong(ReactNativeUtil.getMapString("closePrices", detailMap)));
                        orderDetail.setGoodsId(Integer.parseInt(ReactNativeUtil.getMapString("goodsId", detailMap)));
                        orderDetail.setId(Integer.parseInt(ReactNativeUtil.getMapString("id", detailMap)));
                        orderDetail.setOldPrices(Long.parseLong(ReactNativeUtil.getMapString("oldPrices", detailMap)));
                        orderDetail.setMoney(Long.parseLong(ReactNativeUtil.getMapString("money", detailMap)));
                        orderDetail.setPrices(Long.parseLong(ReactNativeUtil.getMapString("prices", detailMap)));
                        newOrderDetails.add(orderDetail);
                    }
                    for (OrmliteLocalOrderDetail orderDetail : orderDetails) {
                        // Every stored detail row is handed the whole incoming list rather than a
                        // single entry.
                        orderDetail.update(newOrderDetails);
                    }

                    long profit = 0L;
                    //重新计算利润和订单详情
                    StringBuilder orderDetailsStringBuilder = new StringBuilder();
                    orderDetailsStringBuilder.append("[");
                    for (int i = 0; i < orderDetails.size(); i++) {
                        OrmliteLocalOrderDetail orderDetail = orderDetails.get(i);
                        //计算利润
                        OrmliteGood goodBySerial = ormliteGoodDao.queryGoodByNumber(orderDetail.getGoodsId());
                        if (goodBySerial != null) {
                            long cost = goodBySerial.getCost();
                            // Profit only counts lines whose goods are found and have a positive
                            // cost. Lines with unknown goods or zero cost add nothing.
                            if (cost > 0) {
                                if (orderDetail.getUnit() != 5) {
                                    double weight = orderDetail.getWeight();
                                    double div = DoubleOperation.div(weight, 1000.0, 3);
                                    // Each weighed line's profit is (closing price minus cost)
                                    // times weight divided by 1000, rounded to the nearest whole
                                    // unit. For example, weight 1234 gives 1.234, and a margin of
                                    // 500 - 300 = 200 gives 246.8, which rounds to 247. A closing
                                    // price below cost makes the contribution negative.
                                    profit += (int) Math.round(DoubleOperation.mul(orderDetail.getClosePrices() - cost, div));
                                } else {
                                    long count = orderDetail.getCount();
                                    long sum = orderDetail.getClosePrices() - cost;
                                    // Counted lines (unit 5) add margin times count, with no
                                    // rounding. For example, a margin of 150 with count 3 adds
                                    // 450.
                                    profit += (sum * count);
                                }
                            }
                        }
                        //重新构建订单详情JSON String
                        String detailJSONString = JSON.toJSONString(orderDetail);
                        orderDetailsStringBuilder.append(detailJSONString);
                        // The comma goes only between items, so the string stays a valid JSON
                        // array. The earlier empty check means it is never just "[]".
                        if (i != (orderDetails.size() - 1)) {
                            orderDetailsStringBuilder.append(",");
                        }
                    }
                    orderDetailsStringBuilder.append("]");
                    orderBean.setOrderDetails(orderDetailsStringBuilder.toString());
                    orderBean.setProfit(profit);
                    // The order header is written before the detail rows. A failure in the batch
                    // update after this point leaves the new totals and profit stored with the old
                    // detail rows.
                    ormliteOrderDao.orderUpdate(orderBean);
                    ormliteOrderDetailDao.orderDetailBatchUpdate(orderDetails);

                    // The order is re-read so the reply reflects what was actually stored, not the
                    // in-memory bean.
                    OrmliteLocalOrder updatedOrder = ormliteOrderDao.getOrderInfoByNo(orderNo);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("discount", updatedOrder.getOrderDiscount());
                    jsonObject.put("fromPlatform", "0");
                    jsonObject.put("orderDetails", updatedOrder.getOrderDetails());
                    jsonObject.put("orderDiscountPrice", updatedOrder.getOrderClosingPrices());
                    jsonObject.put("orderFee", updatedOrder.getOrderTotalPrices());
                    jsonObject.put("orderName", updatedOrder.getOrderGoodsName());
                    jsonObject.put("orderNo", updatedOrder.getOrderKey());
                    // Only order types 0, 1 and 2 are mapped. Any other type sends neither
                    // orderStatus nor orderType.
                    if (updatedOrder.getOrderType() == 0) {
                        jsonObject.put("orderStatus", 2);
                        jsonObject.put("orderType", 2);
                    } else if (updatedOrder.getOrderType() == 1) {
                        jsonObject.put("orderStatus", 2);
                        jsonObject.put("orderType", 3);
                    } else if (updatedOrder.getOrderType() == 2) {
                        jsonObject.put("orderStatus", 3);
                        jsonObject.put("orderType", 2);
                    }
                    jsonObject.put("preferentialPrice", updatedOrder.getOrderDiscountMoney());
                    jsonObject.put("profit", updatedOrder.getProfit());
                    jsonObject.put("updateTime", updatedOrder.getOrderTimestamp());
                    jsonObject.put("guestId", updatedOrder.getCustomID());
                    LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");
                    resultMap.putInt("codeId", 1);
                    // The JSON is converted to a bridge map so the caller receives an object, not
                    // a string.
                    resultMap.putMap("data", JsonToMapUtil.jsonToMap(jsonObject));
                    resultMap.putString("message", mContext.getString(R.string.update_order_success));
                    promise.resolve(resultMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMap.putInt("codeId", -1);
                    resultMap.putString("message", mContext.getString(R.string.update_order_failed));
                    promise.resolve(resultMap);
                    LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");
                }
            }
        });
    }

    //异步保存订单到本地数据库
    public void asyncSaveOrderLocalData(final OrderData orderData, final Promise promise) {
        // 将其加到任务队列中去
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap result = Arguments.createMap();
                try {
                    OrmliteLocalOrderDao orderDao = new OrmliteLocalOrderDao();
                    OrmliteLocalOrderDetailDao orderDetailDao = new OrmliteLocalOrderDetailDao();
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();

                    StringBuilder orderStringBuilder = new StringBuilder();
                    if (orderData != null) {
                        List<OrderGoodData> goods = orderData.getGoods();
                        if (goods != null && goods.size() > 0) {
                            int sizes = goods.size();

                            // Without an explicit order name, the trimmed good names are joined
                            // with single spaces. A null entry in goods throws here, so the whole
                            // call resolves as failed.
                            if (orderData.getOrderName() == null) {
                                for (int i = 0; i < sizes; i++) {
                                    OrderGoodData data = goods.get(i);
                                    orderStringBuilder.append(data.getName().trim());
                                    if (i != sizes - 1) {
                                        orderStringBuilder.append(" ");
                                    }
                                }
                            } else {
                                orderStringBuilder.append(orderData.getOrderName().trim());
                            }

                            //生成时间（秒）
                            long currentSeconds = System.currentTimeMillis() / 1000;
                            //生成流水号，时间轴作为流水号,如果流水号不为空--先取原来的流水号，
                            String orderKey = orderData.getOrderKey();
                            // A key passed in by the caller is kept. Only a missing key is
                            // generated from the current second.
                            if (orderData.getOrderKey() == null) {
                                // 如果流水号为空 则生成一条新的流水号
                                orderKey = ScaleUtil.createOrderKey(currentSeconds);
                            }

                            // An order with this key already in the local table is rejected with
                            // codeId -1 and order_exists. Nothing is written and no inventory
                            // changes.
                            OrmliteLocalOrder isOrder = orderDao.getOrderInfoByNo(orderKey);
                            if (isOrder != null) {
                                result.putInt("codeId", -1);
                                result.putString("message", mContext.getString(R.string.order_exists));
                                promise.resolve(result);
                                return;
                            }

                            List<OrmliteLocalOrderDetail> orderDetailList = new ArrayList<>();
                            long profit = 0;
                            // Amounts are stored as long cents, and the cast truncates. For
                            // example, total 12.5 and close 12.0 give totalAmount 1250, sellPrice
                            // 1200 and billsWipeZero 50.
                            long totalAmount = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);
                            long sellPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);
                            long billsWipeZero = (long) DoubleOperation.mul(
                                    DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()),
                                    100);

                            String allOrderGoodName = ScaleUtil.formatOrderName(orderStringBuilder.toString());
                            OrmliteLocalOrder order = new OrmliteLocalOrder(orderKey, totalAmount, sellPrice,
                                    billsWipeZero, 0, currentSeconds,sizes ,0,
                                    allOrderGoodName);
                            // A customer order with status 3 takes type 2 even when its close
                            // price is negative. Otherwise a negative close price gives type 1.
                            // Any other order keeps the type set by the constructor.
                            if (orderData.getCustomId() > 0 && orderData.getOrderStatus() == 3) {
                                order.setOrderType(2);
                            } else if (orderData.getClosePrices() < 0) {
                                order.setOrderType(1);
                            }
                            if (orderData.getCustomId() > 0) {
                                order.setCustomID(orderData.getCustomId());
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("[");
                            for (int i = 0; i < sizes; i++) {
                                OrderGoodData data = goods.get(i);
                                if (data == null) {
                                    continue;
                                }
                                // The close price is spread over the items in proportion to their
                                // money. For example, close 12, money 5 and total 12.5 give 4.80,
                                // so mathematicalAccount is 480.
                                long unitPrice = (long) DoubleOperation.mul(data.getPrice(), 100);

                                // 按成交价分摊到该商品的金额，保留两位小数
                                double mathematical = DoubleOperation.div(
                                        DoubleOperation.mul(orderData.getClosePrices(), data.getMoney()),
                                        orderData.getTotalPrices(), 2);
                                long mathematicalAccount = (long) DoubleOperation.mul(mathematical, 100);
                                long payPrice = 0;
                                // The per-unit paid price is in cents, rounded to whole cents.
                                // Units 1 and 4 divide by weight and unit 5 by number. For
                                // example, 4.80 over weight 0.6 gives 800.
                                if (data.getUnit() == 1) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);

                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 5) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getNumber(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 4) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                }

                                // Only units 1, 4 and 5 build a detail. Any other unit leaves
                                // orderDetailItem null, so the next dereference throws and the
                                // whole order resolves as failed.
                                OrmliteLocalOrderDetail orderDetailItem = null;
                                if (data.getUnit() == 1) {
                                    // Weight is stored in thousandths, so 0.6 becomes 600, with
                                    // count 0. Unit 5 stores the count and weight 0.
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 5) {
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), 0, data.getNumber(), data.getUnit(), unitPrice,
                                            payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 4) {
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                }

                                // The old price is kept only when it is positive and differs bit
                                // for bit from the sale price.
                                if (Double.valueOf(data.getOldPrice()).compareTo(Double.valueOf(0)) > 0 && (Double
                                        .doubleToLongBits(data.getOldPrice()) != Double.doubleToLongBits(data.getPrice()))) {
                                    orderDetailItem.setOldPrices((int) DoubleOperation.mul(data.getOldPrice(), 100));
                                }

                                orderDetailItem.setOrderKey(orderKey);
                                orderDetailList.add(orderDetailItem);

                                // The detail is serialized after its key is set, so the key is
                                // part of the JSON stored on the order.
                                stringBuilder.append(JSON.toJSONString(orderDetailItem));
                                if (i != sizes - 1) {
                                    stringBuilder.append(",");
                                }

                                // Goods are matched on goodId. An item with no matching good adds
                                // no profit and moves no stock.
                                OrmliteGood good = goodDao.queryGoodByNumber(data.getGoodId());
                                if (good != null) {
                                    // Profit is in cents and is counted only for goods with a
                                    // positive cost. For example, payPrice 800, cost 600 and
                                    // weight 0.6 give 120. With unit 5 and number 3 they give 600.
                                    if (good.getCost() > 0) {
                                        if (data.getUnit() == 5) {
                                            profit += (payPrice - good.getCost()) * data.getNumber();
                                        } else {
                                            profit += (int) Math.round(
                                                    DoubleOperation.mul(payPrice - good.getCost(), data.getWeight()));
                                        }
                                    }
                                    // Stock is reduced only when it is positive and stored in the
                                    // same unit as the sale. Weight goods are reduced by the
                                    // detail's thousandths value, so stock can fall below zero.
                                    if (good.getInventory() > 0 && good.getGoodUnit() == data.getUnit()) {
                                        if (data.getUnit() == 5) {
                                            good.setInventory(good.getInventory() - orderDetailItem.getCount());
                                        } else {
                                            good.setInventory(good.getInventory() - orderDetailItem.getWeight());
                                        }
                                        // Each good is written as soon as its item is handled,
                                        // before the order insert. A later failure leaves these
                                        // stock changes in place.
                                        goodDao.goodUpdate(good);
                                    }

                                }
                            }

                            stringBuilder.append("]");
                            String allGoods = stringBuilder.toString();
                            order.setOrderDetails(allGoods);
                            order.setProfit(profit);

                            // The order row is inserted before its detail rows.
                            orderDao.orderAdd(order);
                            orderDetailDao.orderDetailBatchAdd(orderDetailList);

                            LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");

                            result.putInt("codeId", 1);
                            result.putString("message", mContext.getString(R.string.upload_order_success));
                            promise.resolve(result);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on null input, empty goods or any exception above.
                result.putInt("codeId", -1);
                result.putString("message", mContext.getString(R.string.upload_order_failed));
                promise.resolve(result);
                LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");
            }
        });
    }

    /**
     * Saves an order and its details to the order tables on a thread-pool thread. The promise is
     * resolved the same way as for local orders. There is no duplicate-key check, and no profit or
     * stock update.
     */
    public void asyncSaveOrderData(final OrderData orderData, final Promise promise) {
        // 将其加到任务队列中去
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap result = Arguments.createMap();
                try {
                    OrmliteOrderDao orderDao = new OrmliteOrderDao();
                    OrmliteOrderDetailDao orderDetailDao = new OrmliteOrderDetailDao();

                    StringBuilder orderStringBuilder = new StringBuilder();
                    if (orderData != null) {
                        List<OrderGoodData> goods = orderData.getGoods();
                        if (goods != null && goods.size() > 0) {
                            int sizes = goods.size();

                            if (orderData.getOrderName() == null) {
                                for (int i = 0; i < sizes; i++) {
                                    OrderGoodData data = goods.get(i);
                                    orderStringBuilder.append(data.getName().trim());
                                    if (i != sizes - 1) {
                                        orderStringBuilder.append(" ");
                                    }
                                }
                            } else {
                                orderStringBuilder.append(orderData.getOrderName().trim());
                            }

                            //生成时间（秒）
                            long currentSeconds = System.currentTimeMillis() / 1000;
                            // If the flag was never stored, the user counts as the boss login, so
                            // no employee ID is recorded.
                            boolean isBossLogin = (boolean) SPHelper.get(mContext, "isBossLogin", true);
                            UserInfo sqlUserInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                            // Seller and employee IDs stay 0 when no stored user or employee info
                            // is found.
                            int sqlSellerId = 0;
                            if (sqlUserInfo != null) {
                                sqlSellerId = sqlUserInfo.getSellerId();
                            }
                            int sqlEmplyeeId = 0;
                            if (!isBossLogin) {
                                EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                                if (employeeInfo != null) {
                                    sqlEmplyeeId = employeeInfo.getEmployeeId();
                                }
                            }
                            //生成流水号，时间轴作为流水号,如果流水号不为空--先取原来的流水号，
                            String orderKey = orderData.getOrderKey();
                            if (orderData.getOrderKey() == null) {
                                // 如果流水号为空 则生成一条新的流水号
                                orderKey = ScaleUtil.createOrderKey(currentSeconds);
                            }

                            List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
                            long totalAmount = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);
                            long sellPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);
                            long billsWipeZero = (long) DoubleOperation.mul(
                                    DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()),
                                    100);

                            String allOrderGoodName = ScaleUtil.formatOrderName(orderStringBuilder.toString());
                            // The seller, employee and customer IDs are captured when the order is
                            // built, from the preferences read above.
                            OrmliteOrder order = new OrmliteOrder(orderKey, totalAmount, sellPrice, billsWipeZero,
                                    0, currentSeconds, sizes, orderData.getPayType(), 0, 1, sqlSellerId,
                                    sqlEmplyeeId, orderData.getCustomId(), allOrderGoodName, orderData.getSecretid());
                            if (orderData.getCustomId() > 0) {

                                // The member lookup is a blocking HTTP call on this pool thread.
                                // Any failure is caught here, so the order is still saved, just
                                // without customer details.
                                try {
                                    // 有会员时拉取会员信息
                                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                                    String completUrl = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, loginToken,
                                            orderData.getCustomId());
                                    Response response = OkHttpUtils.get().url(completUrl).build().execute();
                                    if (response != null && response.isSuccessful()) {
                                        String responseStr = response.body().string();
                                        if (!ScaleUtil.isStringEmpty(responseStr)) {
                                            JSONObject object = new JSONObject(responseStr);
                                            // Customer fields are copied only from a response
                                            // whose codeId is 1. Each field is set only if
                                            // dataObject has it.
                                            if (object.getInt("codeId") == 1) {
                                                JSONObject dataObject = object.getJSONObject("dataObject");
                                                if (dataObject.has("phoneNumber")) {
                                                    order.setCustomPhone(dataObject.getString("phoneNumber"));
                                                }
                                                if (dataObject.has("name")) {
                                                    order.setCustomName(dataObject.getString("name"));
                                                }

                                                if (dataObject.has("address")) {
                                                    order.setCustomAddress(dataObject.getString("address"));
                                                }

                                                if (dataObject.has("comment")) {
                                                    order.setCustomComment(dataObject.getString("comment"));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Status 3 sets money type 1. Any other status keeps the constructor's
                            // value.
                            if (orderData.getOrderStatus() == 3) {
                                order.setMoneyType(1);
                            }

                            for (int i = 0; i < sizes; i++) {
                                OrderGoodData data = goods.get(i);
                                if (data == null) {
                                    continue;
                                }
                                long unitPrice = (long) DoubleOperation.mul(data.getPrice(), 100);

                                // 按成交价分摊到该商品的金额，保留两位小数
                                double mathematical = DoubleOperation.div(
                                        DoubleOperation.mul(orderData.getClosePrices(), data.getMoney()),
                                        orderData.getTotalPrices(), 2);
                                long mathematicalAccount = (long) DoubleOperation.mul(mathematical, 100);
                                long payPrice = 0;

                                // Units 1 and 4 divide by weight and unit 5 by count, giving a
                                // price in whole cents. Other units leave payPrice 0 and the
                                // detail null, which throws below.
                                if (data.getUnit() == 1) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 5) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getNumber(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 4) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                }

                                OrmliteOrderDetail orderDetailItem = null;
                                if (data.getUnit() == 1) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 5) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), 0, data.getNumber(), data.getUnit(), unitPrice,
                                            payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 4) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                }

                                // The old price is recorded only when it is positive and differs
                                // bit for bit from the sale price.
                                if (Double.valueOf(data.getOldPrice()).compareTo(Double.valueOf(0)) > 0 && (Double
                                        .doubleToLongBits(data.getOldPrice()) != Double.doubleToLongBits(data.getPrice()))) {
                                    orderDetailItem.setOrderOldPrices((int) DoubleOperation.mul(data.getOldPrice(), 100));
                                }

                                // Each detail is linked to the order object rather than to a key
                                // string.
                                orderDetailItem.setOrder(order);
                                orderDetailList.add(orderDetailItem);
                            }

                            order.setSecretid(orderData.getSecretid());
                            // The order row is inserted before its details.
                            orderDao.orderAdd(order);
                            orderDetailDao.orderDetailBatchAdd(orderDetailList);
                            LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");
                            result.putInt("codeId", 1);
                            result.putString("message", mContext.getString(R.string.upload_order_success));

                            promise.resolve(result);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on null input, empty goods or any exception in the save.
                result.putInt("codeId", -1);
                result.putString("message", mContext.getString(R.string.upload_order_failed));
                promise.resolve(result);
                LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");

            }
        });
    }

    // 打印订单(本地订单)
    public void asyncSendPrintDataWithLocalOrder(final OrderData orderData, final Promise promise) {
        // All work runs on the shared pool, and the promise is resolved from that thread.
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap sendMap = Arguments.createMap();
                try {
                    StringBuilder orderName = new StringBuilder();
                    List<OrderGoodData> picGoods = orderData == null ? null : orderData.getGoods();
                    // A null order or an order with no goods resolves with codeId 1 without
                    // printing anything.
                    if (picGoods == null || picGoods.size() <= 0) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    int goodsCount = picGoods.size();
                    // Without an explicit order name, the trimmed good names joined by single
                    // spaces are used. For example, "Apple " and "Pear" give "Apple Pear".
                    if (orderData.getOrderName() == null) {
                        // 获取商品名字
                        for (int i = 0; i < goodsCount; i++) {
                            orderName.append(picGoods.get(i).getName().trim());
                            if (i != goodsCount - 1) {
                                orderName.append(" ");
                            }
                        }
                    } else {
                        orderName.append(orderData.getOrderName().trim());
                    }

                    long updateTime = orderData.getTimestamp();
                    String orderKey = orderData.getOrderKey();
                    // When no key is supplied, one is derived from the order timestamp.
                    if (orderKey == null) {
                        orderKey = ScaleUtil.createOrderKey(updateTime);
                    }

                    List<OrmliteLocalOrderDetail> orderDetailList = new ArrayList<>();
                    // All amounts are stored as whole cents, truncated by the long cast. For
                    // example, a total of 100.00 and a close price of 90.00 give 10000, 9000 and
                    // an erased amount of 1000.
                    OrmliteLocalOrder localOrder = new OrmliteLocalOrder(orderKey,
                            (long) DoubleOperation.mul(orderData.getTotalPrices(), 100),
                            (long) DoubleOperation.mul(orderData.getClosePrices(), 100),
                            // 在总计/整单抹去/应收情况下， 抹去
                            (long) DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100),
                            0, updateTime,
                            goodsCount, orderData.getPayType(), ScaleUtil.formatOrderName(orderName.toString()));

                    // Order of the checks matters. A customer order with status 3 is type 2 even
                    // when the close price is negative. Type 1 applies only otherwise, and every
                    // other order keeps the constructor's type.
                    if (orderData.getCustomId() > 0 && orderData.getOrderStatus() == 3) {
                        localOrder.setOrderType(2);
                    } else if (orderData.getClosePrices() < 0) {
                        localOrder.setOrderType(1);
                    }

                    if (orderData.getCustomId() > 0) {
                        localOrder.setCustomID(orderData.getCustomId());
                    }

                    if (orderData.getCustomId() > 0) {
                        // 如果存在顾客，则直接从数据库中取出数据
                        try {
                            OrmliteCustomDao customDao = new OrmliteCustomDao();
                            OrmliteCustom localCustom = customDao.getCustom(localOrder.getCustomID());
                            localOrder.setCustomPhone(localCustom.getPhoneNumber());
                            localOrder.setCustomName(localCustom.getName());
                            localOrder.setCustomAddress(localCustom.getAddress());
                            localOrder.setCustomComment(localCustom.getComment());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoodData goodData = picGoods.get(i);
                        if (goodData == null) {
                            continue;
                        }

                        // 价钱
                        long intactPrice = (long) DoubleOperation.mul(goodData.getPrice(), 100);
                        // 抹去总价
                        double moneyTemp = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(),
                                goodData.getMoney()), orderData.getTotalPrices(), 2);
                        long money = (long) DoubleOperation.mul(moneyTemp, 100);
                        // 抹去的金额
                        long erased;
                        if (goodData.getUnit() == 1) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else if (goodData.getUnit() == 5) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getNumber(), 2), 100), 0);
                        } else if (goodData.getUnit() == 4) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else {
                            erased = 0;
                        }

                        OrmliteLocalOrderDetail orderDetail = null;
                        if (goodData.getUnit() == 1) {
                            orderDetail = new OrmliteLocalOrderDetail(
                                    goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                    (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0,
                                    goodData.getUnit(), intactPrice, erased, money, updateTime);
                        } else {
                            if (goodData.getUnit() == 5) {
                                orderDetail = new OrmliteLocalOrderDetail(
                                        goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                        0, goodData.getNumber(), goodData.getUnit(), intactPrice, erased, money, updateTime);
                            } else {
                                //这里加入一个4 的处理
                                if (goodData.getUnit() == 4) {
                                    orderDetail = new OrmliteLocalOrderDetail(
                                            goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                            (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0, goodData.getUnit(), intactPrice, erased, money, updateTime);
                                }
                            }
                        }
                        // 旧价格大于0且与现价不同时记录旧价格
                        if (Double.valueOf(goodData.getOldPrice()).compareTo(Double.valueOf(0)) > 0
                                && Double.doubleToLongBits(goodData.getOldPrice()) != Double.doubleToLongBits(goodData.getPrice())) {
                            orderDetail.setOldPrices((int) DoubleOperation.mul(goodData.getOldPrice(), 100));
                        }
                        orderDetailList.add(orderDetail);
                    }

                    // 判断是否打印两联
                    if ((boolean) SPHelper.get(mContext, "isPrintTwoTitick", false)) {
                        PrintUtil.getInstance().newPrintLocalOrderData(0, localOrder, orderDetailList);
                        Thread.sleep(1000);
                        PrintUtil.getInstance().newPrintLocalOrderData(1, localOrder, orderDetailList);
                    } else {
                        PrintUtil.getInstance().newPrintLocalOrderData(0, localOrder, orderDetailList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after any exception caught above. The caller always
                // gets codeId 1 once the task runs.
                sendMap.putInt("codeId", 1);
                sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                promise.resolve(sendMap);
            }
        });
    }

    // 打印订单(普通订单)
    public void asyncSendPrintDataWithOrder(final OrderData orderData, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap sendMap = Arguments.createMap();
                try {
                    StringBuilder orderName = new StringBuilder();
                    // A null order resolves as success with nothing printed, and so does an empty
                    // goods list below.
                    if (orderData == null) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    List<OrderGoodData> picGoods = orderData.getGoods();
                    if (picGoods == null || picGoods.size() <= 0) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    int goodsCount = picGoods.size();
                    // 获取商品名字
                    if (orderData.getOrderName() == null) {
                        for (int i = 0; i < goodsCount; i++) {
                            orderName.append(picGoods.get(i).getName());
                            if (i != goodsCount - 1) {
                                orderName.append(" ");
                            }
                        }
                    } else {
                        orderName.append(orderData.getOrderName());
                    }

                    int sellerID = orderData.getSellerId();
                    int employeeID = orderData.getEmployeeId();
                    long updateTime = orderData.getTimestamp();
                    String orderKey = orderData.getOrderKey();
                    if (orderKey == null) {
                        orderKey = ScaleUtil.createOrderKey(updateTime);
                    }

                    List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
                    OrmliteOrder localOrder = new OrmliteOrder(orderKey,
                            (long) DoubleOperation.mul(orderData.getTotalPrices(), 100),
                            (long) DoubleOperation.mul(orderData.getClosePrices(), 100),
                            // 在总计/整单抹去/应收情况下， 抹去
                            (long) DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100),
                            0, updateTime,
                            goodsCount, orderData.getPayType(), 0, 1,
                            sellerID, employeeID, orderData.getCustomId(),
                            ScaleUtil.formatOrderName(orderName.toString()), "app");

                    // 如果存在顾客，请求后台获取顾客
                    if (orderData.getCustomId() > 0) {
                        // A synchronous request is made on this pool thread. On a failed response,
                        // a codeId other than 1, or any exception, the customer fields stay unset
                        // and printing still proceeds.
                        try {
                            String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                            String api = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, loginToken, orderData.getCustomId());
                            Response response = OkHttpUtils.get().url(api).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String responseStr = response.body().string();
                                if (!ScaleUtil.isStringEmpty(responseStr)) {
                                    JSONObject responseObj = new JSONObject(responseStr);
                                    if (responseObj.getInt("codeId") == 1) {
                                        JSONObject customObj = responseObj.getJSONObject("dataObject");

                                        // Each field is copied only when present, so a partial
                                        // customer object fills only what it has.
                                        if (customObj.has("phoneNumber")) {
                                            localOrder.setCustomPhone(customObj.getString("phoneNumber"));
                                        }
                                        if (customObj.has("name")) {
                                            localOrder.setCustomName(customObj.getString("name"));
                                        }
                                        if (customObj.has("address")) {
                                            localOrder.setCustomAddress(customObj.getString("address"));
                                        }
                                        if (customObj.has("comment")) {
                                            localOrder.setCustomComment(customObj.getString("comment"));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 订单状态为3时设置金额类型
                    if (orderData.getOrderStatus() == 3) {
                        localOrder.setMoneyType(1);
                    }

                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoodData goodData = picGoods.get(i);
                        if (goodData == null) {
                            continue;
                        }

                        // 价钱
                        long intactPrice = (long) DoubleOperation.mul(goodData.getPrice(), 100);
                        // 抹去总价
                        double moneyTemp = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(),
                                goodData.getMoney()), orderData.getTotalPrices(), 2);
                        long money = (long) DoubleOperation.mul(moneyTemp, 100);
                        // 抹去的金额
                        long erased;
                        if (goodData.getUnit() == 1) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else if (goodData.getUnit() == 5) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getNumber(), 2), 100), 0);
                        } else if (goodData.getUnit() == 4) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else {
                            erased = 0;
                        }

                        OrmliteOrderDetail orderDetail = null;
                        if (goodData.getUnit() == 1) {
                            orderDetail = new OrmliteOrderDetail(
                                    goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                    (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0,
                                    goodData.getUnit(), intactPrice, erased, money, updateTime);
                        } else {
                            if (goodData.getUnit() == 5) {
                                orderDetail = new OrmliteOrderDetail(
                                        goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                        0, goodData.getNumber(), goodData.getUnit(), intactPrice, erased, money, updateTime);
                            } else {
                                //这里加入一个4 的处理
                                if (goodData.getUnit() == 4) {
                                    orderDetail = new OrmliteOrderDetail(
                                            goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                            (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0, goodData.getUnit(), intactPrice, erased, money, updateTime);
                                }

                            }
                        }
                        // 旧价格大于0且与现价不同时记录旧价格
                        if (Double.valueOf(goodData.getOldPrice()).compareTo(Double.valueOf(0)) > 0
                                && Double.doubleToLongBits(goodData.getOldPrice()) != Double.doubleToLongBits(goodData.getPrice())) {
                            orderDetail.setOrderOldPrices((int) DoubleOperation.mul(goodData.getOldPrice(), 100));
                        }
                        // Each detail is linked to its parent order before being passed to the
                        // printer.
                        orderDetail.setOrder(localOrder);
                        orderDetailList.add(orderDetail);
                    }

                    // The secret id is set only after all details are built, right before
                    // printing.
                    localOrder.setSecretid(orderData.getSecretid());
                    if ((boolean) SPHelper.get(mContext, "isPrintTwoTitick", false)) {
                        PrintUtil.getInstance().newPrintOrderData(0, localOrder, orderDetailList);
                        Thread.sleep(1000);
                        PrintUtil.getInstance().newPrintOrderData(1, localOrder, orderDetailList);
                    } else {
                        PrintUtil.getInstance().newPrintOrderData(0, localOrder, orderDetailList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resolved with codeId 1 whether printing succeeded or threw, since the exception
                // is caught above.
                sendMap.putInt("codeId", 1);
                sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                promise.resolve(sendMap);
            }
        });
    }

    // 获取两个快捷商品
    public void asyncGetDefaultGoods(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                OrmliteGood firstGood = null;
                OrmliteGood secondGood = null;
                try {
                    // Each name stored under defGood1 or defGood2 is matched exactly against the
                    // good names, and the first match wins.
                    List<OrmliteGood> goodLists = new OrmliteGoodDao().queryAllGoods();
                    if (goodLists == null || goodLists.size() <= 0) {
                        firstGood = null;
                        secondGood = null;
                    } else {
                        String firstGoodName = (String) SPHelper.get(mContext, "defGood1", null);
                        String secondGoodName = (String) SPHelper.get(mContext, "defGood2", null);
                        if (!ScaleUtil.isStringEmpty(firstGoodName)) {
                            for (OrmliteGood good : goodLists) {
                                if (good.getGoodName().equals(firstGoodName)) {
                                    firstGood = good;
                                    break;
                                }
                            }
                        }
                        if (!ScaleUtil.isStringEmpty(secondGoodName)) {
                            for (OrmliteGood good : goodLists) {
                                if (good.getGoodName().equals(secondGoodName)) {
                                    secondGood = good;
                                    break;
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                WritableMap sendMap = Arguments.createMap();
                // codeId -1 is returned only when neither default good is found. If just one is
                // found, only that key is present in data.
                if (firstGood == null && secondGood == null) {
                    sendMap.putInt("codeId", -1);
                    sendMap.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(sendMap);
                } else {
                    sendMap.putInt("codeId", 1);
                    sendMap.putString("message", mContext.getString(R.string.get_success));
                    WritableMap dataMap = Arguments.createMap();
                    if (firstGood != null) {
                        dataMap.putMap("firstGoods", firstGood.getMap(mContext));
                    }
                    if (secondGood != null) {
                        dataMap.putMap("secondGoods", secondGood.getMap(mContext));
                    }
                    sendMap.putMap("data", dataMap);
                    promise.resolve(sendMap);
                }
            }
        });
    }

    // 导出订单
    public void asyncExportOrder(final String name, final List<OrderData> chanageList, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // The ".xls" suffix is always appended, so the name should be passed without an
                // extension.
                String fileName = name + ".xls";

                int saleCount = 0;
                // The sale total is summed in int cents, truncating each order's close price. For
                // example, 12.34 and 5.67 give 1234 + 567 = 1801.
                for (OrderData orderData : chanageList) {
                    saleCount += (int) DoubleOperation.mul(orderData.getClosePrices(), 100);
                }

                try {
                    ExcelOptUtils.exportOrderData1(mContext, saleCount, chanageList, SdcardUtils.SOC_EXCEL_DIR, fileName);

                    WritableMap sendMap = Arguments.createMap();
                    String fileNames = SdcardUtils.SOC_EXCEL_DIR + "/" + fileName;
                    // Success is judged by whether the file exists afterwards, not by the export
                    // call returning. A file left from an earlier export with the same name also
                    // counts as success.
                    File file = new File(fileNames);
                    if (file.exists()) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.export_success));
                        sendMap.putString("data", fileNames);
                        promise.resolve(sendMap);
                    } else {
                        sendMap.putInt("codeId", -1);
                        sendMap.putString("message", mContext.getString(R.string.export_failed));
                        promise.resolve(sendMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WritableMap sendMap = Arguments.createMap();
                    sendMap.putInt("codeId", -1);
                    sendMap.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(sendMap);
                }
            }
        });
    }

    // 导出报表
    private void toPrintShowAllCount(ExportData exportData) {
        netUtilListener.onShowLoadingMessage("createSalesExcel", mContext.getString(R.string.exporting)
                + " 1/" + (exportData.getOfflineCount() + exportData.getOnlineCount()));
    }

    /**
     * Progress advances in steps of 20 per flag and is capped at the total. For example, flag 3
     * with a total of 50 gives 60, which is capped to "50/50".
     */
    private void toPrintUpdateCount(ExportData exportData, int flag) {
        long lcurrentPostion = flag * 20;
        long currentPostion = lcurrentPostion > exportData.getOfflineCount() + exportData.getOnlineCount() ?
                (exportData.getOfflineCount() + exportData.getOnlineCount()) : lcurrentPostion;
        netUtilListener.onShowLoadingMessage("createSalesExcel", mContext.getString(R.string.exporting)
                + " " + currentPostion + "/" + (exportData.getOfflineCount() + exportData.getOnlineCount()));
    }
	
	/**
	 * Returns the first guest whose id matches. Returns null for id 0, a null list or no match.
	 */
	private String getCustomerName(int customerId, List<CustomerInfo> guestList){
		String name = null;
		if(customerId != 0){
			if(guestList != null){
				for(CustomerInfo guest : guestList){
					if(guest.getId() == customerId){
						name = guest.getName();
						break;
					}
				}
			}
		}
		return name;
	}
	
	/**
	 * Appends one SalesStatisticData per element of dataArray to dataList. Each element needs
	 * orderNo, orderFee, orderDiscountPrice, orderName, updateTime, fromPlatform and orderDetails.
	 * A missing key throws JSONException, which stops the remaining elements and leaves earlier
	 * ones appended.
	 */
	private void doOptData(JSONArray dataArray, List<SalesStatisticData> dataList, List<CustomerInfo> guestList) throws JSONException, UnsupportedEncodingException{
		if(dataArray != null && dataArray.length() > 0){
			for(int i=0; i<dataArray.length(); i++){
				JSONObject dataObj = dataArray.getJSONObject(i);	
				// 20-character order numbers carry hex-encoded GBK goods names
				boolean isHexName = dataObj.getString("orderNo").length() == 20;
				StringBuilder sb = null;
				if(isHexName){
					sb = new StringBuilder();
				}
				SalesStatisticData ssd = new SalesStatisticData();
				
				if(dataObj.has("discount")) ssd.setDiscount(dataObj.getInt("discount"));
				ssd.setMoney(Long.parseLong(dataObj.getString("orderFee")));
				ssd.setCloseMoney(dataObj.getLong("orderDiscountPrice"));
				ssd.setName(ScaleUtil.formatOrderName(dataObj.getString("orderName")));
				ssd.setOrderNo(dataObj.getString("orderNo"));
				if(dataObj.has("orderStatus")) ssd.setStatus(dataObj.getInt("orderStatus"));
				if(dataObj.has("preferentialPrice")) ssd.setDiscountMoney(dataObj.getLong("preferentialPrice"));
				// An updateTime that isn't a number skips the whole order, so it is never added to
				// dataList.
				try{
					ssd.setTime(Long.parseLong(dataObj.getString("updateTime")));
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}
				ssd.setPayType(Integer.parseInt(dataObj.getString("fromPlatform")));
				if(dataObj.has("employeeId")) ssd.setEmployeeId(dataObj.getInt("employeeId"));
				if(dataObj.has("guestId")) {
					ssd.setGuestId(dataObj.getInt("guestId"));
					ssd.setGuestName(getCustomerName(dataObj.getInt("guestId"), guestList));
				}
				
				String orderDataStr = dataObj.getString("orderDetails");
				JSONArray orderDataArray = new JSONArray(orderDataStr);
				if(orderDataArray.length() > 0){
					List<StatisticBean> beans = new ArrayList<StatisticBean>();
					for(int j=0; j<orderDataArray.length(); j++){
						JSONObject orderDataObj = orderDataArray.getJSONObject(j);
						StatisticBean bean = new StatisticBean();
						
						bean.setClosePrice(orderDataObj.getInt("closePrices"));
						if(orderDataObj.has("oldPrices")) bean.setOldPrice(orderDataObj.getInt("oldPrices"));
						bean.setNumber(orderDataObj.getInt("count"));
						bean.setGoodid(orderDataObj.getInt("goodsId"));
						if(isHexName){
							String name = new String(ScaleUtil.hexStringToBytes(orderDataObj.getString("goodsName")), "GBK");
							bean.setName(name);
							sb.append(name.concat(" "));
						}else{
							bean.setName(orderDataObj.getString("goodsName"));
						}
						bean.setMoney(orderDataObj.getLong("money"));
						bean.setPrice(orderDataObj.getInt("prices"));
						bean.setNuit(orderDataObj.getInt("unit"));
						bean.setWeight(orderDataObj.getInt("weight"));
						
						beans.add(bean);
					}
					ssd.setSize(beans.size());
					ssd.setBeans(beans);
				}
				
				// For hex-named orders, the goods names joined by spaces replace the name taken
				// from orderName.
				if(isHexName){
					ssd.setName(ScaleUtil.formatOrderName(sb.toString().trim()));
				}
				// Local mode always uses the owner as cashier. For a boss login, which is also
				// assumed when the flag is missing, an employeeId of 0 or an employee without a
				// stored name falls back to the owner. For an employee login the saved nickname is
				// used, and the cashier stays unset if none is saved.
				if(ScaleConstants.isLocalMode){
					ssd.setCashier(mContext.getString(R.string.owner));
				}else{
					if((Boolean)SPHelper.get(mContext, "isBossLogin", true)){
						int employeeId = ssd.getEmployeeId();
						if(employeeId != 0){
							String name = SPHelper.getEmployeeName(mContext, employeeId);
							if(ScaleUtil.isStringEmpty(name)){
								ssd.setCashier(mContext.getString(R.string.owner));
							}else{
								ssd.setCashier(name);
							}
						}else{
							ssd.setCashier(mContext.getString(R.string.owner));
						}
					}else{
						//收银员订单只会是自己的
						EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
						if(employeeInfo != null) ssd.setCashier(employeeInfo.getNickname());
					}
				}
				dataList.add(ssd);
			}
		}
	}
	
	/**
	 * start and end are epoch seconds as decimal text, multiplied by 1000 for date formatting; for
	 * example, "86400" becomes 86400000 ms. Any failed HTTP request throws. Without a login token
	 * only the cashier and dates are filled.
	 */
	private ExportData doGetData(String start, String end) throws Exception{
		ExportData exportData = new ExportData();
		String token = (String) SPHelper.get(mContext, "loginToken", null);
		boolean isBoss = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
		if(isBoss){
			exportData.setCashier(mContext.getString(R.string.owner));
		}else{
			EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
			if (employeeInfo != null) exportData.setCashier(employeeInfo.getNickname());
		}
		long beginTime = Long.parseLong(start);
		long endTime = Long.parseLong(end);
		String str1 = TimeUlit.timeMillisToDateStr(beginTime * 1000, "yyyy\u5e74MM\u6708dd\u65e5");
		String str2 = TimeUlit.timeMillisToDateStr(endTime * 1000, "yyyy\u5e74MM\u6708dd\u65e5");
		exportData.setStart(str1); exportData.setEnd(str2);
		List<CustomerInfo> guestList = new ArrayList<CustomerInfo>();
		if(token != null){
			// Guests are loaded first because doOptData looks up guest names in this list. Pages
			// hold 20 guests and the page count is read from page 1 only. An empty body or a
			// codeId other than 1 stops paging and keeps the guests gathered so far.
			int currentPage = 1; int totalPage = 0;
			do{
				String url = ScaleOkHttpUtils.getDaltaliaGuestByPage(mContext, token, currentPage, 20);
				Response response = OkHttpUtils.get().url(url).build().execute();
				if(response != null && response.isSuccessful()) {
					String result = response.body().string();
					if (!ScaleUtil.isStringEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("codeId");
						if (code == 1) {
							String dataObjectStr = obj.getString("dataObject");
							JSONObject dataObject = new JSONObject(dataObjectStr);
							if(currentPage == 1) totalPage = dataObject.getInt("pageTotal");
							JSONArray dataArray = dataObject.getJSONArray("data");
							if(dataArray.length() > 0){
								for(int i=0; i<dataArray.length(); i++){
									CustomerInfo info = JSON.parseObject(dataArray.getString(i), CustomerInfo.class);
									guestList.add(info);
								}
							}
						} else {
							break;
						}
					}else{
						break;
					}
				}else{
					throw new Exception(mContext.getString(R.string.network_request_failed));
				}
				
				currentPage++;
			}while(currentPage <= totalPage);
			
			// the sum request is limited to the end of today; the other requests keep the given end time
			int sumEndTime = (int) endTime;
			try {
				int currentTime = (int) TimeUlit.getCurrentEndTime();
				if(sumEndTime > currentTime) sumEndTime = currentTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, beginTime, sumEndTime);
			Response response = OkHttpUtils.get().url(url).build().execute();
			if(response != null && response.isSuccessful()){
				String result = response.body().string();
				if (!ScaleUtil.isStringEmpty(result)) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("codeId");
					// An empty body or a codeId other than 1 leaves the totals at their defaults
					// without error, while an HTTP failure throws.
					if (code == 1) {
						JSONObject dataObj = obj.getJSONObject("dataObject");
						if(dataObj.has("offline")) exportData.setOffline(dataObj.getLong("offline"));
						if(dataObj.has("online")) exportData.setOnline(dataObj.getLong("online"));
						if(dataObj.has("offlineCount")) exportData.setOfflineCount(dataObj.getInt("offlineCount"));
						if(dataObj.has("onlineCount")) exportData.setOnlineCount(dataObj.getInt("onlineCount"));
						if(dataObj.has("unPayCount")) exportData.setUnPayCount(dataObj.getInt("unPayCount"));
						if(dataObj.has("unPay")) exportData.setUnPay(dataObj.getInt("unPay"));
						if(dataObj.has("profit")) exportData.setProfit(dataObj.getInt("profit"));
						if(dataObj.has("unPayProfit")) exportData.setUnPayProfit(dataObj.getInt("unPayProfit"));
						if(dataObj.has("refundCount")) exportData.setRefundCount(dataObj.getLong("refundCount"));
						if(dataObj.has("refund")) exportData.setRefund(dataObj.getLong("refund"));
										
						// Today's figures are added on top of the range totals. A key missing from
						// the range part leaves its total at the default before the addition.
						if(dataObj.has("todayResult")){
							JSONObject todayResult = dataObj.getJSONObject("todayResult");
							if(todayResult.has("offline")) exportData.setOffline(exportData.getOffline()+todayResult.getLong("offline"));
							if(todayResult.has("online")) exportData.setOnline(exportData.getOnline()+todayResult.getLong("online"));
							if(todayResult.has("offlineCount")) exportData.setOfflineCount(exportData.getOfflineCount()+todayResult.getInt("offlineCount"));
							if(todayResult.has("onlineCount")) exportData.setOnlineCount(exportData.getOnlineCount()+todayResult.getInt("onlineCount"));
							if(todayResult.has("unPayCount")) exportData.setUnPayCount(exportData.getUnPayCount()+todayResult.getInt("unPayCount"));
							if(todayResult.has("unPay")) exportData.setUnPay(exportData.getUnPay()+todayResult.getInt("unPay"));
							if(todayResult.has("profit")) exportData.setProfit(exportData.getProfit()+todayResult.getInt("profit"));
							if(todayResult.has("unPayProfit")) exportData.setUnPayProfit(exportData.getUnPayProfit()+todayResult.getInt("unPayProfit"));
							if(todayResult.has("refundCount")) exportData.setRefundCount(exportData.getRefundCount()+todayResult.getLong("refundCount"));
							if(todayResult.has("refund")) exportData.setRefund(exportData.getRefund()+todayResult.getLong("refund"));
						}
					}
				}
				
			}else{
				throw new Exception(mContext.getString(R.string.network_request_failed));
			}
			
			String statUrl = null;
			if(isBoss){
				statUrl = ScaleOkHttpUtils.getSalesStatistics(mContext, token, beginTime, endTime);
			}else{
				statUrl = ScaleOkHttpUtils.getEmployeeSalesStatistics(mContext, token, beginTime, endTime);
			}
			Response statResponse = OkHttpUtils.get().url(statUrl).build().execute();
			if(statResponse != null && statResponse.isSuccessful()){
				String result = statResponse.body().string();
				if (!ScaleUtil.isStringEmpty(result)) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("codeId");
					if (code == 1) {
						JSONObject dataObj = obj.getJSONObject("dataObject");
						JSONArray dataArray = dataObj.getJSONArray("goodsCount");
						if(dataArray.length() > 0){
							for(int i=0; i<dataArray.length(); i++){
								JSONObject temp = dataArray.getJSONObject(i);
								OrderPrintBean opb = new OrderPrintBean();
								opb.setMoney(temp.getLong("money"));
								opb.setGoodName(temp.getString("goodsName"));
								opb.setTimes(temp.getInt("sales"));
								if(temp.has("count")) opb.setCount(temp.getInt("count"));
								if(temp.has("weight")) opb.setWight(temp.getInt("weight"));
								exportData.getPrintList().add(opb);
							}
						}
					}
				}	
			}else{
				throw new Exception(mContext.getString(R.string.network_request_failed));
			}
			
			int orderPage = 1; int pageTotal = 0;
			do{
				String getOrderURL = ScaleOkHttpUtils.getOrdersByPage(mContext, token, orderPage, beginTime, endTime, 20, null);
				Response response2 = OkHttpUtils.get().url(getOrderURL).build().execute();
				if(response2 != null && response2.isSuccessful()){
					String result = response2.body().string();
					// an empty body leaves the page unchanged so it is requested again
					if (!ScaleUtil.isStringEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("codeId");
						if (code == 1) {
							JSONObject dataObject = obj.getJSONObject("dataObject");
							// The page count comes from the first page only. A codeId other than 1
							// ends paging and keeps the orders already parsed.
							if(orderPage == 1) pageTotal = dataObject.getInt("pageTotal");
							JSONArray dataArray = dataObject.getJSONArray("data");
							doOptData(dataArray, exportData.getDataList(), guestList);
							orderPage++;
						}else{
							break;
						}
					}
				}else{
					throw new Exception(mContext.getString(R.string.network_request_failed));
				}
				
				Thread.sleep(100);
			}while(pageTotal >= orderPage);
			
			// Orders with negative close money count as refunds and the rest as sales. A
			// zero-value order therefore counts as a sale here but as a back entry in the
			// per-cashier totals below, which test for greater than zero.
			for(SalesStatisticData ssd : exportData.getDataList()){
				if(ssd.getCloseMoney() < 0){
					exportData.addBackMoney(ssd.getCloseMoney());
					exportData.addBackCount();
				}else{
					exportData.addMoney(ssd.getCloseMoney());
					exportData.addCount();
				}
				
				// Per-cashier totals are kept only for a boss login. They are keyed by cashier
				// name, so cashiers with the same name share one entry.
				if(isBoss){
					EmmBackData emmBackData = null;
					if(!exportData.getEmmMap().containsKey(ssd.getCashier())){
						emmBackData = new EmmBackData();
						exportData.getEmmMap().put(ssd.getCashier(), emmBackData);
					}else{
						emmBackData = (EmmBackData) exportData.getEmmMap().get(ssd.getCashier());
					}
					if(ssd.getCloseMoney() > 0){
						emmBackData.addCount();
						emmBackData.addMoney(ssd.getCloseMoney());
					}else{
						emmBackData.addBackCount();
						emmBackData.addBackMoney(ssd.getCloseMoney());
					}
				}
			}
		}
		return exportData;
	}
	
	/**
	 * 离线模式业务暂不考虑员工业务数据
	 */
	private ExportData doLocalGetData(String start, String end) throws Exception{
		ExportData exportData = new ExportData();
		exportData.setCashier(mContext.getString(R.string.owner));
		
		long beginTime = Long.parseLong(start);
		long endTime = Long.parseLong(end);
		String str1 = TimeUlit.timeMillisToDateStr(beginTime * 1000, "yyyy-MM-dd");
		String str2 = TimeUlit.timeMillisToDateStr(endTime * 1000, "yyyy-MM-dd");
		exportData.setStart(str1); exportData.setEnd(str2);
		List<CustomerInfo> guestList = new ArrayList<CustomerInfo>();
		
		// Local customers are converted to CustomerInfo so doOptData can resolve guest names the
		// same way as online.
		List<OrmliteCustom> customs = new OrmliteCustomDao().queryCustomsinfo();
		if(customs != null){
			for(OrmliteCustom custom : customs){
				CustomerInfo ci = new CustomerInfo(custom.getId(), custom.getName(), custom.getAddress(), 
						custom.getPhoneNumber(), 0, custom.getComment());
				guestList.add(ci);
			}
		}

		// Caps every local query at one second past the end of today. If the current time can't be
		// parsed, the given end is used.
		try {
			int currentTime = (int) TimeUlit.getCurrentEndTime();
			endTime = endTime > currentTime+1 ? currentTime+1 : endTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
		@SuppressWarnings("unchecked")
		List<String[]> temp = localOrderDao.queryOrderTotalSum(beginTime, endTime);
		// Each row is [type, money, profit, count]. Type "2" is unpaid. Every other type counts as
		// offline, and type "1" is also added to refunds. For example, rows {"0","500","100","3"}
		// and {"1","200","20","1"} give offline 700 over 4 orders, profit 120, and refunds of 200
		// over 1 order.
		long offMoney = 0, offCount = 0, unCount = 0, unMoney = 0, profit = 0, unProfit = 0, refundCount = 0, refundMoney = 0;
		for(int i=0; i<temp.size(); i++){
			String[] strs = temp.get(i);
			if(strs[0].equals("2")){
				unMoney += Long.parseLong(strs[1]);
				unCount += Integer.parseInt(strs[3]);
				unProfit += Long.parseLong(strs[2]);
			}else{
				offMoney += Long.parseLong(strs[1]);
				offCount += Integer.parseInt(strs[3]);
				profit += Long.parseLong(strs[2]);
				if(strs[0].equals("1")){
					refundCount += Integer.parseInt(strs[3]);
					refundMoney += Long.parseLong(strs[1]);
				}
			}
		}
		exportData.setOffline(offMoney); exportData.setOfflineCount(offCount);
		exportData.setUnPayCount((int)unCount); exportData.setUnPay(unMoney);
		exportData.setProfit(profit); exportData.setUnPayProfit(unProfit);
		exportData.setRefundCount(refundCount); exportData.setRefund(refundMoney);
		
		OrmliteLocalOrderDetailDao localOrderDetailDao = new OrmliteLocalOrderDetailDao();
		@SuppressWarnings("unchecked")
		List<String[]> array = localOrderDetailDao.queryGoodOrderDetailByName(beginTime, endTime);
		if(array != null){
			for(int i=0; i<array.size(); i++){
				String[] str = array.get(i);
				OrderPrintBean opb = new OrderPrintBean();
				opb.setMoney(Long.parseLong(str[1]));
				opb.setGoodName(str[0]);
				opb.setTimes(Integer.parseInt(str[4]));
				opb.setWight(Integer.parseInt(str[2]));
				opb.setCount(Integer.parseInt(str[3]));
				exportData.getPrintList().add(opb);
			}
		}
		
		int showOrdersCount = localOrderDao.queryShowOrdersCount(beginTime, endTime);
		// Ceiling division into pages of 20, so 41 orders make 3 pages. With 0 orders totalPage is
		// 0, but the do-while still queries page 1 once.
		int totalPage = showOrdersCount % 20 == 0 ? showOrdersCount / 20 : showOrdersCount / 20 + 1;
		int currentPage = 1;
		do{
			List<OrmliteLocalOrder> orderList = localOrderDao.queryOnTimeOrderTotalByPage(beginTime, endTime, 20, currentPage);
			if(orderList != null){
				JSONArray dataArray = new JSONArray();
				for(int i=0; i<orderList.size(); i++){
					OrmliteLocalOrder order = orderList.get(i);
					// Local orders are rebuilt into the same JSON shape the server returns, so
					// doOptData handles both. orderDetails must be JSON array text, and an orderNo
					// of 20 characters turns on hex name decoding.
					JSONObject obj = new JSONObject();
					obj.put("discount", order.getOrderDiscount());
					obj.put("fromPlatform", "0");
					obj.put("orderDetails", order.getOrderDetails());
					obj.put("orderDiscountPrice", order.getOrderClosingPrices());
					obj.put("orderFee", order.getOrderTotalPrices());
					obj.put("orderName", order.getOrderGoodsName());
					obj.put("orderNo", order.getOrderKey());
					// Type 0 maps to status 2 and type 2, type 1 maps to status 2 and type 3, and
					// type 2 maps to status 3 and type 2. Any other type gets no orderStatus.
					if(order.getOrderType() == 0){
						obj.put("orderStatus", 2);
						obj.put("orderType", 2);
					}else if(order.getOrderType() == 1){
						obj.put("orderStatus", 2);
						obj.put("orderType", 3);
					}else if(order.getOrderType() == 2){
						obj.put("orderStatus", 3);
						obj.put("orderType", 2);
					}
					obj.put("preferentialPrice", order.getOrderDiscountMoney());
					obj.put("profit", order.getProfit());
					obj.put("updateTime", order.getOrderTimestamp());
					obj.put("guestId", order.getCustomID());
					dataArray.put(obj);
				}
				doOptData(dataArray, exportData.getDataList(), guestList);
				currentPage++;
			}
		}while(totalPage >= currentPage);
		
		// Unlike the online path, per-cashier totals are always built here.
		for(SalesStatisticData ssd : exportData.getDataList()){
			if(ssd.getCloseMoney() < 0){
				exportData.addBackMoney(ssd.getCloseMoney());
				exportData.addBackCount();
			}else{
				exportData.addMoney(ssd.getCloseMoney());
				exportData.addCount();
			}
			
			EmmBackData emmBackData = null;
			if(!exportData.getEmmMap().containsKey(ssd.getCashier())){
				emmBackData = new EmmBackData();
				exportData.getEmmMap().put(ssd.getCashier(), emmBackData);
			}else{
				emmBackData = (EmmBackData) exportData.getEmmMap().get(ssd.getCashier());
			}
			if(ssd.getCloseMoney() > 0){
				emmBackData.addCount();
				emmBackData.addMoney(ssd.getCloseMoney());
			}else{
				emmBackData.addBackCount();
				emmBackData.addBackMoney(ssd.getCloseMoney());
			}
		}
		
		return exportData;
	}

    /**
     * Exports orders for the given time range to "<newFile>.xls" under SdcardUtils.SOC_EXCEL_DIR.
     * Every outcome resolves the promise; on success "data" carries the full file path.
     */
    public void asyncExpoxtOrderToExcel(final String timeType, final String time, final String newFile, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // Stays null if fetching throws, which is reported as a server-data failure rather
                // than an export failure.
                ExportData exportData = null;
                try {
                    // Local mode reads orders from the device database; otherwise they are fetched
                    // from the server.
                    if (ScaleConstants.isLocalMode) {
                        exportData = doLocalGetData(timeType, time);
                    } else {
                        exportData = doGetData(timeType, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WritableMap writableMap = Arguments.createMap();
                if (exportData == null) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_server_data_failed));
                    promise.resolve(writableMap);
                    return;
                }
                // A fetch that worked but found no rows gets its own "no data" message, and no
                // file is written.
                if (exportData.getDataList().isEmpty()) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(writableMap);
                    return;
                }
                // For example, newFile "orders" gives SOC_EXCEL_DIR + "/orders.xls".
                String fileName = newFile + ".xls";
                try {
                    ExcelOptUtils.exportOrderData(mContext, exportData, SdcardUtils.SOC_EXCEL_DIR, fileName);
                    String filePath = SdcardUtils.SOC_EXCEL_DIR + "/" + fileName;
                    // Success is decided by the file being present afterwards, not only by the
                    // export call returning without an exception.
                    if (new File(filePath).exists()) {
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message", mContext.getString(R.string.export_success));
                        writableMap.putString("data", filePath);
                        promise.resolve(writableMap);
                    } else {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.export_failed));
                        promise.resolve(writableMap);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Fetches orders for the time range and sends them to the Bluetooth printer. Despite the name,
     * no Excel file is written.
     */
    public void asyncPrintOrderToExcel(final String timeType, final String time, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                ExportData printData = null;
                try {
                    if (ScaleConstants.isLocalMode) {
                        printData = doLocalGetData(timeType, time);
                    } else {
                        printData = doGetData(timeType, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WritableMap writableMap = Arguments.createMap();
                if (printData == null) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_server_data_failed));
                    promise.resolve(writableMap);
                    return;
                }
                // The promise is resolved before printing starts, so the caller sees success even
                // if nothing gets printed. Unlike the export, an empty data list is not treated as
                // a failure here.
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.export_data_success));
                promise.resolve(writableMap);
                // Printing needs a non-empty print list, the "isHaveBtPrintf" setting to be true
                // (default false) and the printer to be online; otherwise it is silently skipped.
                if(printData.getPrintList().size()>0 && (Boolean)SPHelper.get(mContext, "isHaveBtPrintf", false)){
                    if(DevicesServiceUtil.isPrintfOnline){
                        PrintUtil.getInstance().printOrderInfo(printData);
                    }
                }
            }
        });
    }


    /**
     * Adds a goods category keyword. The keyword is rejected when it already exists in the cached
     * category list; otherwise it goes into the per-login list kept in private preferences.
     */
    public void asyncAddGoodsKeywords(final String keywords, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try{
                    // The duplicate check only covers this cache. A SQLException here is logged,
                    // and the keyword is then added anyway.
                    List<GoodKeyBean> keyBean = SyncGoodData.getInstance().getGoodTypeFromCach(mContext);
                    if(keyBean != null && keyBean.size() > 0){
                        boolean b = false;
                        for(GoodKeyBean keyBeans:keyBean){
                            if(keyBeans.getKeywords().equals(keywords)){
                                b = true;
                                break;
                            }
                        }
                        if(b){
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putInt("codeId", -1);
                            writableMap.putString("message", mContext.getString(R.string.category_duplicate));
                            promise.resolve(writableMap);
                            return;
                        }
                    }

                }catch (SQLException e){e.printStackTrace();}

                // The list is stored per login, e.g. loginID 12 gives "allGoodsType:12"; with no
                // stored loginID the key is "allGoodsType:0".
                String allGoodsType = "allGoodsType:"+((Integer) SPHelper.get(mContext,"loginID",0)).intValue();
                List<String> localKeywords = (List<String>) SPHelper.getObjectPrivate(mContext, allGoodsType);
                // A keyword already in the local list is not added twice, but the call still
                // reports success.
                if (localKeywords == null) {
                    localKeywords = new ArrayList<>();
                    localKeywords.add(keywords);
                    SPHelper.saveObjectPrivate(mContext, localKeywords, allGoodsType);
                } else if (!localKeywords.contains(keywords)) {
                    localKeywords.add(keywords);
                    SPHelper.saveObjectPrivate(mContext, localKeywords,allGoodsType);
                }

                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.add_category_success));
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Removes a keyword from the per-login preference list only; the cached category list read
     * elsewhere is left unchanged.
     */
    public void asyncDeleteGoodsKeywords(final String keywords, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String allGoodsType = "allGoodsType:"+((Integer) SPHelper.get(mContext,"loginID",0)).intValue();
                List<String> localKeywords = (List<String>) SPHelper.getObjectPrivate(mContext, allGoodsType);
                if (localKeywords != null) {
                    if(localKeywords.contains(keywords)){
                        localKeywords.remove(keywords);
                        SPHelper.saveObjectPrivate(mContext, localKeywords,allGoodsType);
                    }
                }

                // Success is reported even when there was no list or the keyword was not in it.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.delete_category_success));
                promise.resolve(writableMap);
            }
        });

    }

    /**
     * Returns the cached categories as "list", built from each GoodKeyBean's map.
     */
    public void asyncGetGoodsKeywords(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();

                try {

                    List<GoodKeyBean> goodTypes = SyncGoodData.getInstance().getGoodTypeFromCach(mContext);
                    // An empty cache and a SQLException both fall through to the "no categories"
                    // reply with codeId -1.
                    if(goodTypes.size() > 0){
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message",mContext.getString(R.string.get_categories_success));
                        WritableArray list = Arguments.createArray();
                        WritableMap item;
                        for(GoodKeyBean keyBean : goodTypes){
                            item = keyBean.getMap();
                            list.pushMap(item);
                        }
                        writableMap.putArray("list", list);

                        promise.resolve(writableMap);
                        return;
                    }
                }catch (SQLException e){e.printStackTrace();}

                writableMap.putInt("codeId", -1);
                writableMap.putString("message", mContext.getString(R.string.no_categories));
                promise.resolve(writableMap);

            }
        });

    }

    /**
     * Builds the signed JSON request body for deleting server orders: the token, one "delete"
     * entry per order, and "sellerId" when a UserInfo is stored.
     */
    private String packageDeleteOrderJsonParams(String token, ReadableArray array) {
        StringBuilder str = new StringBuilder();
        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
        str.append("{\"token\":\"").append(token).append("\",").append("\"orderList\":[");
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            String orderNo = null;
            String updateTime = null;
            // Values are appended as they are, without JSON escaping.
            if (map.hasKey("orderNo")) {
                orderNo = ReactNativeUtil.getMapString("orderNo", map);
                updateTime = ReactNativeUtil.getMapString("updateTime", map);
            }
            // An order needs both "orderNo" and "updateTime"; one without them is only logged and
            // is not sent.
            if (orderNo != null && updateTime != null) {
                str.append("{\"operateType\":\"delete\",");
                str.append("\"orderNo\":\"").append(orderNo).append("\",");
                str.append("\"updateTime\":\"").append(updateTime).append("\"}");
                // A separator follows every entry written, except when the entry sits at the last
                // array index.
                if (i != array.size() - 1) {
                    str.append(",");
                }
            } else {
                LogUtils.e("NetHealthUtils", "删除订单缺少参数，该订单不删除 = " + map.toString());
            }
        }
        str.append("]");
        // sellerId is left out entirely when no "userInfo" object is stored.
        if (userInfo != null) {
            str.append(",\"sellerId\":").append(userInfo.getSellerId());
        }
        str.append("}");

        // The body is signed as a whole, so any change to its text or key order changes what gets
        // signed.
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, str.toString());
    }

    /**
     * Deletes orders locally (orders and their details) or through the server's
     * "uploadManualAccount" endpoint, depending on ScaleConstants.isLocalMode.
     */
    public void asyncDeleteOrder(final ReadableArray array, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                WritableMap writableMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    // An empty array is rejected before any database or network work, in both
                    // modes.
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    // Builds an SQL IN list, e.g. orders A1 and O'B give ('A1','O''B'). A missing
                    // orderNo is written as the literal text 'null'.
                    StringBuilder orderNos = new StringBuilder();
                    orderNos.append("(");
                    for (int i = 0; i < array.size(); i++) {
                        ReadableMap orderMap = array.getMap(i);
                        String orderNo = ReactNativeUtil.getMapString("orderNo", orderMap);
                        // quotes are doubled so the order number stays inside its SQL literal
                        if (orderNo != null) {
                            orderNo = orderNo.replace("'", "''");
                        }
                        orderNos.append("'").append(orderNo).append("'");
                        if (i != array.size() - 1) {
                            orderNos.append(",");
                        }
                    }
                    orderNos.append(")");
                    try {
                        // Orders are deleted before their details. If the detail delete throws,
                        // the orders are already gone, but the reply is still a failure.
                        new OrmliteLocalOrderDao().doDeleteOrders(orderNos.toString());
                        new OrmliteLocalOrderDetailDao().doDeleteOrderDetails(orderNos.toString());
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_success));
                        promise.resolve(writableMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        promise.resolve(writableMap);
                    }
                    return;
                }
                // statusCode stays -1 when the request throws before any response arrives.
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Response response;
                try {
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    String url = ScaleOkHttpConstants.SERVER_IP + "orderService/uploadManualAccount";
                    String params = packageDeleteOrderJsonParams(token, array);
                    LogUtils.d("NetHealthUtils", " asyncDeleteOrder url = " + url);
                    response = OkHttpUtils
                            .post()
                            .url(url)
                            .addParams("json", params)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        // An HTTP success with an empty body is treated the same as a network
                        // error.
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            JSONObject jsonObject = new JSONObject(message);
                            // On a server-side refusal the server's own message is passed back in
                            // "data".
                            if (jsonObject.getInt("codeId") == 1) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.delete_order_success));
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                                writableMap.putString("data", jsonObject.getString("message"));
                                promise.resolve(writableMap);
                            }
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This also covers JSON parse errors and a missing "codeId" in the reply.
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Returns the detail rows of one order. In local mode they are wrapped as {codeId, message,
     * dataObject: {data: [...]}}; from the server, the response JSON is passed through unchanged.
     */
    public void asyncGetOrderItemInfo(final String orderNo, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                if (ScaleConstants.isLocalMode) {
                    try {
                        List<OrmliteLocalOrderDetail> list = new OrmliteLocalOrderDetailDao().getOrderDetailById(orderNo);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("codeId", 1);
                        jsonObject.put("message", mContext.getString(R.string.get_success));
                        JSONObject dataObject = new JSONObject();
                        // When the DAO returns null, "dataObject" is sent empty, with no "data"
                        // key.
                        if (list != null) {
                            JSONArray arrayData = new JSONArray();
                            for (int i = 0; i < list.size(); i++) {
                                OrmliteLocalOrderDetail detail = list.get(i);
                                // Each row is serialized with fastjson and re-parsed into
                                // org.json, so its field names follow fastjson's bean
                                // serialization.
                                JSONObject object = new JSONObject(JSON.toJSON(detail).toString());
                                arrayData.put(object);
                            }
                            dataObject.put("data", arrayData);
                        }
                        jsonObject.put("dataObject", dataObject);
                        WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                        promise.resolve(writableMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_order_details_failed));
                        promise.resolve(writableMap);
                    }
                    return;
                }

                String token = (String) SPHelper.get(mContext, "loginToken", null);
                String url = ScaleOkHttpUtils.listOrderDataItems(mContext, token, orderNo);
                Response response;
                try {
                    response = OkHttpUtils
                            .get()
                            .url(url)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(new JSONObject(message));
                            promise.resolve(writableMap);
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Builds the signed JSON body for "updateProfit". Each numeric detail field is read as a
     * string and parsed as an int, so a missing or non-numeric value throws NumberFormatException,
     * which the caller reports as a network error.
     */
    private String packageUpdateOrderJsonParams(String orderNo, String token, ReadableArray array,
                                                int orderDiscountPrice, int orderFee, String fromPlatform, String type,
                                                int status, String time) {
        StringBuilder str = new StringBuilder();
        str.append("{\"fromPlatform\":\"").append(fromPlatform)
                .append("\",\"token\":\"").append(token)
                .append("\",\"orderDetails\":[");
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            LogUtils.d("NetHealthUtils", "ReadableMap  = "+map.toString());
            // For example, closePrices "1250" is written as "closePrices":1250, a JSON number
            // rather than a string.
            str.append("{\"closePrices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("closePrices", map)));
            str.append(",\"count\":").append(Integer.parseInt(ReactNativeUtil.getMapString("count", map)));
            str.append(",\"goodsId\":").append(Integer.parseInt(ReactNativeUtil.getMapString("goodsId", map)));
            str.append(",\"goodsImg\":\"").append(ReactNativeUtil.getMapString("goodsImg", map));
            str.append("\",\"goodsName\":\"").append(ReactNativeUtil.getMapString("goodsName", map));
            str.append("\",\"id\":").append(Integer.parseInt(ReactNativeUtil.getMapString("id", map)));
            str.append(",\"money\":").append(Integer.parseInt(ReactNativeUtil.getMapString("money", map)));
            str.append(",\"oldPrices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("oldPrices", map)));
            str.append(",\"prices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("prices", map)));
            str.append(",\"unit\":").append(Integer.parseInt(ReactNativeUtil.getMapString("unit", map)));
            str.append(",\"weight\":").append(Integer.parseInt(ReactNativeUtil.getMapString("weight", map)));
            str.append("}");
            if (i != array.size() - 1) {
                str.append(",");
            }
        }
        str.append("],");
        str.append("\"orderDiscountPrice\":").append(orderDiscountPrice).append(",")
                .append("\"orderFee\":").append(orderFee).append(",")
                .append("\"orderNo\":\"").append(orderNo).append("\",")
                .append("\"orderStatus\":").append(status).append(",")
                .append("\"orderType\":\"").append(type).append("\",")
                .append("\"updateTime\":\"").append(time).append("\"}");
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, str.toString());
    }

    /**
     * Updates one order either through asyncUpdateOrderLocalData or through the server's
     * "updateProfit" endpoint.
     */
    public void asyncUpdateOrder(final String orderNo, final ReadableArray array, final Promise promise,
                                 final int orderDiscountPrice, final int orderFee, final String fromPlatform,
                                 final String type, final int status, final String time) {
            ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                WritableMap writableMap = Arguments.createMap();
                // The local path receives only orderNo, array, promise, orderDiscountPrice and
                // orderFee; fromPlatform, type, status and time are not passed to it. The
                // empty-array check below applies only to the server path.
                if (ScaleConstants.isLocalMode) {
                    asyncUpdateOrderLocalData(orderNo, array, promise, orderDiscountPrice, orderFee);
                    return;
                }

                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Response response;
                try {
                    // Rejected before the request body is built, so an empty order is never sent.
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.update_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    String url = ScaleOkHttpConstants.SERVER_IP + "orderService/updateProfit";
                    String params = packageUpdateOrderJsonParams(orderNo, token, array,
                            orderDiscountPrice, orderFee, fromPlatform, type,
                            status, time);
                    LogUtils.d("NetHealthUtils", "asyncUpdateOrder url = " + url);
                    response = OkHttpUtils
                            .post()
                            .url(url)
                            .addParams("json", params)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        LogUtils.d("NetHealthUtils", "asyncUpdateOrder message = " + message);
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            JSONObject jsonObject = new JSONObject(message);
                            if (jsonObject.getInt("codeId") == 1) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.update_order_success));
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.update_order_failed));
                                writableMap.putString("data", jsonObject.getString("message"));
                                promise.resolve(writableMap);
                            }
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Collects the message fields in a map and passes them to signing, the same as the
     * string-built bodies above. responseType is always "rochi".
     */
    private String packageUploadMessageJson(String token, int sellerId, String messageContent, String address) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("sellerId", sellerId);
        params.put("responseType", "rochi");
        params.put("responseAddress", address);
        params.put("content", messageContent);
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, params);
    }
    /**
     * Sends feedback on the pool thread. The promise is resolved with codeId 1 or -1 only when the
     * server returns a non-empty body. A missing stored user, an empty body, a non-2xx status or
     * an exception is passed to netUtilListener instead.
     */
    public void asyncSubmitFeedback(final String content, final String responseAddress, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap responseMap = Arguments.createMap();
                Response response = null;
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                int responseCode = -1;
                try {
                    String url = ScaleOkHttpConstants.SERVER_IP + "shopService/submitFeedback";
                    // 从SP中读取用户信息对象。
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                    if (userInfo != null) {
                        String phoneNo = userInfo.getPhoneNo();
                        // A non-empty responseAddress replaces the user's phone number as the
                        // contact sent with the feedback.
                        if(!ScaleUtil.isStringEmpty(responseAddress))
                            phoneNo = responseAddress;
                        String json = packageUploadMessageJson(loginToken, userInfo.getSellerId(), content, phoneNo);
                        response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", json)
                                .build()
                                .execute();
                        if(response != null) {
                            // The HTTP code is captured before the body is read. An exception
                            // thrown while parsing therefore reaches the listener with the real
                            // status instead of -1.
                            responseCode = response.code();
                        }else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            if(!ScaleUtil.isStringEmpty(jsonStr)) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                // A server reply without codeId throws JSONException and is
                                // handled as a request error, not as a failed report.
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    responseMap.putInt("codeId", 1);
                                    responseMap.putString("message", mContext.getString(R.string.report_success));
                                    promise.resolve(responseMap);
                                } else {
                                    responseMap.putInt("codeId", -1);
                                    responseMap.putString("message", mContext.getString(R.string.report_failed));
                                    promise.resolve(responseMap);
                                }
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(responseCode, promise);
                    return;
                }
                // This point is reached when there is no stored user or when the reply is non-2xx
                // or empty.
                netUtilListener.onNetRequestError(responseCode, promise);
            }
        });
    }
    /**
     * In local mode, inventory records are paged from the local database. Otherwise, the server's
     * JSON is passed to JS unchanged.
     */
    public void asyncGetGoodsStoreInfo(final int currentPage, final int pageSize, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        long inventorySize = inventoryDao.queryInventoryCount();
                        // The count is narrowed from long to int before the page arithmetic.
                        int inventoryPageSize = (int)inventorySize;
                        // This is a ceiling division. For example, 25 records at pageSize 10 give
                        // 3 pages, and 20 records give 2. A pageSize of 0 throws
                        // ArithmeticException, which is caught and reported as a failed query.
                        int totalPage = inventoryPageSize % pageSize == 0 ? inventoryPageSize / pageSize : inventoryPageSize / pageSize + 1;
                        // The DAO takes pageSize before currentPage, which is the reverse of this
                        // method's parameter order.
                        List<OrmliteInventory> inventories = inventoryDao.queryInventoryinfo(pageSize, currentPage);
                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.get_orders_success));
                        jsonObjectMain.put("page", currentPage);
                        jsonObjectMain.put("size", pageSize);

                        JSONObject jsonObject = new JSONObject();
                        // When the query returns null, dataObject is sent as an empty object, with
                        // neither data nor pageTotal.
                        if (inventories != null) {
                            JSONArray jsonArray = new JSONArray();
                            for (OrmliteInventory inventory : inventories) {
                                JSONObject object = new JSONObject();
                                object.put("amount", inventory.getAmount());
                                object.put("goodsId", inventory.getGoodsId());
                                object.put("goodsName", inventory.getGoodsName());
                                object.put("id", inventory.getId());
                                object.put("inOrOut", inventory.getInOrOut());
                                object.put("recordDate", inventory.getRecordDate());
                                // The price is sent to JS as a string, while the amount stays
                                // numeric.
                                object.put("recordPrice", String.valueOf(inventory.getRecordPrice()));
                                object.put("unit", inventory.getUnit());
                                jsonArray.put(object);
                            }
                            jsonObject.put("data", jsonArray);
                            jsonObject.put("pageTotal", totalPage);
                        }
                        jsonObjectMain.put("dataObject", jsonObject);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        // Local-mode failures resolve, never reject, the promise, with codeId -1
                        // and a localized message. The JS side must check codeId.
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.get_orders_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getGoodsStoreByPage(mContext, loginToken, currentPage, pageSize);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        // In remote mode, only a 2xx reply with a non-empty body resolves the
                        // promise. Every other outcome, including a thrown exception, reaches
                        // netUtilListener with the last recorded HTTP code, or -1 if no response
                        // arrived.
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Removes one inventory record, either locally with a stock correction or by calling the
     * server.
     */
    public void asyncDeleteGoodsStoreInfo(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap responseMap = Arguments.createMap();
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        OrmliteInventory curInventory = inventoryDao.queryInventorybyID(id);
                        // An id with no matching record changes nothing and still resolves with
                        // codeId 1.
                        if (curInventory != null) {
                            OrmliteGoodDao goodDao = new OrmliteGoodDao();
                            OrmliteGood good = goodDao.queryGoodOnCode(String.valueOf(curInventory.getGoodsId()));
                            // Deleting a record undoes its effect on stock, the reverse of the
                            // update path: an in-record (1) is subtracted and an out-record (0) is
                            // added back. This happens only when the record's unit matches the
                            // good's unit. Otherwise neither the stock nor the record changes, yet
                            // success is still reported.
                            if (curInventory.getUnit() == good.getGoodUnit()) { // 两者单位相同才执行。
                                if (curInventory.getInOrOut() == 1) {
                                    long inventory = good.getInventory() - curInventory.getAmount();
                                    // The subtraction is clamped at zero because later out-records
                                    // may already have used up the stock this in-record added. For
                                    // example, with stock 3, deleting an in-record of 5 leaves 0,
                                    // not -2.
                                    good.setInventory((inventory < 0) ? 0 : inventory);
                                } else if (curInventory.getInOrOut() == 0) {
                                    good.setInventory(good.getInventory() + curInventory.getAmount());
                                }
                                // The good is written before the record is deleted. A failure
                                // between the two calls leaves the record in place with the stock
                                // already adjusted.
                                goodDao.goodUpdate(good);
                                inventoryDao.inventoryDelete(curInventory);
                            }
                        }
                        responseMap.putInt("codeId", 1);
                        responseMap.putString("message", mContext.getString(R.string.delete_inventory_success));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (SQLException e) {
                        e.printStackTrace();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.delete_inventory_failed));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.deleteGoodsStoreInfo(mContext, loginToken, id);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }

    /**
     * 功能描述：商品库存修改操作中，将ReadableMap封装成String。
     */
    private String packageJsonParams(ReadableMap readableMap, String loginToken) {
        String goodsId = ReactNativeUtil.getMapString("goodsId", readableMap);
        String goodsName = ReactNativeUtil.getMapString("goodsName", readableMap);
        String unit = ReactNativeUtil.getMapString("unit", readableMap);
        String inOrOut = ReactNativeUtil.getMapString("inOrOut", readableMap);
        String recordDate = ReactNativeUtil.getMapString("recordDate", readableMap);
        String amount = ReactNativeUtil.getMapString("amount", readableMap);
        String comment = ReactNativeUtil.getMapString("comment", readableMap);
        String recordPrice = ReactNativeUtil.getMapString("recordPrice", readableMap);

        // The inOrOut, unit, recordPrice and amount fields are parsed to int and throw
        // NumberFormatException if they are missing or not integers. The goodsId field is sent as
        // the raw string. The comment is added only when it is non-empty, so the server never
        // receives an empty one.
        Map<String, Object> params = new HashMap<>();
        params.put("token", loginToken);
        params.put("goodsId", goodsId);
        params.put("inOrOut", Integer.parseInt(inOrOut));
        params.put("unit", Integer.parseInt(unit));
        params.put("recordPrice", Integer.parseInt(recordPrice));
        params.put("recordDate", recordDate);
        params.put("amount", Integer.parseInt(amount));
        params.put("goodsName", goodsName);
        if (!ScaleUtil.isStringEmpty(comment))
            params.put("comment", comment);
        // The parameters, including the token, are handed to the signing helper as one map, and
        // its string result is posted as the "json" form field.
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, params);
    }
    /**
     * Adds an inventory movement in which inOrOut 0 means out and 1 means in. In local mode it
     * also adjusts the good's stock, and otherwise it posts the signed parameters to the server.
     */
    public void asyncUpdateGoodsStoreInfo(final ReadableMap readableMap, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap responseMap = null;
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        String goodsId = ReactNativeUtil.getMapString("goodsId", readableMap);
                        String goodsName = ReactNativeUtil.getMapString("goodsName", readableMap);
                        String unit = ReactNativeUtil.getMapString("unit", readableMap);
                        String inOrOut = ReactNativeUtil.getMapString("inOrOut", readableMap);
                        String recordDate = ReactNativeUtil.getMapString("recordDate", readableMap);
                        TimeUlit.timeMillisToDateStr(Long.parseLong(recordDate) * 1000, "yyyy-MM-dd HH:mm:ss");
                        String amount = ReactNativeUtil.getMapString("amount", readableMap);
                        String comment = ReactNativeUtil.getMapString("comment", readableMap);
                        String recordPrice = ReactNativeUtil.getMapString("recordPrice", readableMap);

                        OrmliteInventory inventory = new OrmliteInventory();
                        // The inOrOut, unit, amount and recordPrice fields must be integer strings
                        // here. Inventory counts, prices and unit codes are stored as whole
                        // numbers.
                        inventory.setGoodsId(Integer.parseInt(goodsId));
                        inventory.setGoodsName(goodsName);
                        inventory.setUnit(Integer.parseInt(unit));
                        inventory.setInOrOut(Integer.parseInt(inOrOut));
                        // The date is stored exactly as the string received. It is not the
                        // formatted date string.
                        inventory.setRecordDate(recordDate);
                        inventory.setAmount(Integer.parseInt(amount));
                        inventory.setRecordPrice(Integer.parseInt(recordPrice));
                        if (!ScaleUtil.isStringEmpty(comment))
                            inventory.setComment(comment);

                        OrmliteGoodDao goodDao = new OrmliteGoodDao();
                        OrmliteGood good = goodDao.queryGoodOnCode(goodsId);
                        // On an out-record, the stock check runs before any write. A rejected
                        // out-record therefore changes neither the good nor the inventory table.
                        // For example, with stock 5 and amount 8 the result is -3, so the request
                        // is refused.
                        if (inventory.getUnit() == good.getGoodUnit()) { // 两者单位相同才执行，否则只是记录没做任何处理。
                            if (inventory.getInOrOut() == 0) {// 出库，仓库数量-记录数量。
                                long inventoryNumber = good.getInventory() - inventory.getAmount();
                                if (inventoryNumber < 0) { // 库存不足。
                                    responseMap = Arguments.createMap();
                                    responseMap.putInt("codeId", -1);
                                    responseMap.putString("message", mContext.getString(R.string.insufficient_inventory));
                                    promise.resolve(responseMap);// 将Map返回给js端。
                                    return;
                                } else {
                                    good.setInventory(good.getInventory() - inventory.getAmount());
                                }
                            } else if (inventory.getInOrOut() == 1) {// 入库，仓库数量+记录数量。
                                good.setInventory(good.getInventory() + inventory.getAmount());
                            }
                            // The good is updated before the record is added. Reordering these
                            // steps would record an out-movement even when the stock check would
                            // have refused it.
                            goodDao.goodUpdate(good);// 更新数量
                        }
                        // 无论单位是否一致都添加库存记录。
                        inventoryDao.inventoryAdd(inventory);

                        responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", 1);
                        responseMap.putString("message", mContext.getString(R.string.add_inventory_success));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (SQLException e) {
                        e.printStackTrace();
                        responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.add_inventory_failed));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/updateGoodsStoreInfo";
                    // The parameters are built before the try block, so a parse error in them is
                    // not handled by the catch below.
                    String json = packageJsonParams(readableMap, loginToken);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", json)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(jsonStr)) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Builds per-customer order totals, from local orders or from the server.
     */
    public void asyncGetGuestCount(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao customDao = new OrmliteCustomDao();
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        // Status 0 and status 2 totals are merged into one array. A guest with
                        // orders in both statuses therefore appears twice, and the entries are
                        // told apart by orderStatus.
                        List<String[]> completedGuests = localOrderDao.queryAllCustomOrderTotal(0);
                        List<String[]> creditedGuests = localOrderDao.queryAllCustomOrderTotal(2);

                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.found_customer_order_stats));

                        JSONArray jsonArray = new JSONArray();
                        if (completedGuests != null) {
                            for (String[] results : completedGuests) {
                                // Each row holds priceSum, guestId, orderCount and orderStatus, in
                                // that order. Every value is parsed from a string, so a
                                // non-numeric cell fails the whole request.
                                String name = customDao.getCustomsById(Integer.parseInt(results[1]));
                                if (name == null) {
                                    continue; // 客户被删除则不需要考虑
                                }
                                JSONObject object = new JSONObject();
                                object.put("priceSum", Long.parseLong(results[0]));
                                object.put("guestId", Integer.parseInt(results[1]));
                                object.put("orderCount", Integer.parseInt(results[2]));
                                object.put("orderStatus", Long.parseLong(results[3]));
                                object.put("name", name);
                                jsonArray.put(object);
                            }
                        }
                        if (creditedGuests != null) {
                            for (String[] results : creditedGuests) {
                                // Rows for deleted customers are skipped here too, using the same
                                // rule as the status 0 list.
                                String name = customDao.getCustomsById(Integer.parseInt(results[1]));
                                if (name == null) {
                                    continue;
                                }
                                JSONObject object = new JSONObject();
                                object.put("priceSum", Long.parseLong(results[0]));
                                object.put("guestId", Integer.parseInt(results[1]));
                                object.put("orderCount", Integer.parseInt(results[2]));
                                object.put("orderStatus", Long.parseLong(results[3]));
                                object.put("name", name);
                                jsonArray.put(object);
                            }
                        }
                        jsonObjectMain.put("dataObject", jsonArray);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.found_customer_order_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    int responseCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getGuestCount(mContext, loginToken);
                    Response response = null;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Builds daily totals for the given time range, from local orders or from the server.
     */
    public void asyncGetDailyCount(final int startTime, final int endTime, final int theEmployeeId,
                                   final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        // The employee filter is applied only in remote mode. Local statistics
                        // cover all orders between startTime and endTime.
                        List<String[]> orderCount = localOrderDao.queryStarAndEndTotalSum(startTime, endTime);
                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.found_daily_stats));

                        JSONArray jsonArray = new JSONArray();
                        if (orderCount != null) {
                            for (int i = 0; i < orderCount.size(); ++i) {
                                // Each row holds date, priceSum, orderCount and profitSum, in that
                                // order. Only the date is passed through as a string.
                                String[] results = orderCount.get(i);
                                JSONObject object = new JSONObject();
                                object.put("date", results[0]);
                                object.put("priceSum", Long.parseLong(results[1]));
                                object.put("orderCount", Long.parseLong(results[2]));
                                object.put("profitSum", Long.parseLong(results[3]));
                                jsonArray.put(object);
                            }
                        }
                        jsonObjectMain.put("dataObject", jsonArray);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.found_daily_order_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    int responseCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getDailyCount(mContext, loginToken, startTime, endTime, theEmployeeId);
                    Response response = null;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }

    /*------------------------------------------商品管理------------------------------------------*/


    // 导出商品数据
    public void asyncExportGoods(final ReadableArray array, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                // Initialised before SOC_EXCEL_DIR is read below.
                SdcardUtils.init(mContext);

                String goodFileName = "";

                List<OrmliteGood> goodList = new ArrayList<>();

                // A non-empty array exports those goods as the full product list. A null or empty
                // array writes a template holding four sample goods. The date in the name is
                // day-level, so exports on the same day share a file name.
                if (array != null && array.size() > 0) {
                    goodFileName = mContext.getString(R.string.all_products) + "_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyyMMdd") + ".xls";
                    initGoodList(goodList, array);
                } else {
                    goodFileName = mContext.getString(R.string.product_template) + "_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyyMMdd") + ".xls";
                    getDefGood(goodList);
                }

                try {
                    String exportPath = ExcelOptUtils.exportGoodData(mContext, goodList, SdcardUtils.SOC_EXCEL_DIR, goodFileName);

                    WritableMap ret = Arguments.createMap();
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.export_success));
                    WritableMap result = Arguments.createMap();
                    result.putString("name", goodFileName);
                    result.putString("path", exportPath);

                    ret.putMap("data", result);
                    promise.resolve(ret);
                } catch (Exception e) {
                    e.printStackTrace();

                    WritableMap ret = Arguments.createMap();
                    ret.putInt("codeId", -1);
                    ret.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(ret);
                }
            }

            private void getDefGood(List<OrmliteGood> goodList) {

                // 添加一条默认数据
                OrmliteGood good = new OrmliteGood();
                good.setGoodName(mContext.getString(R.string.apple));
                good.setGoodUnit(1);
                good.setGoodPrices(880);
                good.setCost(500);
                good.setGoodType(mContext.getString(R.string.fruits1));
                good.setBarCode("10001");
                goodList.add(good);

                // 添加一条默认数据
                OrmliteGood good1 = new OrmliteGood();
                good1.setGoodName(mContext.getString(R.string.banana));
                good1.setGoodUnit(1);
                good1.setGoodPrices(680);
                good1.setCost(400);
                good1.setGoodType(mContext.getString(R.string.fruits1));
                good1.setBarCode("10005");
                goodList.add(good1);

                // 添加一条默认数据
                OrmliteGood good2 = new OrmliteGood();
                good2.setGoodName(mContext.getString(R.string.cabbage));
                good2.setGoodUnit(1);
                good2.setGoodPrices(210);
                good2.setCost(100);
                good2.setGoodType(mContext.getString(R.string.vegetables));
                good2.setBarCode("12009");
                goodList.add(good2);

                // 添加一条默认数据
                OrmliteGood good3 = new OrmliteGood();
                good3.setGoodName(mContext.getString(R.string.black_fungus));
                good3.setGoodUnit(1);
                good3.setGoodPrices(2880);
                good3.setCost(1500);
                good3.setGoodType(mContext.getString(R.string.dried_goods));
                good3.setBarCode("14001");
                goodList.add(good3);
            }

            private void initGoodList(List<OrmliteGood> goodList, ReadableArray array) {

                for (int i = 0; i < array.size(); i++) {
                    ReadableMap data = array.getMap(i);

                    String goodsName = ReactNativeUtil.getMapString("goodsName", data);
                    String pricingType = ReactNativeUtil.getMapString("pricingType", data);
                    String costPrice = ReactNativeUtil.getMapString("costPrice", data);
                    String cost = ReactNativeUtil.getMapString("cost", data);
                    String keywords = ReactNativeUtil.getMapString("keywords", data);
                    String barCode = ReactNativeUtil.getMapString("barCode", data);

                    // Rows missing name, pricing type or price are skipped silently. The three
                    // required strings and cost are parsed as integers. Cost, keywords and bar
                    // code are set only when non-empty.
                    if (goodsName != null && pricingType != null && costPrice != null) {
                        OrmliteGood good = new OrmliteGood();
                        good.setGoodName(goodsName);
                        good.setGoodUnit(Integer.parseInt(pricingType));
                        good.setGoodPrices(Integer.parseInt(costPrice));
                        if (!ScaleUtil.isStringEmpty(cost))
                            good.setCost(Integer.parseInt(cost));
                        if (!ScaleUtil.isStringEmpty(keywords))
                            good.setGoodType(keywords);
                        if (!ScaleUtil.isStringEmpty(barCode))
                            good.setBarCode(barCode);
                        goodList.add(good);
                    }
                }
            }
        });
    }

    public void asyncGetGoodFileList(Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableArray resultArr = Arguments.createArray();

                File file = new File(SdcardUtils.SOC_EXCEL_DIR);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File tempFile = files[i];
                        if (tempFile.isFile()) {
                            String name = tempFile.getName();
                            // Only files whose names start with the localized prefixes used by the
                            // export are listed. Renamed files, or files written under another app
                            // language, are not shown.
                            if ((name.endsWith("xls") || name.endsWith("xlsx"))
                                    && (name.startsWith(mContext.getString(R.string.all_products)) || name.startsWith(mContext.getString(R.string.product_template)))) {

                                WritableMap data = Arguments.createMap();
                                data.putString("name", name);
                                data.putString("path", tempFile.getAbsolutePath());
                                resultArr.pushMap(data);
                            }
                        }
                    }
                }

                WritableMap ret = Arguments.createMap();
                // An empty folder, a missing folder or no matching files all answer codeId -1 with
                // the no-data message.
                if (resultArr.size() > 0) {
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.get_success));
                    ret.putArray("data", resultArr);
                    promise.resolve(ret);
                } else {
                    ret.putInt("codeId", -1);
                    ret.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(ret);
                }
            }
        });
    }

    /*------------------------------------------导入Excel------------------------------------------*/

    private boolean isContains(OrmliteGood good, List<OrmliteGood> goodList) {
        if (goodList != null) {
            for (OrmliteGood g : goodList) {
                if (good.getGoodName().equals(g.getGoodName())) return true;
            }
        }
        return false;
    }

    // 导入Excel请求
    public void asyncImportGoods(final String file, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            private int goodNumber = 1;

            // Goods with a bar code are deduplicated on name plus bar code, so the same name with
            // two different bar codes keeps both rows. Goods without a bar code are deduplicated
            // on name alone, since their key always ends in "|null". A bar-code-less good is then
            // dropped if any bar-coded good has the same name. Example: [A|111, A|null, B|null,
            // B|null] becomes [A|111, B|null]. The output lists bar-coded goods first, then the
            // surviving bar-code-less ones, and that order decides the numbering below.
            public List<OrmliteGood> removeDuplicate(List<OrmliteGood> allGoods) {

                List<OrmliteGood> noExitBarCodeGoodsList = new ArrayList<>();
                List<OrmliteGood> exitBarCodeGoodsList = new ArrayList<>();

                List<OrmliteGood> tempList = new ArrayList<>();

                Set<String> barSet = new HashSet<>();
                Set<String> nameSet = new HashSet<>();

                for (OrmliteGood good : allGoods) {
                    if (good.getBarCode() != null) {
                        String temp = good.getGoodName() + "|" + good.getBarCode();
                        if (!barSet.contains(temp)) {
                            barSet.add(temp);
                            exitBarCodeGoodsList.add(good);
                        }
                    } else {
                        String temp = good.getGoodName() + "|" + good.getBarCode();
                        if (!nameSet.contains(temp)) {
                            nameSet.add(temp);
                            noExitBarCodeGoodsList.add(good);
                        }
                    }
                }

                for (OrmliteGood g : noExitBarCodeGoodsList) {
                    if (!isContains(g, exitBarCodeGoodsList)) {
                        tempList.add(g);
                    }
                }

                if (tempList.size() > 0) {
                    exitBarCodeGoodsList.addAll(tempList);
                }

                return exitBarCodeGoodsList;
            }

            public void removeDuplicate1(List<OrmliteGood> goodList) {
                for (int i = 0; i < goodList.size() - 1; i++) {
                    for (int j = goodList.size() - 1; j > i; j--) {
                        if (goodList.get(j).getGoodName().equals(goodList.get(i).getGoodName())) {

                            if (goodList.get(j).getBarCode() != null && goodList.get(i).getBarCode() != null) {
                                if (goodList.get(j).getBarCode().equals(goodList.get(i).getBarCode()))
                                    goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() == null && goodList.get(i).getBarCode() == null) {
                                goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() == null && goodList.get(i).getBarCode() != null) {
                                goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() != null && goodList.get(i).getBarCode() == null) {
                                goodList.remove(i);
                            }

                        }
                    }
                }
            }

            @Override
            public void run() {

                WritableMap ret = Arguments.createMap();

                List<OrmliteGood> allGoods = new ArrayList<>();
                int result = ExcelOptUtils.importExcelData(mContext, allGoods, file);
                // importExcelData returns 0 on success, and 1, 2 or 3 for the errors mapped below.
                // Any other value yields an empty message.
                if (result == 0) {

                    List<OrmliteGood> allData = removeDuplicate(allGoods);

                    if (ScaleConstants.isLocalMode) {
                        try {
                            OrmliteGoodDao dao = new OrmliteGoodDao();

                            // Local mode replaces the catalogue. Existing goods get the delete
                            // flag, then the imported ones are added with numbers and codes 1..n
                            // in deduplicated order and one shared lastTime in seconds.
                            List<OrmliteGood> oldData = dao.queryAllGoods();
                            dao.updateGoodsDeleteStaut(oldData);

                            long lastTime = System.currentTimeMillis() / 1000;
                            for (int i = 0; i < allData.size(); i++) {
                                OrmliteGood goods = allData.get(i);
                                goods.setGoodNumber(i + 1);
                                goods.setLastTime(lastTime);
                                goods.setGoodCode((i + 1) + "");
                            }

                            dao.addGoodsList(allData);

                            ret.putInt("codeId", 1);
                            ret.putString("message", mContext.getString(R.string.import_success));
                            promise.resolve(ret);
                        } catch (SQLException e) {
                            e.printStackTrace();

                            ret.putInt("codeId", -1);
                            ret.putString("message", mContext.getString(R.string.import_failed));
                            promise.resolve(ret);
                        }
                    } else {

                        String token = (String) SPHelper.get(mContext, "loginToken", null);
                        if (token != null) {

                            // 先清空所有商品数据
                            String cleanGoodUrl = ScaleOkHttpUtils.deleteAllGoods(mContext, token);
                            boolean isDelete = false;
                            Response response = null;
                            try {
                                OrmliteGoodDao dao = new OrmliteGoodDao();
                                List<OrmliteGood> oldData = dao.queryAllGoods();
                                if (oldData.size() > 0) {
                                    response = OkHttpUtils.get().url(cleanGoodUrl).build().execute();
                                    LogUtils.d("NetHealthUtils", "清空全部商品 url：" + cleanGoodUrl);
                                    if (response != null && response.isSuccessful()) {
                                        String json = response.body().string();
                                        LogUtils.d("NetHealthUtils", "清空全部商品：" + json);
                                        JSONObject object = new JSONObject(json);
                                        if (object.getInt("codeId") == 1) {
                                            isDelete = true;

                                            // 设置逻辑删除标志
                                            dao.updateGoodsDeleteStaut(oldData);
                                        } else {
                                            isDelete = false;
                                        }
                                    } else {
                                        isDelete = false;
                                    }
                                } else {
                                    isDelete = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.d("NetHealthUtils", "清空全部商品异常：" + e.getMessage());
                            }

                            if (!isDelete) {
                                ret.putInt("codeId", -1);
                                ret.putString("message", mContext.getString(R.string.delete_old_products_failed));
                                promise.resolve(ret);
                                return;
                            }

                            // goodNumber is a field of this Runnable and
                            // packageImportGoodsJsonParams increments it once per good. It must be
                            // reset here so orderNo runs 1..n across all pages. Page two therefore
                            // starts at 21, not 1.
                            goodNumber = 1;
                            // One timestamp, in seconds, is shared by every page of this import.
                            long lastOperTime = System.currentTimeMillis() / 1000;
                            int userId = (int) SPHelper.get(mContext, "loginID", 0);
                            // 商品批量上传接口
                            String goodUrl = ScaleOkHttpConstants.SERVER_IP + "goodsService/uploadGoods";

                            // 总页数
                            int pageCount = allData.size() % UP_GOOD_LIST_LEN == 0 ? allData.size() / UP_GOOD_LIST_LEN : (allData.size() / UP_GOOD_LIST_LEN + 1);

                            List<OrmliteGood> exitGoodData = new ArrayList<>();
                            //  按页拆分商品
                            for (int i = 0; i < pageCount; i++) {

                                if (i == pageCount - 1) {
                                    netUtilListener.onShowLoadingMessage("importGoods", mContext.getString(R.string.importing) + " " + 99 + "%");
                                } else {
                                    // Progress is (i + 1) / pageCount rounded to two decimals,
                                    // times 100. Example: with 3 pages the first page shows 33%
                                    // and the second 66%. The last page is pinned to 99% above, so
                                    // 100% is never shown before the result arrives.
                                    int usePercent = (int) DoubleOperation.mul(DoubleOperation.div(i + 1, pageCount, 2), 100);
                                    netUtilListener.onShowLoadingMessage("importGoods", mContext.getString(R.string.importing) + " " + usePercent + "%");
                                }

                                // Example: with 45 goods, page i = 2 takes 45 - 40 = 5 goods,
                                // starting at index 40.
                                int len = allData.size() - i * UP_GOOD_LIST_LEN > UP_GOOD_LIST_LEN ? UP_GOOD_LIST_LEN : (allData.size() - i * UP_GOOD_LIST_LEN);
                                // One list is reused for every page, so it must be emptied before
                                // the next 20 are copied in.
                                exitGoodData.clear();
                                for (int j = 0; j < len; j++) {
                                    exitGoodData.add(allData.get(i * UP_GOOD_LIST_LEN + j));
                                }

                                boolean isUploaded = false;
                                try {
                                    String jsonParams = packageImportGoodsJsonParams(token, userId, lastOperTime, exitGoodData);

                                    response = OkHttpUtils.post().url(goodUrl).addParams("json", jsonParams).build().execute();
                                    String json = response.body().string();
                                    JSONObject object = new JSONObject(json);
                                    if (object.getInt("codeId") == 1) {
                                        isUploaded = true;
                                    } else {
                                        isUploaded = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isUploaded = false;
                                }

                                // The first page that fails ends the import. Pages already sent
                                // stay on the server, and the remote catalogue was already cleared
                                // above.
                                if (!isUploaded) {

                                    ret.putInt("codeId", -1);
                                    ret.putString("message", mContext.getString(R.string.upload_product_info_error));
                                    promise.resolve(ret);
                                    return;
                                }
                            }

                            // Pulls the uploaded catalogue back from the server so the local
                            // database matches it.
                            SyncGoodData.getInstance().doGetAllGoods(mContext);

                            ret.putInt("codeId", 1);
                            ret.putString("message", mContext.getString(R.string.import_success));
                            promise.resolve(ret);
                            return;
                        }
                    }
                } else {
                    String message = "";
                    switch (result) {
                        case 1:
                            message = mContext.getString(R.string.product_file_format_error);
                            break;
                        case 2:
                            message = mContext.getString(R.string.no_product_info_in_file);
                            break;
                        case 3:
                            message = mContext.getString(R.string.read_product_file_failed);
                            break;
                    }

                    ret.putInt("codeId", -1);
                    ret.putString("message", message);
                    promise.resolve(ret);
                }
            }

            /**
             * 封装商品批量上传接口json参数
             */
            private String packageImportGoodsJsonParams(String token, int sellerId, long updateTime, List<OrmliteGood> exitGoodData) {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("\"token\":\"" + token + "\",");
                builder.append("\"goodsList\":[");

                for (int i = 0; i < exitGoodData.size(); i++) {
                    OrmliteGood good = exitGoodData.get(i);

                    builder.append("{");

                    if (!ScaleUtil.isStringEmpty(good.getBarCode()))
                        builder.append("\"barCode\":" + JSONObject.quote(good.getBarCode()) + ",");

                    if (good.getCost() > 0)
                        builder.append("\"cost\":\"" + good.getCost() + "\",");

                    builder.append("\"costPrice\":\"" + good.getGoodPrices() + "\",");
                    builder.append("\"discount\":" + 0 + ",");
                    builder.append("\"goodsName\":" + JSONObject.quote(good.getGoodName()) + ",");
                    builder.append("\"isShortCut\":" + 1 + ",");

                    if (!ScaleUtil.isStringEmpty(good.getGoodType()))
                        builder.append("\"keywords\":" + JSONObject.quote(good.getGoodType()) + ",");

                    // Uses and then advances the Runnable-wide counter, so numbering continues
                    // across calls for one import.
                    builder.append("\"orderNo\":" + goodNumber + ",");
                    builder.append("\"pricingType\":" + good.getGoodUnit() + ",");
                    builder.append("\"sellerId\":" + sellerId + ",");
                    builder.append("\"status\":" + 1 + ",");
                    builder.append("\"updateTime\":" + "\"" + updateTime + "\"");
                    builder.append("}");
                    if (i != exitGoodData.size() - 1) {
                        builder.append(",");
                    }
                    goodNumber++;
                }
                builder.append("]");
                builder.append("}");

                return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, builder.toString());
            }
        });
    }

    /*------------------------------------------清空缓存------------------------------------------*/


    /**
     * 清空订单缓存
     */
    public void asyncCleanOrderCache(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableMap ret = Arguments.createMap();

                // Local data is wiped and the device disconnected in both modes, before the server
                // is asked to clear anything.
                if (OrmliteDatabaseHandler.getInstance() != null) {
                    try {
                        OrmliteDatabaseHandler.getInstance().cleanAllData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (DevicesServiceUtil.getInstance() != null) {
                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                }

                if (ScaleConstants.isLocalMode) {
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.clear_success));
                    promise.resolve(ret);
                } else {
                    int requestCode = -1;
                    try {
                        String token = (String) SPHelper.get(mContext, "loginToken", null);
                        String url = ScaleOkHttpUtils.cleanOrderCache(mContext, token);
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        requestCode = (response != null) ? response.code() : -1;
                        if (response != null && response.isSuccessful()) {
                            // Only a non-empty body with codeId 1 counts as success. A non-1
                            // codeId passes on the server's own message. A non-2xx reply, an empty
                            // body or an exception falls through to onNetRequestError with the
                            // HTTP status, or -1 when no response was obtained.
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject object = new JSONObject(json);
                                if (object.getInt("codeId") == 1) {

                                    ret.putInt("codeId", 1);
                                    ret.putString("message", mContext.getString(R.string.clear_success));
                                    promise.resolve(ret);
                                } else {
                                    ret.putInt("codeId", -1);
                                    ret.putString("message", object.getString("message"));
                                    promise.resolve(ret);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(requestCode, promise);
                }
            }
        });
    }

    public void asyncGetDaltaliaGuestById(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {

                    try {
                        OrmliteCustomDao dao = new OrmliteCustomDao();
                        OrmliteCustom custom = dao.getCustom(id);

                        // Builds the same codeId, message and dataObject shape the server returns,
                        // so the caller reads both modes alike. gender is always 1 here.
                        if (custom != null) {
                            JSONObject data = new JSONObject();
                            JSONObject result = new JSONObject();
                            data.put("codeId", 1);
                            data.put("message", mContext.getString(R.string.get_customer_success));

                            result.put("address", custom.getAddress());
                            result.put("comment", custom.getComment());
                            result.put("gender", 1);
                            result.put("id", custom.getId());
                            result.put("name", custom.getName());
                            result.put("phoneNumber", custom.getPhoneNumber());

                            data.put("dataObject", result);

                            WritableMap ret = JsonToMapUtil.jsonToMap(data);
                            promise.resolve(ret);

                            return;
                        }

                        WritableMap ret = Arguments.createMap();
                        ret.putInt("codeId", -1);
                        ret.putString("message", mContext.getString(R.string.customer_not_exist));
                        promise.resolve(ret);
                    } catch (Exception e) {
                        e.printStackTrace();

                        WritableMap ret = Arguments.createMap();
                        ret.putInt("codeId", 1);
                        ret.putString("message", mContext.getString(R.string.get_customer_failed));
                        promise.resolve(ret);
                    }

                } else {
                    int requestCode = -1;
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, token, id);
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        requestCode = (response != null) ? response.code() : -1;
                        if (response != null && response.isSuccessful()) {
                            String jsonResult = response.body().string();
                            // The server JSON is passed to the caller unchanged. Failures go to
                            // onNetRequestError as in the cache-clear request.
                            if (!ScaleUtil.isStringEmpty(jsonResult)) {
                                WritableMap ret = JsonToMapUtil.jsonToMap(new JSONObject(jsonResult));
                                promise.resolve(ret);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(requestCode, promise);
                }
            }
        });
    }

}
