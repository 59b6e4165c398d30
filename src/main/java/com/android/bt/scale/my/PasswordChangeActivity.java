/*
 * Changes the signed-in user's password through one of two server flows and reports the result.
 * Three input fields feed the form, and text watchers enable the confirm button only while all
 * three hold text. onClick checks the network, the format of the new password, that the two new
 * entries match and that the new one differs from the old, then picks a flow from the stored
 * isBossLogin flag. The boss flow runs two blocking requests on a new thread and reports back
 * through PasswordChangeHandler messages. The employee flow posts one asynchronous request and
 * handles the answer in its callback, and both flows store the MD5 of the new password under
 * usepassword on success.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  修改密码
 */
public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes the worker thread sends to PasswordChangeHandler; they only need to differ
     * from each other inside that handler.
     */
    private static final int MSG_CHANGE_PASS_SUCCEED = 3501;
    private static final int MSG_CHANGE_PASS_FAIL = 3502;
    /**
     * Created in init, and the worker thread in changeLoginPassword posts every outcome of the
     * boss flow through it.
     */
    private PasswordChangeHandler mHandler;
    private EditText et_oldpawd;
    private EditText et_newpawd;
    private EditText et_re_newpawd;
    private Button btn_enter;
    private LinearLayout ll_root;
    private View view_null;
    /**
     * Visibility flags for the old, new and repeated password fields, in that order; each starts
     * false, meaning masked, and is flipped by its eye button in onClick.
     */
    private boolean isShowPassword1;
    private boolean isShowPassword2;
    private boolean isShowPassword3;
    private ImageButton ib_new_password;
    private ImageButton ib_old_password;
    private ImageButton ib_re_password;

    /**
     *  创建页面
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PasswordChangeActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void init() {
        mHandler = new PasswordChangeHandler(this);
        initView();
    }

    private void initView() {
        view_null = (View) findViewById(R.id.view_null);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        et_oldpawd = (EditText) findViewById(R.id.et_oldpawd);
        et_newpawd = (EditText) findViewById(R.id.et_newpawd);
        et_re_newpawd = (EditText) findViewById(R.id.et_re_newpawd);
        ib_old_password = (ImageButton) findViewById(R.id.ib_old_password);
        ib_new_password = (ImageButton) findViewById(R.id.ib_new_password);
        ib_re_password = (ImageButton) findViewById(R.id.ib_re_password);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        // Starts disabled, and only the text watchers below turn it on.
        btn_enter.setEnabled(false);
        btn_back.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        ib_old_password.setOnClickListener(this);
        ib_new_password.setOnClickListener(this);
        ib_re_password.setOnClickListener(this);
        doShowIM();
        et_oldpawd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when this field and both others are non-empty, and
                // clearing any field disables it; typing here while another field is still empty
                // leaves the button as it was.
                if (s.length() > 0) {
                    if (et_newpawd.getText().length() > 0 && et_re_newpawd.getText().length() > 0) {
                        btn_enter.setEnabled(true);
                    }
                } else {
                    btn_enter.setEnabled(false);
                }
            }
        });

        et_newpawd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the old-password watcher, checked from this field's side.
                if (s.length() > 0) {
                    if (et_oldpawd.getText().length() > 0 && et_re_newpawd.getText().length() > 0) {
                        btn_enter.setEnabled(true);
                    }
                } else {
                    btn_enter.setEnabled(false);
                }
            }
        });

        et_re_newpawd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule again, so the button state is right no matter which field is edited
                // last.
                if (s.length() > 0) {
                    if (et_oldpawd.getText().length() > 0 && et_newpawd.getText().length() > 0) {
                        btn_enter.setEnabled(true);
                    }
                } else {
                    btn_enter.setEnabled(false);
                }
            }
        });
    }

    /**
     * 监听软键盘的显示，软键盘弹出时隐藏占位视图，收起时显示
     */
    private void doShowIM() {
        // Runs on every layout pass of the root, so the placeholder view follows the keyboard as
        // it opens and closes.
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                PasswordChangeActivity.this.ll_root.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = ScaleUtil.getScreenHeight(PasswordChangeActivity.this.getContext());
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // Example: a screen height of 1920 with the visible frame ending at 1100 gives
                // 820, which is above 150, so the placeholder is removed; with no keyboard the
                // difference stays at or under 150 and the placeholder is shown.
                if (heightDifference > 150){
                    view_null.setVisibility(View.GONE);
                }else {
                    view_null.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Closes the keyboard with the decor view's window token before finishing, and
                // skips that step if the service is unavailable.
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
                if (manager != null)
                    manager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                PasswordChangeActivity.this.finish();
                break;
            case R.id.btn_enter:
                // A network type of 0 counts as offline, and the handler stops here before any
                // other check.
                if (ScaleUtil.getNetWorkType(PasswordChangeActivity.this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                // The checks run in this order: format of the new password, match with the repeat,
                // then difference from the old password; the first failure shows its toast and
                // returns with nothing sent.
                boolean isValidPassword = PatternUtil.isValidPassword(et_newpawd.getText().toString());
                if (!isValidPassword) {
                    ToastUtils.showTextToast("密码由6-18位字母、数字、特殊字符(?@!~$^*_)其中任意两种组成");
                    return;
                }

                if (!et_newpawd.getText().toString().equals(et_re_newpawd.getText().toString())) {
                    ToastUtils.showTextToast("密码不一致");
                    return;
                }

                // Compares the plain texts, so identical old and new entries are rejected here
                // without a request.
                if (et_oldpawd.getText().toString().equals(et_newpawd.getText().toString())) {
                    ToastUtils.showTextToast("新的密码同旧密码一致不需要修改");
                    return;
                }
                IMEUtil.closeIME(v, this);
                // The loading state started here is cleared in toChanagePasswordSucceed, in
                // toChanagePasswordFial or in the employee callbacks.
                showLoading();
                // If isBossLogin was never stored, the value defaults to true and the boss flow is
                // taken.
                boolean isBossLogin = (Boolean) SPHelper.get(getContext(), "isBossLogin", true);
                if (isBossLogin) {
                    changeLoginPassword();
                } else {
                    changeEmployeeLoginPassword();
                }
                break;

            case R.id.ib_old_password:
                // Each eye button toggles its field between plain and masked text and swaps its
                // icon to match.
                if (!isShowPassword1) {
                    isShowPassword1 = true;
                    ib_old_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_oldpawd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword1 = false;
                    ib_old_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_oldpawd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation change.
                et_oldpawd.setSelection(et_oldpawd.getText().length());
                break;

            case R.id.ib_new_password:
                if (!isShowPassword2) {
                    isShowPassword2 = true;
                    ib_new_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_newpawd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword2 = false;
                    ib_new_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_newpawd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_newpawd.setSelection(et_newpawd.getText().length());
                break;
            case R.id.ib_re_password:
                if (!isShowPassword3) {
                    isShowPassword3 = true;
                    ib_re_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_re_newpawd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword3 = false;
                    ib_re_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_re_newpawd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_re_newpawd.setSelection(et_re_newpawd.getText().length());
                break;
        }
    }

    /**
     * 修改老板登录密码
     */
    private void changeLoginPassword() {

        // Both requests use blocking execute calls, so they run on this thread, and results reach
        // the screen only through mHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every path that reaches the failure message assigns this first: a fixed text,
                // the server's message field or the timeout text.
                String error = null;
                String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                String oldPassword = ScaleUtil.getMd5Password(et_oldpawd.getText().toString());
                // First step: a GET that checks the MD5 of the old password together with the
                // stored login token.
                String url = ScaleOkHttpUtils.verifyOldLoginPassword(getContext(), oldPassword, loginToken);
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    // Default text for a successful HTTP response whose body is empty; the
                    // branches below overwrite it.
                    error = "服务器异常，请稍后重试";
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            int codeId = jsonObject.getInt("codeId");
                            // codeId 1 means the old password was accepted; any other value sends
                            // the server's message field as the error.
                            if (codeId == 1) {
                                String data = jsonObject.getString("dataObject");
                                // Each space in the returned data becomes '+' before the data is
                                // decrypted with the public key below.
                                data = data.replace(" ", "+");
                                //用公钥解密返回的内容，修改密码时一并提交
                                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB";
                                // The decrypted value goes into the second request along with the
                                // new password and the token.
                                String miw = RsaUtils.decryptByPublicKeyForSpilt(data, publicKey);
                                String newPassword = ScaleUtil.getMd5Password(et_newpawd.getText().toString());

                                // Second step: the change request itself, reusing the same login
                                // token.
                                String changeurl = ScaleOkHttpUtils.changeLoginPassword(getContext(), newPassword, loginToken, miw);
                                response = OkHttpUtils.get().url(changeurl).build().execute();
                                if (response != null && response.isSuccessful()) {
                                    result = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(result)) {
                                        jsonObject = new JSONObject(result);
                                        codeId = jsonObject.getInt("codeId");
                                        if (codeId == 1) {
                                            // Saves the new MD5 password, then returns early so
                                            // that no failure message is also sent.
                                            newPassword = ScaleUtil.getMd5Password(et_newpawd.getText().toString());
                                            SPHelper.put(getContext(), "usepassword", newPassword);
                                            mHandler.sendEmptyMessage(MSG_CHANGE_PASS_SUCCEED);
                                            return;
                                        }
                                        error = "";
                                    }
                                } else {
                                    error = "";
                                }
                            } else {
                                error = jsonObject.getString("message");
                            }
                        }
                    } else {
                        error = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = "网络请求超时";
                }

                // Reached on every path except success; the error text travels in the message's
                // Bundle under the key error.
                Message message = new Message();
                message.what = MSG_CHANGE_PASS_FAIL;
                Bundle bundle = new Bundle();
                bundle.putString("error", error);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * 更改密码成功
     */
    private void toChanagePasswordSucceed() {
        // Runs on the handler's thread after the boss flow succeeds; it clears the loading state
        // and closes the page.
        hideLoading();
        ToastUtils.showTextToast("修改密码成功");
        finish();
    }

    /**
     * 更改密码失败
     */
    private void toChanagePasswordFial(Bundle bundle){
        hideLoading();
        // A null Bundle still clears the loading state but shows no toast.
        if (bundle != null) {
            String error = bundle.getString("error");
            ToastUtils.showTextToast("修改密码失败：" + error);
        }
    }

    /**
     *   修改员工登录密码
     */
    private void changeEmployeeLoginPassword(){
        // Reads the cached employee record for the gender and id that the update request needs
        // alongside the old and new MD5 passwords.
        EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
        String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);

        String oldPassword = ScaleUtil.getMd5Password(et_oldpawd.getText().toString());
        String newPassword = ScaleUtil.getMd5Password(et_newpawd.getText().toString());
        // The null arguments leave out fields this request does not change; the result is sent as
        // the json form parameter.
        String params = ScaleOkHttpUtils.updateEmployeeInfo(getContext(), loginToken,
                null,
                oldPassword,
                newPassword,
                null,
                null,
                employeeInfo.getGender(),
                employeeInfo.getEmployeeId());
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/changeEmployeePassword";
        // Unlike the boss flow, this is a single asynchronous POST with no verification step and
        // no use of mHandler.
        OkHttpUtils.post().url(url).addParams("json", params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks clear the loading state first, so every outcome ends it.
                hideLoading();
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");

            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                if (!ScaleUtil.isStringEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int codeId = jsonObject.getInt("codeId");
                        // On codeId 1 it stores the new MD5 password and closes the page;
                        // otherwise the server's message is shown and the form stays open.
                        if (codeId == 1) {
                            ToastUtils.showTextToast("修改密码成功");
                            String newPassword = ScaleUtil.getMd5Password(et_newpawd.getText().toString());
                            SPHelper.put(getContext(), "usepassword", newPassword);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            ToastUtils.showTextToast("修改密码失败：" + message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showTextToast("服务器异常，请稍后重试");
                    }
                } else {
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                }

            }
        });
    }

    @Override
    protected void doDestroy() {

    }

    /**
     * Handles the messages posted by the worker thread; it reaches the activity through getSolid
     * and drops the message when that gives null.
     */
    static class PasswordChangeHandler extends BaseHandler<PasswordChangeActivity> {
        private PasswordChangeHandler(PasswordChangeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PasswordChangeActivity activity = getSolid();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CHANGE_PASS_FAIL:
                    // Passes on the Bundle built by the worker, which carries the error text.
                    activity.toChanagePasswordFial(msg.getData());
                    break;

                case MSG_CHANGE_PASS_SUCCEED:
                    activity.toChanagePasswordSucceed();
                    break;
            }
        }
    }

}
