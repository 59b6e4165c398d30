/*
 * Screen for adding an employee to a shop: a name field, a login-account field and two checkboxes
 * acting as a male/female choice. Both the save link and the confirm button run the same input
 * checks and then call doCreatNewEmployee, which posts the data and acts on the server's codeId.
 * The flag passed in decides what follows success: a save finishes at once with result 2, while a
 * confirm opens the share popup. Closing the popup, or a return matching onActivityResult's check,
 * also finishes with result 2.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.utils.AndroidShare;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.popwindow.AddShopSharePopupWindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//我的-员工-新增员工

public class MyWorkerAddActivity extends BaseActivity implements View.OnClickListener, AddShopSharePopupWindow.ICancelListener {
    private Button btn_sure;
    /**
     * Kept as an exclusive pair by the listeners in initView; boy starts checked, so exactly one
     * box is checked at any time.
     */
    private CheckBox ckbox_girl, ckbox_boy;
    private EditText et_accounts, et_nickname;
    private LinearLayout ll_root;
    private View view1, view2;
    /**
     * Created in init after initView; used only by the QQ and WeChat share cases in onClick.
     */
    private AndroidShare mAndroidShare;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MyWorkerAddActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopworkeradd;
    }

    @Override
    protected void init() {
        // Views and listeners are wired before the share helper exists; that order is safe because
        // no share can be clicked until a create succeeds.
        initView();
        mAndroidShare = new AndroidShare(this);
    }

    private void initView() {
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        et_accounts = (EditText) findViewById(R.id.et_accounts);
        et_nickname = (EditText) findViewById(R.id.et_nickname);

        // The popup stays hidden until a confirm-path create succeeds; its listener is this
        // activity, so dismissing it reaches onCancel.
        addShopSharePopupWindow = new AddShopSharePopupWindow(this, this);
        addShopSharePopupWindow.setListener(this);
        btn_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        //checkbox
        ckbox_girl = (CheckBox) findViewById(R.id.ckbox_girl);
        ckbox_boy = (CheckBox) findViewById(R.id.ckbox_boy);
        // Set before the listeners are attached, so this initial check does not fire the girl
        // box's listener.
        ckbox_boy.setChecked(true);

        // Each listener sets the other box to the opposite state. The chained call to this box's
        // listener stops at once: setChecked with the box's current value does not notify.
        // Unchecking boy therefore checks girl, and the reverse.
        ckbox_boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckbox_girl.setChecked(false);
                } else {
                    ckbox_girl.setChecked(true);
                }
            }
        });
        ckbox_girl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ckbox_boy.setChecked(false);
                } else {
                    ckbox_boy.setChecked(true);
                }
            }
        });
        // hide the spacer views while the soft keyboard is shown
        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        // The visible frame shrinks when the soft keyboard opens. For example, a
                        // 1920 px screen with the frame bottom at 1100 gives a difference of 820,
                        // which exceeds 150, so both spacers are hidden.
                        ll_root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = ScaleUtil.getScreenHeight(getContext());
                        int heightDifference = screenHeight - (r.bottom);
                        // The 150 px margin keeps small gaps, such as a navigation bar, from
                        // counting as a shown keyboard.
                        boolean visible = heightDifference > 150;
                        if (visible) {
                            view1.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);

                        } else {
                            view1.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }


    private AddShopSharePopupWindow addShopSharePopupWindow;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Hides the keyboard before finishing.
                IMEUtil.closeIME(v, MyWorkerAddActivity.this);
                finish();
                break;
            case R.id.tv_save://保存，返回员工列表，不分享
                // Network type 0 is treated as offline, so no request is attempted.
                if (ScaleUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                // Checks run in a fixed order: name empty, name pattern, account empty, account
                // pattern. Only the first failure is toasted. The checks read the raw text, but
                // the request sends trimmed values.
                if (TextUtils.isEmpty(et_nickname.getText())) {
                    ToastUtils.showTextToast("请输入员工姓名");
                    return;
                }
                if (!PatternUtil.isValidScaleName(et_nickname.getText().toString())) {
                    ToastUtils.showTextToast("用户名由数字、字母、中文、下划线组成");
                    return;
                }
                if (TextUtils.isEmpty(et_accounts.getText())) {
                    ToastUtils.showTextToast("请输入登录账号");
                    return;
                }
                if (!PatternUtil.isValidUserName(et_accounts.getText().toString())) {
                    ToastUtils.showTextToast("登录账号由4-12位数字和字母组成");
                    return;
                }
                IMEUtil.closeIME(v, MyWorkerAddActivity.this);
                showLoading();
                // The loading indicator shown above is hidden in either callback of the request.
                doCreatNewEmployee(false);
                break;
            case R.id.btn_sure://确定，弹出分享 框，返回员工列表
                if (ScaleUtil.getNetWorkType(this) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                if (TextUtils.isEmpty(et_nickname.getText())) {
                    ToastUtils.showTextToast("请输入员工姓名");
                    return;
                }
                if (!PatternUtil.isValidScaleName(et_nickname.getText().toString())) {
                    ToastUtils.showTextToast("用户名由数字、字母、中文、下划线组成");
                    return;
                }
                if (TextUtils.isEmpty(et_accounts.getText())) {
                    ToastUtils.showTextToast("请输入登录账号");
                    return;
                }
                if (!PatternUtil.isValidUserName(et_accounts.getText().toString())) {
                    ToastUtils.showTextToast("登录账号由4-12位数字和字母组成");
                    return;
                }

                IMEUtil.closeIME(v, MyWorkerAddActivity.this);
                showLoading();
                // True means a success opens the share popup instead of finishing.
                doCreatNewEmployee(true);
                break;
            case R.id.lay_qq:
                addShopSharePopupWindow.dismiss();
                // The account is read from the field at click time, so the shared text matches
                // whatever the field holds when the share is chosen.
                mAndroidShare.shareQQFriend("登录信息", "银秤通员工账号已经开通，账号：" + et_accounts.getText().toString() +
                        " 初始密码：abc000；登录后银秤通APP后可在APP中修改登录密码；如忘记密码请通知店主重置", 0, null, null);
                break;
            case R.id.lay_weixin:
                addShopSharePopupWindow.dismiss();
                mAndroidShare.shareWeChatFriend("登录信息", "银秤通员工账号已经开通，账号：" + et_accounts.getText().toString() +
                        " 初始密码：abc000；登录后银秤通APP后可在APP中修改登录密码；如忘记密码请通知店主重置", 0, null, null);
                break;
            default:
                break;
        }
    }

    private void doCreatNewEmployee(final boolean isShow) {

        // All inputs are read when the request is built, not when the response arrives.
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/addEmployee";
        String accounts = et_accounts.getText().toString().trim();
        String name = et_nickname.getText().toString().trim();
        int sex;
        // The server receives sex as 1 when boy is checked and 2 otherwise; the checkbox pairing
        // makes "otherwise" mean girl.
        if (ckbox_boy.isChecked()) {
            sex = 1;
        } else {
            sex = 2;
        }

        // The owner's token comes from preferences under "loginToken"; if no value is stored it is
        // null and is passed on as is.
        String mOwnerLoginToken = (String) SPHelper.get(getContext(), "loginToken", null);
        // ScaleOkHttpUtils builds the request body, which is sent as the single form parameter
        // "json".
        String json = ScaleOkHttpUtils.addEmployee(getContext(),
                mOwnerLoginToken,
                accounts,
                name,
                sex);

        OkHttpUtils.post().
                url(url).
                addParams("json", json).
                build().
                execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int i) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only codeId 1 counts as success; if codeId is missing, getInt
                                // throws and the server-error toast is shown.
                                int requestCode = jsonObject.getInt("codeId");

                                if (requestCode == 1) {
                                    ToastUtils.showTextToast("添加新员工成功！");
                                    if (isShow) {
                                        // The popup is anchored to the bottom of the window
                                        // through the confirm button; the activity stays open
                                        // until the popup is cancelled.
                                        addShopSharePopupWindow.showAtLocation(btn_sure, Gravity.BOTTOM, 0, 0);
                                    } else {
                                        // Result 2 is the value every exit path in this screen
                                        // reports after an employee has been created.
                                        setResult(2);
                                        finish();
                                    }
                                } else {
                                    // A missing message field also throws and ends in the
                                    // server-error toast instead of this one.
                                    ToastUtils.showTextToast("添加新员工失败！" + jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showTextToast("服务器异常，请稍后重试");
                            }
                        } else {
                            // An empty response body is handled the same as an unparsable one.
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideLoading();
                        // Failure to reach the server leaves the screen open with the input
                        // intact, so the user can retry.
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }
                });
    }

    @Override
    public void onCancel() {
        // Cancelling the share popup still reports result 2, because the employee was already
        // created.
        setResult(2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED; together with request code 3, it ends this screen with
        // the same result 2.
        if (requestCode == 3 && resultCode == 0) {
            setResult(2);
            finish();
        }
    }

    @Override
    protected void doDestroy() {

    }

}
