/*
 * Lets the user lay out a printed receipt for the Bluetooth printer as an ordered list of
 * TextViewBean items and shows a live sample preview of the checked ones. A worker thread loads
 * the list from the database record keyed by the stored printer address, or falls back to a
 * default list. The list reaches mDataList through BtPrintEditHandler, and both the RecyclerView
 * adapter and the preview container read that one list. Adding and editing go through
 * BtPrintInfoActivity and return via onActivityResult, while check and remove events arrive from
 * the adapter and touch-helper callbacks. Each change rebuilds the preview, measuring text against
 * the container width, and saving writes the serialised list back to the same record on a worker
 * thread before closing the screen.
 */
package com.android.bt.scale.device;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.android.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.android.bt.scale.widget.adapter.PrintRuleAdapter;
import com.android.bt.scale.widget.recyevent.RecyItemTouchHelperCallback;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/*
 * 标签打印编辑
 * */
public class BtPrintEditActivity extends BaseActivity implements View.OnClickListener, PrintRuleAdapter.IEditClickListener, RecyItemTouchHelperCallback.IRemoveListener {
    /**
     * Handler message codes. MSG_GET_DATA carries a List<TextViewBean> in obj and serves both the
     * initial load and the reset button. MSG_SAVE_DATA has no payload and only closes the screen.
     */
    private static final int MSG_GET_DATA = 1301;//获取数据
    private static final int MSG_SAVE_DATA = 1302;//保存数据

    /**
     * Pixel size of each image or QR slot in the preview. The bitmap shown inside the slot is
     * requested at 200x200.
     */
    private static final int PICTURE_WIDTH = 300;
    private static final int PICTURE_HEIGHT = 300;

    /**
     * Row heights in pixels and text sizes in sp, chosen together by the item's size level: 1
     * gives 60 px and 14 sp, 2 gives 80 px and 18 sp, 3 gives 120 px and 22 sp.
     */
    private static final int NORMAL_TEXT_HEIGHT = 60;//字体高度
    private static final int DOUBLE_TEXT_HEIGHT = 80;//字体高度
    private static final int THREE_TEXT_HEIGHT = 120;//字体高度
    private static final int NORMAL_SIZE = 14;//字体大小  Normal 14；Double 18： Three 22；
    private static final int DOUBLE_SIZE = 18;//字体大小  Normal 14；Double 18： Three 22；
    private static final int THREE_SIZE = 22;//字体大小  Normal 14；Double 18： Three 22；

