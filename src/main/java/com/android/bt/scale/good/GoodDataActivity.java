/*
 * Runs a screen for adding a new good or editing an existing one, chosen by the good number passed
 * in the launch intent. init starts a background load of all local goods. Its completion message
 * makes showGood either fill the form from the matching good (edit mode) or fetch a product number
 * for a new one (add mode). Every background job (loading, numbering, picture compression and
 * upload, saving) reports back only by posting numbered messages to GoodDataHandler, which calls
 * the activity's methods on the main thread. A save passes the checks in onClick, then doOptGood
 * posts the good to the server, writes it to the local database on success and finishes with
 * result 1.
 */
package com.android.bt.scale.good;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.popwindow.GoodDatePopupwindow;
import com.android.bt.scale.widget.popwindow.GoodUnitPopupwindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 商品编辑
 */
public class GoodDataActivity extends BaseActivity implements View.OnClickListener{
    //TAG
    private static final String TAG = "GoodDataActivity";

    //View
    private TextView text_title;
    /**
     * Tapping it starts the picture flow. It shows the uploaded local file, or the URL of an
     * existing or default good.
     */
    private ImageView img_good;

    private TextView tv_unit;
    private TextView tv_def_good;

    private EditText et_goodname;
    /**
     * Its text is parsed with Integer.parseInt in doOptGood, so it must hold digits by the time
     * the user saves.
     */
    private TextView et_goodnumber;
    private EditText et_price;
    private EditText et_code;
    private TextView tv_date;
    private EditText et_date;
    private EditText et_remark;
    private CheckBox sw_show;
    private TextView tv_save,btn_get_code;

    //data相关
    private OrmliteGood oldgood;//如果是编辑商品则为商品
    /**
     * Filled on a worker thread by getGoodsData. While it is null, isHave reports no duplicates.
     */
    private List<OrmliteGood> allgoods;//本地数据库商品，用于判断新商品是否已经存在
    /**
     * Read from the "id" extra, defaulting to 0. Edit mode also needs a local good with this
     * number.
     */
    private int goodNumber;//要编辑的商品编号
    /**
     * Set true in init and turned false only by showGood when a matching good exists. It picks the
     * add or update branch in doOptGood and the toast wording.
     */
    private boolean isAdd;//是否是添加新商品
    /**
     * 1 appends "天" (days) and 2 appends "小时" (hours) to the shelf-life number in doOptGood.
     * showGood decodes the same suffixes.
     */
    private int dateFlag = 1;//单位
    /**
     * Server URL of a newly uploaded picture, or the URL chosen in DefGoodsActivity. In edit mode
     * a null value means the picture is unchanged and counts toward the no-change shortcut.
     */
    private String goodImgUrl;//图片
    /**
     * 1 is per kilogram and 5 is per piece. It is stored as the good's unit and sent as
     * pricingType.
     */
    private int unitFlag = 1;//计价单位
    /**
     * Becomes true once doOptGood has copied the form into oldgood. After that, later saves skip
     * the no-change shortcut, because oldgood already matches the form even if the server never
     * accepted it.
     */
    private boolean editPending;//缓存商品已改动但尚未保存成功

    //图片选择
    private static final int REQUEST_CHECK_PERMISSION = 100;
    private static final int REQUEST_CHANAGE_GOOD_IMAG = 101;

    //=======================handler=========================
    private GoodDataHandler mHandler;
    //去查询商品数据
    private static final int MSG_GET_GOODS_SUCCEED = 2601;
    //获取最大商品编号
    private static final int MSG_GET_NUMBER = 2602;
    //图片上传失败
    private static final int MSG_GET_IMAGE_FAIL = 2603;
    //图片上传失败
    private static final int MSG_UP_IMAGE_FAIL = 2604;
    //上传图片成功
    private static final int MSG_UP_IMAGE_SUCCEED = 2605;
    //处理edit输入框
    private static final int MSG_EDIT_DELAY = 2606;
    //添加或修改成功
    private static final int MSG_UPDATE_GOOD_SUCCEED = 2607;
    //添加或修改失败
    private static final int MSG_UPDATE_GOOD_FAIL = 2608;

