/*
 * Lets the logged-in user edit their profile: avatar, gender and nickname, plus shop name, phone,
 * address, region and seller type when the stored "isBossLogin" flag is true. onViewCreated calls
 * showView, which fills the form from the "userInfo" or "employeeInfo" object stored through
 * SPHelper. Tapping the avatar checks permissions and opens a single-image picker;
 * onActivityResult then starts a background thread that compresses and uploads the image and
 * reports back through DataEditHandler, which keeps the returned name in imgUrl. The confirm
 * button validates the form and posts to updateSeller or updateEmployee. A reply with codeId 1
 * rewrites the stored object and notifies mActivityHandler, so setActivityHandler must be called
 * before a save can complete.
 */
package com.android.bt.scale.my.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.popwindow.ChangeAddressPopwindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.android.bt.scale.my.UserDataActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name:修改用户资料
 **/

public class UserDataEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Avatar view; showView loads it from the server image path, and after an upload it shows the
     * local compressed file instead.
     */
    private RoundImageView img_touxiang;
    private CheckBox ckbox_boy;
    private CheckBox ckbox_girl;
    private EditText et_nickname;
    private EditText et_shopname;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_city;
    private LinearLayout lay_shop;
    /**
     * Handler of the host activity; the only way a successful save is reported is by sending
     * MSG_UP_USER_SUCCEED to it.
     */
    private Handler mActivityHandler;

    public void setActivityHandler(Handler mActivityHandler) {
        this.mActivityHandler = mActivityHandler;
    }

    /**
     * Request codes that route the permission result and the picker result back to the matching
     * callback below.
     */
    private static final int REQUEST_CHECK_PERMISSION = 100;
    private static final int REQUEST_CHANAGE_USER_IMAG = 101;

    /**
     * Image name the server returned for the last successful avatar upload in this fragment, or
     * null if none; it is sent with either save request and copied into the stored avatar only
     * when not null.
     */
    private String imgUrl;

    /**
     * Codes the upload thread posts to mHandler; DataEditHandler turns each into a toast or a UI
     * update.
     */
    private static final int MSG_GET_IMAGE_FAIL = 501;//获取图片失败
    private static final int MSG_UP_IMAGE_FAIL = 502;//上传图片失败
    private static final int MSG_UP_IMAGE_SUCCEED = 503;//上传图片成功

    /**
     * Moves upload results from the worker thread onto the thread that owns the views.
     */
    private DataEditHandler mHandler;
    private LinearLayout lay_linshou;//零售商
    private LinearLayout lay_pifa;//批发商

    /**
     * Sent only by updateOwnerUserInfo; it is changed by the two seller-type taps and reset from
     * the stored record in showView.
     */
    private int sellerType = 1;//店铺类型 1零售 2批发（主登录的编辑界面有）

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_data_edit;
    }

    @Override
    protected void init() {
        // Created here so it already exists when startUpPicture's thread posts to it.
        mHandler = new DataEditHandler(this);
    }

    @Override
    protected void initView(View view) {
        initView1(view);
    }

    /**
     * Binds the views and click listeners; lay_linshou1 and lay_pifa1 receive the taps, while
     * lay_linshou and lay_pifa only show the selected background.
     */
    private void initView1(View view) {
        RelativeLayout rel_touxiang = view.findViewById(R.id.rel_touxiang);//头像栏
        RelativeLayout rel_where = view.findViewById(R.id.rel_where);//所在地区
        Button btn_sure = view.findViewById(R.id.btn_sure);

        img_touxiang = view.findViewById(R.id.img_touxiang);
        ckbox_boy = view.findViewById(R.id.ckbox_boy);
        ckbox_girl = view.findViewById(R.id.ckbox_girl);
        et_nickname = view.findViewById(R.id.et_nickname);
        et_shopname = view.findViewById(R.id.et_shopname);
        et_phone = view.findViewById(R.id.et_phone);
        et_address = view.findViewById(R.id.et_address);
        tv_city = view.findViewById(R.id.tv_city);
        lay_shop = view.findViewById(R.id.lay_shop);
        lay_linshou = view.findViewById(R.id.lay_linshou);
        lay_pifa = view.findViewById(R.id.lay_pifa);
        LinearLayout lay_linshou1 = view.findViewById(R.id.lay_linshou1);//零售商
        LinearLayout lay_pifa1 = view.findViewById(R.id.lay_pifa1);//批发商
        lay_linshou1.setOnClickListener(this);
        lay_pifa1.setOnClickListener(this);

        rel_touxiang.setOnClickListener(this);
        rel_where.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        ckbox_boy.setOnClickListener(this);
        ckbox_girl.setOnClickListener(this);

        // Male is the default until showView applies a stored gender of 1 or 2.
        ckbox_boy.setChecked(true);
        ckbox_girl.setChecked(false);
    }


    @Override
    protected void doDestroy() {
    }

    /**
     * Receives the answer to requestPermissions from the avatar tap and opens the picker only if
     * every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CHECK_PERMISSION:
                List<String> nopermissionList = new ArrayList<>();
                // Collects the denied permissions; for example, results of [GRANTED, DENIED] for
                // storage and camera leave camera in the list, so a toast is shown and no picker
                // opens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        nopermissionList.add(permissions[i]);
                    }
                }
                if (nopermissionList.size() > 0) {
                    ToastUtils.showTextToast("请先开启拍照和读写存储空间权限");
                } else {
                    SdcardUtils.init();
                    MultiImageSelector.create()
                            .single()
                            .start(UserDataEditFragment.this, REQUEST_CHANAGE_USER_IMAG);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a picker result with RESULT_OK; the chosen paths arrive in the
        // "select_result" list, and single mode means only the first entry is used.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANAGE_USER_IMAG) {
            ArrayList<String> path1 = data.getStringArrayListExtra("select_result");
            if (path1 != null && path1.size() > 0) {
                String path = path1.get(0);
                if (path != null) {
                    // The loading indicator shown here is hidden by DataEditHandler on success and
                    // on every failure message.
                    showLoading();
                    startUpPicture(path);
                }

            }
        }
    }

    /**
     * Dispatches every click registered in initView1 by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_touxiang://头像栏
                IMEUtil.closeIME(v, getContext());
                // From API 23, permissions are checked at runtime: only the missing ones of
                // storage and camera are requested, and the picker opens at once when both are
                // already held. Older versions open it directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] perssions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA};
                    List<String> permissionList = new ArrayList<>();
                    for (int i = 0; i < perssions.length; i++) {
                        if (ContextCompat.checkSelfPermission(getContext(), perssions[i])
                                != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(perssions[i]);
                        }
                    }
                    if (permissionList.size() > 0) {
                        String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
                        requestPermissions(permissionArray, REQUEST_CHECK_PERMISSION);
                    } else {
                        // 全图选择
                        MultiImageSelector.create()
                                .single()
                                .start(UserDataEditFragment.this, REQUEST_CHANAGE_USER_IMAG);
                    }
                } else {
                    // 全图选择
                    MultiImageSelector.create()
                            .single()
                            .start(UserDataEditFragment.this, REQUEST_CHANAGE_USER_IMAG);
                }
                break;
            case R.id.rel_where://所在地区
                IMEUtil.closeIME(v, getContext());
                ChangeAddressPopwindow address = new ChangeAddressPopwindow(getContext());
                address.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                address.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                        // Joins the region with single spaces, giving "province city area";
                        // showView's split of the saved address depends on this format.
                        tv_city.setText(province.getName() + " " + city.getName() + " " + area.getName());
                    }
                });
                break;
            case R.id.btn_sure://确定
                // Checks run in order, and the first failure shows a toast and stops with break:
                // network type 0, empty nickname, then the nickname pattern.
                if (ScaleUtil.getNetWorkType(getActivity()) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                    break;
                } else if (TextUtils.isEmpty(et_nickname.getText())) {
                    ToastUtils.showTextToast("请输入用户昵称");
                    break;
                }
                if (!PatternUtil.isValidScaleName(et_nickname.getText().toString().trim())) {
                    ToastUtils.showTextToast("用户昵称由数字、字母、中文、下划线组成");
                    break;
                }
                //如果是老板登录
                if ((Boolean) SPHelper.get(getContext(), "isBossLogin", true)) {
                    // Boss-only checks: the shop name and address must be non-empty and pass the
                    // same pattern as the nickname, while the phone only has to be non-empty.
                    if (TextUtils.isEmpty(et_shopname.getText())) {
                        ToastUtils.showTextToast("请输入店铺名称");
                        break;
                    } else if (!PatternUtil.isValidScaleName(et_shopname.getText().toString().trim())) {
                        ToastUtils.showTextToast("店铺名称由数字、字母、中文、下划线组成");
                        break;
                    } else if (TextUtils.isEmpty(et_phone.getText())) {
                        ToastUtils.showTextToast("请输入店铺电话");
                        break;
                    } else if (TextUtils.isEmpty(et_address.getText())) {
                        ToastUtils.showTextToast("请输入店铺地址");
                        break;
                    } else if (!PatternUtil.isValidScaleName(et_address.getText().toString().trim())) {
                        ToastUtils.showTextToast("店铺地址由数字、字母、中文、下划线组成");
                        break;
                    }
                    IMEUtil.closeIME(v, getContext());
                    showLoading();
                    updateOwnerUserInfo();
                } else {//如果是员工登录
                    // Employees skip the shop checks because showView hides lay_shop for them.
                    IMEUtil.closeIME(v, getContext());
                    showLoading();
                    updateOwnerEmployeeInfo();
                }
                break;
            case R.id.ckbox_boy:
                // The two boxes act as a pair: a tap that unchecks one box checks the other, so
                // exactly one gender stays selected and tapping the selected box switches to the
                // other.
                if (ckbox_boy.isChecked()) {
                    ckbox_girl.setChecked(false);
                } else {//不可取消
                    ckbox_girl.setChecked(true);
                }
                break;
            case R.id.ckbox_girl:
                if (ckbox_girl.isChecked()) {
                    ckbox_boy.setChecked(false);
                } else {//不可取消
                    ckbox_boy.setChecked(true);
                }
                break;
            case R.id.lay_linshou1:
                // A tap sets sellerType and swaps the two highlight drawables; nothing is sent
                // until the confirm button is pressed.
                sellerType = 1;//零售商
                lay_linshou.setBackgroundResource(R.drawable.user_connect);
                lay_pifa.setBackgroundResource(R.drawable.user_connect_no);
                break;
            case R.id.lay_pifa1:
                sellerType = 2;//批发商
                lay_pifa.setBackgroundResource(R.drawable.user_connect);
                lay_linshou.setBackgroundResource(R.drawable.user_connect_no);

                break;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filled from the stored record each time the view is made, not on every resume, so the
        // return from the image picker keeps what was typed.
        showView();
    }

    /**
     * Fills the form from the stored record that matches the login kind; if that record is
     * missing, the fields keep their current values.
     */
    @SuppressLint("SetTextI18n")
    private void showView() {
        //如果是老板登录的
        if ((Boolean) SPHelper.get(getContext(), "isBossLogin", true)) {
            lay_shop.setVisibility(View.VISIBLE);
            //拿出老板的基本信息
            UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
            if (userInfo != null) {
                if (!ScaleUtil.isStringEmpty(userInfo.getAvatar())) {//显示头像
                    String path = ScaleOkHttpConstants.IMAGE_PATH + userInfo.getSellerId() + "/" + userInfo.getAvatar();
                    PicassoImageViewUtil.showNetImage(getActivity(), path, img_touxiang, R.mipmap.def_touxiang);
                }
                // A gender other than 1 or 2 leaves both boxes unchanged, normally on the male
                // default from initView1.
                switch (userInfo.getGender()) {//性别
                    case 1://男
                        ckbox_boy.setChecked(true);
                        ckbox_girl.setChecked(false);
                        break;
                    case 2://女
                        ckbox_boy.setChecked(false);
                        ckbox_girl.setChecked(true);
                        break;
                }
                // Any stored seller type other than 2 is shown and kept as retail (1).
                if (userInfo.getSellerType() == 2) {//批发商
                    sellerType = 2;//店铺类型被强制性修改为批发商
                    lay_pifa.setBackgroundResource(R.drawable.user_connect);
                    lay_linshou.setBackgroundResource(R.drawable.user_connect_no);
                } else {//零售商
                    sellerType = 1;//店铺类型被强制性该为零售商
                    lay_linshou.setBackgroundResource(R.drawable.user_connect);
                    lay_pifa.setBackgroundResource(R.drawable.user_connect_no);
                }
                if (!ScaleUtil.isStringEmpty(userInfo.getNickname())) {//昵称
                    et_nickname.setText(userInfo.getNickname());
                } else {
                    et_nickname.setText("");
                }
                if (!ScaleUtil.isStringEmpty(userInfo.getShopName())) {//店铺名称
                    et_shopname.setText(userInfo.getShopName());
                } else {
                    et_shopname.setText("");
                }
                if (!ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())) {//店铺电话
                    et_phone.setText(userInfo.getShopTelephoneNo());
                } else {
                    et_phone.setText("");
                }
                if (!ScaleUtil.isStringEmpty(userInfo.getShopAddress())) {//店铺地址
                    //要做处理，拆出他的详细地址以及省市区
                    String[] addDetail = userInfo.getShopAddress().split(" ");
                    if (addDetail.length == 3) {
                        // Two region words: for "GD SZ Road1" the index is 2+2+2=6, the detail is
                        // substring(6)="Road1", and the region is substring(0,5)="GD SZ", which
                        // drops the trailing space.
                        int index = addDetail[0].length() + addDetail[1].length() + 2;
                        String detailAdd = userInfo.getShopAddress().substring(index);
                        et_address.setText(detailAdd);//详细地址
                        String regin = userInfo.getShopAddress().substring(0, index - 1);
                        tv_city.setText(regin);//地区
                    } else if (addDetail.length == 4) {
                        // Three region words: for "GD SZ BA Road1" the index is 2+2+2+3=9, the
                        // detail is "Road1" and the region is "GD SZ BA".
                        int index = addDetail[0].length() + addDetail[1].length() + addDetail[2].length() + 3;
                        String detailAdd = userInfo.getShopAddress().substring(index);
                        et_address.setText(detailAdd);//详细地址
                        String regin = userInfo.getShopAddress().substring(0, index - 1);
                        tv_city.setText(regin);//地区
                    } else {
                        // Any other word count, such as a detail containing spaces, puts the whole
                        // string in the detail field and shows the fixed default region.
                        et_address.setText(userInfo.getShopAddress());
                        tv_city.setText("广东省 深圳市 宝安区");
                    }
                } else {
                    tv_city.setText("广东省 深圳市 宝安区");
                    et_address.setText("");
                }
            }
            //设置输入框焦点在最后
            et_nickname.setSelection(et_nickname.getText().length());
        } else {//如果是员工登录
            // Employees can edit only the avatar, gender and nickname, so the shop section is
            // hidden.
            lay_shop.setVisibility(View.GONE);
            //拿出员工的基本信息
            EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
            if (employeeInfo != null) {
                if (!ScaleUtil.isStringEmpty(employeeInfo.getAvatar())) {//显示头像
                    String path = ScaleOkHttpConstants.IMAGE_PATH + employeeInfo.getSellerId() + "/" + employeeInfo.getAvatar();
                    PicassoImageViewUtil.showNetImage(getActivity(), path, img_touxiang, R.mipmap.def_touxiang);
                }
                switch (employeeInfo.getGender()) {//性别
                    case 1://男
                        ckbox_boy.setChecked(true);
                        ckbox_girl.setChecked(false);
                        break;
                    case 2://女
                        ckbox_boy.setChecked(false);
                        ckbox_girl.setChecked(true);
                        break;
                }
                if (!ScaleUtil.isStringEmpty(employeeInfo.getNickname())) {//昵称
                    et_nickname.setText(employeeInfo.getNickname());
                } else {
                    et_nickname.setText("");
                }
            }
            //设置输入框焦点在最后
            et_nickname.setSelection(et_nickname.getText().length());
        }
    }


    /**
     * 修改员工的基本信息
     */
    private void updateOwnerEmployeeInfo() {
        // Builds the request from the form and the freshly read stored employee record (for its
        // id), then posts the JSON body as the "json" form parameter through the asynchronous
        // OkHttpUtils call.
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";
        final String name = et_nickname.getText().toString().trim();
        // The gender is 1 when the male box is checked and 2 otherwise; the checkbox pairing
        // guarantees one of them.
        final int gender;
        if (ckbox_boy.isChecked()) {
            gender = 1;//男
        } else {
            gender = 2;//女
        }
        String token = (String) SPHelper.get(getContext(), "loginToken", null);
        final EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
        String json = ScaleOkHttpUtils.updateEmployeeInfo(getActivity(), token, null, null, null, name, imgUrl, gender, employeeInfo.getEmployeeId());
        OkHttpUtils
                .post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // Loading is hidden first, so it clears on every reply; an empty body, a
                        // codeId other than 1 or unparsable JSON all end in the failure toast.
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    // The stored avatar changes only if an upload succeeded;
                                    // otherwise the existing one is kept.
                                    if (imgUrl != null) {
                                        employeeInfo.setAvatar(imgUrl);
                                    }
                                    employeeInfo.setNickname(name);
                                    employeeInfo.setGender(gender);

                                    // The local copy is updated only after the server accepts the
                                    // change, so a failed request leaves it untouched.
                                    SPHelper.saveObject(getContext(), employeeInfo, "employeeInfo");

                                    mActivityHandler.sendEmptyMessage(UserDataActivity.MSG_UP_USER_SUCCEED);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("更新信息失败！请重试");
                    }
                });
    }


    /**
     * 修改用户的基本信息
     */
    private void updateOwnerUserInfo() {
        // Same flow as the employee update, but it also sends the shop fields and sellerType.
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/updateSeller";
        final String name = et_nickname.getText().toString().trim();
        final String shopname = et_shopname.getText().toString().trim();
        String ds = et_address.getText().toString().trim();
        final String tel = et_phone.getText().toString().trim();
        // The address is stored as "region detail" with one space between them, which is what
        // showView's split expects.
        final String address = tv_city.getText().toString().trim() + " " + ds;
        final int gender;
        if (ckbox_boy.isChecked()) {
            gender = 1;//男
        } else {
            gender = 2;//女
        }
        String token = (String) SPHelper.get(getContext(), "loginToken", null);
        String json = ScaleOkHttpUtils.updateOwnerUserInfo(getContext(), token, name, gender, sellerType, shopname, address, tel, imgUrl);
        OkHttpUtils
                .post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    // Re-reads the stored record when the reply arrives and
                                    // overwrites every edited field with the values captured when
                                    // the request was sent.
                                    UserInfo userInfo1 = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
                                    if (imgUrl != null) {
                                        userInfo1.setAvatar(imgUrl);
                                    }
                                    userInfo1.setNickname(name);
                                    userInfo1.setGender(gender);
                                    userInfo1.setShopName(shopname);
                                    userInfo1.setShopTelephoneNo(tel);
                                    userInfo1.setShopAddress(address);
                                    userInfo1.setSellerType(sellerType);
                                    SPHelper.saveObject(getContext(), userInfo1, "userInfo");

                                    mActivityHandler.sendEmptyMessage(UserDataActivity.MSG_UP_USER_SUCCEED);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showTextToast("更新用户信息失败！请重试");
                    }
                });
    }


    /**
     * 上传图片
     */
    private void startUpPicture(final String path) {
        // Runs on a new thread because image compression, the file write and the synchronous HTTP
        // call all block; every outcome is sent back to mHandler and never touches views directly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scales the picture within 500 by 500 and writes it as a JPEG; a null bitmap
                // leaves outFilePath null, which is reported as MSG_GET_IMAGE_FAIL.
                Bitmap compressPicture = ScaleUtil.compressPictureSize(path, 500, 500);
                String outFilePath = null;
                if (compressPicture != null) {
                    // The file name is "user_" followed by the current time in yyyyMMddHHmmss, so
                    // uploads made in different seconds do not overwrite each other.
                    String lisImgName = "user_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),
                            "yyyyMMddHHmmss") + ".jpg";
                    outFilePath = SdcardUtils.SOC_EXCEL_DIR + "/" + lisImgName;
                    try {
                        ScaleUtil.compressImage(compressPicture, outFilePath, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_GET_IMAGE_FAIL);
                        return;
                    }
                }
                if (outFilePath == null) {
                    mHandler.sendEmptyMessage(MSG_GET_IMAGE_FAIL);
                    return;
                }
                // Sends the image as a Base64 string inside the JSON body; a missing file or a
                // null encoding falls through to the plain failure message at the end.
                String token = (String) SPHelper.get(getContext(), "loginToken", null);
                File file = new File(outFilePath);
                if (file.exists()) {
                    String base64Pic = ScaleUtil.fileToBase64String(file);//图片文件转成字符串
                    if (base64Pic != null) {
                        String json = ScaleOkHttpUtils.uploadImage(getContext(), token, base64Pic);
                        String uploadurl = ScaleOkHttpConstants.SERVER_IP + "tool/uploadImage";
                        // codeId为2的一般是服务器超时（即无法连接到服务器）
                        int codeId = 2;
                        try {
                            // Synchronous execute with explicit timeouts (10 s connect, 20 s read
                            // and write) is acceptable here because this is not the main thread.
                            Response response = OkHttpUtils
                                    .post()
                                    .url(uploadurl)
                                    .addParams("json", json)
                                    .build()
                                    .connTimeOut(10000)
                                    .readTimeOut(20000)
                                    .writeTimeOut(20000)
                                    .execute();
                            if (response != null && response.isSuccessful()) {
                                String resp = response.body().string();
                                if (!ScaleUtil.isStringEmpty(resp)) {
                                    final JSONObject jsonObject = new JSONObject(resp);
                                    if (jsonObject.getInt("codeId") == 1) {
                                        // The server's dataObject becomes imgUrl; the local path
                                        // is sent along so the avatar can be shown at once without
                                        // a download.
                                        final String dataObject = jsonObject.getString("dataObject");
                                        Message message = new Message();
                                        message.what = MSG_UP_IMAGE_SUCCEED;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", dataObject);
                                        bundle.putString("path", outFilePath);
                                        message.setData(bundle);
                                        mHandler.sendMessage(message);
                                        return;
                                    }
                                    codeId = 0;
                                }
                            } else {
                                codeId = 0;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Message message = new Message();
                        message.what = MSG_UP_IMAGE_FAIL;
                        message.arg1 = codeId;
                        mHandler.sendMessage(message);
                        return;
                    }
                }
                // Reached when the compressed file is missing or could not be encoded; arg1 keeps
                // its default of 0, so the generic upload-failure toast is shown.
                mHandler.sendEmptyMessage(MSG_UP_IMAGE_FAIL);
            }
        }).start();
    }

    /**
     * Runs on the handler's thread; saving imgUrl here is what makes the next confirm send the new
     * avatar.
     */
    private void toUpImageSucceed(Bundle data) {
        hideLoading();
        if (data != null) {
            String path = data.getString("path");
            imgUrl = data.getString("url");
            PicassoImageViewUtil.showFileImage(getContext(), path, img_touxiang, R.mipmap.def_touxiang);
        }
    }


    /**
     * Handler bound to the fragment through BaseHandler; getSolid() can return null, and any
     * message arriving then is dropped.
     */
    static class DataEditHandler extends BaseHandler<UserDataEditFragment> {

        private DataEditHandler(UserDataEditFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UserDataEditFragment fragment = getSolid();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_GET_IMAGE_FAIL:
                    ToastUtils.showTextToast("头像上传失败，请检查手机存储空间是否足够");
                    fragment.hideLoading();
                    break;
                case MSG_UP_IMAGE_FAIL:
                    fragment.hideLoading();
                    // arg1 2 means no usable reply reached the app, so the toast points to the
                    // network instead of the upload.
                    if (msg.arg1 == 2) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    } else {
                        ToastUtils.showTextToast("头像上传失败");
                    }
                    break;
                case MSG_UP_IMAGE_SUCCEED:
                    fragment.toUpImageSucceed(msg.getData());
                    break;
            }
        }
    }
}
