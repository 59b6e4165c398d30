/*
 * Runs account registration by phone number: the user enters a phone, an SMS verification code and
 * a password, accepts the agreement checkbox, and the activity then registers and signs in through
 * HTTP GET calls. Three text watchers and the checkbox handler together keep the confirm button
 * enabled only while every field has text and the box is checked. Requesting a code starts a
 * 60-second countdown that locks the code button. A successful registration chains straight into
 * login, which decrypts the returned payload, stores the session values in SPHelper and opens
 * UserInfoActivity; every login outcome finishes this activity.
 */
package com.android.bt.scale.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.my.PrivacyPolicyActivity;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Handles every tap through one onClick switch keyed on view id, so each clickable view registered
 * in initview needs a matching case.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_phone,et_password,et_verification_code;
    private ImageButton ib_phone_del;
    private ImageButton ib_password;
    private Button btn_verification_code,btn_sure;
    private CheckBox cbox_deal;
    private TextView tv_xieyi;
    private LinearLayout ll_root;
    private View view_null;
    /**
     * Tracks whether the password field currently shows plain text; it starts false, matching the
     * masked state, and is flipped only by the ib_password case.
     */
    private boolean isShowPassword;
    /**
     * A single countdown created in init and reused for every code request, so the code button's
     * lockout is shared across requests.
     */
    private TimeCount time;
    /**
     * Builds the explicit intent other screens use to open registration; it carries no extras.
     */
    public static Intent getLaunchIntent(Context context){
        Intent intent = new Intent(context,RegisterActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {

        // Creates the timer before initview so it exists before any click or server reply can call
        // time.start.
        time = new TimeCount(60000, 1000);
        initview();
    }

    private void initview(){
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        view_null = findViewById(R.id.view_null);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        et_password = (EditText) findViewById(R.id.et_password);
        ib_phone_del = (ImageButton) findViewById(R.id.ib_phone_del);
        ib_password = (ImageButton) findViewById(R.id.ib_password);
        btn_verification_code = (Button) findViewById(R.id.btn_verification_code);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // The confirm button starts disabled and is enabled only once the watchers or the checkbox
        // see all three fields filled with the box checked.
        btn_sure.setEnabled(false);
        cbox_deal = (CheckBox) findViewById(R.id.cbox_deal);

        // Styles the agreement label before listeners are attached; the label's text must already
        // be set in the layout.
        toProtocol();
        doShowIM();


        btn_back.setOnClickListener(this);
        ib_phone_del.setOnClickListener(this);
        ib_password.setOnClickListener(this);
        btn_verification_code.setOnClickListener(this);
        cbox_deal.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty phone shows the clear button, and the confirm button is enabled only
                // if the box is checked and the password and code fields also have text; emptying
                // the phone always disables the button.
                if(s.length() > 0){
                    ib_phone_del.setVisibility(View.VISIBLE);
                    if(cbox_deal.isChecked() && et_password.getText().length() > 0 && et_verification_code.getText().length() > 0){
                        btn_sure.setEnabled(true);
                    }
                }else{
                    ib_phone_del.setVisibility(View.GONE);
                    btn_sure.setEnabled(false);
                }
            }
        });

        et_verification_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, checked from the code field: enable only when
                // the other two fields and the checkbox agree, disable whenever this field is
                // emptied.
                if(s.length() > 0){
                    if(cbox_deal.isChecked() && et_password.getText().length() > 0 && et_phone.getText().length() > 0){
                        btn_sure.setEnabled(true);

                    }
                }else{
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
                // Same rule from the password field; a password is checked only for length here,
                // its format is validated on confirm.
                if(s.length() > 0){
                    if(cbox_deal.isChecked() && et_verification_code.getText().length() > 0 && et_phone.getText().length() > 0){
                        btn_sure.setEnabled(true);
                    }
                }else{
                    btn_sure.setEnabled(false);
                }
            }
        });

    }

    /**
     * Colours and underlines characters at indices 5 through 13 of the agreement label (end index
     * 14 is exclusive), e.g. a 20-character label gets 9 styled characters; the label must be at
     * least 14 characters long or setSpan throws.
     */
    private void toProtocol() {
        String string = tv_xieyi.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        // Colour given as RGB 251, 149, 54; the variable name does not describe it.
        ForegroundColorSpan buleSpan = new ForegroundColorSpan(Color.rgb(251, 149, 54));
        UnderlineSpan unlinespan = new UnderlineSpan();
        builder.setSpan(unlinespan, 5, 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(buleSpan, 5, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_xieyi.setText(builder);

    }

    /**
     * Hides the spacer view while the soft keyboard appears to be open, so the form is less likely
     * to be covered.
     */
    private void doShowIM() {
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 当前页面的可见区域
                Rect r = new Rect();
                ll_root.getWindowVisibleDisplayFrame(r);
                // The bottom of the visible frame drops when the keyboard shrinks the window; e.g.
                // with a height of 1920 from getScreenHeight and a visible bottom of 1100 the gap
                // is 820, over 150, so the spacer is hidden, while a gap near 0 shows it again.
                int visibleHeight = r.bottom;
                int screenHeight = ScaleUtil.getScreenHeight(RegisterActivity.this);
                if ((screenHeight - visibleHeight) > 150) {
                    view_null.setVisibility(View.GONE);
                }else{
                    view_null.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 倒计时类
     */
    private class TimeCount extends CountDownTimer{
        /**
         * Called with 60000 ms total and 1000 ms ticks from init.
         */
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Locks the button on every tick, not only at start, so it stays unclickable for the
            // whole countdown.
            btn_verification_code.setClickable(false);
            // Integer division drops the remainder, e.g. 42500 ms left shows "42 s".
            btn_verification_code.setText(millisUntilFinished / 1000 + " s");
        }

        @Override
        public void onFinish() {
            // Restores a retry label and re-enables taps once the 60 seconds run out.
            btn_verification_code.setText("重新获取");
            btn_verification_code.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_phone_del:
                // Clearing the text also fires the phone watcher, which hides this button and
                // disables confirm, so the visibility call repeats that.
                et_phone.setText("");
                ib_phone_del.setVisibility(View.GONE);
                break;
            case R.id.btn_back:
                IMEUtil.closeIME(v,this);
                finish();
                break;
            case R.id.btn_verification_code:
                // A network type of 0 is treated as offline and stops before any validation or
                // request.
                if(ScaleUtil.getNetWorkType(RegisterActivity.this) == 0){
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                // Checks run in order empty, then format, so an empty field gets its own message;
                // only then is the keyboard closed and loading shown.
                if(TextUtils.isEmpty(et_phone.getText())){
                    ToastUtils.showTextToast("请输入手机号");
                    return;
                }
                if(!PatternUtil.isMobilePhone(et_phone.getText().toString().trim())){
                    ToastUtils.showTextToast("请输入正确的手机号码");
                    return;
                }
                IMEUtil.closeIME(v,this);
                showLoading();
                getRegisterVerification(et_phone.getText().toString().trim());
                break;
            case R.id.cbox_deal:
                // Unchecking always disables confirm; checking enables it only if all three fields
                // already have text.
                if(!cbox_deal.isChecked()){
                    btn_sure.setEnabled(false);
                }else{
                    if(et_password.getText().length() > 0 && et_verification_code.getText().length() > 0 && et_phone.getText().length() > 0){
                        btn_sure.setEnabled(true);
                    }
                }
                break;
            case R.id.btn_sure:
                // Validation order is network, phone format, password rule, then code format; the
                // first failure shows its message and nothing is sent.
                if(ScaleUtil.getNetWorkType(RegisterActivity.this) == 0){
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                if(!PatternUtil.isMobilePhone(et_phone.getText().toString().trim())){
                    ToastUtils.showTextToast("请输入正确的手机号码");
                    return;
                }
                if(!PatternUtil.isValidPassword(et_password.getText().toString())){
                    ToastUtils.showTextToast("密码由6-18位字母、数字、特殊字符(?@!~$^*_)其中任意两种组成");
                    return;
                }
                if(!PatternUtil.isValidMsgCode(et_verification_code.getText().toString().trim())){
                    ToastUtils.showTextToast("请输入正确的6位验证码！");
                    return;
                }


                String userPhone = et_phone.getText().toString().trim();
                String password = et_password.getText().toString();
                String codeNumber = et_verification_code.getText().toString().trim();
                IMEUtil.closeIME(v,this);
                showLoading();
                // The password goes to register through ScaleUtil.getMd5Password, and that same
                // transformed value is what login later sends and stores, never the raw text.
                register(userPhone,ScaleUtil.getMd5Password(password),codeNumber);
                break;
            case R.id.tv_xieyi:
                startActivity(PrivacyPolicyActivity.getLaunchIntent(this));
                break;
            case R.id.ib_password:
                // Swaps between plain and masked display and the matching icon.
                if (!isShowPassword) {
                    isShowPassword = true;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima_show);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isShowPassword = false;
                    ib_password.setBackgroundResource(R.mipmap.icon_mima);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display method changes.
                et_password.setSelection(et_password.getText().toString().length());
                break;
        }
    }
    /**
     * 获取注册的验证码
     * @param phonenumber   注册的手机号
     */
    private void getRegisterVerification(String phonenumber){
        // Sends a GET for a code; hideLoading runs first in both callbacks so the spinner clears
        // whatever the outcome.
        String url = ScaleOkHttpUtils.getRegisterVerification(phonenumber);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                if(ScaleUtil.isStringEmpty(response)){
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int codeId = jsonObject.getInt("codeId");
                    // A codeId of 1 is success: the countdown starts and the button is locked at
                    // once, before the first tick; any other value shows the server's message.
                    if(codeId == 1){
                        time.start();//启动定时
                        btn_verification_code.setClickable(false);
                        ToastUtils.showTextToast("验证码已经发送到手机，请注意查收");
                    }else{
                        String message = jsonObject.getString("message");
                        ToastUtils.showTextToast(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                }

            }
        });
    }

    /**
     * 注册
     * @param phoneNo
     * @param password
     * @param verificationCode
     */
    private void register(final String phoneNo, final String password, String verificationCode){
        // On success the loading indicator is left showing because login continues the same flow
        // and hides it; every failure path hides it here instead.
        String url = ScaleOkHttpUtils.register(phoneNo,password,verificationCode);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                if(ScaleUtil.isStringEmpty(response)){
                    hideLoading();
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int codeId = jsonObject.getInt("codeId");
                    if(codeId == 1){
                        ToastUtils.showTextToast("注册成功");
                        // Passes the already-transformed password on, so login uses the same value
                        // that was registered.
                        login(phoneNo,password);
                    }else{
                        hideLoading();
                        String message = jsonObject.getString("message");
                        ToastUtils.showTextToast(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                }
            }
        });
    }

    /**
     * 登录
     */
    private void login(final String userPhone, final String passWord) {
        // Every outcome, including network errors, unparsable replies and a non-1 codeId, ends
        // with finish; only success opens UserInfoActivity first.
        String loginUrl = ScaleOkHttpUtils.login(this, userPhone, passWord);
        OkHttpUtils.get().url(loginUrl).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                if (ScaleUtil.isStringEmpty(response)) {
                    finish();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int codeId = jsonObject.getInt("codeId");
                    if (codeId == 1) {
                        String dataObject = jsonObject.getString("dataObject");

                        // Turns every space in the payload into '+' before it reaches RsaUtils, so
                        // the decrypted input contains no spaces.
                        dataObject = dataObject.replace(" ","+");

                        String base64Key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB";

                        // The decrypted text must itself be JSON with token, key and sellerId; any
                        // missing key or decrypt failure throws and falls through to finish
                        // without storing the later values.
                        dataObject = RsaUtils.decryptByPublicKeyForSpilt(dataObject,base64Key);

                        JSONObject dataJson = new JSONObject(dataObject);
                        String loginToken = dataJson.getString("token");
                        String loginKey = dataJson.getString("key");
                        int sellerId = dataJson.getInt("sellerId");
                        // Values are written one by one, so an exception partway, e.g. at a later
                        // key, leaves earlier values already stored.
                        SPHelper.put(RegisterActivity.this,"loginToken",loginToken);
                        SPHelper.put(RegisterActivity.this,"loginKey",loginKey);
                        //保存当前登录用户，当重新登陆时会覆盖上一个用户
                        SPHelper.put(RegisterActivity.this,"userName",userPhone);
                        SPHelper.put(RegisterActivity.this,"usepassword",passWord);
                        SPHelper.put(RegisterActivity.this,"isBossLogin", true);
                        SPHelper.put(RegisterActivity.this,"loginID",sellerId);
                        // The payment values are stored only when the server includes
                        // priorPayPlatform; otherwise any previously stored values are left
                        // untouched.
                        if (dataJson.has("priorPayPlatform")){
                            String onlinePayWay = dataJson.getString("priorPayPlatform");
                            SPHelper.put(RegisterActivity.this,"onlinePayWay",onlinePayWay);
                            SPHelper.put(RegisterActivity.this,"isSuppotOnlinePay",false);
                        }
                        // Returns early after opening the next screen so the shared finish below
                        // is not reached a second time.
                        startActivity(UserInfoActivity.getLaunchIntent(getContext()));
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached for a non-1 codeId or any exception, closing registration without
                // storing a session.
                finish();
            }
        });

    }

    /**
     * Left empty, so this activity adds no teardown of its own to the BaseActivity hook.
     */
    @Override
    protected void doDestroy() {

    }
}