    /**
     * Turns worker-thread messages into main-thread calls on the activity. getSolid can return
     * null, and the message is then dropped.
     */
    static class GoodDataHandler extends BaseHandler<GoodDataActivity> {
        private GoodDataHandler(GoodDataActivity solid) {
            super(solid);
        }
        @Override
        public void handleMessage(Message msg) {
            GoodDataActivity out = getSolid();
            if (out == null)
                return;
            switch (msg.what) {
                //去查询商品数据
                case MSG_GET_GOODS_SUCCEED:
                    out.showGood();
                    break;
                // Sent by startUpPicture when the compressed bitmap cannot be written to a file.
                case MSG_GET_IMAGE_FAIL:
                    ToastUtils.showTextToast("商品图片上传失败，请检查手机存储空间是否足够");
                    out.hideLoading();
                    break;
                case MSG_UP_IMAGE_SUCCEED:
                    out.toUpImageSucceed(msg.getData());
                    break;
                // arg1 carries the number returned by OrmliteGoodDao.getGoodNumber, or 0 when that
                // query threw.
                case MSG_GET_NUMBER:
                    out.et_goodnumber.setText(String.valueOf(msg.arg1));
                    break;
                // arg1 is 2 only when the upload request threw. 0 covers a failed compression, a
                // missing file, a null Base64 string, an HTTP failure or a codeId other than 1.
                case MSG_UP_IMAGE_FAIL:
                    out.hideLoading();
                    if(msg.arg1 == 2)
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    else
                        ToastUtils.showTextToast("商品图片上传失败");
                    break;
                // arg1 is the length the price text is cut to, as computed by the price watcher.
                case MSG_EDIT_DELAY:
                    out.toEditDelay(msg.arg1);
                    break;
                case MSG_UPDATE_GOOD_SUCCEED:
                    out.toUpdateGoodSucceed();
                    break;
                case MSG_UPDATE_GOOD_FAIL:
                    out.toUpdateGoodFail(msg.getData());
                    break;
            }
        }
    }

    /**
     * Cuts the price text to len characters. It runs 100 ms after the watcher queued it.
     */
    private void toEditDelay(int len){
        setEditText(len,et_price);
    }

    /**
     * Stores the returned URL for the next save and shows the compressed local file, so nothing is
     * downloaded again. A null bundle leaves goodImgUrl untouched.
     */
    private void toUpImageSucceed(Bundle msgData){
        hideLoading();
        if(msgData != null){
            String filePath = msgData.getString("path");
            goodImgUrl = msgData.getString("url");
            PicassoImageViewUtil.showFileImageOnCircle(getContext(),filePath,img_good,R.mipmap.def_good_now);
        }

    }

    /**
     * Result code 1 tells the caller a good was saved. Leaving by the back button finishes without
     * setting it.
     */
    private void toUpdateGoodSucceed(){
        hideLoading();
        if(isAdd){
            ToastUtils.showTextToast("添加商品成功！");
        }else {
            ToastUtils.showTextToast("修改商品成功！");
        }
        setResult(1);
        finish();
    }

    /**
     * errorcode 3 is a server rejection carrying its message. 4 means the request threw. 1 and 2
     * can only come from the non-zero return of goodAdd or goodUpdate. Code 0 and any other value
     * hide the loading view without a toast.
     */
    private void toUpdateGoodFail(Bundle msgData){
        hideLoading();
        if(msgData != null){
            String nameerr = msgData.getString("error");
            int flag = msgData.getInt("errorcode");
            switch (flag) {
                //服务器返回错误
                case 3:
                    if(isAdd){
                        ToastUtils.showTextToast("添加商品失败! "+nameerr);
                    }else {
                        ToastUtils.showTextToast("修改商品失败！"+nameerr);
                    }
                    break;
                case 2:
                    if(isAdd){
                        ToastUtils.showTextToast("添加商品失败！商品编号重复");
                    }else {
                        ToastUtils.showTextToast("修改商品失败！商品编号重复");
                    }
                    break;
                case 1:
                    if(isAdd){
                        ToastUtils.showTextToast("添加商品失败！商品名重复");
                    }else {
                        ToastUtils.showTextToast("修改商品失败！商品名重复");
                    }
                    break;
                case 4:
                    ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                    break;
            }
        }
    }

    /**
     * Pass 0, or a number with no local good, to open the screen in add mode.
     */
    public static Intent getLaunchIntent(Context context, int goodNumber) {
        Intent intent = new Intent(context, GoodDataActivity.class);
        intent.putExtra("id", goodNumber);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_data;
    }

    @Override
    protected void init() {
        // Add mode is assumed until showGood finds the good, so the name watcher's duplicate and
        // length checks apply in the meantime.
        isAdd = true;
        mHandler = new GoodDataHandler(this);
        initView();
        Intent intent = getIntent();
        goodNumber = intent.getIntExtra("id",0);
        // Must follow the mHandler assignment, because the worker thread posts its result to it.
        getGoodsData();
    }

    @Override
    protected void doDestroy() {

    }