    private LinearLayout container;
    private PrintRuleAdapter mRecyAdapter;
    /**
     * The same list instance is handed to the adapter and read by showView. It is changed in place
     * (clear, addAll, add, remove), and each change is followed by notifyDataSetChanged and/or
     * showView.
     */
    private List<TextViewBean> mDataList = new ArrayList<>();
    private BtPrintEditHandler mHandler;


    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, BtPrintEditActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bt_print_edit;
    }

    @Override
    protected void init() {
        // The handler must exist before getData starts, because the worker thread posts its result
        // to mHandler.
        mHandler = new BtPrintEditHandler(this);
        initView();
        getData();
    }

    private void initView() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        ImageView imgAdd = (ImageView) findViewById(R.id.img_add);
        TextView tvSave = (TextView) findViewById(R.id.tv_save);
        TextView textAdd = (TextView) findViewById(R.id.text_add);
        TextView textReset = (TextView) findViewById(R.id.text_reset);
        btnBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        textReset.setOnClickListener(this);
        textAdd.setOnClickListener(this);
        RecyclerView recy = (RecyclerView) findViewById(R.id.recy);
        // The adapter receives mDataList itself, so later code keeps this instance rather than
        // assigning a new list.
        mRecyAdapter = new PrintRuleAdapter(this, mDataList);
        mRecyAdapter.setEditClickListener(this);
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.setHasFixedSize(true);
        // 创建ItemTouchHelper
        RecyItemTouchHelperCallback callback = new RecyItemTouchHelperCallback(mRecyAdapter);
        callback.setRemoveListener(this);//设置滑动监听
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        // 关联recyclerView
        mItemTouchHelper.attachToRecyclerView(recy);
        recy.setAdapter(mRecyAdapter);


        container = (LinearLayout) findViewById(R.id.container);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                // Leaves without saving. Unsaved edits to the list are dropped.
                finish();
            }
            break;
            case R.id.img_add:
            case R.id.text_add: {//添加打印项
                // A null bean opens the info screen for a new item. onActivityResult appends the
                // returned bean only for request code 1 with result code 1.
                Intent intent = BtPrintInfoActivity.getLaunchIntent(this, null);
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.text_reset: {
                // Reset reuses the load path: the default list replaces mDataList on screen only,
                // and nothing is stored until Save is pressed.
                Message msg = new Message();
                msg.what = MSG_GET_DATA;
                msg.obj = ScaleUtil.getDefBtPrintfList();
                mHandler.sendMessage(msg);
            }
            break;
            case R.id.tv_save: {
                saveData();
            }
            break;
        }
    }

    /**
     * Refreshed from preferences on every onResume, defaulting to true. doDrawText reads it to
     * choose the cashier line.
     */
    private boolean isBossLogin;

    @Override
    protected void onResume() {
        super.onResume();
        isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void doDestroy() {

    }

    /**
     * Item opened by onEdit. A request-2 result updates or removes this exact object, so it has to
     * still be in mDataList when the result arrives.
     */
    private TextViewBean nowBean;

    @Override
    public void onEdit(int position) {
        nowBean = mDataList.get(position);
        Intent intent = BtPrintInfoActivity.getLaunchIntent(this, nowBean);
        // Request code 2 marks an edit. Result code 2 means the item was changed and 3 means it
        // was deleted.
        startActivityForResult(intent, 2);
    }

    /**
     * Loads the saved layout off the main thread, because it does a database lookup and
     * deserialisation. The resulting list is handed to toGetData through the handler.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> list = null;
                try {
                    // The address key may be null when no printer address was stored. It is passed
                    // to the lookup as-is.
                    String address = (String) SPHelper.get(getContext(), "btPrintfAddress", null);
                    OrmlitePrintInfo btPrintInfoForId = new OrmlitePrintInfoDao().getBtPrintInfoForId(address);
                    if (btPrintInfoForId != null) {
                        // The record's info field holds the list serialised by
                        // SPHelper.objectToString in saveData, and this call turns it back into a
                        // list.
                        list = (List<TextViewBean>) SPHelper.stringToObject(btPrintInfoForId.getInfo());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The default list is used when no record exists, when its info yields null, or
                // when the lookup threw SQLException.
                if (list == null) {
                    list = ScaleUtil.getDefBtPrintfList();
                }
                Message msg = new Message();
                msg.what = MSG_GET_DATA;
                msg.obj = list;
                // Posted with a 300 ms delay. toGetData then touches the adapter and views on the
                // handler's thread, not on this worker thread.
                mHandler.sendMessageDelayed(msg, 300);
            }
        }).start();
    }


    /**
     * Persists mDataList on a worker thread, then always sends MSG_SAVE_DATA, which finishes the
     * activity.
     */
    private void saveData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty list nothing is written, yet the screen still closes below.
                if (mDataList != null && mDataList.size() > 0) {
                    try {
                        String address = (String) SPHelper.get(getContext(), "btPrintfAddress", null);
                        OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo ormlitePrintInfo = printInfoDao.getBtPrintInfoForId(address);
                        // One record per printer address: an existing record has its info
                        // replaced, otherwise a new record of type "btPrint" is inserted.
                        if (ormlitePrintInfo != null) {
                            ormlitePrintInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfoDao.printInfoUpdate(ormlitePrintInfo);
                        } else {
                            OrmlitePrintInfo printInfo = new OrmlitePrintInfo();
                            printInfo.setType("btPrint");
                            printInfo.setAddress(address);
                            printInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfoDao.printInfoAdd(printInfo);
                        }
                    } catch (SQLException e) {
                        // A database failure is only printed. The save message is still sent, so
                        // the screen closes even though nothing was stored.
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(MSG_SAVE_DATA);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TextViewBean bean = null;
        if (data != null) {
            // When data is present, its extras are expected to hold the returned bean under
            // "info".
            bean = (TextViewBean) data.getExtras().getSerializable("info");
        }
        if (bean != null) {
            // Results without a bean are ignored, including the delete result, so
            // BtPrintInfoActivity must return a bean even when deleting.
            if (requestCode == 1 && resultCode == 1) {
                mDataList.add(bean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 2) {
                // Copies the returned values into the existing object instead of swapping in the
                // returned one. The element in mDataList that the adapter shows therefore changes
                // in place.
                nowBean.copy(bean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 3) {
                // List.remove(Object) drops the first element equal to nowBean. Here that is the
                // object chosen in onEdit.
                mDataList.remove(nowBean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCheck(int position, boolean isCheck) {
        // Only the preview is redrawn. The adapter is not notified, because the change comes from
        // the row itself.
        mDataList.get(position).setCheck(isCheck);
        showView();
    }

    @Override
    public void onRemove() {
        // Called while an item is being removed through the touch helper, so the preview drops it.
        // onRemoved then refreshes the list rows.
        showView();
    }

    @Override
    public void onRemoved() {
        mRecyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the preview from scratch: every child is removed and one block is added per checked
     * item, in list order. Unchecked items are skipped.
     */
    private void showView() {
        container.removeAllViews();
        if (mDataList != null && mDataList.size() > 0) {
            for (TextViewBean bean : mDataList) {
                if (bean.isCheck()) {
                    // Item number 15 is drawn as an image or QR code. Every other number goes
                    // through doDrawText.
                    if (bean.getNumber() == 15) {//图片
                        doDrawImage(bean);
                    } else {//文字
                        doDrawText(bean);
                    }
                }
            }
        }
    }

    //界面绘制图片或二维码
    private void doDrawImage(TextViewBean textViewBean) {
        ImageView imgCode = new ImageView(this);
        // The slot is fixed at PICTURE_WIDTH by PICTURE_HEIGHT, centred horizontally with 20 px
        // above and below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = PICTURE_HEIGHT;
        layoutParams.width = PICTURE_WIDTH;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 20, 0, 20);
        // The item's value is treated as a file path. An empty value or a missing file shows a
        // generated test QR code instead.
        if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
            File file = new File(textViewBean.getValue());
            if (file.exists()) {
                PicassoImageViewUtil.showFileImage(getContext(), textViewBean.getValue(), imgCode, 200, 200, R.mipmap.def_good_now);
            } else {
                imgCode.setImageBitmap(ScaleUtil.createQRImage("我是打印测试二维码", 200, 200));
            }
        } else {
            imgCode.setImageBitmap(ScaleUtil.createQRImage("我是打印测试二维码", 200, 200));
        }

        container.addView(imgCode, layoutParams);
    }

    //界面绘制文字
    private void doDrawText(TextViewBean textViewBean) {
        // Shop details are read fresh from preferences for each text item. Items 3, 10 and 11 read
        // fields from it.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
        TextView text = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
        int textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        int textSize = NORMAL_SIZE;
        int textHeight = NORMAL_TEXT_HEIGHT;
        // Size levels other than 1, 2 or 3 keep the normal height and text size set above.
        switch (textViewBean.getSize()) {
            case 1: {
                textHeight = NORMAL_TEXT_HEIGHT;
                textSize = NORMAL_SIZE;
            }
            break;
            case 2: {
                textHeight = DOUBLE_TEXT_HEIGHT;
                textSize = DOUBLE_SIZE;
            }
            break;
            case 3: {
                textHeight = THREE_TEXT_HEIGHT;
                textSize = THREE_SIZE;
            }
            break;
        }

        // Locations other than 1, 2 or 3 keep the left alignment set above.
        switch (textViewBean.getLocation()) {
            case 1: {//左
                textGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
            break;
            case 2: {//中
                textGravity = Gravity.CENTER_VERTICAL | Gravity.CENTER;
            }
            break;
            case 3: {//右
                textGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
            break;
        }
        layoutParams.height = textHeight;
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // CENTER_VERTICAL | CENTER equals Gravity.CENTER, so only centred text skips the 10 px
        // side margins, while left and right text get them.
        if (textGravity != Gravity.CENTER) {
            layoutParams.setMargins(10, 0, 10, 0);
        }
        text.setGravity(textGravity);
        text.setLayoutParams(layoutParams);
        // Each handled number sets sample or stored text. Numbers without a case still add an
        // empty row of the chosen height.
        switch (textViewBean.getNumber()) {
            case 1: {//排队号码
                if (textViewBean.isShowtitle()) {
                    text.setText("##：" + "101号");
                } else {
                    text.setText("101号");
                }
            }
            break;
            case 3: {//店铺名称
                if (textViewBean.isShowtitle()) {//显示标题
                    // With the title shown, the shop name is appended even if it is empty.
                    text.setText("店铺名：" + userInfo.getShopName());
                } else {
                    if (!ScaleUtil.isStringEmpty(userInfo.getShopName())) {
                        text.setText(userInfo.getShopName());
                    } else {
                        text.setText("");
                    }
                }
            }
            break;
            case 4: {//时间
                if (textViewBean.isShowtitle()) {
                    text.setText("时 间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    text.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                }
            }
            break;
            case 5: {//收银员
                String cashier;
                // When the boss is logged in the cashier is the fixed owner label, otherwise it is
                // the nickname of the stored employee.
                if (isBossLogin) {//是老板登陆
                    cashier = "店主";
                } else {
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
                    cashier = employeeInfo.getNickname();
                }
                if (textViewBean.isShowtitle()) {
                    text.setText("收银员：" + cashier);
                } else {
                    text.setText(cashier);
                }
            }
            break;
            case 6: {//分割线
                StringBuilder builder = new StringBuilder();
                float measureTextWidth = 0;
                // Widths come from container.getWidth(), which stays 0 until the container has
                // been laid out. The 20 px removed matches the 10 px side margins.
                float allTextWidth = container.getWidth() - 20;
                // Dashes are appended until the measured width reaches the limit. The last dash is
                // then dropped so the line stays just under it.
                while (measureTextWidth < allTextWidth) {
                    builder.append("-");
                    measureTextWidth = text.getPaint().measureText(builder.toString());
                }
                text.setText(builder.toString().substring(0, builder.length() - 1));//去除最后一个字符，以免超出界面范围
            }
            break;
            case 7: {//商品标题
                // The value is a bitmask string choosing goods columns. Header rows come from
                // getGoodsTitel and the sample row from getDefGoodsText, and each row becomes its
                // own TextView with this item's height, size and gravity. The `text` view only
                // supplies a Paint already set to the chosen size, so the measurements match.
                List<String> goodsSinInfo = getGoodsTitel(text, textViewBean.getValue());
                for (int i = 0; i < goodsSinInfo.size(); i++) {
                    TextView textTitle = new TextView(this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
                    layoutParams1.height = textHeight;
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    if (textGravity != Gravity.CENTER) {
                        layoutParams1.setMargins(10, 0, 10, 0);
                    }
                    textTitle.setGravity(textGravity);
                    textTitle.setLayoutParams(layoutParams1);
                    textTitle.setText(goodsSinInfo.get(i));
                    container.addView(textTitle);
                }
                List<String> goodsStrList = getDefGoodsText(text, textViewBean.getValue());

                for (int i = 0; i < goodsStrList.size(); i++) {
                    TextView textTitle = new TextView(this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
                    layoutParams1.height = textHeight;
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    if (textGravity != Gravity.CENTER) {
                        layoutParams1.setMargins(10, 0, 10, 0);
                    }
                    textTitle.setGravity(textGravity);
                    textTitle.setLayoutParams(layoutParams1);
                    textTitle.setText(goodsStrList.get(i));
                    container.addView(textTitle);
                }
                // Returning here skips the final addView, since the rows were already added.
                return;
            }
            case 8: {//合计
                if (textViewBean.isShowtitle()) {
                    String total = "总  计：";
                    // The label sits on the left and the amount on the right, with the gap filled
                    // with spaces by getTwoTextLine.
                    text.setText(getTwoTextLine(text, total, "5.80"));
                } else {
                    text.setText(getTwoTextLine(text, "", "5.80"));
                }
            }
            break;
            case 9: {//支付方式
                if (textViewBean.isShowtitle()) {
                    String pay = "支付方式：";
                    text.setText(getTwoTextLine(text, pay, "支付宝"));
                } else {
                    text.setText(getTwoTextLine(text, "", "支付宝"));
                }
            }
            break;
            case 10: {//商家电话
                if (textViewBean.isShowtitle()) {
                    text.setText("店铺电话：" + userInfo.getShopTelephoneNo());
                } else {
                    if (!ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())) {
                        text.setText(userInfo.getShopTelephoneNo());
                    } else {
                        text.setText("");
                    }
                }
            }
            break;
            case 11: {//商家地址
                // The address may be wider than the preview, so getLongPrintStr splits it into
                // lines, each added as its own row.
                List<String> addressInfo;
                if (textViewBean.isShowtitle()) {
                    addressInfo = getLongPrintStr(text, "店铺地址：" + userInfo.getShopAddress());
                } else {
                    addressInfo = getLongPrintStr(text, userInfo.getShopAddress());
                }
                for (int i = 0; i < addressInfo.size(); i++) {
                    TextView textTitle = new TextView(this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
                    layoutParams1.height = textHeight;
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    if (textGravity != Gravity.CENTER) {
                        layoutParams1.setMargins(10, 0, 10, 0);
                    }
                    textTitle.setGravity(textGravity);
                    textTitle.setLayoutParams(layoutParams1);
                    textTitle.setText(addressInfo.get(i));
                    container.addView(textTitle);
                }
                return;
            }
            case 12: {//客户名称
                if (textViewBean.isShowtitle()) {
                    text.setText("客户名称：张三");
                } else {
                    text.setText("张三");
                }

            }
            break;
            case 13: {//客户电话
                if (textViewBean.isShowtitle()) {
                    text.setText("客户电话：012345****67");
                } else {
                    text.setText("012345****67");
                }
            }
            break;
            case 14: {//客户地址
                List<String> customerAddress;
                if (textViewBean.isShowtitle()) {
                    // A fixed sample address, wrapped the same way as the shop address.
                    customerAddress = getLongPrintStr(text, "客户地址：示例省 示例市 示例区 示例路1号A座101");
                } else {
                    customerAddress = getLongPrintStr(text, "示例省 示例市 示例区 示例路1号A座101");
                }
                for (int i = 0; i < customerAddress.size(); i++) {
                    TextView textTitle = new TextView(this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
                    layoutParams1.height = textHeight;
                    textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    if (textGravity != Gravity.CENTER) {
                        layoutParams1.setMargins(10, 0, 10, 0);
                    }
                    textTitle.setGravity(textGravity);
                    textTitle.setLayoutParams(layoutParams1);
                    textTitle.setText(customerAddress.get(i));
                    container.addView(textTitle);
                }
                return;
            }
        }
        container.addView(text);
    }

    //获取长字符串
    private List<String> getLongPrintStr(TextView textView, String printStr) {
        List<String> strings = new ArrayList<>();
        float allTextWidth = container.getWidth() - 20;
        char[] chars = printStr.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            builder.append(chars[i]);
            float measureTextWidth = textView.getPaint().measureText(builder.toString());
            if (measureTextWidth > allTextWidth) {
                strings.add(builder.toString().substring(0, builder.length() - 1));
                // Deletes all but the last character, keeping the overflowing character as the
                // start of the next line.
                builder.delete(0, builder.length() - 1);
            } else if (measureTextWidth == allTextWidth) {
                strings.add(builder.toString().substring(0, builder.length()));
                builder.delete(0, builder.length());
            }
        }
        if (builder.length() > 0) {
            strings.add(builder.toString());
        }
        return strings;
    }

    //字符串拼接
    private String getTwoTextLine(TextView textView, String left, String right) {
        // The space available for padding is the container width minus the measured label and
        // value and minus 20 px of margins.
        float twoTextWidth = textView.getPaint().measureText(left + right);
        float allTextWidth = container.getWidth() - twoTextWidth - 20;

        StringBuilder builder = new StringBuilder();
        float measureTextWidth = 0;
        while (measureTextWidth < allTextWidth) {
            builder.append(" ");
            measureTextWidth = textView.getPaint().measureText(builder.toString());
        }
        // Spaces are added until they reach that width, then one is removed, so label plus padding
        // plus value stays just inside the line.
        return left + builder.toString().substring(0, builder.length() - 1) + right;
    }

    //获取默认商品文字
    private List<String> getDefGoodsText(TextView textView, String showStr) {
        List<String> infoList = new ArrayList<>();
        if (!ScaleUtil.isStringEmpty(showStr)) {//若为空则不显示
            // Bits 1, 2, 4 and 8 select name, unit price, weight and subtotal, mapped to codes 6
            // to 9 in that order. For example, "5" sets bits 1 and 4 and gives codes 6 and 8.
            int intStr = Integer.parseInt(showStr);
            List<String> bArray = new ArrayList<>();
            if ((intStr & 0x00000001) == 1) {//商品名
                bArray.add(String.valueOf(6));
            }
            if ((intStr & 0x00000002) == 2) {//单价
                bArray.add(String.valueOf(7));
            }
            if ((intStr & 0x00000004) == 4) {//重量
                bArray.add(String.valueOf(8));
            }
            if ((intStr & 0x00000008) == 8) {//小计
                bArray.add(String.valueOf(9));
            }
            String[] numberArray = new String[bArray.size()];
            bArray.toArray(numberArray);
            // All four columns (value with all of bits 1 to 8, e.g. "15") take two rows: the name
            // alone, then the three numbers separated by three equal gaps, each a third of the
            // spare width.
            if (numberArray.length == 4) {
                infoList.add("测试商品");
                String fullGoodsInfo = "      " + "5.80" + "1.0" + "5.80";
                float indexTextWidth = textView.getPaint().measureText(fullGoodsInfo);
                float allTextWidth = container.getWidth() - indexTextWidth - 20;
                float oneSpaceWidth = allTextWidth / 3;

                StringBuilder builder1 = new StringBuilder();
                float measureTextWidth1 = 0;
                while (measureTextWidth1 < oneSpaceWidth) {
                    builder1.append(" ");
                    measureTextWidth1 = textView.getPaint().measureText(builder1.toString());
                }
                String spaceBuilderStr = builder1.toString().substring(0, builder1.length() - 1);
                // The leading six spaces match those counted in fullGoodsInfo, so the numbers
                // start indented below the name.
                infoList.add("      " + spaceBuilderStr + "5.80" + spaceBuilderStr + "1.0" + spaceBuilderStr + "5.80");//总共三个空格
            } else if (numberArray.length == 1) {
                int j = 0;
                String str = numberArray[j].trim();
                switch (str) {
                    case "6"://商品名
                        infoList.add("测试商品");
                        break;
                    case "7"://单价
                        infoList.add("5.80");
                        break;
                    case "8"://重量
                        infoList.add("1.0");
                        break;
                    case "9"://小计
                        infoList.add("5.80");
                        break;
                }
            } else {
                // Two or three columns share one row. The samples are first joined without gaps to
                // measure them, and the spare width is then split evenly between the columns.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < numberArray.length; i++) {
                    String str = numberArray[i].trim();
                    switch (str) {
                        case "6":
                            builder.append("测试商品");
                            break;
                        case "7":
                            builder.append("5.80");
                            break;
                        case "8":
                            builder.append("1.0");
                            break;
                        case "9":
                            builder.append("5.80");
                            break;
                    }
                }
                float indexTextWidth = textView.getPaint().measureText(builder.toString());
                float allTextWidth = container.getWidth() - indexTextWidth - 20;
                // There are one fewer gaps than columns. For example, value "6" (bits 2 and 4)
                // gives price and weight with a single gap of all the spare width.
                float oneSpaceWidth = allTextWidth / (numberArray.length - 1);

                StringBuilder builder1 = new StringBuilder();
                float measureTextWidth1 = 0;
                while (measureTextWidth1 < oneSpaceWidth) {
                    builder1.append(" ");
                    measureTextWidth1 = textView.getPaint().measureText(builder1.toString());
                }
                // Same column order as the measuring pass, now with a gap after every column
                // except the last.
                StringBuilder builder2 = new StringBuilder();
                for (int i = 0; i < numberArray.length; i++) {
                    String str = numberArray[i].trim();
                    switch (str) {
                        case "6":
                            builder2.append("测试商品");
                            break;
                        case "7":
                            builder2.append("5.80");
                            break;
                        case "8":
                            builder2.append("1.0");
                            break;
                        case "9":
                            builder2.append("5.80");
                            break;
                    }
                    if (i != numberArray.length - 1) {//最后一个选项不加空格
                        // Dropping one space keeps each gap just under oneSpaceWidth, so the row
                        // does not overflow.
                        builder2.append(builder1.toString().substring(0, builder1.length() - 1));
                    }
                }
                infoList.add(builder2.toString());

            }
        }
        return infoList;
    }

    //获取商品文字的标题
    private List<String> getGoodsTitel(TextView textView, String showStr) {
        List<String> infoList = new ArrayList<>();
        if (!ScaleUtil.isStringEmpty(showStr)) {//若为空则不显示
            int intStr = Integer.parseInt(showStr);
            List<String> bArray = new ArrayList<>();
            if ((intStr & 0x00000001) == 1) {//商品名
                bArray.add(String.valueOf(6));
            }
            if ((intStr & 0x00000002) == 2) {//单价
                bArray.add(String.valueOf(7));
            }
            if ((intStr & 0x00000004) == 4) {//重量
                bArray.add(String.valueOf(8));
            }
            if ((intStr & 0x00000008) == 8) {//小计
                bArray.add(String.valueOf(9));
            }
            String[] numberArray = new String[bArray.size()];
            bArray.toArray(numberArray);
            // Several columns are spaced like getDefGoodsText's multi-column row, so the headers
            // line up with the sample values below them.
            if (numberArray.length > 1) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < numberArray.length; i++) {
                    String str = numberArray[i].trim();
                    switch (str) {
                        case "6":
                            builder.append("品名");
                            break;
                        case "7":
                            builder.append("单价(元)");
                            break;
                        case "8":
                            builder.append("重量(千克)");
                            break;
                        case "9":
                            builder.append("小计");
                            break;
                    }
                }
                float indexTextWidth = textView.getPaint().measureText(builder.toString());
                float allTextWidth = container.getWidth() - indexTextWidth - 20;
                float oneSpaceWidth = allTextWidth / (numberArray.length - 1);

                StringBuilder builder1 = new StringBuilder();
                float measureTextWidth1 = 0;
                while (measureTextWidth1 < oneSpaceWidth) {
                    builder1.append(" ");
                    measureTextWidth1 = textView.getPaint().measureText(builder1.toString());
                }
                StringBuilder builder2 = new StringBuilder();
                for (int i = 0; i < numberArray.length; i++) {
                    String str = numberArray[i].trim();
                    switch (str) {
                        case "6":
                            builder2.append("品名");
                            break;
                        case "7":
                            builder2.append("单价(元)");
                            break;
                        case "8":
                            builder2.append("重量(千克)");
                            break;
                        case "9":
                            builder2.append("小计");
                            break;
                    }
                    if (i != numberArray.length - 1) {//最后一个选项不加空格
                        builder2.append(builder1.toString().substring(0, builder1.length() - 1));
                    }
                }
                infoList.add(builder2.toString());
            } else {
                // A single selected column gives its header alone, without padding.
                int j = 0;
                String str = numberArray[j].trim();
                switch (str) {
                    case "6":
                        infoList.add("品名");
                        break;
                    case "7":
                        infoList.add("单价(元)");
                        break;
                    case "8":
                        infoList.add("重量(千克)");
                        break;
                    case "9":
                        infoList.add("小计");
                        break;
                }
            }

            // The dashed rule under the header is built like number 6's divider, filling the width
            // less 20 px and then dropping the last dash.
            StringBuilder builderSpace = new StringBuilder();
            float measureTextWidthSpace = 0;
            float allTextWidthSp = container.getWidth() - 20;
            while (measureTextWidthSpace < allTextWidthSp) {
                builderSpace.append("-");
                measureTextWidthSpace = textView.getPaint().measureText(builderSpace.toString());
            }
            infoList.add(builderSpace.toString().substring(0, builderSpace.length() - 1));
        }
        return infoList;
    }


    /**
     * Routes worker-thread results back into the activity. getSolid supplies the activity, and a
     * null result makes the message a no-op.
     */
    static class BtPrintEditHandler extends BaseHandler<BtPrintEditActivity> {

        private BtPrintEditHandler(BtPrintEditActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            final BtPrintEditActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DATA: {
                    // Used both for the loaded list and for the reset defaults.
                    solid.toGetData(msg);
                }
                break;
                case MSG_SAVE_DATA: {
                    // Save completion only closes the screen.
                    solid.toSaveData();
                }
                break;
            }
        }
    }

    private void toGetData(Message msg) {
        // The list is cleared first, so a null or empty payload leaves an empty layout rather than
        // the previous one.
        mDataList.clear();
        if (msg.obj != null) {
            List<TextViewBean> list = (List<TextViewBean>) msg.obj;
            if (list.size() > 0) {
                mDataList.addAll(list);
            }
        }
        // The adapter is refreshed before the preview is rebuilt from the new contents.
        mRecyAdapter.notifyDataSetChanged();
        showView();

    }

    private void toSaveData() {
        // Closing is the only action after a save attempt, successful or not.
        finish();
    }
}
