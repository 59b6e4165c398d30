/*
 * Edits and previews the receipt layout used by one scale, identified by the address passed in the
 * launch intent, and pushes that layout to the device. Background threads load, save and sync the
 * list of TextViewBean items and report back through PrintFormatHandler, so list and view updates
 * always happen on the main thread. Every change to mDataList is followed by showView, which
 * rebuilds a live preview from the checked items using sample or stored shop data. Syncing
 * persists the list first, reconnects the scale through the bound DevicesService if needed, then
 * sends the list packed as a hex string with a checksum.
 */
package com.android.bt.scale.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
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
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.adapter.PrintRuleAdapter;
import com.android.bt.scale.widget.recyevent.RecyItemTouchHelperCallback;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons, as edit/check listener for the list adapter and as
 * remove listener for the swipe or drag callback, so all list changes come back through this
 * class.
 */
public class PrintFormatActivity extends BaseActivity implements View.OnClickListener, PrintRuleAdapter.IEditClickListener, RecyItemTouchHelperCallback.IRemoveListener {

    private static final String TAG = "PrintFormatActivity";
    /**
     * The same list instance is handed to PrintRuleAdapter, so it is cleared and refilled in
     * place, never replaced, and each change needs a notifyDataSetChanged and a showView.
     */
    private List<TextViewBean> mDataList = new ArrayList<>();

    /**
     * Worker threads post the message codes below to this handler, which runs the matching to*
     * method on the main thread.
     */
    private PrintFormatHandler mHandler;
    private static final int MSG_GET_DATA = 2101;
    private static final int MSG_SAVE_DATA = 2102;
    private static final int MSG_SYNC_FORMAT_FAIL = 2103;
    private static final int MSG_SYNC_FORMAT_SUCCEED = 2104;

    /**
     * Item opened for editing with request code 2; onActivityResult later updates or removes this
     * exact object.
     */
    private TextViewBean nowBean;


    /**
     * Read from the intent extra "id"; used as the key for the stored print info and device rows
     * and as the device to connect to.
     */
    private String address;

    private LinearLayout container;

    /**
     * Set only while the service is bound; onPause clears it, so worker threads copy it to a local
     * before use.
     */
    private DevicesService mDevicesService;
    private BtServiceConnection btConnect = null;

    /**
     * Written by the sync thread and read on the main thread; true once the scale has been
     * disconnected for a reconnect, so the result handlers ask the service to check connections
     * again.
     */
    private volatile boolean isClose;
    /**
     * True between onPause and the next onResume; the sync thread stops waiting for the service
     * binding when it sees this.
     */
    private boolean isquit;

    private PrintRuleAdapter mRecyAdapter;

    /**
     * Re-read on every resume with a default of true; decides whether the cashier preview line
     * shows the owner or the stored employee nickname.
     */
    private boolean isBossLogin;//  检查是否是管理员登录


    /**
     * Preview text sizes in sp for item size 3, 2 and 1.
     */
    private final static int THREE_SIZE = 22;
    private final static int DOUBLE_SIZE = 18;
    private final static int NORMAL_SIZE = 14;

    /**
     * Preview row heights in pixels for item size 3, 2 and 1; the size choice in doDrawText pairs
     * each with its text size.
     */
    private final static int THREE_TEXT_HEIGHT = 120;
    private final static int DOUBLE_TEXT_HEIGHT = 80;
    private final static int NORMAL_TEXT_HEIGHT = 60;

    /**
     * Pixel size of the preview slot for the picture item, larger than the 200 by 200 image loaded
     * into it.
     */
    private final static int PICTURE_HEIGHT = 300;
    private final static int PICTURE_WIDTH = 300;



    @Override
    protected int getLayoutId() {
        return R.layout.activity_print_edit;
    }