    public static int String_length(String str) { //汉字算二个字节
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
// 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1
        for (int i = 0; i < str.length(); i++) {
// 获取一个字符
            String temp = str.substring(i, i + 1);
// 判断是否为中文字符
            if (temp.matches(chinese)) {
// 中文字符长度为2
                valueLength += 2;
            } else { // 其他字符长度为1
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Binds the views and click listeners, and installs watchers that limit the name and the
     * price. It also hides the save button when the stored "isBossLogin" flag is false.
     */
    private void initView(){
        img_good = (ImageView) findViewById(R.id.img_good);
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        RelativeLayout rel_unit = (RelativeLayout) findViewById(R.id.rel_unit);
        RelativeLayout rel_date = (RelativeLayout) findViewById(R.id.rel_date);

        et_goodnumber = (TextView) findViewById(R.id.et_goodnumber);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_def_good = (TextView) findViewById(R.id.tv_def_good);
        text_title = (TextView) findViewById(R.id.text_title);

        et_goodname = (EditText) findViewById(R.id.et_goodname);
        et_price = (EditText) findViewById(R.id.et_price);
        et_code = (EditText) findViewById(R.id.et_code);
        et_date = (EditText) findViewById(R.id.et_date);
        et_remark = (EditText) findViewById(R.id.et_remark);
        sw_show = (CheckBox) findViewById(R.id.sw_show);
        tv_save = (TextView) findViewById(R.id.tv_save);
        btn_get_code = (TextView)findViewById(R.id.btn_get_code);


        img_good.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        rel_date.setOnClickListener(this);
        rel_unit.setOnClickListener(this);
        tv_def_good.setOnClickListener(this);
        btn_get_code.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        et_goodname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only in add mode. In edit mode showGood makes the name field unfocusable.
                if(s.length() > 0 && isAdd){
                    if(isHave(et_goodname.getText().toString())){
                        ToastUtils.showTextToast("该商品已经存在了");
                    }
                    // Nine CJK characters give 18, which is over 16, so the last character is
                    // removed. setText fires this watcher again and trims once more until the
                    // count is at most 16, repeating the toasts each time.
                    if(String_length(et_goodname.getText().toString()) > 16){
                        ToastUtils.showTextToast("商品名太长了");
                        setEditText(et_goodname.getText().length()-1,et_goodname);
                    }
                }
            }
        });

        // Keeps the price to a plain decimal of at most two places and nine characters. Most cuts
        // are queued as MSG_EDIT_DELAY and applied 100 ms later, not inside this callback. The
        // exception is the nine-character limit, which is applied at once.
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = et_price.getText().toString();
                // A lone "." is cut to length 0, leaving the field empty.
                if(string.length() == 1){
                    if(string.equals(".")){
                        Message msg = new Message();
                        msg.what = MSG_EDIT_DELAY;
                        msg.arg1 = 0;
                        mHandler.sendMessageDelayed(msg,100);
                    }
                }else if(string.length() == 2){
                    if(string.startsWith("0") && !string.contains(".")){
                        Message msg = new Message();
                        msg.what = MSG_EDIT_DELAY;
                        msg.arg1 = 1;
                        mHandler.sendMessageDelayed(msg,100);
                    }
                }else if(string.length() == 4){
                    if(string.startsWith("0.00")){
                        Message msg = new Message();
                        msg.what = MSG_EDIT_DELAY;
                        msg.arg1 = 3;
                        mHandler.sendMessageDelayed(msg,100);
                    }
                }else if(string.length() > 9){
                    setEditText(9,et_price);
                }
                else {
                    // For "12.345" the dot is at 2 and the length 6 is over 5, so the text is cut
                    // to 5 characters, giving "12.34". A leading dot (index 0) or no dot (index
                    // -1) skips the check.
                    int dot = string.indexOf(".");
                    if(dot>0 && string.length()>dot+3){
                        Message msg = new Message();
                        msg.what = MSG_EDIT_DELAY;
                        msg.arg1 = string.length()-1;
                        mHandler.sendMessageDelayed(msg,100);
                    }
                }
            }
        });
        // The flag defaults to true when it is not stored, so the save button shows unless it was
        // explicitly saved as false.
        boolean ishead = (boolean) SPHelper.get(getContext(), "isBossLogin",true);
        if(!ishead){
            tv_save.setVisibility(View.GONE);
        }else {
            tv_save.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the first len characters and restores the cursor, clamped to the new length. For
     * example, "12.345" with the cursor at 6 and len 5 leaves the cursor at 5. len must not exceed
     * the current length, or substring throws.
     */
    private void setEditText(int len, EditText view){
        Editable ea = view.getText();
        int selEndIndex = Selection.getSelectionEnd(ea);
        String str = ea.toString();
        String newStr = str.substring(0, len);
        view.setText(newStr);
        ea = view.getText();
        int newLen = ea.length();
        if (selEndIndex > newLen) {
            selEndIndex = ea.length();
        }
        Selection.setSelection(ea, selEndIndex);
    }

    /**
     * 判断添加的商品是否存在
     * @param goodname 添加的商品名
     * @return 布尔值
     */
    private boolean isHave(String goodname){
        // Uses an exact, case-sensitive comparison. Before getGoodsData finishes, the list is null
        // and every name counts as new.
        if(allgoods != null && allgoods.size() > 0){
            for(OrmliteGood goods:allgoods){
                if(goods.getGoodName().equals(goodname)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the main thread after the load. Edit mode needs both a positive goodNumber and a
     * good found with that number. Otherwise the form falls back to add mode even if a number was
     * passed.
     */
    private void showGood(){
        if(goodNumber > 0 && oldgood != null){
            isAdd = false;
            text_title.setText("编辑商品");
            tv_def_good.setVisibility(View.GONE);
            PicassoImageViewUtil.showGoodImage(getContext(),oldgood.getGoodPictureUrl(),img_good);
            et_goodnumber.setText(String.valueOf(oldgood.getGoodNumber()));
            et_goodname.setText(oldgood.getGoodName());

            // The name is locked in edit mode. doOptGood never writes the typed name into oldgood.
            et_goodname.setFocusableInTouchMode(false);
            et_goodname.setFocusable(false);
            et_goodname.setOnClickListener(null);

            // 0 clears the switch, and any other value checks it. doOptGood writes back only 0 or
            // 1.
            if(oldgood.getGoodIsVisible() == 0){
                sw_show.setChecked(false);
            }else {
                sw_show.setChecked(true);
            }

            // doOptGood stores the price multiplied by 100, so it is divided back here. A stored
            // 1250 becomes 12.5.
            double p = DoubleOperation.div(oldgood.getGoodPrices(),100,2);
            String str = ScaleUtil.getTwoValidDecimal(p,"###.##");
            et_price.setText(str);
            // Only 5 means per piece. Any other stored unit is shown as per kilogram and resets
            // unitFlag to 1.
            if(oldgood.getGoodUnit() == 5){
                tv_unit.setText("元/件");
                unitFlag = 5;
            }else {
                tv_unit.setText("元/千克");
                unitFlag = 1;
            }

            // A good that already has a barcode keeps it locked and hides the generate button. An
            // empty barcode stays editable.
            if(!ScaleUtil.isStringEmpty(oldgood.getBarCode())){
                et_code.setText(oldgood.getBarCode());
                et_code.setFocusableInTouchMode(false);
                et_code.setFocusable(false);
                et_code.setOnClickListener(null);
                btn_get_code.setVisibility(View.GONE);
            }

            // Shelf life is stored as a number followed by its unit, as doOptGood builds it. "3天"
            // gives "天" and "3" with dateFlag 1. Any other value loses its last two characters as
            // the unit, so "12小时" gives "小时" and "12" with dateFlag 2.
            if(!ScaleUtil.isStringEmpty(oldgood.getShelfLife())){
                if(oldgood.getShelfLife().endsWith("天")){
                    dateFlag = 1;
                    tv_date.setText(oldgood.getShelfLife().substring(oldgood.getShelfLife().length()-1));
                    et_date.setText(oldgood.getShelfLife().substring(0,oldgood.getShelfLife().length()-1));
                }else {
                    dateFlag = 2;
                    tv_date.setText(oldgood.getShelfLife().substring(oldgood.getShelfLife().length()-2));
                    et_date.setText(oldgood.getShelfLife().substring(0,oldgood.getShelfLife().length()-2));
                }
            }

            if(!ScaleUtil.isStringEmpty(oldgood.getComments())){
                et_remark.setText(oldgood.getComments());
            }
        }else {
            // New goods start visible. Their number comes from getGoodNumber through
            // MSG_GET_NUMBER.
            isAdd = true;
            sw_show.setChecked(true);
            text_title.setText("添加商品");
            getGoodNumber();
        }
    }

    /** 回调函数 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when every requested permission was granted. A single denial shows
        // the toast and nothing else.
        if (requestCode == REQUEST_CHECK_PERMISSION) {
            List<String> strings = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    strings.add(permissions[i]);
                }
            }
            if(strings.size() > 0){
                ToastUtils.showTextToast("请先开启拍照和读写存储空间权限");
            }else {
                SdcardUtils.init();
                MultiImageSelector.create()
                        .single()
                        .start(this,REQUEST_CHANAGE_GOOD_IMAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The single-mode selector returns its choice under "select_result". The first path is
        // compressed and uploaded, and the loading view stays until a handler message hides it.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CHANAGE_GOOD_IMAG) {
            List<String> path = data
                    .getStringArrayListExtra("select_result");
            if(path != null && path.size() > 0){
                String filepath = path.get(0);
                if(filepath != null){
                    showLoading();
                    startUpPicture(filepath);
                }
            }
        }

        // Request code 2 is DefGoodsActivity, started from tv_def_good, and result code 2 carries
        // its choice. Setting the name fires the name watcher. The URL goes straight into
        // goodImgUrl without any upload.
        if (requestCode == 2 && resultCode == 2) {
            String good_name = data.getStringExtra("name");
            String good_code = data.getStringExtra("code");
            String good_url = data.getStringExtra("url");
            et_goodname.setText(good_name);
            et_code.setText(good_code);
            goodImgUrl = good_url;
            PicassoImageViewUtil.showGoodImage(getContext(),good_url,img_good);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                IMEUtil.closeIME(v,this);
                finish();
                break;
            case R.id.img_good:
                IMEUtil.closeIME(v,this);
                // Runtime permissions are checked only from API 23. Below that the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
                    String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < perms.length; i++) {
                        if(ContextCompat.checkSelfPermission(getContext(), perms[i]) != PackageManager.PERMISSION_GRANTED) {
                            list.add(perms[i]);
                        }
                    }
                    if(list.size() > 0){
                        // Only the permissions not yet granted are requested. The picker opens
                        // later from onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this,(String[]) list.toArray(new String[list.size()]), REQUEST_CHECK_PERMISSION);
                    }else {
                        MultiImageSelector.create()
                                .single()
                                .start(this,REQUEST_CHANAGE_GOOD_IMAG);
                    }
                }else {
                    MultiImageSelector.create()
                            .single()
                            .start(this,REQUEST_CHANAGE_GOOD_IMAG);
                }
                break;
            case R.id.rel_unit:
                IMEUtil.closeIME(v,this);
                // Only the two listed labels change unitFlag. Any other text updates the label but
                // keeps the previous flag.
                GoodUnitPopupwindow.alertBottomWheelOption(this, new GoodUnitPopupwindow.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, String text) {
                        tv_unit.setText(text);
                        switch (text) {
                            case "元/千克":
                                unitFlag = 1;
                                break;
                            case "元/件":
                                unitFlag = 5;
                                break;
                        }
                    }
                });

                break;
            case R.id.rel_date:
                IMEUtil.closeIME(v,this);
                // "天" and "小时" set dateFlag to 1 and 2. These are the suffixes doOptGood appends
                // and showGood decodes.
                GoodDatePopupwindow.alertBottomWheelOption(this, new GoodDatePopupwindow.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, String text) {
                        tv_date.setText(text);
                        switch (text) {
                            case "天":
                                dateFlag = 1;
                                break;
                            case "小时":
                                dateFlag = 2;
                                break;
                        }
                    }
                });

                break;
            case R.id.tv_save:
                // The checks run in order and the first failure shows its toast. The
                // duplicate-name check applies only in add mode, and the barcode and remark are
                // checked only when filled in. Network type 0 is treated as offline.
                if (ScaleUtil.getNetWorkType(getContext()) == 0) {
                    ToastUtils.showTextToast("请先连接网络^_^");
                } else {
                    if (TextUtils.isEmpty(et_goodname.getText())) {
                        ToastUtils.showTextToast("请输入商品名");
                    } else if (isAdd && isHave(et_goodname.getText().toString())) {
                        ToastUtils.showTextToast("该商品已经存在了");
                    } else if (!PatternUtil.isValidScaleName(et_goodname.getText().toString().trim())) {
                        ToastUtils.showTextToast("商品名称由数字、字母、中文、下划线组成");
                    } else if (TextUtils.isEmpty(et_price.getText())) {
                        ToastUtils.showTextToast("请输入商品单价");
                    } else if (!TextUtils.isEmpty(et_code.getText()) && !PatternUtil.isWxNo(et_code.getText().toString())) {
                        ToastUtils.showTextToast("商品条码由数字、字母、下划线组成");
                    } else if (!TextUtils.isEmpty(et_remark.getText()) && !PatternUtil.isValidScaleName(et_remark.getText().toString())) {
                        ToastUtils.showTextToast("备注由数字、字母、中文、下划线组成");
                    } else{
                        IMEUtil.closeIME(v,this);
                        showLoading();
                        doOptGood();
                    }
                }
                break;
            case R.id.tv_def_good:
                IMEUtil.closeIME(v,this);
                Intent intent = DefGoodsActivity.getLaunchIntent(this);
                startActivityForResult(intent,2);
                break;
            case R.id.btn_get_code:
                // Puts a barcode from ScaleUtil.getBarCode in the field and moves the cursor to
                // its end.
                et_code.setText(ScaleUtil.getBarCode(getContext()));
                et_code.setSelection(et_code.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * 列表加载数据
     */
    private void getGoodsData(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    if(OrmliteDatabaseHandler.getInstance() == null){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }else {
                        break;
                    }
                }
                try {
                    OrmliteGoodDao dao = new OrmliteGoodDao();
                    allgoods = dao.queryAllGoods();
                    if(goodNumber != 0 && allgoods != null && allgoods.size()>0){
                        for(OrmliteGood goodinfo :allgoods){
                            if(goodinfo.getGoodNumber() == goodNumber){
                                oldgood = goodinfo;
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_GET_GOODS_SUCCEED);
            }
        });
        thread.start();
    }

    /**
     * 最大商品编号
     */
    private void getGoodNumber(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int maxNum = 0;
                try {
                    OrmliteGoodDao dao = new OrmliteGoodDao();
                    maxNum = dao.getGoodNumber();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = MSG_GET_NUMBER;
                msg.arg1 = maxNum;
                mHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Scales the picture to fit 500 by 500, writes it as a JPEG named from the current time under
     * SdcardUtils.SOC_TOP_DIR, and Base64-encodes the file. It posts that to tool/uploadImage with
     * a 10 s connect timeout and 20 s read and write timeouts. Only codeId 1 counts as success,
     * and its dataObject string is the picture URL.
     */
    private void startUpPicture(final String path){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = null;
                Bitmap mBm = ScaleUtil.compressPictureSize(path,500,500);
                if(mBm != null){
                    filePath = SdcardUtils.SOC_TOP_DIR + "/user_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyyMMddHHmmss") + ".jpg";
                    try {
                        ScaleUtil.compressImage(mBm,filePath,100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_GET_IMAGE_FAIL);
                        return;
                    }
                }else {
                    // A null bitmap from compression ends the upload with arg1 0, which shows the
                    // generic upload-failed toast.
                    mHandler.sendEmptyMessage(MSG_UP_IMAGE_FAIL);
                    return;
                }

                String loginKey = (String) SPHelper.get(getContext(),"loginToken",null);
                String responseInfo = null;
                int flag = 0;
                File file = new File(filePath);
                if(file.exists()){
                    String img = ScaleUtil.fileToBase64String(file);
                    if(img != null){
                        String strjson = ScaleOkHttpUtils.uploadImage(getContext(),loginKey,img);
                        String uploadurl = ScaleOkHttpConstants.SERVER_IP + "tool/uploadImage";
                        try {
                            Response response = OkHttpUtils.post().url(uploadurl).addParams("json", strjson).build().connTimeOut(10000).readTimeOut(20000).writeTimeOut(20000).execute();
                            // An HTTP failure, an empty body or a codeId other than 1 falls
                            // through to MSG_UP_IMAGE_FAIL with flag still 0.
                            if(response != null && response.isSuccessful()){
                                String result = response.body().string();
                                if(!ScaleUtil.isStringEmpty(result)){
                                    JSONObject jsonObject = new JSONObject(result);
                                    if(jsonObject.getInt("codeId") == 1) {
                                        responseInfo = jsonObject.getString("dataObject");
                                        Message msg = new Message();
                                        msg.what = MSG_UP_IMAGE_SUCCEED;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url",responseInfo);
                                        bundle.putString("path",filePath);
                                        msg.setData(bundle);
                                        mHandler.sendMessage(msg);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            flag = 2;
                        }
                        Message msg = new Message();
                        msg.what = MSG_UP_IMAGE_FAIL;
                        msg.arg1 = flag;
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                // Reached when the written file does not exist or its Base64 string is null.
                mHandler.sendEmptyMessage(MSG_UP_IMAGE_FAIL);
            }
        });
        thread.start();
    }

    /**
     * Builds the signed JSON for both add and update. goodsId is sent only when goodCode is
     * non-null, so it is omitted for new goods and must parse as an int for updates. A null
     * picture URL is sent as the text "null". Shelf life, barcode and comments are sent only when
     * non-empty. discount 0 and status 1 are always sent. A null result from the signer makes
     * doOptGood skip the request.
     */
    private String packageJsonParams(String token, int sellerid, String goodCode, int updateTime, String goodName, int goodnum, long price, int unit, int isShortcut, String goodUrl, String shelflife, String barcode, String comments){
        Map<String, Object> map = new HashMap<>();
        map.put("token",token);
        map.put("orderNo",goodnum);//编号
        if(goodCode != null){
            map.put("goodsId",Integer.parseInt(goodCode));
        }
        map.put("goodsName",goodName);//商品名
        map.put("sellerId",sellerid);
        map.put("pricingType",unit);//计价类型
        map.put("isShortCut",isShortcut);
        map.put("costPrice",String.valueOf(price));
        map.put("updateTime",String.valueOf(updateTime));
        if(goodUrl == null){
            goodUrl = "null";
        }
        map.put("goodsUrl",goodUrl);
        map.put("discount",0);
        map.put("status",1);
        if(!ScaleUtil.isStringEmpty(shelflife)){
            map.put("shelfLife",shelflife);
        }
        if(!ScaleUtil.isStringEmpty(barcode)){
            map.put("barCode",barcode);
        }
        if(!ScaleUtil.isStringEmpty(comments)){
            map.put("comments",comments);
        }
        return ScaleOkHttpUtils.getSignNoUrlDecode(getContext(),map);
    }

    /***
     * 添加或修改商品
     */
    private void doOptGood(){
        // Reads the form on a worker thread and sends an add or update request. Only after the
        // server answers codeId 1 is the local database written. Every outcome is reported as
        // MSG_UPDATE_GOOD_SUCCEED or MSG_UPDATE_GOOD_FAIL.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String gname = et_goodname.getText().toString().trim();
                // The price is stored as hundredths: "12.34" times 100 is cast to a long, about
                // 1234. The cast drops any fraction.
                long gprice = (long) DoubleOperation.mul(Double.parseDouble(et_price.getText().toString().trim()), 100);
                int gnumber = Integer.parseInt(et_goodnumber.getText().toString().trim());
                String gcode = et_code.getText().toString().trim();
                // Stays empty when no shelf life is typed. With "3" and dateFlag 1 it becomes
                // "3天".
                String gdate = "";
                if(!TextUtils.isEmpty(et_date.getText())){
                    if(dateFlag == 1){
                        gdate = et_date.getText().toString().trim()+"天";
                    }else if(dateFlag == 2){
                        gdate = et_date.getText().toString().trim()+"小时";
                    }
                }
                String gremark = et_remark.getText().toString().trim();
                boolean flag = sw_show.isChecked();
                int gshow = 1;
                if(!flag){
                    gshow = 0;
                }
                //开始请求网络吧
                String loginKey = (String) SPHelper.get(getContext(),"loginToken",null);
                UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(),"userInfo");
                int sellerid = userInfo.getSellerId();
                // Seconds since the epoch. It is sent as updateTime and saved as the good's last
                // time.
                int updateTime = (int) (System.currentTimeMillis()/1000);
                // A new good is built from the form. On success the server's goodsId becomes its
                // good code, and it is inserted locally. A goodAdd result of 0 means success, and
                // any other value is reported as the error code.
                if(isAdd){
                    OrmliteGood goods = new OrmliteGood();
                    goods.setGoodName(gname);
                    goods.setGoodPrices(gprice);
                    goods.setGoodNumber(gnumber);
                    goods.setGoodUnit(unitFlag);
                    goods.setBarCode(gcode);
                    goods.setGoodIsVisible(gshow);
                    goods.setShelfLife(gdate);
                    goods.setComments(gremark);
                    goods.setGoodPictureUrl(goodImgUrl);

                    String url = ScaleOkHttpConstants.SERVER_IP+"goodsService/addGoods";
                    int failFlag = 0;
                    String errorinfo = null;
                    String json_params = packageJsonParams(loginKey,sellerid,null,updateTime,goods.getGoodName(),goods.getGoodNumber(),goods.getGoodPrices(),goods.getGoodUnit(),goods.getGoodIsVisible(),goods.getGoodPictureUrl(),goods.getShelfLife(),goods.getBarCode(),goods.getComments());
                    if(json_params != null) {
                        try {
                            Response response = OkHttpUtils.post().url(url).addParams("json", json_params).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String result = response.body().string();
                                if (!ScaleUtil.isStringEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("codeId") == 1) {
                                        JSONObject dataObject = jsonObject.getJSONObject("dataObject");
                                        int id = dataObject.getInt("goodsId");
                                        goods.setGoodCode(String.valueOf(id));
                                        goods.setLastTime(updateTime);
                                        goods.setUserId(sellerid);
                                        OrmliteGoodDao dao = new OrmliteGoodDao();
                                        failFlag = dao.goodAdd(goods);
                                        if (failFlag == 0) {
                                            mHandler.sendEmptyMessage(MSG_UPDATE_GOOD_SUCCEED);
                                            return;
                                        }
                                    } else {
                                        failFlag = 3;
                                        errorinfo = jsonObject.getString("message");
                                    }
                                } else {
                                    // An empty body leaves failFlag at 0, so toUpdateGoodFail
                                    // hides the loading view without a toast.
                                    errorinfo = "服务器异常，请稍后重试";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            failFlag = 4;
                        }
                    }
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_GOOD_FAIL;
                    Bundle data = new Bundle();
                    data.putString("error", errorinfo);
                    data.putInt("errorcode",failFlag);
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                }else {
                    int failFlag = 0;
                    String errorinfo = null;
                    // Without oldgood nothing is sent, and the failure is reported with code 0.
                    if(oldgood != null) {
                        // Null or empty stored fields become "", so the equals checks below match
                        // the empty strings built from blank fields.
                        if(ScaleUtil.isStringEmpty(oldgood.getBarCode())){
                            oldgood.setBarCode("");
                        }
                        if(ScaleUtil.isStringEmpty(oldgood.getShelfLife())){
                            oldgood.setShelfLife("");
                        }
                        if(ScaleUtil.isStringEmpty(oldgood.getComments())){
                            oldgood.setComments("");
                        }


                        // When price, unit, barcode, shelf life, remark and visibility all match
                        // and no new picture was uploaded, success is reported without any
                        // request. The good number is not part of this comparison.
                        if(!editPending && gprice == oldgood.getGoodPrices() && unitFlag == oldgood.getGoodUnit() && gcode.equals(oldgood.getBarCode()) && gdate.equals(oldgood.getShelfLife()) && gremark.equals(oldgood.getComments()) && gshow == oldgood.getGoodIsVisible() && goodImgUrl == null){
                            mHandler.sendEmptyMessage(MSG_UPDATE_GOOD_SUCCEED);
                            return;
                        }
                        // Set before oldgood is overwritten. If this request then fails, a retry
                        // with the same form would match oldgood and be skipped as unchanged.
                        editPending = true;
                        oldgood.setGoodPrices(gprice);
                        oldgood.setGoodNumber(gnumber);
                        oldgood.setGoodUnit(unitFlag);
                        oldgood.setBarCode(gcode);
                        oldgood.setGoodIsVisible(gshow);
                        oldgood.setShelfLife(gdate);
                        oldgood.setComments(gremark);
                        // The stored picture URL is replaced only when a new one was uploaded or
                        // chosen.
                        if(!ScaleUtil.isStringEmpty(goodImgUrl)){
                            oldgood.setGoodPictureUrl(goodImgUrl);
                        }

                        String url = ScaleOkHttpConstants.SERVER_IP+"goodsService/updateGoods";
                        String json_params = packageJsonParams(loginKey,sellerid,oldgood.getGoodCode(),updateTime,oldgood.getGoodName(),oldgood.getGoodNumber(),oldgood.getGoodPrices(),oldgood.getGoodUnit(),oldgood.getGoodIsVisible(),oldgood.getGoodPictureUrl(),oldgood.getShelfLife(),oldgood.getBarCode(),oldgood.getComments());
                        if(json_params != null) {
                            try {
                                Response response = OkHttpUtils.post().url(url).addParams("json", json_params).build().execute();
                                if (response != null && response.isSuccessful()) {
                                    String result = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(result)) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Only a server success updates the local row, after
                                        // stamping the new last time. A goodUpdate result of 0
                                        // means success.
                                        if (jsonObject.getInt("codeId") == 1) {
                                            oldgood.setLastTime(updateTime);
                                            OrmliteGoodDao dao = new OrmliteGoodDao();
                                            failFlag = dao.goodUpdate(oldgood);
                                            if (failFlag == 0) {
                                                mHandler.sendEmptyMessage(MSG_UPDATE_GOOD_SUCCEED);
                                                return;
                                            }
                                        } else {
                                            failFlag = 3;
                                            errorinfo = jsonObject.getString("message");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failFlag = 4;
                            }
                        }
                    }
                    // Sent for a null oldgood, an unsigned request, an HTTP or server failure, an
                    // exception or a non-zero goodUpdate result.
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_GOOD_FAIL;
                    Bundle data = new Bundle();
                    data.putString("error", errorinfo);
                    data.putInt("errorcode",failFlag);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }
}
