/*
 * Runs a password reset screen in which the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. Three text watchers keep the submit button enabled only
 * while all three fields hold text, and a layout listener hides a spacer view while the soft
 * keyboard covers the screen. Click handling in onClick checks the input and then calls one of two
 * GET requests built by ScaleOkHttpUtils. Each request's callback reads a JSON reply whose codeId
 * equals 1 on success. A successful code request starts a 60 second countdown that blocks the code
 * button until it ends.
 */
package com.android.bt.scale.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.PatternUtil;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in init and started only after the server confirms that a code was sent.
     */
    private TimeCount time;

    private EditText et_phone, et_verification_code, et_password;//手机号、验证码、密码
    private ImageButton ib_phone_clear;//手机号清楚
    private Button btn_verification_code, btn_sure;// 获取验证码，重置
    private ImageButton ib_password;//是否显示密码
    /**
     * Tracks which transformation et_password currently uses; it starts false, matching a masked
     * field.
     */
    private boolean isShowPassword;//是否显示密码

    private LinearLayout ll_root;
    /**
     * Spacer that doShowIM toggles according to keyboard visibility.
     */
    private View view_null;

    /**
     * Callers start this screen through this intent; it carries no extras.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, FindPasswordActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_retrievepassword;
    }

    /**
     * Creates the timer before initview so it exists before any request callback can call
     * time.start().
     */
    @Override
    protected void init() {
        //总共60s,每秒会回调一次onTick()方法
        time = new TimeCount(60000, 1000);
        initview();
    }

    @Override
    protected void doDestroy() {
    }


    /**
     * Binds the views and registers all listeners; every click is routed to this activity's
     * onClick.
     */
    private void initview() {
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        LinearLayout bt_back = (LinearLayout) findViewById(R.id.btn_back);
        view_null = findViewById(R.id.view_null);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        ib_phone_clear = (ImageButton) findViewById(R.id.ib_phone_clear);
        ib_password = (ImageButton) findViewById(R.id.ib_password);
        btn_verification_code = (Button) findViewById(R.id.btn_verification_code);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // Starts disabled because all three fields are empty; only the text watchers enable it
        // again.
        btn_sure.setEnabled(false);
        doShowIM();
        bt_back.setOnClickListener(this);
        ib_phone_clear.setOnClickListener(this);
        ib_password.setOnClickListener(this);
        btn_verification_code.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // The three watchers share one rule: each enables btn_sure only when its own field and the
        // other two are non-empty, and disables it as soon as its own field is emptied.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    ib_phone_clear.setVisibility(View.VISIBLE);
                    if (et_verification_code.getText().length() > 0 && et_password.getText().length() > 0) {
                        btn_sure.setEnabled(true);
                    }
                } else {
                    ib_phone_clear.setVisibility(View.GONE);
                    btn_sure.setEnabled(false);
                }
            }
        });
        // Same enable rule as the phone watcher, without a clear button to toggle.
        et_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (et_phone.getText().length() > 0 && et_password.getText().length() > 0) {
                        btn_sure.setEnabled(true);
                    }
                } else {
                    btn_sure.setEnabled(false);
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
                if (s.length() > 0) {
                    if (et_phone.getText().length() > 0 && et_verification_code.getText().length() > 0) {
                        btn_sure.setEnabled(true);
                    }
                } else {
                    btn_sure.setEnabled(false);
                }
            }
        });
    }

    /**
     * Fires on every global layout pass of ll_root, so the spacer follows the keyboard as it opens
     * and closes.
     */
    private void doShowIM() {
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        ll_root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = ScaleUtil.getScreenHeight(FindPasswordActivity.this);
                        // The visible frame's bottom moves up while the keyboard is shown, so a
                        // difference greater than 150 is taken as keyboard open and the spacer is
                        // hidden.
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference > 150) {
                            view_null.setVisibility(View.GONE);
                        } else {
                            view_null.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Both network actions check connectivity and input first and return with a toast on the first
     * failure, so showLoading runs only when a request is actually sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                IMEUtil.closeIME(v, this);
                finish();
                break;
            case R.id.ib_phone_clear:
                // Clearing the text also fires the phone watcher, which disables btn_sure.
                et_phone.setText("");
                ib_phone_clear.setVisibility(View.GONE);
                break;
            case R.id.ib_password:
                //这里控制密码是否显示
                if (!isShowPassword) {
                    isShowPassword = true;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword = false;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after switching the transformation
                // method, so typing continues after the existing characters.
                et_password.setSelection(et_password.getText().toString().length());
                break;
            case R.id.btn_verification_code:
                //网络不可用
                if (ScaleUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                if (TextUtils.isEmpty(et_phone.getText())) {
                    ToastUtils.showTextToast("请输入手机号");
                    return;
                }
                // The empty check comes first so an empty field shows its own message rather than
                // the format message.
                if (!PatternUtil.isMobilePhone(et_phone.getText().toString())) {
                    ToastUtils.showTextToast("请输入正确的手机号码");
                    return;
                }
                IMEUtil.closeIME(v, this);
                // The loading indicator is dismissed by hideLoading in both the error and response
                // callbacks of the request.
                showLoading();
                getResetPswdVerification(et_phone.getText().toString().trim());
                break;
            case R.id.btn_sure:
                //网络不可用
                if (ScaleUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                // The phone and code are trimmed before they are checked, while the password is
                // used exactly as typed, so spaces count toward its validation.
                String phone = et_phone.getText().toString().trim();
                if (!PatternUtil.isMobilePhone(phone)) {
                    ToastUtils.showTextToast("请输入正确的手机号码");
                    return;
                }
                String verfication = et_verification_code.getText().toString().trim();
                if (!PatternUtil.isValidMsgCode(verfication)) {
                    ToastUtils.showTextToast("请输入正确的6位验证码！");
                    return;
                }
                String password = et_password.getText().toString();
                if (!PatternUtil.isValidPassword(password)) {
                    ToastUtils.showTextToast("密码由6-18位字母、数字、特殊字符(?@!~$^*_)其中任意两种组成");
                    return;
                }
                IMEUtil.closeIME(v, this);
                showLoading();
                // Only the output of getMd5Password is passed on to the request; the typed
                // password is not.
                String pswd = ScaleUtil.getMd5Password(password);
                doResetPassword(phone, pswd, verfication);
                break;
        }

    }

    /**
     * 重置密码
     *
     * @param account 手机号
     * @param pswd2   密码
     * @param msg     验证码
     */
    private void doResetPassword(String account, String pswd2, String msg) {
        // Sends account, hashed password and code in a GET URL built by ScaleOkHttpUtils. Success
        // shows a toast and closes the screen, and any other codeId shows the server's message.
        String url = ScaleOkHttpUtils.doResetPassword(account, pswd2, msg);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideLoading();
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        // An empty response skips parsing, and a missing codeId or message field
                        // throws into the catch; both paths fall through to the generic server
                        // error toast.
                        if (!ScaleUtil.isStringEmpty(response)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                int cid = json.getInt("codeId");
                                if (cid == 1) {
                                    ToastUtils.showTextToast("重置密码成功...");
                                    finish();
                                } else {
                                    String msg = json.getString("message");
                                    ToastUtils.showTextToast("重置密码失败:" + msg);
                                }
                                // Returns after either parsed outcome so the generic error toast
                                // below shows only for empty or unparseable replies.
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("服务器异常，请稍后重试");
                    }
                });
    }

    /**
     * @param mobile 手机号
     */
    private void getResetPswdVerification(String mobile) {
        // Requests an SMS code for the trimmed phone number through a GET URL from
        // ScaleOkHttpUtils and starts the countdown only when codeId is 1.
        String url = ScaleOkHttpUtils.getResetPswdVerification(mobile);
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                int cid = json.getInt("codeId");
                                if (cid == 1) {
                                    // Starting the timer here, not at click time, means a rejected
                                    // or failed request leaves the code button usable right away.
                                    time.start();
                                    btn_verification_code.setClickable(false);
                                    ToastUtils.showTextToast("验证码发送成功，请注意查收");
                                    return;
                                } else {
                                    String msg = json.getString("message");
                                    ToastUtils.showTextToast(msg);
                                }
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("服务器异常，请稍后重试");
                    }
                });
    }

    /**
     * Inner subclass, so its callbacks can reach btn_verification_code directly. Built as 60000 ms
     * with a 1000 ms interval, so the label counts down about once per second.
     */
    private class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button so the user can request another code, with a relabelled caption.
            btn_verification_code.setText("重新获取");
            btn_verification_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_verification_code.setClickable(false);
            // Integer division truncates the remaining time, e.g. 45800 ms displays as "45 s".
            btn_verification_code.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