    /**
     * Keeps mDevicesService in step with the binding started in onResume.
     */
    private class BtServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be DevicesService's BlueToothConnectServiceBinder; any other binder
            // type would fail this cast.
            mDevicesService = ((DevicesService.BlueToothConnectServiceBinder) service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDevicesService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }

    }

    /**
     * Callers must use this intent, since init reads the address back from the same "id" extra.
     */
    public static Intent getLaunchIntent(Context context, String address) {
        Intent intent = new Intent(context, PrintFormatActivity.class);
        intent.putExtra("id", address);
        return intent;
    }

    @Override
    protected void init() {
        // The handler is created before getData starts its thread, because that thread posts to
        // mHandler.
        mHandler = new PrintFormatHandler(this);
        address = getIntent().getStringExtra("id");
        initView();
        getData();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recy);
        // The adapter gets mDataList itself, so edits here show in the list after a notify.
        mRecyAdapter = new PrintRuleAdapter(this, mDataList);
        mRecyAdapter.setEditClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The callback moves or removes rows in the adapter and calls onRemove and onRemoved here
        // so the preview and list stay in step.
        RecyItemTouchHelperCallback callback = new RecyItemTouchHelperCallback(mRecyAdapter);
        callback.setRemoveListener(this);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mRecyAdapter);

        container = findViewById(R.id.container);
        LinearLayout btnBack = findViewById(R.id.btn_back);
        ImageView imgAdd = findViewById(R.id.img_add);
        TextView tvSave = findViewById(R.id.tv_save);

        TextView resetText = findViewById(R.id.text_reset);
        TextView addPrintTypeText = findViewById(R.id.text_add);
        TextView downloadText = findViewById(R.id.text_download);


        btnBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        resetText.setOnClickListener(this);
        addPrintTypeText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.img_add:
            case R.id.text_add:
                // Adding is refused at 30 items; the editor is not opened.
                if (mDataList.size() >= 30) {
                    ToastUtils.showTextToast("最多只能添加30条打印条目");
                    return;
                }
                // Request code 1 with a null bean opens the editor for a new item;
                // onActivityResult appends it only when the result code is also 1.
                startActivityForResult(BtPrintInfoActivity.getLaunchIntent(this, null), 1);
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.text_reset:
                // Reset posts the default list straight to the load path, replacing the list on
                // screen without touching storage until the user saves or syncs.
                Message message = new Message();
                message.what = MSG_GET_DATA;
                message.obj = ScaleUtil.getDefPrintfList();
                mHandler.sendMessage(message);
                break;

            case R.id.text_download:
                // The loading dialog stays up until the sync thread posts a success or failure
                // message, whose handlers hide it.
                setLoadingDialogMessage("同步中");
                showLoading();
                doSendPrintFormatInfo();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isquit = false;
        // Stored as a boolean under "isBossLogin"; missing values count as an owner login.
        isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        if (btConnect == null)
            btConnect = new BtServiceConnection();
        // The service is found by action name, limited to this package; BIND_AUTO_CREATE starts it
        // if it is not running.
        Intent intent = new Intent("com.android.bt.scale.servies.DevicesService");
        intent.setPackage(getPackageName()); //这里你需要设置你应用的包名
        bindService(intent, btConnect, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Raising isquit first lets a sync thread still waiting for the binding give up.
        isquit = true;
        if (btConnect != null)
            unbindService(btConnect);
        // Cleared here as well as in onServiceDisconnected, since unbinding does not call that
        // callback.
        mDevicesService = null;
        btConnect = null;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onEdit(int position) {
        // The position comes from the adapter and must index mDataList.
        nowBean = mDataList.get(position);
        startActivityForResult(BtPrintInfoActivity.getLaunchIntent(this, nowBean), 2);
    }

    private void getData() {
        // Loads the stored list off the main thread and posts it as MSG_GET_DATA; toGetData then
        // fills mDataList and redraws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> infoList = null;
                try {
                    OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo printInfo = printInfoDao.getPrintInfoForId(address);
                    if (printInfo != null) {
                        // The stored info is a string that SPHelper turns back into the list, the
                        // reverse of objectToString used when saving.
                        infoList = (List<TextViewBean>) SPHelper.stringToObject(printInfo.getInfo());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // No stored row, a failed query or a null result all fall back to the default
                // list, so the screen never starts empty.
                if (infoList == null) {
                    infoList = ScaleUtil.getDefPrintfList();
                }
                Message message = new Message();
                message.what = MSG_GET_DATA;
                message.obj = infoList;
                // Delivered 300 ms later rather than immediately.
                mHandler.sendMessageDelayed(message, 300);
            }
        }).start();
    }

    /**
     * Static so it holds no implicit reference to the activity; it reaches it through getSolid and
     * drops the message when that returns null.
     */
    static class PrintFormatHandler extends BaseHandler<PrintFormatActivity> {

        private PrintFormatHandler(PrintFormatActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null activity means the message arrived after it went away, so nothing is touched.
            PrintFormatActivity activity = getSolid();
            if (activity == null)
                return;
            switch (msg.what) {
                case MSG_GET_DATA:
                    activity.toGetData(msg);
                    break;
                case MSG_SAVE_DATA:
                    activity.toSaveData();
                    break;
                case MSG_SYNC_FORMAT_FAIL:
                    activity.toSyncForamtFail(msg);
                    break;
                case MSG_SYNC_FORMAT_SUCCEED:
                    activity.toSyncForamtSucceed();
                    break;
            }
        }
    }

    /**
     * Writes the current list for this address on a worker thread, updating the existing row or
     * inserting a new one of type "print".
     */
    private void saveData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDataList != null && mDataList.size() > 0) {
                    try {
                        OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo printInfo = printInfoDao.getPrintInfoForId(address);

                        // One row per address: an existing row only has its info replaced.
                        if (printInfo != null) {
                            printInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfoDao.printInfoUpdate(printInfo);
                        } else {
                            OrmlitePrintInfo newPrintInfo = new OrmlitePrintInfo();
                            newPrintInfo.setType("print");
                            newPrintInfo.setAddress(address);
                            newPrintInfo.setInfo(SPHelper.objectToString(mDataList));
                            printInfoDao.printInfoAdd(newPrintInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // Sent after the try block in every case, so the toast also appears for an empty
                // list, where nothing is written.
                mHandler.sendEmptyMessage(MSG_SAVE_DATA);
            }
        }).start();
    }

    @Override
    public void onCheck(int position, boolean check) {
        mDataList.get(position).setCheck(check);
        showView();
    }

    @Override
    public void onRemove() {
        showView();
    }

    @Override
    public void onRemoved() {
        mRecyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the preview from scratch in list order, so item order matches the receipt order;
     * unchecked items add nothing.
     */
    private void showView() {
        container.removeAllViews();

        if (mDataList != null && mDataList.size() > 0) {
            for (TextViewBean bean : mDataList) {
                if (bean.isCheck()) {
                    int type=bean.getNumber();
                    // Number 15 is the picture item; all other numbers go through doDrawText.
                    if (type==15){
                        doDrawImage(bean);
                    }else {
                         doDrawText(bean);
                    }
                }
            }
        }
    }

  /**
   * Adds one centred image to the preview: the file named by the item value when it exists,
   * otherwise a generated QR test image.
   */
  private void doDrawImage(TextViewBean bean){
      ImageView imageView = new ImageView(this);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      // The 300 by 300 slot and 20 px top and bottom margins apply whichever image is shown.
      params.height = PICTURE_HEIGHT;
      params.width = PICTURE_WIDTH;
      params.gravity = Gravity.CENTER_HORIZONTAL;
      params.setMargins(0, 20, 0, 20);

      // An empty value or a path to a missing file both fall back to the QR image.
      if (!ScaleUtil.isStringEmpty(bean.getValue())) {
          File file=new File(bean.getValue());
          if (file.exists()){
              PicassoImageViewUtil.showFileImage(getContext(), bean.getValue(), imageView, 200, 200, R.mipmap.def_good_now);
          }else {
              Bitmap qrBitmap = ScaleUtil.createQRImage("我是打印测试二维码", 200, 200);
              imageView.setImageBitmap(qrBitmap);
          }
      } else {
          Bitmap qrBitmap = ScaleUtil.createQRImage("我是打印测试二维码", 200, 200);
          imageView.setImageBitmap(qrBitmap);
      }
      container.addView(imageView, params);
  }

    /**
     * Builds one preview row styled by the item's size and location; types that can span several
     * lines use textView only to measure text with the chosen size and add their own child rows
     * instead.
     */
    private void doDrawText(TextViewBean bean){
        // Read from shared preferences on every draw; the shop name, phone and address cases use
        // it without a null check.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");
        TextView textView = new TextView(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);
        int st = bean.getSize();
        int textSize = NORMAL_SIZE;
        int textHeight = NORMAL_TEXT_HEIGHT;
        // Any size other than 1, 2 or 3 keeps the normal size and height; for example size 2 gives
        // 18 sp text in an 80 px row.
        if (st == 1) {
            textSize = NORMAL_SIZE;
            textHeight = NORMAL_TEXT_HEIGHT;
        } else if (st == 2) {
            textSize = DOUBLE_SIZE;
            textHeight = DOUBLE_TEXT_HEIGHT;
        } else if (st == 3) {
            textSize = THREE_SIZE;
            textHeight = THREE_TEXT_HEIGHT;
        }

        // Location 1, 2 and 3 map to left, centre and right; anything else keeps left.
        int loc = bean.getLocation();
        int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        if (loc == 1) {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (loc == 2) {
            gravity = Gravity.CENTER;
        } else if (loc == 3) {
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        params.height = textHeight;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // Non-centred rows get 10 px side margins, matching the 20 px that the width helpers
        // subtract from the container width.
        if (gravity != Gravity.CENTER)
            params.setMargins(10, 0, 10, 0);

        textView.setGravity(gravity);
        textView.setLayoutParams(params);

        // Numbers 1, 12, 13, 14 and 8 or 9 show fixed sample data; 3, 10 and 11 use the stored
        // shop info; 4 shows the current time; 100 is a custom item made of its text and value.
        int type = bean.getNumber();
        switch (type) {
            case 1:
                if (bean.isShowtitle())
                    textView.setText("##：101号");
                else
                    textView.setText("101号");
                container.addView(textView);
                break;
            case 3:
                if (bean.isShowtitle()) {
                    textView.setText("店铺名：" + userInfo.getShopName());
                } else {
                    textView.setText((!ScaleUtil.isStringEmpty(userInfo.getShopName())) ? userInfo.getShopName() : "");
                }
                container.addView(textView);
                break;
            case 4:
                if (bean.isShowtitle())
                    textView.setText("时 间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                else
                    textView.setText(TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                container.addView(textView);
                break;
            case 5:
                // The owner label is used when isBossLogin is true, otherwise the nickname from
                // the stored employee object.
                String cash = "";
                if (isBossLogin)
                    cash = "店主";
                else {
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
                    cash = employeeInfo.getNickname();
                }
                if (bean.isShowtitle())
                    textView.setText("收银员：" + cash);
                else
                    textView.setText(cash);
                container.addView(textView);
                break;
            case 6:
                // Adds dashes until the measured width reaches the container width less 20, then
                // drops the last one, so the divider is the longest run that stays below that
                // width.
                StringBuilder lines = new StringBuilder();
                float lastWidth = 0;
                while (lastWidth < container.getWidth() - 20) {
                    lines.append("-");
                    lastWidth = textView.getPaint().measureText(lines.toString());
                }
                textView.setText(lines.toString().substring(0, lines.length() - 1));
                container.addView(textView);
                break;
            case 7:
                // The item value is a column bitmask; the header rows come first, then the sample
                // goods rows, each as its own child view sharing this row's style.
                List<String> goodsTitle = getGoodsTitel(textView, bean.getValue());
                if (goodsTitle != null && goodsTitle.size() > 0) {
                    for (int m = 0; m < goodsTitle.size(); m++) {
                        TextView childView = new TextView(this);

                        LinearLayout.LayoutParams childLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);

                        childLP.height = textHeight;
                        childView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                        if (gravity != Gravity.CENTER)
                            childLP.setMargins(10, 0, 10, 0);

                        childView.setGravity(gravity);
                        childView.setLayoutParams(childLP);
                        childView.setText(goodsTitle.get(m));
                        container.addView(childView);
                    }
                }

                // Same bitmask, now producing the sample goods values that line up under the
                // header columns.
                List<String> defGoods = getDefGoodsText(textView, bean.getValue());
                if (defGoods != null && defGoods.size() > 0) {
                    for (int m = 0; m < defGoods.size(); m++) {
                        TextView childView2 = new TextView(this);

                        LinearLayout.LayoutParams childLP2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);

                        childLP2.height = textHeight;
                        childView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                        if (gravity != Gravity.CENTER)
                            childLP2.setMargins(10, 0, 10, 0);

                        childView2.setGravity(gravity);
                        childView2.setLayoutParams(childLP2);
                        childView2.setText(defGoods.get(m));
                        container.addView(childView2);
                    }
                }
                break;
            case 8:
                if (bean.isShowtitle())
                    textView.setText(getTwoTextLine(textView, "总  计：", "5.80"));
                else
                    textView.setText(getTwoTextLine(textView, "", "5.80"));
                container.addView(textView);
                break;
            case 9:
                if (bean.isShowtitle())
                    textView.setText(getTwoTextLine(textView, "支付方式：", "支付宝"));
                else
                    textView.setText(getTwoTextLine(textView, "", "支付宝"));
                container.addView(textView);
                break;
            case 10:
                if (bean.isShowtitle())
                    textView.setText("店铺电话：" + userInfo.getShopTelephoneNo());
                else
                    textView.setText(((!ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())) ? userInfo.getShopTelephoneNo() : ""));
                container.addView(textView);
                break;
            case 11:
                List<String> shopAddress;
                if (bean.isShowtitle()) {
                    // Long addresses are wrapped by measured width, and each wrapped line becomes
                    // its own row.
                    shopAddress = getLongPrintStr(textView, "店铺地址：" + userInfo.getShopAddress());
                } else {
                    shopAddress = getLongPrintStr(textView, userInfo.getShopAddress());
                }
                if (shopAddress != null && shopAddress.size() > 0) {
                    for (int n = 0; n < shopAddress.size(); n++) {
                        TextView childView3 = new TextView(this);

                        LinearLayout.LayoutParams childLP3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);

                        childLP3.height = textHeight;
                        childView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                        if (gravity != Gravity.CENTER)
                            childLP3.setMargins(10, 0, 10, 0);

                        childView3.setGravity(gravity);
                        childView3.setLayoutParams(childLP3);
                        childView3.setText(shopAddress.get(n));
                        container.addView(childView3);
                    }
                }
                break;
            case 12:
                if (bean.isShowtitle())
                    textView.setText("客户名称：张三");
                else
                    textView.setText("张三");
                container.addView(textView);
                break;
            case 13:
                if (bean.isShowtitle())
                    textView.setText("客户电话：012345****67");
                else
                    textView.setText("012345****67");
                container.addView(textView);
                break;
            case 14:
                List<String> address;
                if (bean.isShowtitle()) {
                    address = getLongPrintStr(textView, "客户地址：示例省 示例市 示例区 示例路1号A座101");
                } else {
                    address = getLongPrintStr(textView, "示例省 示例市 示例区 示例路1号A座101");
                }
                if (address != null && address.size() > 0) {
                    for (int n = 0; n < address.size(); n++) {
                        TextView childView4 = new TextView(this);

                        LinearLayout.LayoutParams childLP4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);

                        childLP4.height = textHeight;
                        childView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                        if (gravity != Gravity.CENTER)
                            childLP4.setMargins(10, 0, 10, 0);

                        childView4.setGravity(gravity);
                        childView4.setLayoutParams(childLP4);
                        childView4.setText(address.get(n));
                        container.addView(childView4);
                    }
                }
                break;

            // A custom item shows its own text as the label when the title flag is set, otherwise
            // only its value.
            case 100:
                List<String> strings;
                if (bean.isShowtitle()) {
                    strings = getLongPrintStr(textView, bean.getText() + "：" + bean.getValue());
                } else {
                    strings = getLongPrintStr(textView, bean.getValue());
                }
                if (strings != null && strings.size() > 0) {
                    for (int n = 0; n < strings.size(); n++) {
                        TextView childView4 = new TextView(this);

                        LinearLayout.LayoutParams childLP4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NORMAL_TEXT_HEIGHT);

                        childLP4.height = textHeight;
                        childView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                        if (gravity != Gravity.CENTER)
                            childLP4.setMargins(10, 0, 10, 0);

                        childView4.setGravity(gravity);
                        childView4.setLayoutParams(childLP4);
                        childView4.setText(strings.get(n));
                        container.addView(childView4);
                    }
                }
                break;
            // Any other number adds an empty row of the chosen height.
            default:
                container.addView(textView);
                break;
        }
    }


    /**
     * Wraps text into lines no wider than the container width less 20, measured with textView's
     * paint. For example with a 100 px limit and 30 px characters, "abcd" measures 120, so "abc"
     * is emitted and "d" starts the next line.
     */
    private List<String> getLongPrintStr(TextView textView, String text) {
        List<String> dataList = new ArrayList<>();
        float lastWidth = 0;
        float wi = container.getWidth() - 20;
        char[] chars = text.toCharArray();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            line.append(chars[i]);
            lastWidth = textView.getPaint().measureText(line.toString());
            // The character that crossed the limit is kept: the delete leaves exactly that last
            // character in the buffer.
            if (lastWidth > wi) {
                dataList.add(line.toString().substring(0, line.length() - 1));
                line.delete(0, line.length() - 1);
            } else if (lastWidth == wi) {
                dataList.add(line.toString().substring(0, line.length()));
                line.delete(0, line.length());
            }
        }
        // Whatever remains after the last character becomes the final line; empty text yields an
        // empty list.
        if (line.length() > 0)
            dataList.add(line.toString());
        return dataList;
    }


    /**
     * Returns before and after joined by spaces so the whole measures just under the container
     * width less 20; spaces are added until the gap is filled, then one is removed.
     */
    private String getTwoTextLine(TextView textView, String before, String after) {
        float textLen = textView.getPaint().measureText(before + after);
        float lastLen = container.getWidth() - textLen - 20;
        float tempWidth = 0;
        StringBuilder builder = new StringBuilder();
        while (tempWidth < lastLen) {
            builder.append(" ");
            tempWidth = textView.getPaint().measureText(builder.toString());
        }
        // Dropping the last space keeps the line from reaching the full width, the same rule as
        // the divider.
        return before + builder.toString().substring(0, builder.length() - 1) + after;
    }

    /**
     * Builds the sample goods lines for a bitmask string: bit 1 adds the name column, 2 the unit
     * price, 4 the weight and 8 the subtotal, kept in that order. For example "5" sets bits 1 and
     * 4, giving name and weight.
     */
    private List<String> getDefGoodsText(TextView textView, String defSign) {
        List<String> goodLines = new ArrayList<>();
        if (!ScaleUtil.isStringEmpty(defSign)) {
            // The value must be a decimal integer string; only its lowest four bits are read.
            int m = Integer.parseInt(defSign);

            List<String> defSigns = new ArrayList<>();
            if ((m & 1) == 1) {
                defSigns.add("6");
            }

            if ((m & 2) == 2) {
                defSigns.add("7");
            }

            if ((m & 4) == 4) {
                defSigns.add("8");
            }

            if ((m & 8) == 8) {
                defSigns.add("9");
            }

            String[] tag = new String[defSigns.size()];
            defSigns.toArray(tag);
            int size = tag.length;


            // With all four columns the name goes on its own line and the second line holds six
            // spaces then price, weight and subtotal, split by three equal gaps worked out from
            // the width left over.
            if (size == 4) {
                goodLines.add("测试商品");

                StringBuilder nameBuilder = new StringBuilder();
                nameBuilder.append("      ");
                nameBuilder.append("5.80");
                nameBuilder.append("1.0");
                nameBuilder.append("5.80");
                float nameLen = textView.getPaint().measureText(nameBuilder.toString());

                float lastWidth = container.getWidth() - nameLen - 20;

                float eachWidth = lastWidth / 3;
                float tempWidth = 0;
                StringBuilder builder = new StringBuilder();
                while (tempWidth < eachWidth) {
                    builder.append(" ");
                    tempWidth = textView.getPaint().measureText(builder.toString());
                }

                StringBuilder goodsBuilder = new StringBuilder();
                goodsBuilder.append("      ");
                goodsBuilder.append(builder.toString().substring(0, builder.length() - 1));
                goodsBuilder.append("5.80");
                goodsBuilder.append(builder.toString().substring(0, builder.length() - 1));
                goodsBuilder.append("1.0");
                goodsBuilder.append(builder.toString().substring(0, builder.length() - 1));
                goodsBuilder.append("5.80");
                goodLines.add(goodsBuilder.toString());


            } else if (tag.length == 1) {
                // A single column is shown as one bare sample value, with no padding.
                String n = tag[0].trim();
                int checkNum = -1;
                switch (n) {
                    case "6":
                        checkNum = 0;
                        break;
                    case "7":
                        checkNum = 1;
                        break;
                    case "8":
                        checkNum = 2;
                        break;
                    case "9":
                        checkNum = 3;
                        break;
                }
                switch (checkNum) {
                    case 0:
                        goodLines.add("测试商品");
                        break;
                    case 1:
                        goodLines.add("5.80");
                        break;
                    case 2:
                        goodLines.add("1.0");
                        break;
                    case 3:
                        goodLines.add("5.80");
                        break;
                }
            } else {
                // Two or three columns are joined on one line with equal space gaps; for example
                // two columns share all the spare width in one gap. With no bits set this branch
                // adds one empty line.
                StringBuilder builder1 = new StringBuilder();
                for (int m1 = 0; m1 < tag.length; m1++) {
                    String n1 = tag[m1].trim();
                    int checkNum1 = -1;
                    switch (n1) {
                        case "6":
                            checkNum1 = 0;
                            break;
                        case "7":
                            checkNum1 = 1;
                            break;
                        case "8":
                            checkNum1 = 2;
                            break;
                        case "9":
                            checkNum1 = 3;
                            break;
                    }
                    switch (checkNum1) {
                        case 0:
                            builder1.append("测试商品");
                            break;
                        case 1:
                            builder1.append("5.80");
                            break;
                        case 2:
                            builder1.append("1.0");
                            break;
                        case 3:
                            builder1.append("5.80");
                            break;
                    }
                }
                float nameLen1 = textView.getPaint().measureText(builder1.toString());

                float lastWidth1 = container.getWidth() - nameLen1 - 20;

                // The spare width is split over the gaps between columns, which is one fewer than
                // the number of columns.
                float eachWidth1 = lastWidth1 / (tag.length - 1);
                float tempWidth1 = 0;
                StringBuilder builder3 = new StringBuilder();
                while (tempWidth1 < eachWidth1) {
                    builder3.append(" ");
                    tempWidth1 = textView.getPaint().measureText(builder3.toString());
                }

                StringBuilder goodsBuilder1 = new StringBuilder();
                for (int m1 = 0; m1 < tag.length; m1++) {
                    String n1 = tag[m1].trim();
                    int checkNum1 = -1;
                    switch (n1) {
                        case "6":
                            checkNum1 = 0;
                            break;
                        case "7":
                            checkNum1 = 1;
                            break;
                        case "8":
                            checkNum1 = 2;
                            break;
                        case "9":
                            checkNum1 = 3;
                            break;
                    }
                    switch (checkNum1) {
                        case 0:
                            goodsBuilder1.append("测试商品");
                            break;
                        case 1:
                            goodsBuilder1.append("5.80");
                            break;
                        case 2:
                            goodsBuilder1.append("1.0");
                            break;
                        case 3:
                            goodsBuilder1.append("5.80");
                            break;
                    }
                    if (m1 != tag.length - 1)
                        goodsBuilder1.append(builder3.toString().substring(0, builder3.length() - 1));
                }
                goodLines.add(goodsBuilder1.toString());

            }

        }
        return goodLines;
    }


    /**
     * Builds the column header lines for the same bitmask used by getDefGoodsText, followed by a
     * dash divider. Several columns are spread over one line with equal gaps; a single column is a
     * bare title.
     */
    private List<String> getGoodsTitel(TextView textView, String defSign) {
        List<String> goodLines = new ArrayList<>();
        if (!ScaleUtil.isStringEmpty(defSign)) {
            int m = Integer.parseInt(defSign);

            List<String> defSigns = new ArrayList<>();
            if ((m & 1) == 1) {
                defSigns.add("6");
            }

            if ((m & 2) == 2) {
                defSigns.add("7");
            }

            if ((m & 4) == 4) {
                defSigns.add("8");
            }

            if ((m & 8) == 8) {
                defSigns.add("9");
            }

            String[] tag = new String[defSigns.size()];
            defSigns.toArray(tag);
            // The gap rule matches getDefGoodsText so headers and sample values use the same
            // layout method, though each gap is worked out from its own text widths.
            if (tag.length > 1) {
                StringBuilder titleBuilder = new StringBuilder();
                for (int n = 0; n < tag.length; n++) {
                    String name = tag[n].trim();
                    int types = -1;
                    switch (name) {
                        case "6":
                            types = 0;
                            break;
                        case "7":
                            types = 1;
                            break;
                        case "8":
                            types = 2;
                            break;
                        case "9":
                            types = 3;
                            break;
                    }
                    switch (types) {
                        case 0:
                            titleBuilder.append("品名");
                            break;
                        case 1:
                            titleBuilder.append("单价(元)");
                            break;
                        case 2:
                            titleBuilder.append("重量(千克)");
                            break;
                        case 3:
                            titleBuilder.append("小计");
                            break;
                    }
                }
                float titleLen = textView.getPaint().measureText(titleBuilder.toString());

                float lastWidth = container.getWidth() - titleLen - 20;

                // For example with 100 px spare and three columns, each of the two gaps is filled
                // with spaces until it reaches 50 px, less one space.
                float eachWidth = lastWidth / (tag.length - 1);
                float tempWidth = 0;
                StringBuilder builder = new StringBuilder();
                while (tempWidth < eachWidth) {
                    builder.append(" ");
                    tempWidth = textView.getPaint().measureText(builder.toString());
                }

                StringBuilder goodsBuilder = new StringBuilder();
                for (int n = 0; n < tag.length; n++) {
                    String name = tag[n].trim();
                    int types = -1;
                    switch (name) {
                        case "6":
                            types = 0;
                            break;
                        case "7":
                            types = 1;
                            break;
                        case "8":
                            types = 2;
                            break;
                        case "9":
                            types = 3;
                            break;
                    }
                    switch (types) {
                        case 0:
                            goodsBuilder.append("品名");
                            break;
                        case 1:
                            goodsBuilder.append("单价(元)");
                            break;
                        case 2:
                            goodsBuilder.append("重量(千克)");
                            break;
                        case 3:
                            goodsBuilder.append("小计");
                            break;
                    }
                    if (n != tag.length - 1)
                        goodsBuilder.append(builder.toString().substring(0, builder.length() - 1));
                }
                goodLines.add(goodsBuilder.toString());
            } else {
                // Exactly one column bit is expected here, since a value with none leaves the
                // array empty.
                String n = tag[0].trim();
                int tip = -1;
                switch (n) {
                    case "6":
                        tip = 0;
                        break;
                    case "7":
                        tip = 1;
                        break;
                    case "8":
                        tip = 2;
                        break;
                    case "9":
                        tip = 3;
                        break;
                }
                switch (tip) {
                    case 0:
                        goodLines.add("品名");
                        break;
                    case 1:
                        goodLines.add("单价(元)");
                        break;
                    case 2:
                        goodLines.add("重量(千克)");
                        break;
                    case 3:
                        goodLines.add("小计");
                        break;
                }
            }
            // The divider under the headers is built the same way as the standalone divider row.
            StringBuilder lines = new StringBuilder();
            float lastWidth = 0;
            while (lastWidth < container.getWidth() - 20) {
                lines.append("-");
                lastWidth = textView.getPaint().measureText(lines.toString());
            }
            goodLines.add(lines.toString().substring(0, lines.length() - 1));
        }
        return goodLines;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TextViewBean textViewBean = null;
        // A missing intent, such as after a cancel, leaves the bean null and nothing changes.
        if (data != null)
            textViewBean = (TextViewBean) data.getExtras().getSerializable("info");


        if (textViewBean != null) {
            // Request 1 with result 1 appends a new item at the end of the receipt.
            if (requestCode == 1 && resultCode == 1) {
                mDataList.add(textViewBean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 2) {
                // Fields are copied into the existing object, so the item keeps its place in the
                // list.
                nowBean.copy(textViewBean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            } else if (requestCode == 2 && resultCode == 3) {
                // Result 3 for an edit deletes the item being edited.
                mDataList.remove(nowBean);
                showView();
                mRecyAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Runs on the main thread for both initial load and reset; the list is cleared first, so a
     * null or empty message leaves an empty receipt.
     */
    private void toGetData(Message message) {
        mDataList.clear();
        if (message.obj != null) {
            List<TextViewBean> datas = (List<TextViewBean>) message.obj;
            if (datas.size() > 0)
                mDataList.addAll(datas);
        }

        mRecyAdapter.notifyDataSetChanged();

        showView();

    }

    /**
     * Shown after every save attempt, as saveData always posts MSG_SAVE_DATA.
     */
    private void toSaveData() {
        ToastUtils.showTextToast("修改小票格式成功");
    }


    /**
     * Syncs the layout to the scale on a worker thread: waits for the service binding, saves the
     * list, reconnects if the scale is not online, packs the items and sends them, then posts
     * success or a failure text.
     */
    private void doSendPrintFormatInfo() {
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms until onServiceConnected has run; leaves silently once the
                // activity has paused, so the loading dialog is left up.
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The local copy shadows the field so a later onPause clearing the field cannot
                // null it mid-sync.
                final DevicesService mDevicesService = PrintFormatActivity.this.mDevicesService;
                if (mDevicesService == null)
                    return;
                UserInfo userInfo = (UserInfo) SPHelper.getObject(getContext(), "userInfo");

                OrmliteDevices ormliteDevices = null;
                try {
                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    ormliteDevices = devicesDao.queryDevicesById(address);

                    // The list is stored the same way as in saveData before anything is sent, so
                    // the saved layout matches what the device gets.
                    OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo printInfo = printInfoDao.getPrintInfoForId(address);
                    if (printInfo != null) {
                        printInfo.setInfo(SPHelper.objectToString(mDataList));
                        printInfoDao.printInfoUpdate(printInfo);
                    } else {
                        OrmlitePrintInfo newPrintInfo = new OrmlitePrintInfo();
                        newPrintInfo.setType("print");
                        newPrintInfo.setAddress(address);
                        newPrintInfo.setInfo(SPHelper.objectToString(mDataList));
                        printInfoDao.printInfoAdd(newPrintInfo);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Without a device row, including after a failed query, the sync fails straight
                // away.
                if (ormliteDevices != null) {
                    // A row marked connected while the service reports the scale online goes
                    // straight to packing; any other state disconnects and reconnects first.
                    if (ormliteDevices.getIsConnect() == 1 && DevicesService.isScaleOnline) {
                        //单独配置
                    } else {
                        //重新连接
                        mDevicesService.disConnectScale();
                        isClose = true;

                        // A key is requested from the server only when none is stored and the
                        // device has a number; the login token comes from preferences.
                        if (ormliteDevices.getSecretKey() == null && ormliteDevices.getNumber() != null) {
                            String token = (String) SPHelper.get(mDevicesService, "loginToken", null);
                            String reqUrl = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, ormliteDevices.getNumber(), token);
                            try {
                                Response response = OkHttpUtils
                                        .get()
                                        .url(reqUrl)
                                        .build().execute();
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        String sr = response.body().string();
                                        if (!ScaleUtil.isStringEmpty(sr)) {
                                            JSONObject jsonObject = new JSONObject(sr);
                                            // Only codeId 1 is taken as success, and the key is
                                            // read from dataObject.secretKey; any network or JSON
                                            // error is printed and falls through to the empty-key
                                            // check.
                                            int code = jsonObject.getInt("codeId");
                                            if (code == 1) {
                                                JSONObject jsonObject1 = jsonObject.getJSONObject("dataObject");
                                                String key = jsonObject1.getString("secretKey");

                                                ormliteDevices.setSecretKey(key);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // No key after the request means the connection cannot be made, so the
                        // sync stops with a failure.
                        if (ScaleUtil.isStringEmpty(ormliteDevices.getSecretKey())) {
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }

                        // Takes characters 10 to 11, 5 to 12 and 64 to 85 of the key and hashes
                        // them, so the key needs at least 86 characters.
                        String k = ormliteDevices.getSecretKey().substring(10, 12) + ormliteDevices.getSecretKey().substring(5, 13) + ormliteDevices.getSecretKey().substring(64, 86);
                        int code = k.hashCode();

                        String secretKey = String.valueOf(Math.abs(code));

                        // Left-pads with zeros to at least 12 digits; for example a hash of
                        // 123456789 gives 000123456789.
                        while (secretKey.length() < 12) {
                            secretKey = "0" + secretKey;
                        }

                        // The digit string is read as hex and set as the protocol key before
                        // connecting.
                        ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(secretKey));

                        // connect reports whether Bluetooth could be used; the scale link is
                        // attempted only then.
                        boolean isBlueToothOn = mDevicesService.connect(address);

                        int connectRet = -1;
                        int reTryNum = -1;

                        if (isBlueToothOn) {
                            reTryNum = mDevicesService.doConnectScale(address, 0x01);
                            if (reTryNum != -1) {
                                connectRet = 0;
                            }
                        }
                        // Any failed connection waits 3 s before reporting.
                        if (connectRet < 0) {
                            try {
                                Thread.sleep(3000);//连接失败时等待3秒再继续执行
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sync goes on only when the connect succeeded and returned a retry count
                        // of 0; any other value is a failure.
                        if (connectRet >= 0 && reTryNum == 0) {
                            mDevicesService.startSaveOrder();
                        } else {
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }
                        // Both the battery status and initComplete must return true before the
                        // format is sent.
                        if (!mDevicesService.getScaleBatteryStatus(address) || !mDevicesService.initComplete(address)) {
                            sendFailMsg("连接设备失败，请重试");
                            return;
                        }

                        mDevicesService.setDevNumber(ormliteDevices.getMacAddress());
                        // The sync dialog is hidden for the duration, then the thread waits 1 s
                        // and polls each second until getSyncDailogStatus is false before
                        // restoring it and stopping the order saving started above.
                        mDevicesService.setShowSyncDailog(false);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        while (mDevicesService.getSyncDailogStatus()) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mDevicesService.setShowSyncDailog(true);
                        mDevicesService.stopSaveOrder();
                    }


                    // Each item becomes 2 header bytes, then its text and its value, all as hex,
                    // appended in list order.
                    StringBuilder configStr = new StringBuilder();

                    for (TextViewBean bean : mDataList) {
                        byte[] byteBuffer = new byte[2];
                        int type = bean.getNumber();
                        // The first byte is the item number cut to 8 bits, for example 100 becomes
                        // 0x64.
                        byteBuffer[0] = (byte) ((type) & 0xFF);
                        int beanLoc = bean.getLocation();
                        // Location takes two bits and is shifted up two, then size fills the low
                        // two bits. For location 2 and size 3 the byte is 2, then 8, then 11
                        // (0x0B).
                        byteBuffer[1] = (byte) (byteBuffer[1] | (beanLoc & 0x03));
                        int size = bean.getSize();
                        byteBuffer[1] = (byte) ((byteBuffer[1] << 2) | (size & 0x03));
                        byteBuffer[1] = (byte) (byteBuffer[1] | 0x80);
                        // Bit 0x80 marks a checked item and 0x40 a shown title; the example with
                        // both set becomes 0xCB.
                        if (!bean.isCheck()) {
                            byteBuffer[1] = (byte) (byteBuffer[1] & 0x7F);
                        }
                        if (bean.isShowtitle())
                            byteBuffer[1] = (byte) (byteBuffer[1] | 0x40);
                        else
                            byteBuffer[1] = (byte) (byteBuffer[1] & (0xFF - 0x40));

                        // Text and value are GBK bytes in hex; types 3, 10 and 11 use the stored
                        // shop info, 7 and 100 their own value, and all others send an empty
                        // value.
                        String textStr = "";
                        String valueStr = "";
                        try {
                            textStr = ScaleUtil.bytesToHexString(bean.getText().getBytes("GBK"));
                            switch (type) {
                                case 3:
                                    if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopName()))
                                        valueStr = ScaleUtil.bytesToHexString(userInfo.getShopName().getBytes("GBK"));
                                    break;
                                case 7:
                                case 100:
                                    if (!ScaleUtil.isStringEmpty(bean.getValue()))
                                        valueStr = ScaleUtil.bytesToHexString(bean.getValue().getBytes("GBK"));
                                    break;
                                case 10:
                                    if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo()))
                                        valueStr = ScaleUtil.bytesToHexString(userInfo.getShopTelephoneNo().getBytes("GBK"));
                                    break;
                                case 11:
                                    if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopAddress())) {
                                        // For a space-separated address the first part is dropped
                                        // and the rest joined without spaces, for example "A B C"
                                        // becomes "BC"; one part is sent whole.
                                        String[] addresses = userInfo.getShopAddress().split(" ");
                                        if (addresses.length > 1) {
                                            StringBuilder ads = new StringBuilder();
                                            for (int n = 1; n < addresses.length; n++)
                                                ads.append(addresses[n]);
                                            valueStr = ScaleUtil.bytesToHexString(ads.toString().getBytes("GBK"));
                                        } else {
                                            valueStr = ScaleUtil.bytesToHexString(userInfo.getShopAddress().getBytes("GBK"));
                                        }

                                    }
                                    break;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Text is cut or zero-padded to 20 hex characters; padding adds "00"
                        // pairs, so an even-length string lands on exactly 20.
                        if (textStr.length() > 20) {
                            textStr = textStr.substring(0, 20);
                        } else {
                            while (textStr.length() < 20) {
                                textStr += "00";
                            }
                        }

                        // Address values get 104 hex characters and all other values 40, with the
                        // same cut-or-pad rule.
                        if (bean.getNumber() == 11) {
                            if (valueStr.length() > 104) {
                                valueStr = valueStr.substring(0, 104);
                            } else {
                                while (valueStr.length() < 104) {
                                    valueStr += "00";
                                }
                            }
                        } else {
                            if (valueStr.length() > 40) {
                                valueStr = valueStr.substring(0, 40);
                            } else {
                                while (valueStr.length() < 40) {
                                    valueStr += "00";
                                }
                            }
                        }

                        // With 4 header characters, each item takes 64 hex characters, or 128 for
                        // type 11.
                        String lineString = ScaleUtil.bytesToHexString(byteBuffer);

                        configStr.append(lineString);
                        configStr.append(textStr);
                        configStr.append(valueStr);
                    }


                    // A checksum over the whole packed string is appended before sending.
                    String checkNum = NettyProtocolNative.getCheckSum(configStr.toString());
                    String lastStr = configStr + checkNum;

                    boolean isSucceed = false;
                    if (mDevicesService != null) {
                        // Sent to the device's stored MAC address; a false return is reported as a
                        // sync failure.
                        isSucceed = mDevicesService.sendConfigPrintCmd(ormliteDevices.getMacAddress(), lastStr);
                    }
                    if (isSucceed) {
                        mHandler.sendEmptyMessage(MSG_SYNC_FORMAT_SUCCEED);
                    } else {
                        sendFailMsg("同步小票打印格式失败");
                    }
                } else {
                    // Reached when no device row was found.
                    sendFailMsg("同步小票打印格式失败");
                }
            }
        }).start();
    }


    /**
     * Posts a failure text so toSyncForamtFail can show it on the main thread.
     */
    private void sendFailMsg(String vale) {
        Message message = new Message();
        message.what = MSG_SYNC_FORMAT_FAIL;
        message.obj = vale;
        mHandler.sendMessage(message);
    }

    /**
     * Hides the loading dialog and shows the failure text; if the sync had disconnected the scale,
     * the service is asked to check the device connection again.
     */
    private void toSyncForamtFail(Message message) {
        setLoadingDialogMessage(null);
        hideLoading();
        ToastUtils.showTextToast((String) message.obj);
        // isClose is true only once the reconnect path ran, so a failure before that point leaves
        // the connection alone.
        if (isClose) {
            if (mDevicesService != null)
                mDevicesService.doCheckDevicesConnect();
        }
    }

    private void toSyncForamtSucceed() {
        setLoadingDialogMessage(null);
        hideLoading();
        ToastUtils.showTextToast("同步小票格式成功");
        // Same follow-up as on failure, so a reconnect is always followed by a connection check
        // once the result is shown.
        if (isClose) {
            if (mDevicesService != null)
                mDevicesService.doCheckDevicesConnect();
        }
    }
}
