/*
 * Shows a welcome screen for a fixed delay and then opens either the login screen or the main
 * screen, depending on the credentials saved in preferences. It also installs the shared OkHttp
 * client, whose interceptor watches every response. A 401 response triggers a silent re-login
 * using the stored username and password, and the new token, key, seller id and payment settings
 * are written back to preferences. Both paths run through WelcomeHandler messages, so the handler
 * must exist before the client is installed and before any request completes.
 */
package com.android.bt.scale.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.android.bt.scale.R;
import com.android.bt.scale.account.LoginActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.main.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Tag passed to LogUtils for the interceptor's error lines.
     */
    private static final String TAG = "WelcomeActivity";
    /**
     * Message posted once after the welcome delay; the handler answers it with doLogin.
     */
    private static final int MSG_GO_NEXT = 4601;
    /**
     * Message posted by the interceptor on any 401 response; the handler answers it with
     * toReLogin.
     */
    private static final int MSG_TOKEN_FAIL = 4602;
    private static final int WELCOME_SHOW_TIME_MS = 2000;

    /**
     * Shared between the delayed navigation and the interceptor, which reads it from an OkHttp
     * thread when a 401 arrives.
     */
    private WelcomeHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mHandler = new WelcomeHandler(this);
        // Navigation waits 2000 ms; the delay is already queued before the client is installed.
        mHandler.sendEmptyMessageDelayed(MSG_GO_NEXT, WELCOME_SHOW_TIME_MS);
        // Runs after mHandler is assigned, because the interceptor posts to mHandler.
        initOkHttp();
    }

    /**
     * Missing values count as empty, and an unset isBossLogin counts as true. An employee login
     * also needs bossPhoneNo: with username and password saved but no bossPhoneNo, this opens
     * LoginActivity.
     */
    private void doLogin() {
        String username = (String) SPHelper.get(this, "userName", null);
        String password = (String) SPHelper.get(this, "usepassword", null);
        boolean isBossLogin = (boolean) (SPHelper.get(this, "isBossLogin", true));
        if(isBossLogin) {
            if (ScaleUtil.isStringEmpty(username) || ScaleUtil.isStringEmpty(password)) {
                startActivity(LoginActivity.getLaunchIntent(WelcomeActivity.this, false));
            } else {
                startActivity(MainActivity.getLaunchIntent(WelcomeActivity.this, true));
            }
        }else{
            String iphone = (String) SPHelper.get(this, "bossPhoneNo", null);
            if (ScaleUtil.isStringEmpty(username) || ScaleUtil.isStringEmpty(password) || ScaleUtil.isStringEmpty(iphone)) {
                startActivity(LoginActivity.getLaunchIntent(WelcomeActivity.this, false));
            } else {
                startActivity(MainActivity.getLaunchIntent(WelcomeActivity.this, true));
            }
        }
        // Fades into the next screen and finishes, so Back does not return to the welcome screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Repeats the login with the stored credentials. The boss login URL is always built first; for
     * an employee login it is replaced by the employee URL, which also uses bossPhoneNo.
     */
    private void toReLogin() {
        String username = (String) SPHelper.get(this, "userName", null);
        String password = (String) SPHelper.get(this, "usepassword", null);
        boolean isBossLogin = (boolean) (SPHelper.get(this, "isBossLogin", true));
        String url = ScaleOkHttpUtils.login(this, username, password);
        if(!isBossLogin){
            String iphone = (String) SPHelper.get(this, "bossPhoneNo", null);
            url = ScaleOkHttpUtils.employeelogin(iphone, username, password);
        }
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    // Network failures are ignored, so the stored token stays as it was.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty body is skipped; only codeId 1 counts as success.
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("codeId");
                                if (code == 1) {
                                    // The payload is RSA-encrypted; spaces stand for '+' after URL decoding
                                    String data = jsonObject.getString("dataObject");
                                    data = data.replace(" ", "+");
                                    String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB";
                                    // The decrypted text is itself JSON holding token, key and
                                    // optional fields; token and key must be present or the catch
                                    // below runs.
                                    String s1 = RsaUtils.decryptByPublicKeyForSpilt(data, pubKey);
                                    JSONObject jsonObject1 = new JSONObject(s1);
                                    String token = jsonObject1.getString("token");
                                    String key = jsonObject1.getString("key");
                                    // When sellerId is absent, any loginID saved earlier is left
                                    // unchanged.
                                    if(jsonObject1.has("sellerId")){
                                        int sellerId = jsonObject1.getInt("sellerId");
                                        SPHelper.put(WelcomeActivity.this, "loginID", sellerId);
                                    }
                                    SPHelper.put(WelcomeActivity.this, "loginToken", token);
                                    SPHelper.put(WelcomeActivity.this, "loginKey", key);
                                    // For example, a list containing the matching platform string
                                    // sets isSuppotOnlinePay to true and stores that platform. A
                                    // list without it, plus priorPayPlatform "p", stores "p" and
                                    // sets the flag to false. If neither applies, both preferences
                                    // keep their old values.
                                    if(jsonObject1.has("listAvailablePlatfrom")) {
                                        JSONArray jsonArray = jsonObject1.getJSONArray("listAvailablePlatfrom");
                                        boolean isSuppotOnlinePay = false;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String platform = jsonArray.getString(i);
                                            if (platform.equals("leshua_pay")) {
                                                isSuppotOnlinePay = true;
                                                break;
                                            }
                                        }
                                        if (isSuppotOnlinePay) {
                                            SPHelper.put(WelcomeActivity.this, "isSuppotOnlinePay", true);
                                            SPHelper.put(WelcomeActivity.this, "onlinePayWay", "leshua_pay");
                                        }else{
                                            if (jsonObject1.has("priorPayPlatform")) {
                                                String priorPayPlatform = jsonObject1.getString("priorPayPlatform");
                                                SPHelper.put(WelcomeActivity.this, "onlinePayWay", priorPayPlatform);
                                                SPHelper.put(WelcomeActivity.this, "isSuppotOnlinePay", false);
                                            }
                                        }
                                    }else{
                                        if (jsonObject1.has("priorPayPlatform")) {
                                            String priorPayPlatform = jsonObject1.getString("priorPayPlatform");
                                            SPHelper.put(WelcomeActivity.this, "onlinePayWay", priorPayPlatform);
                                            SPHelper.put(WelcomeActivity.this, "isSuppotOnlinePay", false);
                                        }
                                    }
                                }else{
                                    // On any non-success code, a message containing the given text
                                    // sends the password-change broadcast; a missing message field
                                    // throws and lands in the catch.
                                    String message = jsonObject.getString("message");
                                    if(message.contains("不匹配")){
                                        sendBroadcast(new Intent("MainActivity.ACTION_CHANAGE_PASSWORD"));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Replaces the client that OkHttpUtils uses for every later request in the app, not just this
     * screen's, with 15-second connect and read timeouts.
     */
    private void initOkHttp() {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String url = request.url().url().toString();
                // The request is always sent first and the response is returned unchanged, so
                // callers still see the 401, 456 or 500 status; the checks only log or post a
                // message.
                Response response = chain.proceed(request);

                if (response.code() == 401) {
                    LogUtils.e(TAG, "token过期 url = " + url);
                    // Each 401 posts a separate message, so several failed requests can each start
                    // a re-login.
                    mHandler.sendEmptyMessage(MSG_TOKEN_FAIL);
                } else if (response.code() == 456) {
                    LogUtils.e(TAG, "签名错误 url = " + url);
                } else if (response.code() == 500) {
                    LogUtils.e(TAG, "服务器报错 url = " + url);
                }

                return response;
            }
        })
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .build());
    }

    /**
     * Routes the two message codes to the activity's methods.
     */
    static class WelcomeHandler extends BaseHandler<WelcomeActivity> {
        private WelcomeHandler(WelcomeActivity solidReference) {
            super(solidReference);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity = getSolid();
            // A message delivered when getSolid yields no activity is dropped, so neither
            // navigation nor re-login runs.
            if (activity == null) {
                return;
            }

            if (msg.what == MSG_GO_NEXT) {
                activity.doLogin();
            }else if(msg.what == MSG_TOKEN_FAIL){
                activity.toReLogin();
            }
        }
    }
}
