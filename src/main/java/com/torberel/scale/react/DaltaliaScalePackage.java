/*
 * Exposes one React Native native module and, each time the module list is built, sets up the
 * app's shared services: preference file names, storage directories, the speech helper, the global
 * OkHttp client, and listeners on the device and network services. Those listeners turn Bluetooth,
 * scale, login and network callbacks into local broadcasts that all carry one action, with the
 * event name and a JSON string as extras. The main context can be supplied before or after
 * createNativeModules, and both orders end with the module holding it. Broadcasts read mContext,
 * so they depend on createNativeModules having run first.
 */
package com.torberel.scale.react;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.torberel.scale.R;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.NetUtils;
import com.torberel.scale.net.okhttp.SSLSocketFactoryCompat;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SpeechUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DaltaliaScalePackage implements ReactPackage {

  /**
   * Assigned in createNativeModules before init1 runs, so it is set by the time any listener
   * callback or sendBroadcast uses it.
   */
  private ReactApplicationContext mContext;

  private DaltaliaScaleNative scaleNative;
  /**
   * Kept so that a context given before the module exists can still be handed to it once the
   * module is created.
   */
  private Context mainContext;

  @Override
  public List<NativeModule> createNativeModules(
          ReactApplicationContext reactContext) {
    mContext = reactContext;
    // Runs before the module is built, and runs again on every call to createNativeModules.
    init1(reactContext);
    List<NativeModule> modules = new ArrayList<>();
    scaleNative = new DaltaliaScaleNative(reactContext);
    // Covers the order where setMainContext was called before the module list was created.
    if (mainContext != null) {
      scaleNative.setMainContext(mainContext);
    }
    modules.add(scaleNative);

    return modules;
  }

  public void setMainContext(Context context) {
      this.mainContext = context;
      // Covers the other order: the module already exists, so it is updated directly.
      if (scaleNative != null) {
        scaleNative.setMainContext(context);
      }
  }

  @Override
  public List<ViewManager> createViewManagers(
          ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  /**
   * Every event uses the same action, so a receiver tells events apart by the key extra and reads
   * the payload string from the data extra; LocalBroadcastManager delivers only inside this app's
   * process.
   */
  private void sendBroadcast(String event, String data) {
      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
      Intent intent = new Intent(DaltaliaScaleNative.ACTION_BROADCAST);
      intent.putExtra(DaltaliaScaleNative.ACTION_BROADCAST_DATA, data);
      intent.putExtra(DaltaliaScaleNative.ACTION_BROADCAST_KEY, event);
      broadcastManager.sendBroadcast(intent);
  }

    private void init1(ReactApplicationContext context) {

        // Static names that the helper classes read later, built from the package name; for
        // package "a.b" they become "a.b_SP" and "a.b_SP_PRIVATE".
        SPHelper.SP_NAME = context.getPackageName() + "_SP";
        SPHelper.SP_NAME_ONLY = context.getPackageName() + "_SP_PRIVATE";

        SdcardUtils.DEF_GOOD_DIR = context.getApplicationContext().getFilesDir().getAbsolutePath();
        // Both paths sit under internal storage; with files dir "/f" and package "a.b",
        // DEF_GOOD_DIR is "/f" and SOC_TOP_DIR is "/f/a.b".
        SdcardUtils.SOC_TOP_DIR = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + context.getPackageName();

        SpeechUtils.getInstance(context);

        // SDK levels above 21 get the plain client, while 21 and below go through initOkHttp1,
        // which builds the SSL socket factory explicitly.
        if (Build.VERSION.SDK_INT > 21) {
            initOkHttp();
        } else {
            initOkHttp1();
        }

        DevicesServiceUtil.init(context, new DevicesServiceUtil.IDevicesServiceListener() {
            @Override
            public void onBtPermissionError() {
                try {
                    JSONObject json = new JSONObject();
                    // Both Bluetooth error events send codeId -1 together with a localized
                    // message.
                    json.put("codeId", -1);
                    json.put("message", mContext.getString(R.string.bluetooth_permissions_not_granted));
                    sendBroadcast("onBtPermissionError", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBtIsClose() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("codeId", -1);
                    json.put("message", mContext.getString(R.string.bluetooth_not_enabled));
                    sendBroadcast("onBtIsClose", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUpScaleWeightData(String json) {
                // Weight data and device data share the event name "ScaleBtValue", so a receiver
                // cannot tell them apart by key.
                sendBroadcast("ScaleBtValue", json);
            }

            @Override
            public void onUpDevicesOnline(String json) {
                sendBroadcast("DeviceOnlineStatus", json);
            }

            @Override
            public void onUpDeviceData(String json) {
                sendBroadcast("ScaleBtValue", json);
            }

            @Override
            public void onFindDevice(String address, String name, String secret_id, String protocol_flag) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("address", address);
                    json.put("name", name);
                    // Optional fields are left out when null rather than sent as JSON null.
                    if (secret_id != null) {
                        json.put("secretId", secret_id);
                    }
                    if (protocol_flag != null) {
                        json.put("protocolFlag", protocol_flag);
                    }
                    sendBroadcast("FindDeviceList", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        NetUtils.init(context, new NetUtils.INetUtilListener() {

            @Override
            public void onNetRequestError(int error, Promise promise) {
                // A 401 only broadcasts "tokenTimeout" and leaves the promise unresolved in this
                // branch. Other codes resolve the promise, not reject it, with codeId -1 and the
                // code appended, e.g. 500 gives "<message>：500"; a null promise means nothing
                // happens.
                if (error == 401) { //令牌失效，需要重新登录
                    try {
                        JSONObject json = new JSONObject();
                        json.put("code", -1);
                        json.put("message", mContext.getString(R.string.invalid_signature));
                        sendBroadcast("tokenTimeout", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (promise != null) {
                        WritableMap jsonData = Arguments.createMap();
                        jsonData.putInt("codeId", -1);
                        jsonData.putString("message", mContext.getString(R.string.network_request_failed) + "：" + error);
                        promise.resolve(jsonData);
                    }
                }

            }

            @Override
            public void onLoginError(int codeId, String message) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("code", codeId);
                    json.put("message", message);
                    // This event name starts with a capital T, unlike "tokenTimeout" above, so a
                    // receiver must match both spellings.
                    sendBroadcast("TokenTimeout", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onShowLoadingMessage(String type, String message) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", type);
                    json.put("message", message);
                    sendBroadcast("showLoadingMessage", json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ten-second connect and read timeouts; the client becomes OkHttpUtils' global client for
     * every later request.
     */
    private void initOkHttp() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    private void initOkHttp1() {
        // 使用系统默认的证书校验
        final X509TrustManager trustManager = getDefaultTrustManager();
        // When no X509 trust manager is available, the default client is used instead.
        if (trustManager == null) {
            initOkHttp();
            return;
        }

        SSLSocketFactoryCompat factoryCompat = new SSLSocketFactoryCompat(trustManager);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(factoryCompat, trustManager)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Initializing with a null KeyStore loads the system's default CA store. The first
     * X509TrustManager found is returned, or null if none exists or the factory throws.
     */
    private X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

}
