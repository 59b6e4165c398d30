/*
 * Runs the "my" tab: it shows the avatar and shop name for an owner or an employee login, along
 * with red markers for an unread server notice and for a newer app version. onResume reloads this
 * state from shared preferences each time and starts an asynchronous version check, which fills
 * versionName and newFileUrl for the About screen. Clicks open the matching screens. Logout goes
 * through a reused confirmation dialog, then a background thread that closes the database, clears
 * preferences and stops DevicesService. Finally a MSG_EXIT message through MyHandler runs doLogin
 * to open the login screen.
 */
package com.android.bt.scale.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.account.LoginActivity;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MyFragment";

    /**
     * Divider that is shown and hidden together with ll_owner, and only for an owner login.
     */
    private View view_own;//店主线
    /**
     * Container that is visible only when isBossLogin is true.
     */
    private LinearLayout ll_owner;
    private RoundImageView img_touxiang;//头像
    private TextView tv_shopname;//店铺名称
    private ImageView img_update_message;//更新信息
    /**
     * Row shown only for an owner login whose sellerType is 2.
     */
    private RelativeLayout rel_Customer;//客户管理
    private View view_Customer;//客户管理线

    /**
     * Built on the first logout tap and reused, with its listeners, on every later tap.
     */
    private AlertDialog exitDialog;//退出登录提示对话框
    /**
     * Carries the logout-finished message from the worker thread back to the handler so that
     * navigation happens there.
     */
    private MyHandler mHandler;

    /**
     * what value that tells MyHandler the logout work is done and login should open.
     */
    private static final int MSG_EXIT = 3301;

    /**
     * Set only when the server reports a newer version, reset to null on each resume, and passed
     * to AboutActivity as is.
     */
    private String versionName;
    private String newFileUrl;

    /**
     * Red badge that becomes visible only after the version check finds a newer server version.
     */
    private ImageView img_new_version;//新版本

    /**
     * getSolid can return null, and in that case the message is dropped without navigating.
     */
    static class MyHandler extends BaseHandler<MyFragment> {
        /**
         * Private, so it is created only by the fragment's init.
         */
        private MyHandler(MyFragment solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFragment solid = getSolid();
            if (solid == null) return;
            if (msg.what == MSG_EXIT) {
                //跳转到登录界面
                solid.doLogin();
            }
        }
    }

    /**
     * Opens LoginActivity with a fade transition; getActivity is used directly, so this expects
     * the fragment to still be attached.
     */
    private void doLogin() {
        //跳转到登录页面
        Intent i = LoginActivity.getLaunchIntent(getActivity(), true);
        startActivity(i);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void init() {
        // Created in init so that it exists before any logout thread posts MSG_EXIT to it.
        mHandler = new MyHandler(this);
    }

    @Override
    protected void initView(View view) {
        view_own = view.findViewById(R.id.view_own);
        ll_owner = view.findViewById(R.id.ll_owner);
        img_touxiang = view.findViewById(R.id.img_touxiang);
        img_new_version = view.findViewById(R.id.img_new_version);
        tv_shopname = view.findViewById(R.id.tv_shopname);
        img_update_message = view.findViewById(R.id.img_update_message);
        RelativeLayout rel_message = view.findViewById(R.id.rel_message);
        LinearLayout lay_yuangong = view.findViewById(R.id.lay_yuangong);
        LinearLayout lay_tixian = view.findViewById(R.id.lay_tixian);
        rel_Customer = view.findViewById(R.id.rel_Customer);
        view_Customer = view.findViewById(R.id.view_Customer);
        RelativeLayout rel_export = view.findViewById(R.id.rel_export);
        RelativeLayout rel_opinion = view.findViewById(R.id.rel_opinion);
        RelativeLayout rel_privacy = view.findViewById(R.id.rel_privacy);
        RelativeLayout rel_about = view.findViewById(R.id.rel_about);
        RelativeLayout rel_question = view.findViewById(R.id.rel_question);
        LinearLayout lay_exit = view.findViewById(R.id.lay_exit);
        RelativeLayout rel_info = view.findViewById(R.id.rel_info);

        // Every clickable row routes to this fragment's onClick, which tells them apart by view
        // id.
        rel_message.setOnClickListener(this);
        lay_yuangong.setOnClickListener(this);
        lay_tixian.setOnClickListener(this);
        rel_Customer.setOnClickListener(this);
        rel_export.setOnClickListener(this);
        rel_privacy.setOnClickListener(this);
        rel_about.setOnClickListener(this);
        rel_question.setOnClickListener(this);
        lay_exit.setOnClickListener(this);
        rel_opinion.setOnClickListener(this);
        rel_info.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The red dot follows "isHaveServerMessage", defaulting to false; MyShopMessageActivity
        // sets it to false once the server notice is opened.
        boolean isHaveServerMessage = (boolean) SPHelper.get(getContext(), "isHaveServerMessage", Boolean.FALSE);
        if (isHaveServerMessage) {
            img_update_message.setVisibility(View.VISIBLE);
        } else {
            img_update_message.setVisibility(View.GONE);
        }

        // A missing "isBossLogin" key is treated as an owner login.
        boolean isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");

        // A null URL means no image request is made, and img_touxiang keeps whatever it already
        // shows.
        String userIconUrl = null;
        // Cleared first so that a name from an earlier resume does not linger when the stored shop
        // name is empty or userInfo is null.
        tv_shopname.setText("");
        if (isBossLogin) {//店主登录
            ll_owner.setVisibility(View.VISIBLE);
            view_own.setVisibility(View.VISIBLE);
            if (userInfo != null) {
                //获取用户头像
                if (!ScaleUtil.isStringEmpty(userInfo.getAvatar())) {
                    // The URL is IMAGE_PATH + sellerId + "/" + avatar; for example, seller 12 with
                    // avatar "a.png" gives IMAGE_PATH followed by "12/a.png".
                    userIconUrl = ScaleOkHttpConstants.IMAGE_PATH + userInfo.getSellerId() + "/" + userInfo.getAvatar();
                }
                //获取店铺名称
                if (!ScaleUtil.isStringEmpty(userInfo.getShopName())) {
                    tv_shopname.setText(userInfo.getShopName());
                }

                int sellerType = userInfo.getSellerType();
                // Customer management is shown for seller type 2 and hidden for any other type;
                // when userInfo is null, the earlier visibility is left unchanged.
                if (sellerType == 2) {
                    rel_Customer.setVisibility(View.VISIBLE);
                    view_Customer.setVisibility(View.VISIBLE);
                } else {
                    rel_Customer.setVisibility(View.GONE);
                    view_Customer.setVisibility(View.GONE);
                }
            }
        } else {//店员登录
            ll_owner.setVisibility(View.GONE);
            view_own.setVisibility(View.GONE);
            if (userInfo != null) {
                //展示名称
                if (!ScaleUtil.isStringEmpty(userInfo.getShopName())) {
                    tv_shopname.setText(userInfo.getShopName());
                }
            }
            // For an employee the avatar comes from the "employeeInfo" object and is built the
            // same way from that record's seller id, while the shop name still comes from
            // userInfo.
            EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
            //获取用户头像
            if (!ScaleUtil.isStringEmpty(employeeInfo.getAvatar())) {
                userIconUrl = ScaleOkHttpConstants.IMAGE_PATH + employeeInfo.getSellerId() + "/" + employeeInfo.getAvatar();
            }
        }

        // The image is requested at 200x200, with def_touxiang as the fallback drawable.
        if (userIconUrl != null) {
            //展示头像
            PicassoImageViewUtil.showNetImage(getContext(), userIconUrl, img_touxiang, 200, 200,
                    R.mipmap.def_touxiang);
        }

        //获取网络软件版本
        img_new_version.setVisibility(View.GONE);
        // The version state is reset before each check so that a result from an earlier resume
        // cannot reach AboutActivity; the request refills it later, if at all.
        versionName = null;
        newFileUrl = null;
        getNewFwVersion();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each row starts its own screen. The About row passes the current newFileUrl and versionName,
     * which are null until a newer version has been found. The exit row only opens the
     * confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_message: { //消息
                Intent i = MyShopMessageActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.lay_yuangong: { //员工管理
                Intent i = MyWorkerActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.lay_tixian: {//提现
                Intent i = WithDrawalsActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.rel_Customer: {//客户
                Intent i = CustomerActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.rel_export: { //订单导出
                Intent i = ExportOrderActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.rel_privacy: {//隐私政策
                Intent i = PrivacyPolicyActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.rel_about: { //关于
                Intent i = AboutActivity.getLaunchIntent(getContext(), newFileUrl, versionName);
                startActivity(i);
                break;
            }
            case R.id.rel_question: { //常见问题
                Intent i = FAQActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.lay_exit: { //退出登录
                showExitDialog();
                break;
            }
            case R.id.rel_opinion: { //意见反馈
                Intent i = FeedbackActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            case R.id.rel_info: { //个人信息
                Intent i = UserDataActivity.getLaunchIntent(getContext());
                startActivity(i);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called from the dialog's worker thread. It closes and unregisters the ORM database handler
     * when one exists, wipes every shared preference, and then stops the device service.
     */
    public void logout() {
        // 关闭数据库
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }
        // This also removes the login token and user objects that onResume and the other screens
        // read.
        SPHelper.clear(getContext());

        //停止服务
        stopDevService();
    }

    /**
     * 展示退出登录对话框
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            // The dialog closes only through its own buttons because outside touches are ignored.
            exitDialog = new AlertDialog.Builder(getActivity()).create();
            exitDialog.setCanceledOnTouchOutside(false);
            // show is called before the window content is replaced, so the custom dialog_exit
            // layout set afterwards is what appears.
            exitDialog.show();
            Window window = exitDialog.getWindow();
            window.setContentView(R.layout.dialog_exit);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            Button btn_enter = window.findViewById(R.id.btn_enter);

            //确认退出
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消弹框
                    exitDialog.dismiss();
                    // The loading indicator covers the time while logout runs on the worker
                    // thread.
                    showLoading();

                    // The database, preference and service work runs off the UI thread; the
                    // handler message then runs doLogin on the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            logout();

                            //发送消息，进行跳转
                            mHandler.sendEmptyMessage(MSG_EXIT);
                        }
                    }).start();
                }
            });

            //取消,关闭对话框
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
        } else {
            // Later taps only show the already built dialog again.
            exitDialog.show();
        }
    }

    /**
     * 获取新版本软件信息
     */
    private void getNewFwVersion() {
        // A GET whose JSON reply is expected to hold a "RESULT" object with "versionName",
        // "downloadServer" and "apkFile".
        String url = ScaleOkHttpConstants.CHECK_APP_VERSION_URL;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.e(TAG, "获取版本信息请求失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // An empty reply is ignored, so the badge stays hidden and both fields
                        // stay null.
                        if (!ScaleUtil.isStringEmpty(response)) {
                            LogUtils.d(TAG, "获取版本信息成功....");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject resultObject = jsonObject.getJSONObject("RESULT");
                                //获取软件版本信息
                                String currentVersion = resultObject.getString("versionName");
                                // When the local version cannot be read, no comparison is made and
                                // no update is offered.
                                String appVersion = ScaleUtil.getVersion(getContext());
                                if (appVersion != null) {
                                    // Compared part by part as numbers: "1.10.0" counts as newer
                                    // than "1.9.0".
                                    if (ScaleUtil.compareVersion(currentVersion, appVersion) > 0) { //服务器的软件版本大于本地
                                        img_new_version.setVisibility(View.VISIBLE);

                                        //保存版本信息及文件地址
                                        versionName = currentVersion;
                                        // The download URL is the two fields joined with no
                                        // separator; for example, "files/" + "app.apk" gives
                                        // "files/app.apk".
                                        newFileUrl = resultObject.getString("downloadServer")
                                                + resultObject.getString("apkFile");
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only logged, leaving the badge hidden and
                                // the fields null.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Stops DevicesService with an explicit intent from the hosting activity.
     */
    private void stopDevService() {
        //停止服务
        Intent service = new Intent(getActivity(), DevicesService.class);
        getActivity().stopService(service);
    }
}
