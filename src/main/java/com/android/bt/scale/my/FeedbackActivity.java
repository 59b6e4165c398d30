/*
 * Collects a free-text feedback message of at most 150 characters and posts it to the server. A
 * text watcher on the input keeps the "n/150" counter current, enables the submit button only once
 * the text is longer than nine characters, and cuts longer text back to 150. Tapping submit checks
 * for a network, closes the keyboard, shows a loading indicator and calls uploadMessageToServer.
 * That method builds the parameter map through packageUploadMessageJson and sends the signed
 * string as the "json" form field. The screen closes only when the reply carries codeId 1; any
 * other result leaves the text in place so the user can retry.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds the explicit intent that other screens use to open this one; it carries no extras.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent i = new Intent(context, FeedbackActivity.class);
        return i;
    }

    /**
     * Submit button; it stays disabled until the message has at least 10 characters.
     */
    private TextView tv_save;
    private EditText et_message;
    /**
     * Shows the running count as "length/150".
     */
    private TextView tv_number;

    /**
     * Upper bound on the message length; afterTextChanged truncates any longer text to this many
     * characters.
     */
    private static final int MAX_LEN = 150;

    @Override
    protected void init() {
        initView();
    }

    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        tv_save = findViewById(R.id.tv_save);
        tv_number = findViewById(R.id.tv_number);
        et_message = findViewById(R.id.et_message);

        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Starts disabled because the box starts empty; only afterTextChanged turns it on.
        tv_save.setEnabled(false);

        //限定150字
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //更新计数
                tv_number.setText(s.length() + "/" + MAX_LEN);

                // Submission needs at least 10 characters: a length of 9 keeps the button disabled
                // and a length of 10 enables it.
                if (s.length() > 9) {
                    tv_save.setEnabled(true);
                } else {
                    tv_save.setEnabled(false);
                }

                // Pasting text that makes the length 160 keeps the first 150 characters. The
                // setText call fires this watcher again, but with 150 characters this branch is
                // skipped, so the counter ends at "150/150".
                if (s.length() > MAX_LEN) {
                    int selEndIndex = Selection.getSelectionEnd(s);
                    String str = s.toString();
                    //截取新字符串 150个字符
                    String newStr = str.substring(0, MAX_LEN);
                    et_message.setText(newStr);
                    Editable newEditable = et_message.getText();
                    //光标所在 位置
                    int newLen = newEditable.length();
                    // setText moves the cursor, so the old selection end is restored and clamped
                    // to the new length: a cursor at 160 becomes 150, while a cursor at 20 stays
                    // at 20.
                    if (selEndIndex > newLen) {
                        selEndIndex = newEditable.length();
                    }
                    Selection.setSelection(newEditable, selEndIndex);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {//返回
                IMEUtil.closeIME(v, getContext());
                finish();
                break;
            }
            case R.id.tv_save: {//提交数据
                // A network type of 0 is treated as offline, so only a toast appears and no
                // request or loading indicator is started.
                int netWorkType = ScaleUtil.getNetWorkType(getContext());
                if (netWorkType == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                } else {
                    IMEUtil.closeIME(v, getContext());
                    //提交信息到服务器
                    showLoading();
                    String message = et_message.getText().toString();
                    uploadMessageToServer(message);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 封装请求参数
     */
    private String packageUploadMessageJson(int sellerId, String message) {
        // The token is read from shared preferences under "loginToken", with null as the default,
        // and goes into the map unchanged.
        String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);

        //打包请求参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", loginToken);
        params.put("sellerId", sellerId);
        params.put("responseType", "qq");
        params.put("responseAddress", "feedback@example.com");

        params.put("content", message);

        // The map is passed to getSignNoUrlDecode, and the string it returns, not the map, is what
        // the request carries.
        String signJson = ScaleOkHttpUtils.getSignNoUrlDecode(getContext(), params);
        return signJson;
    }

    /**
     * 提交意见到服务器
     */
    private void uploadMessageToServer(String message) {
        String uploadFeedUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/submitFeedback";

        // The seller id comes from the UserInfo object stored under "userInfo".
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
        int sellerId = userInfo.getSellerId();
        String signParam = packageUploadMessageJson(sellerId, message);
        // Asynchronous POST whose only form field, "json", holds the signed parameter string.
        OkHttpUtils.post()
                .url(uploadFeedUrl)
                .addParams("json", signParam)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A connection failure keeps the screen open with the text intact.
                        hideLoading();
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws if "codeId" is missing or not a number; the catch
                                // below turns that into the server-error toast.
                                int codeId = jsonObject.getInt("codeId");
                                // Only codeId 1 counts as success and closes the screen; any other
                                // code shows a failure toast and keeps the text.
                                if (codeId == 1) {//提交成功
                                    ToastUtils.showTextToast("谢谢您的反馈，我们会尽快处理。", Toast.LENGTH_LONG);
                                    finish();
                                } else {
                                    ToastUtils.showTextToast("提交失败！");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showTextToast("服务器异常，请稍后重试");
                            }
                        } else {
                            // An empty reply gets the same message as an unparsable one.
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    }
                });
    }
}
