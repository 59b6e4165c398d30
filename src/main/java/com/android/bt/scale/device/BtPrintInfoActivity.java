/*
 * Edits one line of a printable receipt layout, held as a TextViewBean: either an existing line
 * passed in through getLaunchIntent, or a new line (add mode) when no bean is passed. onResume
 * reloads the shop profile and calls show(), which picks which controls are visible from the
 * bean's number. Clicks, text watchers and the PrintNumberWindow callbacks write straight into
 * oldbean. Saving, deleting or finishing the photo flow sends the bean back to the caller through
 * setResult in goback; shop name, phone and address edits are first sent to the server by
 * updateUserInfo. Picture lines run camera or gallery, then crop, then compression on a background
 * thread, and come back through mHandler.
 */
package com.android.bt.scale.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.AreaBean;
import com.android.bt.scale.common.bean.CityBean;
import com.android.bt.scale.common.bean.ProvinceBean;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.LoadingDialog;
import com.android.bt.scale.widget.popwindow.AddPhotoPopupWindow;
import com.android.bt.scale.widget.popwindow.ChangeAddressPopwindow;
import com.android.bt.scale.widget.popwindow.PrintNumberWindow;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks, including the clicks on the photo popup's rows, because
 * AddPhotoPopupWindow is built with this activity as its listener. It also receives the line-type
 * choices from PrintNumberWindow through onOther, onSpace and onDivie.
 */
public class BtPrintInfoActivity extends Activity implements View.OnClickListener, PrintNumberWindow.IWindowOnClickListener {
    /**
     * Message codes for mHandler: MSG_GO_NEXT closes the page with a result, and
     * MSG_GET_PICTURE_URL carries the compressed image path from the worker thread in
     * updateUserHeadImg.
     */
    private static final int MSG_GET_PICTURE_URL = 1401;
    private static final int MSG_GO_NEXT = 1402;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the camera, gallery and
     * crop returns apart by these values.
     */
    private static final int FORM_TAKEPHOTOS = 0x0B;
    private static final int FORM_ALBUM = 0x0C;
    private static final int SCREENSHOT = 0x0D;
    /**
     * Width and height bounds passed to ScaleUtil.compressImage when the cropped picture is
     * shrunk.
     */
    private static final int PICTURE_WIDTH = 240;
    private static final int PICTURE_HEIGHT = 240;
    private LinearLayout lay_name_edit, lay_add_picture;
    private RelativeLayout rel_where, rel_delete, rel_title, rel_value, rel_duiqi, rel_size;
    private LinearLayout lay_delete, lay_good;
    private TextView text_title, text_detail, tv_city;
    private EditText tv_name, edit_value;
    private ImageView image_1, img_left, img_center, img_right, img_1x, img_2x, img_3x;
    /**
     * The line being edited, and the object returned to the caller. It is null only between
     * onCreate and the first show() when no bean was passed; add() then replaces it with a fresh
     * bean.
     */
    private TextViewBean oldbean;
    /**
     * Set only by add(). Once true, show() no longer redraws the form on resume, and toGoNext
     * returns result 1 instead of 2.
     */
    private boolean isAdd;
    private BtPrintInfoHandler mHandler;
    private PrintNumberWindow printNumberWindow;
    private CheckBox ckbox_name, ckbox_price, ckbox_weight, ckbox_money, checkbox_printf;
    private LoadingDialog loadingDialog;
    private UserInfo userInfo;
    private AlertDialog deleteDialog;
    private AddPhotoPopupWindow addPhotoPopupWindow;
    /**
     * Camera output file, and the file the crop screen writes into. They are kept in fields
     * because the result arrives later in onActivityResult, which has to find them again.
     */
    private File takePhotoFile;
    private File shotPhotoFile;
    private Uri takePhotoUri;

