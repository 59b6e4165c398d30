/*
 * Shows one employee's name, account, avatar and gender icon from an EmployeeInfo passed in the
 * launch intent, and offers edit, password reset and sharing of login details. The employee
 * travels in the extras from getLaunchIntent, init reads it back into a field, and showView
 * renders it on every resume. The reset button posts a request whose success sets the isReset
 * flag, and the next share through the bottom popup (either channel) reads and clears that flag to
 * pick its message text. Pending OkHttpUtils requests under this activity's tag are cancelled in
 * doDestroy.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.android.bt.scale.common.utils.AndroidShare;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.popwindow.AddShopSharePopupWindow;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and is the popup's cancel listener, so dismissing the popup
 * through onCancel closes the whole screen.
 */
public class MyWorkDetailActivity extends BaseActivity implements View.OnClickListener, AddShopSharePopupWindow.ICancelListener {

    private TextView tv_nickname;
    private TextView tv_account;
    private Button btn_restet;
    private RoundImageView img_touxiang;
    private ImageView img_gender;
    private EmployeeInfo employeeInfo;
    private AddShopSharePopupWindow addShopSharePopupWindow;
    private AndroidShare mAndroidShare;
    /**
     * True only between a successful reset and the next share; whichever share consumes it resets
     * it, so later shares use the standard wording.
     */
    private boolean isReset;

    /**
     * The employee is stored under the key "info", which must match the key init reads;
     * EmployeeInfo therefore has to be Serializable.
     */
    public static Intent getLaunchIntent(Context context, EmployeeInfo employeeInfo){
        Intent intent = new Intent(context, MyWorkDetailActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("info", employeeInfo);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopworkerdetail;
    }

    @Override
    protected void init() {
        // Views are bound before anything else so showView, called from onResume, never touches
        // null widgets.
        initView();
        mAndroidShare = new AndroidShare(this);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // With no extras employeeInfo stays null, and showView then leaves the layout's
            // default text and images.
            employeeInfo = (EmployeeInfo)bundle.getSerializable("info");
        }
    }

    @Override
    protected void doDestroy() {
        // Only requests registered under this activity's tag are cancelled, so their callbacks do
        // not touch the views after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering here rather than once in init refreshes the fields each time the screen
        // returns to the foreground.
        showView();
    }

    private void showView(){
        if(employeeInfo != null){
            tv_nickname.setText(employeeInfo.getNickname());
            tv_account.setText(employeeInfo.getUsername());
            // An empty avatar name skips loading and keeps the layout's image; otherwise the URL
            // is IMAGE_PATH + sellerId + "/" + avatar, with def_touxiang as the fallback.
            if(!ScaleUtil.isStringEmpty(employeeInfo.getAvatar())){
                PicassoImageViewUtil.showNetImage(this, ScaleOkHttpConstants.IMAGE_PATH + employeeInfo.getSellerId() + "/" + employeeInfo.getAvatar(), img_touxiang, R.mipmap.def_touxiang);
            }
            // Only 1 and 2 map to an icon; any other value leaves img_gender's background as the
            // layout set it.
            switch (employeeInfo.getGender()){
                case 1:
                    img_gender.setBackground(getResources().getDrawable(R.mipmap.shop_boy));
                    break;
                case 2:
                    img_gender.setBackground(getResources().getDrawable(R.mipmap.shop_girl));
                    break;
            }
        }
    }

    private void initView(){
        btn_restet = (Button) findViewById(R.id.btn_restet);
        LinearLayout btn_back = (LinearLayout)findViewById(R.id.btn_back);
        TextView btn_change = (TextView)findViewById(R.id.btn_change);
        Button btn_enter = (Button) findViewById(R.id.btn_enter);
        img_touxiang = (RoundImageView) findViewById(R.id.img_touxiang);
        img_gender = (ImageView) findViewById(R.id.img_gender);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_account = (TextView) findViewById(R.id.tv_account);
        btn_back.setOnClickListener(this);
        btn_change.setOnClickListener(this);
        btn_enter.setOnClickListener(this);
        btn_restet.setOnClickListener(this);
        addShopSharePopupWindow = new AddShopSharePopupWindow(this, this);
        addShopSharePopupWindow.setListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change:
                // This screen finishes right after launching the editor, so leaving the editor
                // does not return here.
                startActivity(MyWorkerModifyActivity.getLaunchIntent(this, employeeInfo));
                finish();
                break;
            case R.id.btn_enter:
                addShopSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_restet:
                // The loading indicator is hidden in both network callbacks, so every click ends
                // with it cleared.
                showLoading();
                doResetEmployeeLoginPassword();
                break;
            case R.id.lay_qq:
                //分享到qq
                String contentqq = "";
                // Reading and clearing the flag in one step ties the reset wording to exactly one
                // share after a reset.
                if(isReset){
                    isReset = false;
                    contentqq = "银秤通员工登录账号：" + tv_account.getText().toString() + "，密码已经重置为abc000。";
                }else{
                    contentqq = "银秤通员工登录账号：" + tv_account.getText().toString() + "，如忘记密码请通知店主重置密码。";
                }
                // The popup is dismissed before the share intent is fired; the WeChat branch does
                // the same before building its text.
                addShopSharePopupWindow.dismiss();
                mAndroidShare.shareQQFriend("登录信息", contentqq, 0, null, null);
                break;
            case R.id.lay_weixin:
                //分享到微信朋友
                addShopSharePopupWindow.dismiss();
                String contentwx = "";
                if(isReset){
                    isReset = false;
                    contentwx = "银秤通员工登录账号：" + tv_account.getText().toString() + "，密码已经重置为abc000。";
                }else{
                    contentwx = "银秤通员工登录账号：" + tv_account.getText().toString() + "，如忘记密码请通知店主重置密码。";
                }
                mAndroidShare.shareWeChatFriend("登录信息", contentwx, 0, null, null);
                break;
        }
    }

    //重置密码
    private void doResetEmployeeLoginPassword(){
        // The token comes from the stored "loginToken" preference and is null if none was saved.
        String token = (String) SPHelper.get(getContext(), "loginToken", null);
        String url = ScaleOkHttpConstants.SERVER_IP+"shopService/changeEmployeePassword";
        // Only gender and employee id are filled; the five null slots leave the other profile
        // fields unset in the generated JSON.
        String json = ScaleOkHttpUtils.updateEmployeeInfo(this, token, null, null, null, null, null, employeeInfo.getGender(), employeeInfo.getEmployeeId());
        OkHttpUtils
                .post()
                .url(url)
                .addParams("json", json)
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
                        if(!ScaleUtil.isStringEmpty(response)){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A codeId of 1 is the only success; any other value shows the
                                // server's "message" text appended to the failure toast.
                                if(jsonObject.getInt("codeId") == 1){
                                    ToastUtils.showTextToast("密码重置成功！");
                                    // The button text and the flag change together, so the next
                                    // share states that the password was reset.
                                    btn_restet.setText("密码已经重置");
                                    isReset = true;
                                }else{
                                    ToastUtils.showTextToast("密码重置失败！"+jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showTextToast("服务器异常，请稍后重试");
                            }
                        }else{
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes only when request code 3 returns with result code 0, which equals
        // Activity.RESULT_CANCELED; any other pair leaves it open.
        if(requestCode == 3 && resultCode == 0){
            finish();
        }
    }
}
