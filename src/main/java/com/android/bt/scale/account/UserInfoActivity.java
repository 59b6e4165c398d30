/*
 * Collects a shop owner's profile (user name, gender, shop name, phone, region, street address,
 * retail or wholesale type and an avatar) and posts it to the server, or skips straight to
 * MainActivity. A tap on the avatar row checks runtime permissions and opens a single-image
 * picker. onActivityResult then hands the chosen path to startUpPicture, whose worker thread
 * compresses, saves, base64-encodes and uploads the image, and reports back through
 * UserInfoHandler messages. A successful upload stores the returned link in imgUrl. The confirm
 * button validates the fields in order and calls updateOwnerUserInfo, which posts asynchronously
 * with the stored login token and imgUrl, and opens MainActivity when the server returns codeId 1.
 */
package com.android.bt.scale.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.popwindow.ChangeAddressPopwindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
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
 * @func: 用户名称，内容
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Region defaults shown in tv_city until the address popup replaces all three at once;
     * updateOwnerUserInfo prefixes them to the street address.
     */
    private String province = "广东省";//省份
    private String city = "深圳市";//市
    private String erae = "宝安区";//城区
    /**
     * Only 1 or 2 is ever assigned, by the two type layouts in onClick, and the value is sent to
     * the server as-is.
     */
    private int sellerType = 1;//类型默认是零售
    private RoundImageView img_touxiang;//头像
    /**
     * Stays null until an avatar upload succeeds, so submitting without choosing an avatar passes
     * null to ScaleOkHttpUtils.updateOwnerUserInfo.
     */
    private String imgUrl;//头像  返回的链接

    //控件
    private CheckBox checkbox_boy,checkbox_girl;
    private EditText et_username,et_shopname,et_phone,et_address;
    private TextView tv_city;
    /**
     * Receives upload results from the worker thread in startUpPicture so that toasts and loading
     * changes go through handleMessage rather than the worker thread.
     */
    private UserInfoHandler mHandler;
    private LinearLayout lay_linshou,lay_pifa;

    /**
     * Plain intent with no extras; the screen needs no input to start.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    @Override
    protected void init() {
        // The handler is created before initView wires the avatar click, because any upload
        // started later posts to mHandler.
        mHandler = new UserInfoHandler(this);
        // Prepares the storage directory used as SdcardUtils.SOC_TOP_DIR for the compressed
        // avatar; it is called again once permissions are granted.
        SdcardUtils.init();
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Reads the "path" and "url" keys that startUpPicture puts in the bundle: the local compressed
     * file is displayed, and the server link is kept for the profile submit.
     */
    private void toUpImageSucceed(Bundle bundle) {
        hideLoading();
        if(null != bundle){
            String path = bundle.getString("path");
            imgUrl = bundle.getString("url");
            PicassoImageViewUtil.showFileImage(getContext(), path, img_touxiang, R.mipmap.def_touxiang);
        }
    }

    /**
     * getSolid yields the activity or null, so results arriving after the activity is gone are
     * dropped; each of the three message codes hides the loading indicator.
     */
    static class UserInfoHandler extends BaseHandler<UserInfoActivity> {

        private UserInfoHandler(UserInfoActivity t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_IMAGE_FAIL:
                    ToastUtils.showTextToast("头像上传失败，请检查手机存储空间是否足够");
                    activity.hideLoading();
                    break;
                case MSG_UP_IMAGE_FAIL:
                    activity.hideLoading();
                    // arg1 is 2 only when the upload threw an exception; non-success responses,
                    // empty bodies, other codeId values and sendEmptyMessage all leave it 0,
                    // giving the generic failure toast.
                    if(msg.arg1 == 2){// 请求异常
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    }else{
                        ToastUtils.showTextToast("头像上传失败");
                    }
                    break;
                case MSG_UP_IMAGE_SUCCEED:
                    activity.toUpImageSucceed(msg.getData());
                    break;
            }
        }
    }
    /**
     * Message codes used only between startUpPicture and UserInfoHandler.
     */
    private static final int MSG_GET_IMAGE_FAIL = 301;
    private static final int MSG_UP_IMAGE_FAIL = 302;
    private static final int MSG_UP_IMAGE_SUCCEED = 303;

    private void initView() {
        RelativeLayout rl_touxiang = (RelativeLayout) findViewById(R.id.rl_touxiang);//头像
        RelativeLayout rl_where = (RelativeLayout) findViewById(R.id.rl_where);//所在区域
        Button btn_sure = (Button) findViewById(R.id.btn_sure);//确定按钮
        checkbox_boy = (CheckBox) findViewById(R.id.checkbox_boy);
        checkbox_girl = (CheckBox) findViewById(R.id.checkbox_girl);
        tv_city  = (TextView) findViewById(R.id.tv_city);//显示区域
        TextView tv_next = (TextView) findViewById(R.id.tv_next);//跳过按钮
        et_username = (EditText) findViewById(R.id.et_username);//用户名
        et_shopname = (EditText) findViewById(R.id.et_shopname);//店铺名称
        et_phone = (EditText) findViewById(R.id.et_phone);//店铺电话
        et_address = (EditText) findViewById(R.id.et_address);//店铺地址
        img_touxiang  = (RoundImageView) findViewById(R.id.img_touxiang);//头像
        lay_linshou = (LinearLayout) findViewById(R.id.lay_linshou);//零售
        lay_pifa = (LinearLayout) findViewById(R.id.lay_pifa);//批发

        // Builds the displayed region from the defaults so the label and the fields sent agree
        // before any popup choice.
        tv_city.setText(province + " " + city + " " + erae);
        // Boy is checked by default so exactly one gender is selected; updateOwnerUserInfo maps a
        // checked boy box to 1 and anything else to 2.
        checkbox_boy.setChecked(true);
        rl_touxiang.setOnClickListener(this);
        rl_where.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        lay_linshou.setOnClickListener(this);
        lay_pifa.setOnClickListener(this);
        //男
        checkbox_boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkbox_girl.setChecked(false);
                }else{
                    checkbox_girl.setChecked(true);
                }
            }
        });
        //女
        checkbox_girl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    checkbox_boy.setChecked(false);
                }else{
                    checkbox_boy.setChecked(true);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Any denied permission aborts with a toast; the picker opens only when every
            // requested permission came back granted.
            case REQUEST_CHECK_PERMISSION:
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                if (permissionList.size() > 0) {
                    ToastUtils.showTextToast("请先开启拍照和读写存储空间权限");
                } else {
                    SdcardUtils.init();
                    //打开相册
                    MultiImageSelector.create().single().start(UserInfoActivity.this, REQUEST_CHANAGE_USER_IMAG);
                }
                break;
        }
    }

    private static final int REQUEST_CHECK_PERMISSION = 100;
    private static final int REQUEST_CHANAGE_USER_IMAG = 101;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked first, because data is used only for an OK result from the
        // picker request. The picker runs in single mode, so only the first path is taken, and the
        // local imgUrl shadows the field, which is set only after the upload succeeds.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CHANAGE_USER_IMAG)) {

            List<String> pathList = data.getStringArrayListExtra("select_result");
            if (null != pathList && pathList.size() > 0) {
                String imgUrl = pathList.get(0);//拿到
                if(null != imgUrl){
                    //处理图片
                    //loading
                    showLoading();
                    startUpPicture(imgUrl); //进行图片上传
                }
            }

        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_touxiang://用户头像
                IMEUtil.closeIME(v,this);//键盘
                // Runtime permissions apply from API 23, and only the ones not yet held are
                // requested; on older versions the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    List<String> permissionList = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        if (ContextCompat.checkSelfPermission(getContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(permissions[i]);
                        }
                    }
                    if (permissionList.size() > 0) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_CHECK_PERMISSION);
                    } else {//打开相册
                        MultiImageSelector.create().single().start(UserInfoActivity.this, REQUEST_CHANAGE_USER_IMAG);
                    }
                }else{
                    //打开相册
                    MultiImageSelector.create().single().start(UserInfoActivity.this, REQUEST_CHANAGE_USER_IMAG);
                }
                break;
            case R.id.rl_where://所在区域
                IMEUtil.closeIME(v,this);//键盘
                // A new popup is built on each tap, and its listener updates the label and the
                // three region fields together so they never disagree.
                ChangeAddressPopwindow changeAddressPopwindow = new ChangeAddressPopwindow(getContext());
                //		显示窗口
                changeAddressPopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置
                changeAddressPopwindow.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @Override
                    public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                        tv_city.setText(province.getName() + " " + city.getName() + " " + area.getName());
                        UserInfoActivity.this.province = province.getName();
                        UserInfoActivity.this.city = city.getName();
                        UserInfoActivity.this.erae = area.getName();
                    }
                });
                break;
            case R.id.btn_sure:
                //检查网络类型
                int netType = ScaleUtil.getNetWorkType(this);
                if (netType == 0){
                    ToastUtils.showTextToast("请先连接网络^_^");
                    return;
                }
                //判断用户名
                if (TextUtils.isEmpty(et_username.getText())) {
                    ToastUtils.showTextToast("请输入用户名");
                    return;
                }else{
                    String userName = et_username.getText().toString().trim();
                    if (!ScaleUtil.isStringEmpty(userName)) {//有没有非法字符
                        if (!PatternUtil.isValidScaleName(userName)) {
                            ToastUtils.showTextToast("用户名由数字、字母、中文、下划线组成");
                            return;
                        }
                    }
                }
                //判断商铺名称
                if(TextUtils.isEmpty(et_shopname.getText())){
                    ToastUtils.showTextToast("请输入店铺名称");
                    return;
                }else{
                    String shopName = et_shopname.getText().toString().trim();
                    if (!ScaleUtil.isStringEmpty(shopName)) {//有没有非法字符
                        if (!PatternUtil.isValidScaleName(shopName)) {
                            ToastUtils.showTextToast("店铺名称由数字、字母、中文、下划线组成");
                            return;
                        }
                    }
                }
                //电话号码
                if(TextUtils.isEmpty(et_phone.getText())){
                    ToastUtils.showTextToast("请输入店铺电话");
                    return;
                }
                //地址
                if(TextUtils.isEmpty(et_address.getText())){
                    ToastUtils.showTextToast("请输入店铺地址");
                    return;
                }else{
                    String address = et_address.getText().toString().trim();
                    if (!ScaleUtil.isStringEmpty(address)) {//有没有非法字符
                        if (!PatternUtil.isValidScaleName(address)) {
                            ToastUtils.showTextToast("店铺地址由数字、字母、中文、下划线组成");
                            return;
                        }
                    }
                }
                //修改用户信息
                IMEUtil.closeIME(v,this);//键盘
                // Loading is shown before the asynchronous call; both callbacks in
                // updateOwnerUserInfo hide it.
                showLoading();//展示loading
                updateOwnerUserInfo();//调用接口
                break;
            // Leaves without saving anything and finishes this screen so back does not return to
            // it.
            case R.id.tv_next://跳过
                IMEUtil.closeIME(v,this);//键盘
                startActivity(MainActivity.getLaunchIntent(getContext(), false));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            // The two layouts act as a toggle pair: the chosen one gets the user_connect
            // background and the other user_connect_no.
            case R.id.lay_linshou://零售
                sellerType = 1;//零售
                lay_linshou.setBackgroundResource(R.drawable.user_connect);
                lay_pifa.setBackgroundResource(R.drawable.user_connect_no);
                break;
            case R.id.lay_pifa://批发
                sellerType = 2;//批发
                lay_pifa.setBackgroundResource(R.drawable.user_connect);
                lay_linshou.setBackgroundResource(R.drawable.user_connect_no);
                break;
        }
    }

    /**
     * 调用接口进行数据更新
     */
    private void updateOwnerUserInfo() {
        // Field values are read again and trimmed at send time, so they match what onClick just
        // validated.
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/updateSeller";
        String userName = et_username.getText().toString().trim();
        String shopName = et_shopname.getText().toString().trim();
        String shopAddress = et_address.getText().toString().trim();
        String shopPhon = et_phone.getText().toString().trim();
        //性别
        int userGender ;
        if (checkbox_boy.isChecked()){
            userGender = 1;
        }else{
            userGender = 2;
        }
        // With the defaults and a street entry "X", the address sent is "广东省 深圳市 宝安区 X"; if the
        // trimmed street text counts as empty it is sent alone, without the region.
        String address  = ( !ScaleUtil.isStringEmpty(shopAddress) ? province + " " + city + " " + erae + " " + shopAddress : shopAddress);
        // Reads the login token saved under "loginToken", defaulting to null.
        String token = (String) SPHelper.get(getContext(), "loginToken", null);//登录身份唯一标示
        // ScaleOkHttpUtils builds the request body as a JSON string, which is posted as the single
        // form parameter "json".
        String json = ScaleOkHttpUtils.updateOwnerUserInfo(UserInfoActivity.this,token,userName,userGender,
                sellerType,shopName,address,shopPhon,imgUrl);
        OkHttpUtils
                .post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only codeId 1 navigates on; any other code, an empty response or a JSON
                        // parse error falls through to the failure toast below.
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    startActivity(MainActivity.getLaunchIntent(getContext(), false));
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    finish();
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

    @Override
    protected void doDestroy() {

    }
    /**
     * 对上传图片进行处理*/
    private void startUpPicture(final String path) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If compression yields no bitmap, uuidPath stays null and the run ends at the
                // final MSG_UP_IMAGE_FAIL with arg1 0.
                Bitmap bitmap = ScaleUtil.compressPictureSize(path, 500, 500);//压缩
                String uuidPath = null;
                if (null != bitmap ) {
                    // The file name carries a timestamp down to the second, so two uploads within
                    // the same second write the same file.
                    uuidPath = SdcardUtils.SOC_TOP_DIR
                            + "/user_"
                            +  TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyyMMddHHmmss")
                            + ".jpg";
                    try {
                        ScaleUtil.compressImage(bitmap, uuidPath, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed save is reported as MSG_GET_IMAGE_FAIL, whose toast points the
                        // user to storage space.
                        mHandler.sendEmptyMessage(MSG_GET_IMAGE_FAIL);
                        return;
                    }
                }
                String token = (String) SPHelper.get(getContext(), "loginToken", null);//登录身份唯一标示
                if (!TextUtils.isEmpty(uuidPath)) {
                    File file = new File(uuidPath);
                    if (file.exists()) {//文件是否存在
                        String base64 = ScaleUtil.fileToBase64String(file);
                        if (null != base64) {
                            // Stays 0 unless the request throws, in which case it becomes 2 and
                            // UserInfoHandler shows the connection toast.
                            int CodeId = 0;//服务器返回状态码
                            String json = ScaleOkHttpUtils.uploadImage(getContext(), token, base64);
                            String uoloadUrl = ScaleOkHttpConstants.SERVER_IP + "tool/uploadImage";
                            try {
                                // Timeouts are in milliseconds: 10 seconds to connect, 25 seconds
                                // each to read and write.
                                Response response = OkHttpUtils
                                        .post()
                                        .url(uoloadUrl)
                                        .addParams("json", json)
                                        .build()
                                        .connTimeOut(10000)
                                        .readTimeOut(25000)
                                        .writeTimeOut(25000)
                                        .execute();
                                //获取
                                if (null != response && response.isSuccessful()) {
                                    // The response body is read once, into a string, before
                                    // parsing.
                                    String jsonString = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(jsonString)) {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        int codeId = jsonObject.getInt("codeId");
                                        if (codeId == 1) {
                                            // On codeId 1 the "dataObject" string is the uploaded
                                            // image's link; it travels with the local path to
                                            // toUpImageSucceed.
                                            String url = jsonObject.getString("dataObject");
                                            Message message = new Message();
                                            message.what= MSG_UP_IMAGE_SUCCEED;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url",url);
                                            bundle.putString("path",uuidPath);
                                            message.setData(bundle);
                                            mHandler.sendMessage(message);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CodeId = 2;
                            }
                            // Reached after a non-success response, an empty body, a codeId other
                            // than 1, or an exception.
                            Message message = new Message();
                            message.what = MSG_UP_IMAGE_FAIL;
                            message.arg1 = CodeId;
                            mHandler.sendMessage(message);
                            return;
                        }
                    }
                }
                // Reached when no bitmap was made, the saved file is missing or the base64
                // conversion returned null; arg1 stays 0, so the toast is the generic failure.
                mHandler.sendEmptyMessage(MSG_UP_IMAGE_FAIL);
            }
        });
        // The thread is not kept or joined; its results go only through mHandler, which drops them
        // once the activity is gone.
        thread.start();
    }
}
