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
     * Callbacks for login and request errors.
     */
    public interface INetUtilListener {

        void onLoginError(int code, String message);

        void onNetRequestError(int code, Promise promise);

        void onShowLoadingMessage(String codeId, String message);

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

}