    /**
     * Sends handler messages back into the activity so that closing the page and showing the
     * picture happen on the thread that owns the handler, whether the request came from a click,
     * the network callback or the compression thread.
     */
    static class BtPrintInfoHandler extends BaseHandler<BtPrintInfoActivity> {
        private BtPrintInfoHandler(BtPrintInfoActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            BtPrintInfoActivity solid = getSolid();
            // When getSolid returns no activity, the message is dropped and nothing touches the
            // views.
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GO_NEXT:
                    solid.toGoNext();
                    break;
                case MSG_GET_PICTURE_URL:
                    solid.toGetPictureUrl(msg);
                    break;
            }
        }
    }

    /**
     * Result code 1 tells the caller that the bean is a new line, and 2 that an existing line was
     * edited. Deletion uses 3 from the dialog.
     */
    private void toGoNext() {
        if (isAdd) {
            goback(1);
        } else {
            goback(2);
        }
    }

    /**
     * Finishes the picture flow: the loading dialog shown in onActivityResult is hidden, and the
     * compressed file path becomes the line's value.
     */
    private void toGetPictureUrl(Message msg) {
        hideLoading();
        String img_path = (String) msg.obj;
        // The value is stored before the empty check, so a failed compression clears any earlier
        // picture path in the bean while leaving the views as they were.
        oldbean.setValue(img_path);
        if (ScaleUtil.isStringEmpty(img_path)) {
            return;
        }

        // Shows the preview with its delete icon in place of the add-picture entry, and hides
        // every control that applies only to text lines.
        rel_delete.setVisibility(View.VISIBLE);
        lay_add_picture.setVisibility(View.GONE);
        rel_value.setVisibility(View.GONE);
        lay_good.setVisibility(View.GONE);
        rel_duiqi.setVisibility(View.GONE);
        rel_size.setVisibility(View.GONE);
        rel_title.setVisibility(View.GONE);
        text_detail.setVisibility(View.GONE);
        PicassoImageViewUtil.showFileImage(this, img_path, image_1, 200, 200, R.mipmap.def_good_now);
    }

    /**
     * With a null bean no extras are added, so onCreate leaves oldbean null and the first show()
     * switches the page into add mode.
     */
    public static Intent getLaunchIntent(Context context, TextViewBean bean) {
        Intent intent = new Intent(context, BtPrintInfoActivity.class);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", bean);
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_info);
        mHandler = new BtPrintInfoHandler(this);
        // The bean comes from the "info" extra written by getLaunchIntent. It is deserialized, so
        // edits here change this copy and reach the caller only through goback.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            oldbean = (TextViewBean) bundle.getSerializable("info");
        }
        initView();
    }

    /**
     * Both methods need loadingDialog, which initView creates, so they must not run before
     * onCreate has finished.
     */
    public void showLoading() {
        loadingDialog.show();
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    /**
     * Finds the views, routes their clicks to onClick and attaches the two text watchers. It must
     * run before the first onResume, because show() uses every view field set here.
     */
    private void initView() {
        loadingDialog = new LoadingDialog(this);
        printNumberWindow = new PrintNumberWindow(this, this);
        addPhotoPopupWindow = new AddPhotoPopupWindow(this, this);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView tv_save = findViewById(R.id.tv_save);
        Button btn_delete = findViewById(R.id.btn_delete);
        lay_name_edit = findViewById(R.id.lay_name_edit);
        lay_delete = findViewById(R.id.lay_delete);
        text_title = findViewById(R.id.text_title);
        tv_name = findViewById(R.id.tv_name);
        text_detail = findViewById(R.id.text_detail);
        img_left = findViewById(R.id.img_left);
        img_center = findViewById(R.id.img_center);
        img_right = findViewById(R.id.img_right);
        image_1 = findViewById(R.id.image_1);
        img_1x = findViewById(R.id.img_1x);
        img_2x = findViewById(R.id.img_2x);
        img_3x = findViewById(R.id.img_3x);
        edit_value = findViewById(R.id.edit_value);
        rel_value = findViewById(R.id.rel_value);
        rel_duiqi = findViewById(R.id.rel_duiqi);
        rel_size = findViewById(R.id.rel_size);
        rel_title = findViewById(R.id.rel_title);
        lay_good = findViewById(R.id.lay_good);
        LinearLayout lay_left = findViewById(R.id.lay_left);
        LinearLayout lay_center = findViewById(R.id.lay_center);
        LinearLayout lay_right = findViewById(R.id.lay_right);
        LinearLayout lay_1x = findViewById(R.id.lay_1x);
        LinearLayout lay_2x = findViewById(R.id.lay_2x);
        LinearLayout lay_3x = findViewById(R.id.lay_3x);
        rel_where = findViewById(R.id.rel_where);
        lay_add_picture = findViewById(R.id.lay_add_picture);
        ckbox_name = findViewById(R.id.ckbox_name);
        ckbox_price = findViewById(R.id.ckbox_price);
        ckbox_weight = findViewById(R.id.ckbox_weight);
        ckbox_money = findViewById(R.id.ckbox_money);
        checkbox_printf = findViewById(R.id.checkbox_printf);
        ImageView image_delete = findViewById(R.id.image_delete);
        rel_delete = findViewById(R.id.rel_delete);
        tv_city = findViewById(R.id.tv_city);
        rel_where.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        lay_add_picture.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        ckbox_name.setOnClickListener(this);
        ckbox_price.setOnClickListener(this);
        ckbox_weight.setOnClickListener(this);
        ckbox_money.setOnClickListener(this);
        lay_left.setOnClickListener(this);
        lay_center.setOnClickListener(this);
        lay_right.setOnClickListener(this);
        lay_1x.setOnClickListener(this);
        lay_2x.setOnClickListener(this);
        lay_3x.setOnClickListener(this);
        checkbox_printf.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // Keeps oldbean's text in step with the name field. This also fires on programmatic
        // setText calls, so show(), add() and the PrintNumberWindow callbacks push their names
        // into the bean through here as well.
        tv_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (oldbean != null) {
                    oldbean.setText(editable.toString());
                }
            }
        });
        // Mirrors the value field into oldbean's value on every change. For shop name, phone and
        // address lines, the setText in show() therefore copies the profile value into the bean as
        // well.
        edit_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (oldbean != null) {
                    oldbean.setValue(editable.toString());
                }
            }
        });
    }

    /**
     * show() runs on every resume, including the return from the camera, gallery and crop screens.
     * It re-applies oldbean (except in add mode) and reloads userInfo from SPHelper. This drops any in-memory profile
     * change that the server did not confirm.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfo = (UserInfo) SPHelper.getObject(this, "userInfo");
        show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Draws the edit form from oldbean: the line type picks which sections are shown, then size,
     * alignment, the title checkbox and name editability are restored. With no bean it switches to
     * add mode instead.
     */
    public void show() {
        // Once in add mode the form keeps whatever the user has entered so far, so returning from
        // another screen does not reset it.
        if (isAdd) {
            return;
        }
        if (oldbean != null) {
            isAdd = false;
            // The line-type picker is hidden when editing an existing line, so only add mode can
            // change the type through PrintNumberWindow.
            lay_name_edit.setVisibility(View.INVISIBLE);
            text_title.setText("编辑");
            tv_name.setText(oldbean.getText());
            if (oldbean.isDelete()) {
                lay_delete.setVisibility(View.VISIBLE);
            } else {
                lay_delete.setVisibility(View.GONE);
            }
            String value;
            // Each case sets every section's visibility explicitly, so no setting from an earlier
            // call is left behind. A number not listed here leaves the sections as they were and
            // still applies the size, alignment and title steps below.
            switch (oldbean.getNumber()) {
                case 1:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    break;
                case 2:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.VISIBLE);
                    lay_add_picture.setVisibility(View.GONE);
                    text_detail.setText("将打印一行空白");
                    break;
                case 3:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.VISIBLE);
                    // Reads userInfo, which onResume loads just before calling show(). The shop
                    // name comes from the saved profile, not from the bean.
                    if (!ScaleUtil.isStringEmpty(userInfo.getShopName())) {
                        edit_value.setText(userInfo.getShopName());
                    } else {
                        edit_value.setText("");
                    }
                    edit_value.setHint(new SpannableString("请输入店铺名称"));
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                case 8:
                case 9:
                case 12:
                case 13:
                case 14:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    break;
                case 6:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.VISIBLE);
                    lay_add_picture.setVisibility(View.GONE);
                    text_detail.setText("将打印一行分割线 \"-------------------------\"");
                    break;
                case 7:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.VISIBLE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    // All four boxes are cleared first, so only the bits present in the current
                    // value end up checked.
                    ckbox_name.setChecked(false);
                    ckbox_price.setChecked(false);
                    ckbox_weight.setChecked(false);
                    ckbox_money.setChecked(false);
                    value = oldbean.getValue();
                    // The value is a decimal bitmask: 1 is the name column, 2 price, 4 weight, 8
                    // amount. For example "5" is 1|4, so name and weight are checked. A value that
                    // is not a number makes parseInt throw here.
                    int all = Integer.parseInt(value);
                    List<String> types = new ArrayList<>();
                    if ((all & 1) == 1) {
                        types.add("6");
                    }
                    if ((all & 2) == 2) {
                        types.add("7");
                    }
                    if ((all & 4) == 4) {
                        types.add("8");
                    }
                    if ((all & 8) == 8) {
                        types.add("9");
                    }
                    // The bits are first turned into the codes 6 to 9, the same codes that
                    // addNumber and removeNumber take, and then mapped to the checkboxes.
                    String[] organizationsList = new String[types.size()];
                    types.toArray(organizationsList);
                    for (int i = 0; i < organizationsList.length; i++) {
                        if (!ScaleUtil.isStringEmpty(organizationsList[i])) {
                            switch (Integer.parseInt(organizationsList[i])) {
                                case 6:
                                    ckbox_name.setChecked(true);
                                    break;
                                case 7:
                                    ckbox_price.setChecked(true);
                                    break;
                                case 8:
                                    ckbox_weight.setChecked(true);
                                    break;
                                case 9:
                                    ckbox_money.setChecked(true);
                                    break;
                            }
                        }
                    }
                    break;
                case 10:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.VISIBLE);
                    if (!ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())) {
                        edit_value.setText(userInfo.getShopTelephoneNo());
                    } else {
                        edit_value.setText("");
                    }
                    edit_value.setHint(new SpannableString("请输入店铺电话"));
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    break;
                case 11:
                    rel_where.setVisibility(View.VISIBLE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.VISIBLE);
                    if (!ScaleUtil.isStringEmpty(userInfo.getShopAddress())) {
                        // The saved address is split on spaces: the last piece goes into the
                        // editable field and the rest, rejoined with single spaces, into tv_city.
                        // For example "P C D street" gives tv_city "P C D" and the field "street".
                        // A one-piece address gets the default region text and the whole address
                        // in the field.
                        String[] addresss = userInfo.getShopAddress().split(" ");
                        edit_value.setText(addresss[addresss.length - 1]);
                        if (addresss.length <= 1) {
                            tv_city.setText("广东省 深圳市 宝安区");
                            edit_value.setText(userInfo.getShopAddress());
                        } else {
                            String address = "";
                            for (int i = 0; i < addresss.length - 1; i++) {
                                address = address + addresss[i];
                                address = address + " ";
                            }
                            tv_city.setText(address.trim());
                            edit_value.setText(addresss[addresss.length - 1]);
                        }
                    } else {
                        tv_city.setText("广东省 深圳市 宝安区");
                        edit_value.setText("");
                    }
                    edit_value.setHint(new SpannableString("请输入店铺地址"));
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);
                    text_detail.setVisibility(View.GONE);
                    lay_add_picture.setVisibility(View.GONE);
                    break;
                case 15:
                    rel_where.setVisibility(View.GONE);
                    rel_value.setVisibility(View.GONE);
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.GONE);
                    rel_size.setVisibility(View.GONE);
                    rel_title.setVisibility(View.GONE);
                    text_detail.setVisibility(View.GONE);
                    // A picture line shows its preview only if the stored path still points to an
                    // existing file. An empty path or a missing file falls back to the add-picture
                    // entry.
                    if (!ScaleUtil.isStringEmpty(oldbean.getValue())) {
                        File file = new File(oldbean.getValue());
                        if (file.exists()) {
                            rel_delete.setVisibility(View.VISIBLE);
                            lay_add_picture.setVisibility(View.GONE);
                            PicassoImageViewUtil.showFileImage(this, oldbean.getValue(), image_1, 200, 200, R.mipmap.def_good_now);
                        } else {
                            rel_delete.setVisibility(View.GONE);
                            lay_add_picture.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rel_delete.setVisibility(View.GONE);
                        lay_add_picture.setVisibility(View.VISIBLE);
                    }
                    break;
                case 100:
                    rel_where.setVisibility(View.GONE);
                    rel_delete.setVisibility(View.GONE);
                    rel_value.setVisibility(View.VISIBLE);
                    edit_value.setHint(new SpannableString("请输入打印内容"));
                    lay_good.setVisibility(View.GONE);
                    rel_duiqi.setVisibility(View.VISIBLE);
                    rel_size.setVisibility(View.VISIBLE);
                    rel_title.setVisibility(View.VISIBLE);
                    text_detail.setVisibility(View.GONE);
                    // Custom text lines take their content from the bean, and the cursor is placed
                    // at the end of it.
                    edit_value.setText(oldbean.getValue());
                    edit_value.setSelection(oldbean.getValue().length());
                    lay_add_picture.setVisibility(View.GONE);
                    break;
            }
            // Sizes 1 to 3 highlight the matching icon (the "_s_" resource). Any other size leaves
            // the icons unchanged.
            switch (oldbean.getSize()) {
                case 1:
                    img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;
                case 2:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_3x);
                    break;
                case 3:
                    img_1x.setBackgroundResource(R.mipmap.size_1x);
                    img_2x.setBackgroundResource(R.mipmap.size_2x);
                    img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                    break;
            }
            // Alignment uses the same scheme: 1 left, 2 center, 3 right, with the selected icon
            // highlighted.
            switch (oldbean.getLocation()) {
                case 1:
                    img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 2:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_right);
                    break;
                case 3:
                    img_left.setBackgroundResource(R.mipmap.duiqi_left);
                    img_center.setBackgroundResource(R.mipmap.duiqi_center);
                    img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                    break;

            }
            if (oldbean.isShowtitle()) {
                checkbox_printf.setChecked(true);
            } else {
                checkbox_printf.setChecked(false);
            }
            // Lines whose name is fixed get a name field that cannot take focus, so it can't be
            // typed into. Editable names get the cursor placed at the end of the current text.
            if (!oldbean.isEdit()) {
                tv_name.setFocusableInTouchMode(false);
                tv_name.setFocusable(false);
                tv_name.setOnClickListener(null);
            } else {
                tv_name.setFocusableInTouchMode(true);
                tv_name.setFocusable(true);
                tv_name.setSelection(oldbean.getText().length());
            }
        } else {
            add();
        }
    }

    /**
     * Starts a new custom text line (number 100) with left alignment, size 1, no title and
     * editable, deletable flags. The form is set to match.
     */
    public void add() {
        isAdd = true;
        oldbean = new TextViewBean();
        text_title.setText("添加");
        rel_where.setVisibility(View.GONE);
        rel_delete.setVisibility(View.GONE);
        lay_add_picture.setVisibility(View.GONE);
        lay_delete.setVisibility(View.GONE);
        lay_name_edit.setVisibility(View.VISIBLE);
        rel_value.setVisibility(View.VISIBLE);
        lay_good.setVisibility(View.GONE);
        rel_duiqi.setVisibility(View.VISIBLE);
        rel_size.setVisibility(View.VISIBLE);
        rel_title.setVisibility(View.VISIBLE);
        text_detail.setVisibility(View.GONE);
        // These setText calls already run the watchers against the new bean. The explicit setters
        // below still set every field, so the bean does not depend on that.
        edit_value.setText("");
        tv_name.setText("");
        tv_name.setFocusableInTouchMode(true);
        tv_name.setFocusable(true);
        img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
        img_center.setBackgroundResource(R.mipmap.duiqi_center);
        img_right.setBackgroundResource(R.mipmap.duiqi_right);
        img_1x.setBackgroundResource(R.mipmap.size_s_1x);
        img_2x.setBackgroundResource(R.mipmap.size_2x);
        img_3x.setBackgroundResource(R.mipmap.size_3x);
        checkbox_printf.setChecked(false);
        oldbean.setShowtitle(false);
        oldbean.setValue("");
        oldbean.setText("");
        oldbean.setSize(1);
        oldbean.setLocation(1);
        oldbean.setCheck(true);
        oldbean.setDelete(true);
        oldbean.setEdit(true);
        oldbean.setNumber(100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The four goods checkboxes change the bitmask only on a number 7 line. The new
            // checked state decides whether the column's bit is set or cleared.
            case R.id.ckbox_name:
                if (oldbean != null) {
                    if (oldbean.getNumber() == 7) {
                        if (ckbox_name.isChecked()) {
                            oldbean.setValue(addNumber(oldbean, 6));
                        } else {
                            oldbean.setValue(removeNumber(oldbean, 6));
                        }
                    }
                }
                break;
            case R.id.ckbox_price:
                if (oldbean != null) {
                    if (oldbean.getNumber() == 7) {
                        if (ckbox_price.isChecked()) {
                            oldbean.setValue(addNumber(oldbean, 7));
                        } else {
                            oldbean.setValue(removeNumber(oldbean, 7));
                        }
                    }
                }
                break;
            case R.id.ckbox_weight:
                if (oldbean != null) {
                    if (oldbean.getNumber() == 7) {
                        if (ckbox_weight.isChecked()) {
                            oldbean.setValue(addNumber(oldbean, 8));
                        } else {
                            oldbean.setValue(removeNumber(oldbean, 8));
                        }
                    }
                }
                break;
            case R.id.ckbox_money:
                if (oldbean != null) {
                    if (oldbean.getNumber() == 7) {
                        if (ckbox_money.isChecked()) {
                            oldbean.setValue(addNumber(oldbean, 9));
                        } else {
                            oldbean.setValue(removeNumber(oldbean, 9));
                        }
                    }
                }
                break;
            case R.id.btn_back:
                IMEUtil.closeIME(view, this);
                finish();
                break;
            case R.id.tv_save:
                // Save closes the page at once unless a check fails or a profile update was
                // started. In the second case the network callback sends MSG_GO_NEXT itself when
                // the server accepts the change.
                boolean issave = true;
                if (oldbean != null) {
                    if (oldbean.getNumber() == 100) {
                        // Custom text lines need a name and content. Emptiness is checked on the
                        // raw text, while the length limits below use the trimmed text.
                        if (ScaleUtil.isStringEmpty(tv_name.getText().toString())) {
                            issave = false;
                            ToastUtils.showTextToast("请输入名称");
                        } else if (ScaleUtil.isStringEmpty(edit_value.getText().toString())) {
                            issave = false;
                            ToastUtils.showTextToast("请输入打印内容");
                        }else {
                            String name = tv_name.getText().toString().trim();
                            String value = edit_value.getText().toString().trim();
                            try {
                                // The limits are counted in GBK bytes: ASCII takes 1 byte and a
                                // Chinese character 2. So a 5-character Chinese name (10 bytes)
                                // passes, while 6 characters (12 bytes) is rejected.
                                if(name.getBytes("GBK").length > 10){
                                    issave = false;
                                    ToastUtils.showTextToast("名称超过长度");
                                }else if(value.getBytes("GBK").length > 20){
                                    issave = false;
                                    ToastUtils.showTextToast("内容超过长度");
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (oldbean.getNumber() == 3) {
                        if (ScaleUtil.isStringEmpty(edit_value.getText().toString())) {
                            issave = false;
                            ToastUtils.showTextToast("请输入店铺名");
                        } else {
                            // Shop name, phone and address lines store their value in the shop
                            // profile. If the entry matches the saved profile the page closes
                            // directly; otherwise userInfo is changed in memory and the server is
                            // asked to store it first.
                            if (ScaleUtil.isStringEmpty(userInfo.getShopName()) || !userInfo.getShopName().equals(edit_value.getText().toString().trim())) {
                                userInfo.setShopName(edit_value.getText().toString().trim());
                                updateUserInfo();
                                issave = false;
                            }
                        }
                    } else if (oldbean.getNumber() == 10) {
                        if (ScaleUtil.isStringEmpty(edit_value.getText().toString())) {
                            issave = false;
                            ToastUtils.showTextToast("请输入店铺电话");
                        } else {
                            if (ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo()) || !userInfo.getShopTelephoneNo().equals(edit_value.getText().toString().trim())) {
                                userInfo.setShopTelephoneNo(edit_value.getText().toString().trim());
                                updateUserInfo();
                                issave = false;
                            }
                        }
                    } else if (oldbean.getNumber() == 11) {
                        if (ScaleUtil.isStringEmpty(edit_value.getText().toString())) {
                            issave = false;
                            ToastUtils.showTextToast("请输入店铺地址");
                        } else {
                            // Rebuilds the full address as region + " " + street, the same form
                            // that show() splits on its last space.
                            String address = tv_city.getText().toString().trim() + " " + edit_value.getText().toString().trim();
                            if (ScaleUtil.isStringEmpty(userInfo.getShopAddress()) || !userInfo.getShopAddress().equals(address)) {
                                userInfo.setShopAddress(address);
                                updateUserInfo();
                                issave = false;
                            }
                        }
                    }
                }
                if (issave) {
                    mHandler.sendEmptyMessage(MSG_GO_NEXT);
                }
                break;
            case R.id.lay_name_edit:
                // Opens the line-type menu. Its choices come back through onOther, onSpace and
                // onDivie.
                printNumberWindow.showAsDropDown(view, 0, 0);
                break;
            // The size and alignment rows update the highlighted icon and the bean together, so
            // the form and the returned bean stay in step.
            case R.id.lay_1x:
                img_1x.setBackgroundResource(R.mipmap.size_s_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(1);
                break;
            case R.id.lay_2x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_s_2x);
                img_3x.setBackgroundResource(R.mipmap.size_3x);
                oldbean.setSize(2);
                break;
            case R.id.lay_3x:
                img_1x.setBackgroundResource(R.mipmap.size_1x);
                img_2x.setBackgroundResource(R.mipmap.size_2x);
                img_3x.setBackgroundResource(R.mipmap.size_s_3x);
                oldbean.setSize(3);
                break;
            case R.id.lay_left:
                img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(1);
                break;
            case R.id.lay_center:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_s_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_right);
                oldbean.setLocation(2);
                break;
            case R.id.lay_right:
                img_left.setBackgroundResource(R.mipmap.duiqi_left);
                img_center.setBackgroundResource(R.mipmap.duiqi_center);
                img_right.setBackgroundResource(R.mipmap.duiqi_s_right);
                oldbean.setLocation(3);
                break;
            case R.id.rel_where:
                IMEUtil.closeIME(view, this);
                // The region picker writes only tv_city. The profile changes only when save
                // recombines it with the street field.
                ChangeAddressPopwindow cameraPop = new ChangeAddressPopwindow(this);
                cameraPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                cameraPop.setAddresskListener(new ChangeAddressPopwindow.OnAddressCListener() {
                    @Override
                    public void onClick(ProvinceBean province, CityBean city, AreaBean area) {
                        tv_city.setText(province.getName() + " " + city.getName() + " " + area.getName());
                    }
                });
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            // The views switch back to the add-picture entry and oldbean's stored path is
            // cleared.
            case R.id.image_delete:
                rel_delete.setVisibility(View.GONE);
                lay_add_picture.setVisibility(View.VISIBLE);
                oldbean.setValue("");
                break;
            case R.id.rel_take_phone:
                // The photo path is made unique with the current time. Its file is created by the
                // camera app through EXTRA_OUTPUT, and onActivityResult checks that it exists
                // before cropping.
                takePhotoFile = new File(SdcardUtils.SOC_EXCEL_DIR + "/take_" + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePhotoUri = FileProvider.getUriForFile(this, "daltalia.bt.scale", takePhotoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    takePhotoUri = Uri.fromFile(takePhotoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                startActivityForResult(intent, FORM_TAKEPHOTOS);
                break;
            case R.id.rel_phone:
                // Opens the gallery picker. The chosen image Uri comes back in FORM_ALBUM and goes
                // straight to cropping.
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_PICK);
                intent1.setType("image/*");
                startActivityForResult(intent1, FORM_ALBUM);
                break;
            case R.id.lay_add_picture:
                addPhotoPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.checkbox_printf:
                // Copies the checkbox state into the bean's show-title flag.
                if (checkbox_printf.isChecked()) {
                    oldbean.setShowtitle(true);
                } else {
                    oldbean.setShowtitle(false);
                }
                break;
        }
    }

    /**
     * Sends the whole shop profile (gender, name, address, phone) with the saved login token as
     * one "json" form field. Only a reply with codeId 1 saves the profile locally and closes the
     * page.
     */
    private void updateUserInfo() {
        showLoading();
        String url = ScaleOkHttpConstants.SERVER_IP + "shopService/updateSeller";
        // The login token is read from SPHelper for each call, and the profile fields come from
        // the userInfo that save has just changed.
        String json = ScaleOkHttpUtils.updateOwnerUserInfo(BtPrintInfoActivity.this, (String) SPHelper.get(BtPrintInfoActivity.this, "loginToken", null), null
                , userInfo.getGender(), 0, userInfo.getShopName(), userInfo.getShopAddress(), userInfo.getShopTelephoneNo(), null);
        OkHttpUtils.post()
                .url(url)
                .addParams("json", json)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                        hideLoading();
                        userInfo = (UserInfo) SPHelper.getObject(BtPrintInfoActivity.this, "userInfo");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideLoading();
                        if (!ScaleUtil.isStringEmpty(response)) {
                            try {
                                // codeId 1 is the only success path. Only then is the mutated
                                // userInfo persisted and the page closed. An empty body, invalid
                                // JSON or any other codeId falls through to the failure toast, and
                                // the in-memory userInfo is reloaded from the saved profile.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("codeId") == 1) {
                                    SPHelper.saveObject(BtPrintInfoActivity.this, userInfo, "userInfo");
                                    mHandler.sendEmptyMessage(MSG_GO_NEXT);
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any reply other than success rolls userInfo back in the same way, so a
                        // later save compares against the stored profile again.
                        userInfo = (UserInfo) SPHelper.getObject(BtPrintInfoActivity.this, "userInfo");
                        ToastUtils.showTextToast("更新用户信息失败！请重试");
                    }
                });
    }

    /**
     * The Intent only carries the result, since setResult does not launch the class it names. The
     * caller gets the bean under "info" together with the result code.
     */
    private void goback(int value) {
        Intent intent = new Intent(this, BtPrintEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", oldbean);
        intent.putExtras(bundle);
        setResult(value, intent);
        finish();
    }

    /**
     * Sets one column bit in the bitmask. An empty value starts from 15 (all four columns), so
     * adding any column to an empty value gives "15". For example, adding price (7) to "5" gives
     * 5|2 = "7".
     */
    private String addNumber(TextViewBean bean, int number) {
        String value = bean.getValue();
        int intvalue = 15;
        if (!ScaleUtil.isStringEmpty(value)) {
            intvalue = Integer.parseInt(value);
        }
        switch (number) {
            case 6:
                intvalue = intvalue | 1;
                break;
            case 7:
                intvalue = intvalue | 2;
                break;
            case 8:
                intvalue = intvalue | 4;
                break;
            case 9:
                intvalue = intvalue | 8;
                break;
        }
        return String.valueOf(intvalue);
    }

    /**
     * Clears one column bit: each mask is 255 with that bit removed, for example 253 = 255 − 2
     * clears price. An empty value starts from 15, so removing price gives 15 & 253 = "13". A
     * non-numeric value makes parseInt throw.
     */
    private String removeNumber(TextViewBean bean, int number) {
        String value = bean.getValue();
        int intvalue = 15;
        if (!ScaleUtil.isStringEmpty(value)) {
            intvalue = Integer.parseInt(value);
        }
        switch (number) {
            case 6:
                intvalue = intvalue & 254;
                break;
            case 7:
                intvalue = intvalue & 253;
                break;
            case 8:
                intvalue = intvalue & 251;
                break;
            case 9:
                intvalue = intvalue & 247;
                break;
        }
        return String.valueOf(intvalue);
    }

    /**
     * The menu's custom-text choice resets the bean to the same defaults as add(), turning the
     * line back into an editable number 100 line.
     */
    @Override
    public void onOther() {
        if (oldbean != null) {
            lay_delete.setVisibility(View.GONE);
            lay_name_edit.setVisibility(View.VISIBLE);
            rel_value.setVisibility(View.VISIBLE);
            lay_good.setVisibility(View.GONE);
            rel_duiqi.setVisibility(View.VISIBLE);
            rel_size.setVisibility(View.VISIBLE);
            rel_title.setVisibility(View.VISIBLE);
            text_detail.setVisibility(View.GONE);
            edit_value.setText("");
            tv_name.setText("");
            tv_name.setFocusableInTouchMode(true);
            tv_name.setFocusable(true);
            img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
            img_center.setBackgroundResource(R.mipmap.duiqi_center);
            img_right.setBackgroundResource(R.mipmap.duiqi_right);
            img_1x.setBackgroundResource(R.mipmap.size_s_1x);
            img_2x.setBackgroundResource(R.mipmap.size_2x);
            img_3x.setBackgroundResource(R.mipmap.size_3x);
            checkbox_printf.setChecked(false);
            oldbean.setShowtitle(false);
            oldbean.setValue("");
            oldbean.setText("");
            oldbean.setSize(1);
            oldbean.setLocation(1);
            oldbean.setCheck(true);
            oldbean.setDelete(true);
            oldbean.setEdit(true);
            oldbean.setNumber(100);
        }
    }

    @Override
    public void onSpace() {
        if (oldbean != null) {
            tv_name.setText("空格");
            tv_name.setFocusableInTouchMode(false);
            tv_name.setFocusable(false);
            tv_name.setOnClickListener(null);
            rel_value.setVisibility(View.GONE);
            lay_good.setVisibility(View.GONE);
            rel_duiqi.setVisibility(View.GONE);
            rel_size.setVisibility(View.GONE);
            rel_title.setVisibility(View.GONE);
            text_detail.setVisibility(View.VISIBLE);
            text_detail.setText("将打印一行空白");
            img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
            img_center.setBackgroundResource(R.mipmap.duiqi_center);
            img_right.setBackgroundResource(R.mipmap.duiqi_right);
            img_1x.setBackgroundResource(R.mipmap.size_s_1x);
            img_2x.setBackgroundResource(R.mipmap.size_2x);
            img_3x.setBackgroundResource(R.mipmap.size_3x);
            checkbox_printf.setChecked(false);
            oldbean.setShowtitle(false);
            oldbean.setValue("");
            oldbean.setText("空格");
            oldbean.setSize(1);
            oldbean.setLocation(1);
            oldbean.setCheck(true);
            oldbean.setDelete(true);
            oldbean.setEdit(false);
            oldbean.setNumber(2);
        }
    }

    @Override
    public void onDivie() {
        tv_name.setText("分割线");
        tv_name.setFocusableInTouchMode(false);
        tv_name.setFocusable(false);
        tv_name.setOnClickListener(null);
        rel_value.setVisibility(View.GONE);
        lay_good.setVisibility(View.GONE);
        rel_duiqi.setVisibility(View.GONE);
        rel_size.setVisibility(View.GONE);
        rel_title.setVisibility(View.GONE);
        text_detail.setVisibility(View.VISIBLE);
        text_detail.setText("将打印一行分割线 \"-------------------------\"");
        img_left.setBackgroundResource(R.mipmap.duiqi_s_left);
        img_center.setBackgroundResource(R.mipmap.duiqi_center);
        img_right.setBackgroundResource(R.mipmap.duiqi_right);
        img_1x.setBackgroundResource(R.mipmap.size_s_1x);
        img_2x.setBackgroundResource(R.mipmap.size_2x);
        img_3x.setBackgroundResource(R.mipmap.size_3x);
        checkbox_printf.setChecked(false);
        oldbean.setShowtitle(false);
        oldbean.setValue("");
        oldbean.setText("分割线");
        oldbean.setSize(1);
        oldbean.setLocation(1);
        oldbean.setCheck(true);
        oldbean.setDelete(true);
        oldbean.setEdit(false);
        oldbean.setNumber(6);
    }

    /**
     * The dialog is built once and then reused; later calls only show it again. Confirming returns
     * result code 3 to the caller, which marks the line for deletion.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(BtPrintInfoActivity.this).create();
            deleteDialog.setCanceledOnTouchOutside(false);
            // show() has to come before the window's content is replaced, so the custom layout,
            // background and animation are applied after the dialog is on screen.
            deleteDialog.show();
            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_print_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            Button btn_enter = window.findViewById(R.id.btn_enter);
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goback(3);
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            deleteDialog.show();
        }
    }

    /**
     * Runs before onResume on return from the camera, gallery or crop screen. The show() call in
     * onResume then redraws from the bean before the compressed picture arrives through mHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FORM_TAKEPHOTOS:
                if (resultCode == RESULT_OK) {
                    // Cropping starts only if the camera reported success and the output file
                    // exists. In either case the photo popup is closed below.
                    if (takePhotoFile != null && takePhotoFile.exists() && takePhotoUri != null) {
                        startPhotoZoom(takePhotoUri);
                    }
                }
                if (addPhotoPopupWindow.isShowing()) {
                    addPhotoPopupWindow.dismiss();
                }
                break;
            case FORM_ALBUM:
                if (null != data) {
                    if (resultCode == RESULT_OK) {
                        Uri originalUri = data.getData(); //获得图片的uri
                        startPhotoZoom(originalUri);
                    }
                }
                if (addPhotoPopupWindow.isShowing()) {
                    addPhotoPopupWindow.dismiss();
                }
                break;
            // This runs whatever the crop screen's result code was. A cancelled crop still goes
            // through compression, and that path ends in toGetPictureUrl, which hides the loading
            // dialog.
            case SCREENSHOT:
                showLoading();
                updateUserHeadImg();
                break;
        }
    }

    /**
     * Sends the chosen image to the system crop action, which writes a JPEG into a new
     * time-stamped file. That file is created empty first so the crop screen has an existing
     * target.
     */
    private void startPhotoZoom(Uri originalUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        shotPhotoFile = new File(SdcardUtils.SOC_EXCEL_DIR + "/shot_" + System.currentTimeMillis() + ".jpg");
        if (!shotPhotoFile.exists()) {
            try {
                shotPhotoFile.createNewFile();
            } catch (IOException e) {
                // If the file can't be created, the flow stops here with a storage toast, and no
                // crop screen is opened.
                e.printStackTrace();
                ToastUtils.showTextToast("存储空间不够或者未开启读写存储空间权限");
                return;
            }
        }
        // The output target is a plain file Uri. Only the source Uri gets the read grant on
        // Android N and later.
        Uri targetUri = Uri.fromFile(shotPhotoFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(originalUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9999);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The output width and height come from a dimension resource in pixels, as a float.
        intent.putExtra("outputX", getResources().getDimension(R.dimen.dimen_135));
        intent.putExtra("outputY", getResources().getDimension(R.dimen.dimen_135));
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
        startActivityForResult(intent, SCREENSHOT);
    }

    /**
     * Compresses the cropped file off the main thread and always replies with exactly one
     * MSG_GET_PICTURE_URL message. The message carries the compressed path when that file exists,
     * and otherwise whatever compressImage returned, or "" if there was no cropped file.
     */
    private void updateUserHeadImg() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String img = "";

                if (shotPhotoFile != null && shotPhotoFile.exists()) {
                    img = ScaleUtil.compressImage(shotPhotoFile.getAbsolutePath(), PICTURE_WIDTH, PICTURE_HEIGHT);
                    // Success needs both a non-null path and an existing file at that path. In any
                    // other case control falls through to the second message below.
                    if (img != null && new File(img).exists()) {
                        Message message = new Message();
                        message.obj = img;
                        message.what = MSG_GET_PICTURE_URL;
                        mHandler.sendMessage(message);
                        return;
                    }
                }
                Message message = new Message();
                message.obj = img;
                message.what = MSG_GET_PICTURE_URL;
                mHandler.sendMessage(message);
            }
        })).start();
    }
}
