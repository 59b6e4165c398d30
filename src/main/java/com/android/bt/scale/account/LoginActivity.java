/*
 * Runs the sign-in screen of the scale app for two account kinds: an owner signs in with a mobile
 * number and password, and an employee adds the owner's mobile number. initView wires click and
 * text listeners, and the isBossLogin flag, flipped by the switch link, decides which fields are
 * checked and which request is sent. A login request hashes the password, and the callback turns
 * on the server's codeId: it decrypts the payload and saves token, key, credentials and pay
 * settings through SPHelper, then opens MainActivity. A launch with isClear set also posts a
 * delayed message that closes every activity via ActivityManager.
 */
package com.android.bt.scale.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.utils.ActivityManager;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.other.WebActivity;
import com.android.bt.scale.widget.LoadingDialog;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.StatusBarUtils;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for every clickable control itself and sends them all through one switch in onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * What value of the delayed message that LoginHandler turns into doclear().
     */
    private static final int MSG_CLEAR = 0x03E9;

    private EditText et_bossphone;
    private LinearLayout lay_bossphone;
    private EditText et_username;
    private EditText et_password;
    private ImageButton ib_password;
    private Button btn_login;
    /**
     * Whether the password is shown in plain text; ib_password flips it and swaps the icon to
     * match.
     */
    private boolean isShowPassword;
    private LoadingDialog loadingDialog;
    private ImageButton ib_username_del;
    private ImageButton ib_bossphone_del;
    private LinearLayout ll_root;
    private TextView text1;
    private TextView change_login;
    private ImageView imag_username;
    private View view1;
    private View view2;
    private View view3;

    private LinearLayout lay_bottom;
    /**
     * True for owner mode, where et_username holds the owner's mobile number, and false for
     * employee mode, where et_bossphone holds it. The text watchers, onClick and the two login
     * overloads all read it, and onCreate sets it true after initView.
     */
    private boolean isBossLogin;

    /**
     * Time in milliseconds of the last back press that only showed the hint toast; exit() compares
     * the next press against it.
     */
    private long exitTime = 0;
    /**
     * The three dialogs are built on first use and kept in these fields, so later calls only show
     * them again.
     */
    private AlertDialog passChangeDialog;
    private AlertDialog passChangeDialog1;
    private AlertDialog privacyDialog;

    /**
     * Finishes every activity that ActivityManager tracks; it runs two seconds after a launch
     * whose isClear extra is true.
     */
    private void doclear() {
        ActivityManager.getAppManager().finishAllActivity();
    }

    /**
     * Builds the intent that starts this screen; onCreate reads isClear from it, and it defaults
     * to false when absent.
     */
    public static Intent getLaunchIntent(Context context, boolean isClear) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isClear", isClear);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.compat(this, R.color.orange);
        loadingDialog = new LoadingDialog(this);

        initView();
        // Owner mode is the starting state, which matches the phone icon and hint the layout is
        // expected to show.
        isBossLogin = true;

        // Only the clear message is ever posted, and only when the launch asked for it; the
        // privacy dialog is shown either way.
        LoginHandler handler = new LoginHandler(this);
        if (getIntent().getBooleanExtra("isClear", false)) {
            handler.sendEmptyMessageDelayed(MSG_CLEAR, 2000);
        }
        showPrivacyDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to exit() and the superclass handler is skipped, so a single press cannot
        // leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Two presses within 2000 ms quit the app. For example, if the first press is at t=10000
        // the hint shows and exitTime becomes 10000; a second press at 11500 gives 1500, which is
        // not over 2000, so appExit() runs, while a press at 12500 only shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showTextToast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            ActivityManager.getAppManager().appExit();
        }
    }

    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Finds the views, attaches listeners and starts the keyboard watcher. The login button starts
     * disabled, and the three text watchers then keep it enabled only while every field the
     * current mode needs holds text.
     */
    private void initView() {
        imag_username = (ImageView) findViewById(R.id.imag_username);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        TextView tv_passowrd_forget = (TextView) findViewById(R.id.tv_passowrd_forget);
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        text1 = (TextView) findViewById(R.id.text1);
        change_login = (TextView) findViewById(R.id.change_login);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        ib_username_del = (ImageButton) findViewById(R.id.ib_username_del);
        ib_password = (ImageButton) findViewById(R.id.ib_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        lay_bottom = (LinearLayout) findViewById(R.id.lay_bottom);
        lay_bossphone = (LinearLayout) findViewById(R.id.lay_bossphone);
        et_bossphone = (EditText) findViewById(R.id.et_bossphone);
        ib_bossphone_del = (ImageButton) findViewById(R.id.ib_bossphone_del);

        change_login.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        ib_password.setOnClickListener(this);
        ib_username_del.setOnClickListener(this);
        tv_passowrd_forget.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        ib_bossphone_del.setOnClickListener(this);

        // Disabled until the watchers see the required fields filled; onClick then validates only
        // the phone-number format.
        btn_login.setEnabled(false);
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In owner mode, a username plus a password is enough to enable the button. In
                // employee mode the owner phone is needed as well: for example, with username and
                // password filled but et_bossphone empty, the button stays disabled. Clearing any
                // field disables the button at once, whatever the mode.
                if (s.length() > 0) {
                    ib_username_del.setVisibility(View.VISIBLE);
                    if (isBossLogin) {
                        if (et_password.getText().length() > 0) {
                            btn_login.setEnabled(true);
                        }
                    } else {
                        if ((et_password.getText().length() > 0) &&
                                (et_bossphone.getText().length() > 0)) {
                            btn_login.setEnabled(true);
                        }
                    }
                } else {
                    ib_username_del.setVisibility(View.GONE);
                    btn_login.setEnabled(false);
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the username watcher, but the password field has no clear button to show
                // or hide.
                if (s.length() > 0) {
                    if (isBossLogin) {
                        if (et_username.getText().length() > 0) {
                            btn_login.setEnabled(true);
                        }
                    } else {
                        if ((et_username.getText().length() > 0) &&
                                (et_bossphone.getText().length() > 0)) {
                            btn_login.setEnabled(true);
                        }
                    }
                } else {
                    btn_login.setEnabled(false);
                }
            }
        });

        et_bossphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This field is only visible in employee mode, so the check always also needs both
                // the username and the password.
                if (s.length() > 0) {
                    ib_bossphone_del.setVisibility(View.VISIBLE);
                    if ((et_password.getText().length() > 0) &&
                            (et_username.getText().length() > 0)) {
                        btn_login.setEnabled(true);
                    }
                } else {
                    ib_bossphone_del.setVisibility(View.GONE);
                    btn_login.setEnabled(false);
                }
            }
        });
        doShowIM();
    }


    /**
     * Hides decorative views while the soft keyboard is up. The keyboard's height is taken to be
     * the gap between the screen height and the bottom of the visible window frame. For example,
     * with a 1920-pixel screen and a visible bottom of 1100, the gap is 820, which is over 150, so
     * view1, view2 and text1 are hidden; when the keyboard closes, the gap drops near zero and
     * they come back.
     */
    private void doShowIM() {
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                ll_root.getWindowVisibleDisplayFrame(r);
                int screeHeight = ScaleUtil.getScreenHeight(LoginActivity.this);
                int heightDifference = screeHeight - r.bottom;
                // Gaps of up to 150 pixels, such as a navigation bar, are not treated as a
                // keyboard.
                if (heightDifference > 150) {
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    text1.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    text1.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Network, then phone format, then request. Empty fields are already ruled out by the
            // disabled button, and only the owner's mobile number is format-checked.
            case R.id.btn_login:
                // 0 means no network connection
                if (ScaleUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                String username = et_username.getText().toString();
                String password = et_password.getText().toString();
                String bossPhone = et_bossphone.getText().toString();

                // In owner mode the username itself must be a mobile number; in employee mode only
                // the owner phone is checked, and the employee account name is free text.
                if (isBossLogin) {
                    if (!PatternUtil.isMobilePhone(username.trim())) {
                        ToastUtils.showTextToast("请输入正确的手机号码");
                        return;
                    }
                } else {
                    if (!PatternUtil.isMobilePhone(bossPhone.trim())) {
                        ToastUtils.showTextToast("请输入正确的店主手机号码");
                        return;
                    }
                }

                // The keyboard is closed and the loading dialog shown before the asynchronous
                // request, and each callback path hides the dialog again.
                IMEUtil.closeIME(v, this);
                showLoading();
                if (isBossLogin) {
                    // The server receives the MD5 digest from ScaleUtil.getMd5Password, never the
                    // typed password, and the same digest is what gets stored after success.
                    login(username, ScaleUtil.getMd5Password(password));
                } else {
                    login(bossPhone, username, ScaleUtil.getMd5Password(password));
                }
                break;
            case R.id.ib_username_del:
                // Clearing the text also fires the username watcher, which disables the login
                // button.
                et_username.setText("");
                ib_username_del.setVisibility(View.GONE);
                break;
            case R.id.ib_bossphone_del:
                et_bossphone.setText("");
                ib_bossphone_del.setVisibility(View.GONE);
                break;
            case R.id.ib_password:
                if (!isShowPassword) {
                    isShowPassword = true;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword = false;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Changing the transformation method moves the cursor back to the start, so it is
                // put back at the end of the text.
                et_password.setSelection(et_password.getText().toString().length());
                break;
            case R.id.tv_passowrd_forget:
                startActivity(FindPasswordActivity.getLaunchIntent(this));
                break;
            case R.id.tv_register:
                startActivity(RegisterActivity.getLaunchIntent(this));
                break;
            case R.id.change_login:
                if (isBossLogin) {
                    changeToEmployeeLogin();
                } else {
                    changeToBossLogin();
                }
                break;
        }

    }

    /**
     * Switches the form to employee mode: free-text account name, visible owner-phone row, hidden
     * register/forgot row, new icon and hint. All three fields are cleared, so the watchers
     * disable the login button and nothing typed in one mode carries over to the other.
     */
    private void changeToEmployeeLogin() {
        isBossLogin = false;
        change_login.setText("切换成店主登录");
        et_username.setInputType(InputType.TYPE_CLASS_TEXT);
        lay_bossphone.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        lay_bottom.setVisibility(View.INVISIBLE);
        imag_username.setBackgroundResource(R.mipmap.icon_yg);
        et_username.setHint("请输入员工登录账号");
        et_username.setText("");
        et_bossphone.setText("");
        et_password.setText("");

    }

    /**
     * Reverses changeToEmployeeLogin: phone keypad for the username, owner-phone row hidden,
     * bottom links shown, and all fields cleared again.
     */
    private void changeToBossLogin() {
        isBossLogin = true;
        change_login.setText("切换成员工登录");
        et_username.setInputType(InputType.TYPE_CLASS_PHONE);
        lay_bossphone.setVisibility(View.GONE);
        view3.setVisibility(View.GONE);
        lay_bottom.setVisibility(View.VISIBLE);
        imag_username.setBackgroundResource(R.mipmap.icon_phone);
        et_username.setHint("请输入手机号");
        et_username.setText("");
        et_bossphone.setText("");
        et_password.setText("");
    }


    /**
     * Sends the owner login as a GET to the URL that ScaleOkHttpUtils.login builds from the number
     * and the hashed password. Both callbacks hide the loading dialog.
     */
    private void login(String username, String password) {
        String url = ScaleOkHttpUtils.login(this, username, password);
        OkHttpUtils.get().url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        // codeId 1 means success, 10 leads to the password-change dialog, and any
                        // other code shows the server message or a generic failure. An empty body,
                        // unparsable JSON or a failed decryption all end at the server-error toast
                        // after the catch, because only the handled branches return early.
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("codeId") == 1) {
                                    String data = jsonObject.getString("dataObject");
                                    // Spaces in dataObject are turned back into '+' before
                                    // decryption, since '+' characters of the encoded text can
                                    // arrive as spaces.
                                    String newData = data.replace(" ", "+");
                                    // The decrypted text must be JSON holding token and key; if
                                    // either is missing, getString throws and the generic
                                    // server-error toast is shown.
                                    String info = RsaUtils.decryptByPublicKeyForSpilt(newData, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                    JSONObject jsonObjectInfo = new JSONObject(info);
                                    String loginToken = jsonObjectInfo.getString("token");
                                    String loginKey = jsonObjectInfo.getString("key");

                                    // sellerId is optional; when it is absent, any loginID saved
                                    // before is left as it is.
                                    if (jsonObjectInfo.has("sellerId")) {
                                        SPHelper.put(LoginActivity.this, "loginID", jsonObjectInfo.getInt("sellerId"));
                                    }

                                    SPHelper.put(LoginActivity.this, "loginToken", loginToken);
                                    SPHelper.put(LoginActivity.this, "loginKey", loginKey);
                                    SPHelper.put(LoginActivity.this, "userName", username);
                                    SPHelper.put(LoginActivity.this, "usepassword", password);
                                    // Marks the saved session as an owner login; the employee
                                    // overload stores false here and also saves the owner phone.
                                    SPHelper.put(LoginActivity.this, "isBossLogin", true);

                                    // Pay settings are chosen in order. If the platform list
                                    // contains the one value the loop looks for, that value is
                                    // saved with isSuppotOnlinePay true. Otherwise
                                    // priorPayPlatform, if present, is saved with
                                    // isSuppotOnlinePay false. If neither applies, both keys are
                                    // left unwritten.
                                    if (jsonObjectInfo.has("listAvailablePlatfrom")) {
                                        JSONArray plist = jsonObjectInfo.getJSONArray("listAvailablePlatfrom");
                                        boolean isSuppotOnlinePay = false;
                                        for (int i = 0; i < plist.length(); i++) {
                                            if (plist.getString(i).equals("leshua_pay")) {
                                                isSuppotOnlinePay = true;
                                                break;
                                            }
                                        }

                                        if (isSuppotOnlinePay) {
                                            SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", true);
                                            SPHelper.put(LoginActivity.this, "onlinePayWay", "leshua_pay");
                                        } else {
                                            if (jsonObjectInfo.has("priorPayPlatform")) {
                                                String priorPayPlatform = jsonObjectInfo.getString("priorPayPlatform");
                                                SPHelper.put(LoginActivity.this, "onlinePayWay", priorPayPlatform);
                                                SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", false);
                                            }
                                        }

                                    } else {
                                        if (jsonObjectInfo.has("priorPayPlatform")) {
                                            String priorPayPlatform = jsonObjectInfo.getString("priorPayPlatform");
                                            SPHelper.put(LoginActivity.this, "onlinePayWay", priorPayPlatform);
                                            SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", false);
                                        }
                                    }

                                    // MainActivity opens with a fade, and this screen finishes so
                                    // back cannot return to the login form.
                                    startActivity(MainActivity.getLaunchIntent(LoginActivity.this, false));
                                    LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    finish();
                                    return;
                                } else if (jsonObject.getInt("codeId") == 10) {
                                    showPassChangeDialog();
                                    return;
                                } else {
                                    String msg = jsonObject.getString("message");
                                    // Only messages containing "不匹配" ("does not match") are shown
                                    // as sent; every other failure message becomes the generic
                                    // "login failed, try later" toast.
                                    if (msg.contains("不匹配")) {
                                        ToastUtils.showTextToast(jsonObject.getString("message"));
                                    } else {
                                        ToastUtils.showTextToast("登录失败，请稍后重试");
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("服务器异常，请稍后重试");
                    }

                });

    }

    /**
     * Employee login: the owner's mobile number, the employee account and the hashed password go
     * to the URL from ScaleOkHttpUtils.employeelogin. On success the token, key and pay settings
     * are stored the same way as in the owner overload.
     */
    private void login(String sellerMobile, String username, String password) {
        String url = ScaleOkHttpUtils.employeelogin(sellerMobile, username, password);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                if (!ScaleUtil.isStringEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Same codeId handling as the owner overload, except that codeId 10 opens
                        // the employee dialog. A failure message without "不匹配" does not return, so
                        // it falls through to the server-error toast below.
                        if (jsonObject.getInt("codeId") == 1) {
                            String data = jsonObject.getString("dataObject");
                            String newData = data.replace(" ", "+");
                            String info = RsaUtils.decryptByPublicKeyForSpilt(newData, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                            JSONObject jsonObjectInfo = new JSONObject(info);
                            String loginToken = jsonObjectInfo.getString("token");
                            String loginKey = jsonObjectInfo.getString("key");

                            if (jsonObjectInfo.has("sellerId")) {
                                SPHelper.put(LoginActivity.this, "loginID", jsonObjectInfo.getInt("sellerId"));
                            }

                            SPHelper.put(LoginActivity.this, "loginToken", loginToken);
                            SPHelper.put(LoginActivity.this, "loginKey", loginKey);
                            SPHelper.put(LoginActivity.this, "userName", username);
                            SPHelper.put(LoginActivity.this, "usepassword", password);
                            SPHelper.put(LoginActivity.this, "isBossLogin", false);
                            // The owner phone is stored only for employee sessions, next to
                            // isBossLogin false.
                            SPHelper.put(LoginActivity.this, "bossPhoneNo", sellerMobile);

                            if (jsonObjectInfo.has("listAvailablePlatfrom")) {
                                JSONArray plist = jsonObjectInfo.getJSONArray("listAvailablePlatfrom");
                                boolean isSuppotOnlinePay = false;
                                for (int i = 0; i < plist.length(); i++) {
                                    if (plist.getString(i).equals("leshua_pay")) {
                                        isSuppotOnlinePay = true;
                                        break;
                                    }
                                }

                                if (isSuppotOnlinePay) {
                                    SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", true);
                                    SPHelper.put(LoginActivity.this, "onlinePayWay", "leshua_pay");
                                } else {
                                    if (jsonObjectInfo.has("priorPayPlatform")) {
                                        String priorPayPlatform = jsonObjectInfo.getString("priorPayPlatform");
                                        SPHelper.put(LoginActivity.this, "onlinePayWay", priorPayPlatform);
                                        SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", false);
                                    }
                                }

                            } else {
                                if (jsonObjectInfo.has("priorPayPlatform")) {
                                    String priorPayPlatform = jsonObjectInfo.getString("priorPayPlatform");
                                    SPHelper.put(LoginActivity.this, "onlinePayWay", priorPayPlatform);
                                    SPHelper.put(LoginActivity.this, "isSuppotOnlinePay", false);
                                }
                            }

                            startActivity(MainActivity.getLaunchIntent(LoginActivity.this, false));
                            LoginActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                            return;
                        } else if (jsonObject.getInt("codeId") == 10) {
                            showPassChangeDialogEmployee();
                            return;
                        } else {
                            String msg = jsonObject.getString("message");
                            if (msg.contains("不匹配")) {
                                ToastUtils.showTextToast(jsonObject.getString("message"));
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showTextToast("服务器异常，请稍后重试");
            }
        });
    }

    /**
     * Handles the delayed clear message for the activity. getSolid() returns the activity, and the
     * message is dropped when that is null.
     */
    static class LoginHandler extends BaseHandler<LoginActivity> {

        private LoginHandler(LoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null here means no activity is left to act on, so doclear is skipped.
            LoginActivity activity = getSolid();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CLEAR:
                    activity.doclear();
                    break;

            }
        }
    }


    /**
     * Shows the owner's password-change notice, which cannot be dismissed by touching outside or
     * pressing back, only by its button. The custom layout is set on the window after show(), so
     * it replaces the alert's own content; the dialog is built once and then only shown again.
     */
    private void showPassChangeDialog() {
        if (passChangeDialog == null) {
            passChangeDialog = new AlertDialog.Builder(this).create();
            passChangeDialog.setCanceledOnTouchOutside(false);
            passChangeDialog.setCancelable(false);
            passChangeDialog.show();
            Window window = passChangeDialog.getWindow();
            window.setContentView(R.layout.dialog_pass_change1);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_back = (Button) window.findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passChangeDialog.dismiss();
                }
            });
        } else {
            passChangeDialog.show();
        }
    }

    /**
     * Same as showPassChangeDialog, but with the employee layout and its own cached field, so the
     * two dialogs never share views.
     */
    private void showPassChangeDialogEmployee() {
        if (passChangeDialog1 == null) {
            passChangeDialog1 = new AlertDialog.Builder(this).create();
            passChangeDialog1.setCanceledOnTouchOutside(false);
            passChangeDialog1.setCancelable(false);
            passChangeDialog1.show();
            Window window = passChangeDialog1.getWindow();
            window.setContentView(R.layout.dialog_pass_change2);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_back = (Button) window.findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passChangeDialog1.dismiss();
                }
            });
        } else {
            passChangeDialog1.show();
        }
    }

    /**
     * Shows the privacy notice only once, keyed by a flag in its own preference file. The flag is
     * written before the dialog is built, so the notice will not appear again even if the app is
     * closed while it is still open. Its text link opens the policy page in WebActivity, and the
     * confirm button only dismisses it.
     */
    private void showPrivacyDialog() {
        boolean isShowPrivacy = (Boolean) SPHelper.get(this, "SocBtScale_v3_only", "isShowPrivacy", false);
        if (isShowPrivacy) {
            return;
        } else {
            SPHelper.put(this, "SocBtScale_v3_only", "isShowPrivacy", true);
        }
        if (privacyDialog == null) {
            privacyDialog = new AlertDialog.Builder(this).create();
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setCancelable(false);
            privacyDialog.show();
            Window window = privacyDialog.getWindow();
            window.setContentView(R.layout.dialog_privacy);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
            TextView text_ym = (TextView) window.findViewById(R.id.text_ym);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                }
            });

            text_ym.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens inside the app's WebActivity, and the privacy dialog stays
                    // open underneath.
                    startActivity(WebActivity.getLaunchIntent(LoginActivity.this, "https://www.umeng.com/page/policy"));
                }
            });
        } else {
            privacyDialog.show();
        }
    }

}
