/*
 * Shows an editor for one employee's display name, login account and gender, and saves changes to
 * the server. The employee arrives as a serializable extra, fills the fields once, and is read
 * again on save for its id. A successful save also patches the locally cached employee list. The
 * confirm button then opens a share popup so the new login can be sent to the employee, while the
 * save link just closes the screen. A layout listener hides two decorative views whenever the soft
 * keyboard takes up the bottom of the window.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.android.bt.scale.common.utils.AndroidShare;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.popwindow.AddShopSharePopupWindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkerModifyActivity extends BaseActivity implements View.OnClickListener, AddShopSharePopupWindow.ICancelListener {
    private TextView et_accounts;
    private EditText et_nickname;
    private RoundImageView img_touxiang;
    private CheckBox ckbox_boy, ckbox_girl;
    /**
     * The employee being edited, taken from the launch intent; its id picks the record both on the
     * server and in the cached list.
     */
    private EmployeeInfo employeeInfo;
    private AndroidShare mAndroidShare;
    /**
     * Share chooser shown after a confirmed save; dismissing it through onCancel closes this
     * activity.
     */
    private AddShopSharePopupWindow addShopSharePopupWindow;
    private LinearLayout ll_root;
    /**
     * Views that are hidden while the keyboard is open, so the form has room above it.
     */
    private View view1, view2;

    /**
     * Builds the intent this screen expects; the "info" key must match the one read back in init.
     */
    public static Intent getLaunchIntent(Context context, EmployeeInfo employeeInfo) {
        Intent intent = new Intent(context, MyWorkerModifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", employeeInfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_workeredit;
    }


    @Override
    protected void init() {
        initView();
        mAndroidShare = new AndroidShare(this);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            employeeInfo = (EmployeeInfo) bundle.getSerializable("info");
        }
        // Filled once: coming back to the screen keeps what was typed or saved since.
        showView();
    }

    @Override
    protected void doDestroy() {
        // Cancels pending OkHttpUtils requests tagged with this activity so that no callback runs
        // after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onCancel() {
        // Called when the share popup is cancelled, so leaving the popup also leaves the edit
        // screen.
        finish();
    }

    private void showView() {
        if (null != employeeInfo) {
            // Puts the cursor after the last character so typing appends to the existing name.
            et_nickname.setText(employeeInfo.getNickname());
            et_nickname.setSelection(et_nickname.getText().length());
            et_accounts.setText(employeeInfo.getUsername());
            // The avatar URL is the image base path, then the seller id, then the file name; with
            // no avatar the default placeholder stays.
            if (!ScaleUtil.isStringEmpty(employeeInfo.getAvatar()))
                PicassoImageViewUtil.showNetImage(this, ScaleOkHttpConstants.IMAGE_PATH + employeeInfo.getSellerId() + "/" + employeeInfo.getAvatar(), img_touxiang, R.mipmap.def_touxiang);
            // Gender 1 checks the first box and 2 the second; any other value leaves both boxes as
            // the layout set them.
            switch (employeeInfo.getGender()) {
                case 1:
                    ckbox_girl.setChecked(false);
                    ckbox_boy.setChecked(true);
                    break;
                case 2:
                    ckbox_girl.setChecked(true);
                    ckbox_boy.setChecked(false);
                    break;
            }
        }
    }

    private void initView() {
        ll_root = findViewById(R.id.ll_root);
        TextView tv_save = findViewById(R.id.tv_save);
        img_touxiang = findViewById(R.id.img_touxiang);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        Button btn_sure = findViewById(R.id.btn_sure);
        et_nickname = findViewById(R.id.et_nickname);
        et_accounts = findViewById(R.id.et_accounts);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        ckbox_girl = findViewById(R.id.ckbox_girl);
        ckbox_boy = findViewById(R.id.ckbox_boy);
        tv_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        ckbox_boy.setOnClickListener(this);
        ckbox_girl.setOnClickListener(this);
        // The popup takes this activity twice, as context and as click listener, and the cancel
        // listener is set separately.
        addShopSharePopupWindow = new AddShopSharePopupWindow(this, this);
        addShopSharePopupWindow.setListener(this);

        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r.bottom is the lowest pixel of the window not covered by system UI such as the
                // keyboard.
                ll_root.getWindowVisibleDisplayFrame(r);
                int screenHeight = ScaleUtil.getScreenHeight(getContext());
                // For example, a 1920-pixel screen with a visible bottom at 1100 gives 820, which
                // is above 150 and counts as keyboard shown; a gap of 150 or less from bars is
                // treated as no keyboard.
                int keypadHeight = screenHeight - r.bottom;
                //判断是否显示虚拟键盘，如果显示则隐藏view1和view2
                if (keypadHeight > 150) {
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                } else {
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Closes the keyboard before finishing so it does not stay on screen over the
                // previous activity.
                IMEUtil.closeIME(v, this);
                finish();
                break;
            case R.id.btn_sure:
                // Checks run in order and stop at the first failure: network, empty name, name
                // pattern, empty account, account pattern.
                if (0 == ScaleUtil.getNetWorkType(MyWorkerModifyActivity.this)) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                } else if (TextUtils.isEmpty(et_nickname.getText())) {
                    ToastUtils.showTextToast("请输入员工姓名");
                } else if (!PatternUtil.isValidScaleName(et_nickname.getText().toString())) {
                    ToastUtils.showTextToast("用户名由数字、字母、中文、下划线组成");
                } else if (TextUtils.isEmpty(et_accounts.getText())) {
                    ToastUtils.showTextToast("请输入登录账号");
                } else if (!PatternUtil.isValidUserName(et_accounts.getText().toString())) {
                    ToastUtils.showTextToast("登录账号由4-12位数字和字母组成");
                } else {
                    IMEUtil.closeIME(v, this);
                    showLoading();
                    // true means that after a successful save the share popup opens instead of the
                    // screen closing.
                    doSaveEmployeeInfo(v, true);
                }
                break;
            case R.id.tv_save:
                if (0 == ScaleUtil.getNetWorkType(MyWorkerModifyActivity.this)) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                } else if (TextUtils.isEmpty(et_nickname.getText())) {
                    ToastUtils.showTextToast("请输入员工姓名");
                } else if (!PatternUtil.isValidScaleName(et_nickname.getText().toString())) {
                    ToastUtils.showTextToast("用户名由数字、字母、中文、下划线组成");
                } else if (TextUtils.isEmpty(et_accounts.getText())) {
                    ToastUtils.showTextToast("请输入登录账号");
                } else if (!PatternUtil.isValidUserName(et_accounts.getText().toString())) {
                    ToastUtils.showTextToast("登录账号由4-12位数字和字母组成");
                } else {
                    IMEUtil.closeIME(v, this);
                    showLoading();
                    // false means a successful save just finishes the activity.
                    doSaveEmployeeInfo(v, false);
                }
                break;
            case R.id.ckbox_boy:
                // The box has already toggled when the click arrives, so the other box is set to
                // the opposite state, giving the pair radio-like behaviour.
                if (ckbox_boy.isChecked()) {
                    ckbox_girl.setChecked(false);
                } else
                    ckbox_girl.setChecked(true);
                break;
            case R.id.ckbox_girl:
                if (ckbox_girl.isChecked()) {
                    ckbox_boy.setChecked(false);
                } else
                    ckbox_boy.setChecked(true);
                break;
            // These ids are not bound in initView; the popup, built with this activity as
            // listener, is the only other holder of this handler shown here.
            case R.id.lay_weixin:
                addShopSharePopupWindow.dismiss();
                // The message repeats the account currently in the field, which after a successful
                // save is the value just stored.
                mAndroidShare.shareWeChatFriend("登录信息",
                        "您的银秤通员工账号信息已经被修改，登录账号：" + et_accounts.getText().toString() + "，如忘记密码请通知店主重置密码。", 0, null, null);
                break;
            case R.id.lay_qq:
                addShopSharePopupWindow.dismiss();
                mAndroidShare.shareQQFriend("登录信息",
                        "您的银秤通员工账号信息已经被修改，登录账号：" + et_accounts.getText().toString() + "，如忘记密码请通知店主重置密码。", 0, null, null);
                break;
            default:
                break;
        }
    }

    private void doSaveEmployeeInfo(final View view, final boolean full) {
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";
        // The login token is read from shared preferences and is null if none was stored.
        String token = (String) SPHelper.get(getContext(), "loginToken", null);
        final String username = et_accounts.getText().toString().trim();
        final String nickName = et_nickname.getText().toString().trim();
        // Gender is derived only from the first box, so with both boxes unchecked the request
        // sends 2.
        final int gender = ckbox_boy.isChecked() ? 1 : 2;
        // The nulls leave the other employee fields out of the update; the employee id from the
        // intent picks the record.
        String json = ScaleOkHttpUtils.updateEmployeeInfo(this, token, username, null, null, nickName, null, gender, employeeInfo.getEmployeeId());
        OkHttpUtils.post().url(url).addParams("json", json).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                if (!ScaleUtil.isStringEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A codeId of 1 means success; any other value shows the failure toast.
                        int codeId = jsonObject.getInt("codeId");
                        switch (codeId) {
                            case 1:
                                @SuppressWarnings("unchecked")
                                List<EmployeeInfo> list = (List<EmployeeInfo>) SPHelper.getObject(getContext(), "employeeList");
                                // Patches the matching cached entry so list screens reading
                                // "employeeList" show the new values without reloading; the loop
                                // stops at the first id match.
                                for (EmployeeInfo info : list)
                                    if (info.getEmployeeId() == employeeInfo.getEmployeeId()) {
                                        info.setNickname(nickName);
                                        info.setUsername(username);
                                        info.setGender(gender);
                                        break;
                                    }
                                // Writes the whole list back, since only the in-memory copy was
                                // changed.
                                SPHelper.saveObject(getContext(), list, "employeeList");
                                // The flag passed in from onClick picks the ending: close the
                                // screen, or show the share popup anchored to the clicked view.
                                if (!full)
                                    finish();
                                else
                                    addShopSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                                break;
                            default:
                                ToastUtils.showTextToast("更新员工信息失败！请重试");
                                break;
                        }
                        // Returning here stops the generic failure toast below, which is reached
                        // only for an empty response or JSON that cannot be parsed.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showTextToast("更新员工信息失败！请重试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 with result 0, which is Activity.RESULT_CANCELED, closes this screen as
        // well; other results leave it open.
        if (requestCode == 3) {
            if (resultCode == 0) {
                finish();
            }
        }
    }
}
