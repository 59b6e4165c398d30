/*
 * Shows one bound scale's details and drives the actions a user can run on it: renaming,
 * unbinding, syncing goods, WiFi setup, employee login and text ads. Each action starts a worker
 * thread that waits for the bound DevicesService, may reconnect the scale through it, then sends
 * an HTTP request or a hex command. Results come back through BtScaleHandler, which calls the
 * matching to...() method on the main thread. The device comes from the launch intent, and the
 * service reference lives only between onResume and onPause. Service broadcasts refresh the online
 * view and fill the volatile result fields that the sync loop polls.
 */
package com.android.bt.scale.device;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleCmdUtil;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Expects the intent built by getLaunchIntent. showView and most click cases dereference device
 * without a null check, so starting the screen without the "info" extra fails on the first
 * onResume.
 */
public class BtScaleActivity extends BaseActivity implements View.OnClickListener {

    private static final String  TAG = "BtScaleActivity";

    /**
     * Message codes that workers post to mHandler; each maps to one to...() method in
     * BtScaleHandler. Unregister and rename have their own failure codes, while every failure from
     * the four scale-command workers goes through sendFailMsg as MSG_SYNC_GOOD_FAIL.
     */
    public static final int MSG_UNREGISTER_SUCCEED  = 1505;
    public static final int MSG_UNREGISTER_FAIL     = 1506;
    private static final int MSG_CHANGE_NAME_SUCCEED = 1501;
    private static final int MSG_CHANGE_NAME_FAIL    = 1502;
    private static final int MSG_SYNC_GOOD_SUCCEED   = 1503;
    private static final int MSG_SYNC_GOOD_FAIL      = 1504;
    public static final int MSG_WIFI_CONFIG           = 1507;
    public static final int MSG_EMPLOYEE_LOGIN       = 1508;
    public static final int MSG_CONFIG_AD            = 1509;
    /**
     * Number of goods packed per sync packet. It is static and every doSyncGoods run rewrites it
     * from bit 4 of the device info (8 when set, 1 otherwise), so its starting value is never read
     * by a sync.
     */
    private static int SYNC_GOOD_LEN     = 8;

    /**
     * Created in init before any worker can start; workers post their results here so that UI
     * changes run on the main thread.
     */
    public BtScaleHandler mHandler;

    private BtServiceConnection btConnect;
    /**
     * Set by BtServiceConnection when the bind completes, and cleared in onPause and on
     * disconnect. Workers poll it until it is non-null, then copy it to a local so that a later
     * clear does not affect a running sequence.
     */
    private DevicesService mDevicesService;
    /**
     * Snapshot of all stored devices, loaded off the main thread by getData and reloaded after a
     * rename. It is used only for the duplicate-name check, which sees an empty list until the
     * first load finishes.
     */
    private List<OrmliteDevices> myDeviceList = new ArrayList<>();

    private TextView text_device_address;
    private ImageView image_bt, img_scale;
    private TextView tv_bt_connect, tv_name;
    private AlertDialog setNameDialog;
    private ImageButton ib_username_del;
    private Button btn_enter;
    private EditText text_edit;
    private AlertDialog unRegisterDialog;
    /**
     * True once a worker has disconnected the current scale in order to reach this one; the result
     * handlers then call doCheckDevicesConnect. It is volatile because workers write it and the
     * main thread reads it.
     */
    private volatile boolean isClose;
    /**
     * Written by mReceiver on the main thread from the scale's closing reply and polled by the
     * sync worker. -1 means no reply yet, 0 means rejected, and only 1 is treated as success.
     */
    private volatile int syncGoodResult;
    /**
     * Per-packet version of the same handshake: reset to -1 before each packet and set by a
     * "syncGood" reply. Any value other than -1 or 0 counts as accepted.
     */
    private volatile int syncOneGoodResult;
    private AlertDialog wifiConfigDialog;
    private ImageButton ib_wifi_username_del;
    private ImageButton ib_wifi_password_del;
    private Button btn_wifi_enter;
    private EditText text_ssid;
    private EditText text_password;
    /**
     * Whether the WiFi password is shown in plain text; reset to false every time the WiFi dialog
     * opens.
     */
    private boolean isShowPassword;
    private AlertDialog adDialog;
    private EditText text_ad;
    private Button btn_enter2;
    private RelativeLayout rel_tag;
    private RelativeLayout rel_set_wifi;
    private RelativeLayout rel_em_login;
    private RelativeLayout rel_text_ad;
    private RelativeLayout rel_print;
    /**
     * Set in onPause and cleared in onResume. Workers still waiting for the service check it on
     * every poll and return when it is true, without posting any message.
     */
    private boolean isquit;
    /**
     * The device shown on this screen, deserialized from the launch intent. Workers and handlers
     * change its name, secret key and isNew flag in memory while the screen runs.
     */
    private OrmliteDevices device;

    /**
     * 解绑设备完成
     */
    private void toUnregisterSucceed() {
        hideLoading();
        // Closes the screen because the device it shows has just been deleted from the local
        // database.
        finish();
    }

    /**
     * 解绑设备失败
     */
    private void toUnregisterFail(Message msg) {
        hideLoading();
        // msg.obj carries the text chosen by doUnRegisterScale: the server's message, a fixed text
        // for an empty body, or an exception message.
        String errorMsg = (String) msg.obj;
        ToastUtils.showTextToast(errorMsg);
    }

    /**
     * 同步商品数据完成
     */
    private void toSyncGoodSucceed() {
        // Resets the loading text that was set to "同步中" before the sync started.
        setLoadingDialogMessage(null);
        hideLoading();
        ToastUtils.showTextToast("同步商品成功");
        // Clears the in-memory new flag, so the next tap on the sync row shows the up-to-date
        // toast instead of syncing again.
        if (device != null) {
            device.setNew(false);
        }
        // Runs only when the worker dropped another connection to reach this scale. If the worker
        // reused the existing link, nothing more is done here.
        if (isClose && mDevicesService != null) {
            mDevicesService.doCheckDevicesConnect();
        }
    }

    /**
     * 同步商品数据失败
     */
    private void toSyncGoodFail(Message msg) {
        // Handles every failure posted through sendFailMsg, including WiFi, employee login and ad
        // errors, not only sync errors; the toast shows whichever text the worker passed.
        setLoadingDialogMessage(null);
        hideLoading();
        String errorMsg = (String) msg.obj;
        ToastUtils.showTextToast(errorMsg);
        // Connection checking is restored on failure too, because the worker may have disconnected
        // the previous scale before it failed.
        if (isClose && mDevicesService != null) {
            mDevicesService.doCheckDevicesConnect();
        }
    }

    /**
     * 配置文字广告完成
     */
    private void toConfigAdSucceed() {
        hideLoading();
        // adDialog is non-null here, since doSendAdInfo only starts from that dialog's confirm
        // button.
        adDialog.dismiss();
        ToastUtils.showTextToast("设置广告成功");
        if (isClose && mDevicesService != null) {
            mDevicesService.doCheckDevicesConnect();
        }
    }

    /**
     * 登录员工完成
     */
    private void toEmployeeLoginSucceed() {
        hideLoading();
        ToastUtils.showTextToast("员工登录成功");
        if (isClose && mDevicesService != null) {
            mDevicesService.doCheckDevicesConnect();
        }
    }

    /**
     * 配置WIFI完成
     */
    private void toConfigWifiSucceed() {
        hideLoading();
        // wifiConfigDialog exists here, since doConfigWifi only starts from that dialog's confirm
        // button.
        wifiConfigDialog.dismiss();
        ToastUtils.showTextToast("配置WIFI成功");
        if (isClose && mDevicesService != null) {
            mDevicesService.doCheckDevicesConnect();
        }
    }

    /**
     * 修改名称成功
     */
    private void toChangeNameSucceed(Message msg) {
        hideLoading();
        // The new name arrives in msg.obj. The database row and the in-memory device were already
        // updated by the worker before this runs.
        setNameDialog.dismiss();
        String name = (String) msg.obj;
        tv_name.setText(name);
        ToastUtils.showTextToast("修改名称成功");
    }

    /**
     * 修改名称失败
     */
    private void toChangeNameFail() {
        hideLoading();
        ToastUtils.showTextToast("修改名称失败");
    }

    /**
     * Packs the device as a Serializable under the key "info", which init reads back.
     */
    public static Intent getLaunchIntent(Context context, OrmliteDevices device) {
        Intent i = new Intent(context, BtScaleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", device);
        i.putExtras(bundle);
        return i;
    }

    protected void init() {
        // The handler is created first, because every later step may lead to a worker posting to
        // it. If the extras are missing, device stays null.
        mHandler = new BtScaleHandler(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            device = (OrmliteDevices) bundle.getSerializable("info");
        }
        initView();
        getData();
    }

    private void initView() {
        image_bt = findViewById(R.id.image_bt);
        img_scale = findViewById(R.id.img_scale);
        tv_bt_connect = findViewById(R.id.tv_bt_connect);
        tv_name = findViewById(R.id.tv_name);
        text_device_address = findViewById(R.id.text_device_address);
        RelativeLayout rel_sync_good = findViewById(R.id.rel_sync_good);
        rel_set_wifi = findViewById(R.id.rel_set_wifi);
        rel_em_login = findViewById(R.id.rel_em_login);
        rel_text_ad = findViewById(R.id.rel_text_ad);
        rel_print = findViewById(R.id.rel_print);
        rel_tag = findViewById(R.id.rel_tag);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        LinearLayout lay_name_edit = findViewById(R.id.lay_name_edit);
        TextView tv_unbind = findViewById(R.id.tv_unbind);

        btn_back.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        rel_sync_good.setOnClickListener(this);
        rel_set_wifi.setOnClickListener(this);
        rel_em_login.setOnClickListener(this);
        rel_text_ad.setOnClickListener(this);
        rel_print.setOnClickListener(this);
        rel_tag.setOnClickListener(this);

        // The boss-login flag defaults to true when unset, and only then can the user rename or
        // unbind. For other users the rename row is INVISIBLE, keeping its space, while the unbind
        // text is GONE.
        Boolean isBossLogin = (Boolean) SPHelper.get(getContext(), "isBossLogin", true);
        if (isBossLogin) {
            tv_unbind.setVisibility(View.VISIBLE);
            lay_name_edit.setVisibility(View.VISIBLE);
        } else {
            tv_unbind.setVisibility(View.GONE);
            lay_name_edit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.lay_name_edit:
                showSetNameDialog();
                break;
            case R.id.tv_unbind:
                showUnRegisterDialog();
                break;
            case R.id.rel_sync_good:
                // Syncs only when the device is flagged new; toSyncGoodSucceed clears the flag, so
                // a second tap after success just shows a toast. The loading dialog shown here is
                // hidden by either the success or the failure handler.
                if (device.isNew()) {
                    setLoadingDialogMessage("同步中");
                    showLoading();
                    doSyncGoods();
                } else {
                    ToastUtils.showTextToast("设备商品为最新的不需要同步");
                }
                break;
            case R.id.rel_tag:
                // The tag and print screens receive only the MAC address, not the whole device.
                startActivity(TagFormatActivity.getLaunchIntent(BtScaleActivity.this, device.getMacAddress()));
                break;
            case R.id.rel_set_wifi:
                showWifiConfigDialog();
                break;
            case R.id.rel_em_login:
                // Employee login has no dialog. It starts at once and uses the identity stored in
                // shared preferences.
                showLoading();
                doEmployeeLogin();
                break;
            case R.id.rel_text_ad:
                showAdDialog();
                break;
            case R.id.rel_print:
                startActivity(PrintFormatActivity.getLaunchIntent(BtScaleActivity.this, device.getMacAddress()));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts only update a
        // visible screen.
        registerReceiver(mReceiver, makeBroadcastFilter());
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        // Binds by action name, limited to this package. The connection object is reused across
        // resumes but recreated after onPause sets it to null.
        Intent intent1 = new Intent("com.android.bt.scale.servies.DevicesService");
        intent1.setPackage(getPackageName());
        bindService(intent1, btConnect, BIND_AUTO_CREATE);
        // Redraws the connection state and feature rows on every return, because the service may
        // have connected to or lost the scale in the meantime.
        showView();
        isquit = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        if (btConnect != null) {
            unbindService(btConnect);
        }
        // Cleared by hand because unbindService does not trigger onServiceDisconnected. Running
        // workers keep their local copy; waiting ones see isquit and return.
        mDevicesService = null;
        btConnect = null;
        isquit = true;
    }

    @Override
    protected void doDestroy() {

    }

    private IntentFilter makeBroadcastFilter() {
        // Holds exactly the two action strings that mReceiver compares against; any other
        // broadcast never reaches it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_SCALE_ONLINE_STATUS");
        intentFilter.addAction("DevicesService.ACTION_EXTRA_DATA");
        return intentFilter;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("DevicesService.ACTION_SCALE_ONLINE_STATUS".equals(action)) {
                String id = intent.getStringExtra("id");
                // Only a status change for this screen's MAC triggers a redraw; changes for other
                // scales are ignored.
                if (device != null && id.equals(device.getMacAddress())) {
                    showView();
                }
            } else if ("DevicesService.ACTION_EXTRA_DATA".equals(action)) {
                String data = intent.getStringExtra("data");
                try {
                    // data is a JSON object with a CMD name and an integer RESULT. Only the two
                    // sync replies are recorded; other commands are ignored and parse errors are
                    // only printed. For example, {"CMD":"syncGood","RESULT":1} sets
                    // syncOneGoodResult to 1, which the sync loop reads as an accepted packet.
                    JSONObject root = new JSONObject(data);
                    String cmdType = root.getString("CMD");
                    switch (cmdType) {
                        case "syncGood":
                            syncOneGoodResult = root.getInt("RESULT");
                            break;
                        case "syncGoodsRet":
                            syncGoodResult = root.getInt("RESULT");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database handler singleton may not exist yet when the screen opens, so
                    // the thread checks every 500 ms until it does, then loads the list for
                    // isDeviceContain.
                    while (OrmliteDatabaseHandler.getInstance() == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    OrmliteDevicesDao ormlitedevicesdao = new OrmliteDevicesDao();
                    myDeviceList = ormlitedevicesdao.queryAllDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private boolean isDeviceContain(String name) {
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices info : myDeviceList) {
                String _name = info.getName();
                // The comparison ignores case, so "Scale_1" and "scale_1" count as the same name.
                // The list includes the device being renamed; the caller handles an exact match
                // with its current name before calling this check.
                if (_name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }


    private void showView() {
        Resources res = getResources();
        int white = res.getColor(R.color.titlenext);
        int orangered = res.getColor(R.color.orangered);

        // The scale shows as connected only if the service's current connection id equals this
        // device's MAC and the service reports the scale online. A different device being
        // connected shows as not connected here.
        if (device.getMacAddress().equals(DevicesService.isConnectId)) {
            if (DevicesService.isScaleOnline) {
                tv_bt_connect.setText("已连接");
                tv_bt_connect.setTextColor(orangered);
                img_scale.setBackgroundResource(R.mipmap.icon_scale1);
                image_bt.setBackgroundResource(R.mipmap.icon_bt_online);
            } else {
                tv_bt_connect.setText("未连接");
                tv_bt_connect.setTextColor(white);
                img_scale.setBackgroundResource(R.mipmap.icon_scale5);
                image_bt.setBackgroundResource(R.mipmap.icon_bt_offline);
            }

        } else {
            tv_bt_connect.setText("未连接");
            tv_bt_connect.setTextColor(white);
            img_scale.setBackgroundResource(R.mipmap.icon_scale5);
            image_bt.setBackgroundResource(R.mipmap.icon_bt_offline);
        }
        tv_name.setText(device.getName());
        if (!ScaleUtil.isStringEmpty(device.getMacAddress())) {
            text_device_address.setText(device.getMacAddress());
        }

        // Feature bits of the device info decide which rows appear: 0x10 shows WiFi setup and
        // employee login, 0x20 the text ad row, 0x40 the print row. For example, info 0x30 shows
        // WiFi, employee login and ad, and hides print.
        if ((device.getInfo() & 0x10) == 0x10) {
            rel_set_wifi.setVisibility(View.VISIBLE);
            rel_em_login.setVisibility(View.VISIBLE);
        } else {
            rel_set_wifi.setVisibility(View.GONE);
            rel_em_login.setVisibility(View.GONE);
        }

        if ((device.getInfo() & 0x20) == 0x20) {
            rel_text_ad.setVisibility(View.VISIBLE);
        } else {
            rel_text_ad.setVisibility(View.GONE);
        }

        if ((device.getInfo() & 0x40) == 0x40) {
            rel_print.setVisibility(View.VISIBLE);
        } else {
            rel_print.setVisibility(View.GONE);
        }

        if ((device.getInfo() & 0x80) == 0x80) {
            rel_tag.setVisibility(View.GONE);
        } else {
            rel_tag.setVisibility(View.GONE);
        }

    }

    /**
     * 设置设备名弹窗
     */
    private void showSetNameDialog() {
        // The dialog and its listeners are built on first use and then reused; later calls only
        // show it again and clear the field.
        if (setNameDialog == null) {

            setNameDialog = new AlertDialog.Builder(getContext()).create();
            // Gives the dialog a text-input view before it is shown, because AlertDialog lets its
            // window take soft-keyboard input only when its view can accept text. The real layout
            // set below replaces this view.
            setNameDialog.setView(new EditText(getContext()));
            setNameDialog.setCanceledOnTouchOutside(false);
            // show() must come before getWindow().setContentView, because the dialog installs its
            // own content when first shown and would replace a layout set earlier.
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_device_name);
            window.setBackgroundDrawableResource(R.color.transparent);//消除边角
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            ib_username_del = window.findViewById(R.id.ib_username_del);
            btn_enter = window.findViewById(R.id.btn_enter);
            text_edit = window.findViewById(R.id.text_edit);
            text_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        btn_enter.setEnabled(true);
                        ib_username_del.setVisibility(View.VISIBLE);
                    } else {
                        btn_enter.setEnabled(false);
                        ib_username_del.setVisibility(View.GONE);
                    }
                }
            });
            ib_username_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    text_edit.setText("");
                }
            });

            btn_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Checks run in order: allowed characters, unchanged name (just closes the
                    // dialog), a name already stored for any device, then submit. The check uses
                    // the untrimmed text, while the trimmed text is sent.
                    String new_name = text_edit.getText().toString();
                    if (!PatternUtil.isValidScaleName(new_name)) {
                        ToastUtils.showTextToast("设备名称由字母、数字、中文和下划线组成");
                    } else if (new_name.equals(device.getName())) {
                        setNameDialog.dismiss();
                    } else if (isDeviceContain(new_name)) {
                        ToastUtils.showTextToast("该设备名已经存在");
                    } else {
                        // Hides the keyboard before the loading dialog appears. The name dialog
                        // stays open until the success handler dismisses it, so after a failure
                        // the entered name can still be edited.
                        InputMethodManager imm = (InputMethodManager) BtScaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        showLoading();
                        doChangeScaleName(new_name.trim());
                    }
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNameDialog.dismiss();
                }
            });

            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Opens the keyboard when the dialog appears; the dismiss listener below hides
                    // it again.
                    InputMethodManager imm = (InputMethodManager) BtScaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) BtScaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });

        } else {
            setNameDialog.show();
        }
        // Clearing the field also runs the watcher, which leaves confirm disabled until the user
        // types.
        text_edit.setText("");
    }

    /**
     * 去网络请求修改设备名
     *
     * @param name 新设备名
     */

    private void doChangeScaleName(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The login token and id come from shared preferences. The request carries the
                // MAC, default name, new name and current info bits of the device.
                String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                int loginId = (int) SPHelper.get(getContext(), "loginID", 0);
                String url = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";
                String json = ScaleOkHttpUtils.updateScaleInfo(getContext(), loginToken, device.getMacAddress(), device.getDefname(),
                        name, loginId, device.getInfo());
                try {
                    Response response = OkHttpUtils.post().url(url).addParams("json", json).build()
                            .execute();
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject root = new JSONObject(str);
                            int codeID = root.getInt("codeId");
                            // Only codeId 1 counts as success. The local row, the in-memory device
                            // and the name list are updated before the UI is told, so a later
                            // rename sees this name as taken.
                            if (codeID == 1) {
                                OrmliteDevicesDao devices = new OrmliteDevicesDao();
                                devices.updateDevicesName(device.getMacAddress(), name);
                                device.setName(name);
                                myDeviceList = devices.queryAllDevices();
                                Message msg = new Message();
                                msg.what = MSG_CHANGE_NAME_SUCCEED;
                                msg.obj = name;
                                // Posted with a one-second delay, so the loading dialog stays up
                                // briefly after the request returns.
                                mHandler.sendMessageDelayed(msg, 1000);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on any code other than 1, an empty body, an HTTP error or an exception;
                // the toast does not say which.
                mHandler.sendEmptyMessage(MSG_CHANGE_NAME_FAIL);
            }
        }).start();
    }

    private void sendFailMsg(String errorMsg) {
        // Posts MSG_SYNC_GOOD_FAIL with the text in msg.obj. The sync, WiFi, employee login and ad
        // workers use it for every failure, so all of them end in toSyncGoodFail.
        Message message = new Message();
        message.what = MSG_SYNC_GOOD_FAIL;
        message.obj = errorMsg;
        mHandler.sendMessage(message);
    }

    private void doSyncGoods() {
        // Reset before the worker starts, so the result handler restarts connection checking only
        // if this run disconnected a scale.
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits in 500 ms steps for the service bind to complete. If the screen pauses
                // first it returns without posting, so this worker never hides the loading dialog.
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Copies the field to a local because onPause can null it at any time; the second
                // null check covers a pause between the loop and the copy.
                final DevicesService mDevicesService = BtScaleActivity.this.mDevicesService;
                if (mDevicesService == null)
                    return;
                final String macAddr = device.getMacAddress();

                // Reconnects only when the device is not flagged connected or the service reports
                // no scale online. Otherwise the existing link is used and the whole block is
                // skipped.
                if (device.getIsConnect() != 1 || !DevicesService.isScaleOnline) {
                    // Drops whatever scale is connected and sets isClose, so the result handler
                    // later calls doCheckDevicesConnect.
                    mDevicesService.disConnectScale();
                    isClose = true;
                    // Fetches the secret key from the server only when the device has none but
                    // does have a number. On any failure the key stays null, and the emptiness
                    // check below ends the run.
                    if (device.getSecretKey() == null && device.getNumber() != null) {
                        String loginToken = (String) SPHelper.get(mDevicesService, "loginToken", null);
                        String url = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, device.getNumber(), loginToken);
                        try {
                            Response response = OkHttpUtils.get().url(url).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String str = response.body().string();
                                if (!ScaleUtil.isStringEmpty(str)) {
                                    JSONObject root = new JSONObject(str);
                                    int codeID = root.getInt("codeId");
                                    if (codeID == 1) {
                                        JSONObject jsonObject = root.getJSONObject("dataObject");
                                        String secretKey = jsonObject.getString("secretKey");
                                        device.setSecretKey(secretKey);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (ScaleUtil.isStringEmpty(device.getSecretKey())) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }

                    // Builds the session key from three slices of the secret: characters 10–11,
                    // 5–12 and 64–85, so the secret must be at least 86 characters long. The
                    // slices' hashCode is made non-negative, written in decimal and left-padded
                    // with zeros to 12 digits. For example, hash 123456789 becomes "000123456789",
                    // which is passed to hexStringToBytes.
                    String tmpKey = device.getSecretKey().substring(10, 12) + device.getSecretKey().substring(5, 13) + device.getSecretKey().substring(64, 86);
                    int hash = Math.abs(tmpKey.hashCode());
                    String secretKey = null;
                    try {
                        secretKey = String.valueOf(hash);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    while (secretKey.length() < 12) {
                        secretKey = '0' + secretKey;
                    }
                    ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(secretKey));

                    boolean isConnect = false;
                    int status = -1;
                    // doConnectScale runs only after connect succeeds, and 0 is the only status
                    // treated as success. If connect fails, status stays -1.
                    if (mDevicesService.connect(macAddr)) {
                        isConnect = true;
                        status = mDevicesService.doConnectScale(macAddr, 1);
                    }
                    // The 3-second pause happens only for status -1, including when connect
                    // failed; the run then fails at the next check.
                    if (status == -1) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isConnect || status != 0) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    // Between startSaveOrder and stopSaveOrder, the battery query and initComplete
                    // must both return true, or the run fails with the connection message.
                    mDevicesService.startSaveOrder();
                    boolean flag = mDevicesService.getScaleBatteryStatus(macAddr);
                    if (!flag || !mDevicesService.initComplete(macAddr)) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.setDevNumber(device.getMacAddress());
                    // Turns the service's sync dialog off, waits one second, then polls
                    // getSyncDailogStatus every second until it is false before turning the dialog
                    // back on. This wait has no time limit.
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

                try {
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();
                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    // 第一步，查找被删除的商品，等同步完成后，将这些商品的状态置为完全删除
                    List<OrmliteGood> deletedGoods = goodDao.queryDeleteGoods();
                    // When bit 8 of the info is set, every good is sent later instead. The
                    // separate delete command is sent only when that bit is clear.
                    if ((device.getInfo() & 8) != 8) {
                        if (deletedGoods != null && deletedGoods.size() > 0) {
                            List<OrmliteGood> allGoods = goodDao.queryAllGoods();
                            boolean isEmpty = allGoods == null || allGoods.size() == 0;
                            // The payload is one flag byte, then each deleted good's number as two
                            // bytes, high byte first; only the low 16 bits are kept. If no goods
                            // remain at all, only the flag byte with 0x80 set is sent. For
                            // example, deleted goods 0x0102 and 0x0007 give 00 01 02 00 07.
                            byte len[] = isEmpty ? new byte[1] : new byte[deletedGoods.size() * 2 + 1];
                            if (isEmpty)
                                len[0] |= 0x80;
                            else
                                len[0] &= 0x7F;
                            if (!isEmpty) {
                                for (int i = 0; i < deletedGoods.size(); i++) {
                                    OrmliteGood good = deletedGoods.get(i);
                                    len[i * 2 + 2] = (byte) (good.getGoodNumber() & 0xFF);
                                    len[i * 2 + 1] = (byte) ((good.getGoodNumber() >> 8) & 0xFF);
                                }
                            }
                            String cmdData = ScaleUtil.bytesToHexString(len);
                            // The checksum is appended to the hex payload. A failed send is only
                            // logged, and the sync continues.
                            String cmd = cmdData + NettyProtocolNative.getCheckSum(cmdData);
                            if (mDevicesService != null) {
                                if (mDevicesService.sendDeleteGoodCmd(device.getMacAddress(), cmd))
                                    LogUtils.d(TAG, "同步删除商品成功");
                                else
                                    LogUtils.e(TAG, "同步删除商品失败");
                            }
                        }
                    }

                    // 第二步，查找更新时间大于设备最后一次同步时间的商品，更新其sync字段
                    OrmliteDevices syncDevice = devicesDao.queryDevicesById(macAddr);
                    // The isNew column is cleared on all goods either way. Goods updated after the
                    // device's last sync time also get their need-sync flag set to 1.
                    List<OrmliteGood> goods = goodDao.queryMoreTimeGoods(device.getLastSyncTime());
                    if (goods != null && goods.size() > 0) {
                        goodDao.cleanAllisNewColumn();
                        goodDao.updateGoodsIsNeedSync(goods, 1);
                    } else {
                        goodDao.cleanAllisNewColumn();
                    }

                    List<OrmliteGood> goodList = null;
                    // With bit 8 set every good is sent; otherwise only goods marked as needing
                    // sync are sent.
                    if ((syncDevice.getInfo() & 8) == 8) {
                        goodList = goodDao.queryAllGoods();
                    } else {
                        goodList = goodDao.queryNeedSyncToScaleGoods();
                    }

                    // Bit 4 chooses packets of 8 goods; without it, each packet holds one good.
                    if ((syncDevice.getInfo() & 4) == 4) {
                        SYNC_GOOD_LEN = 8;
                    } else {
                        SYNC_GOOD_LEN = 1;
                    }

                    // In batch mode the packet count is a ceiling division: 17 goods at 8 per
                    // packet give 17 / 8 + 1 = 3 packets, and 16 give 2. In single mode it equals
                    // the goods count. An empty list gives 0 packets, and the run goes straight to
                    // the closing command.
                    int total = SYNC_GOOD_LEN == 8 ?
                            (goodList.size() % SYNC_GOOD_LEN == 0 ? goodList.size() / SYNC_GOOD_LEN : goodList.size() / SYNC_GOOD_LEN + 1)
                            : goodList.size();
                    for (int i = 0; i < total; i++) {
                        // packageSyncGoodCmd builds packet i from the list. A null result skips
                        // that packet without waiting for a reply.
                        String cmd = ScaleCmdUtil.packageSyncGoodCmd(i, goodList, SYNC_GOOD_LEN, syncDevice.getInfo());

                        if (cmd != null) {
                            // Each packet is sent up to three times, waiting 500 ms after each
                            // send before checking the reply. count starts at 2 and drops on each
                            // silent try, so three silent tries leave it at -1.
                            syncOneGoodResult = -1;
                            int count = 2;
                            do {
                                mDevicesService.sendGoodDataToScale(macAddr, cmd);
                                Thread.sleep(500);
                                if (syncOneGoodResult == -1) {
                                    count--;
                                } else {
                                    break;
                                }
                            } while (count >= 0);


                            // Fails when there is still no reply after three tries, or on an
                            // explicit 0. Any other reply moves on to the next packet.
                            if (count < 0) {
                                sendFailMsg("同步商品，发送商品信息指令失败");
                                return;
                            } else if (syncOneGoodResult == 0) {
                                sendFailMsg("同步商品，发送商品信息指令失败");
                                return;
                            }
                        }
                    }

                    // The closing command uses the same three-try handshake and carries the newest
                    // goods update time from the database.
                    syncGoodResult = -1;
                    int time = goodDao.getLastUpdateTime();
                    int count = 2;
                    do {
                        String cmd = ScaleCmdUtil.packageSyncGoodResultJsonCmd(time);
                        if (cmd != null)
                            mDevicesService.sendDataToScale(macAddr, cmd, true);
                        Thread.sleep(500);
                        if (syncGoodResult == -1) {
                            count--;
                        } else {
                            break;
                        }
                    } while (count >= 0);

                    if (count < 0) {
                        sendFailMsg("同步商品，发送结束指令失败");
                        return;
                    } else if (syncGoodResult == 0) {
                        sendFailMsg("同步商品，发送结束指令失败");
                        return;
                    } else if (syncGoodResult == 1) {
                        // Stores the local sync time as Unix seconds, then reports it to the
                        // server. A server failure is only logged and does not fail the sync.
                        int curTime = (int) (System.currentTimeMillis() / 1000);
                        devicesDao.updateDevicesLastSyncTime(macAddr, curTime);
                        // 更新设备最后同步时间
                        String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                        int loginId = (int) SPHelper.get(getContext(), "loginID", 0);
                        String url = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";
                        String json = ScaleOkHttpUtils.updateScaleInfo(getContext(), loginToken, device.getMacAddress(),
                                loginId, String.valueOf(curTime));
                        try {
                            Response response = OkHttpUtils.post().url(url).addParams("json", json).build()
                                    .execute();
                            if (response != null && response.isSuccessful()) {
                                String str = response.body().string();
                                if (!ScaleUtil.isStringEmpty(str)) {
                                    JSONObject root = new JSONObject(str);
                                    int codeID = root.getInt("codeId");
                                    if (codeID != 1) {
                                        String error = root.getString("message");
                                        LogUtils.e(TAG, "更新设备最后同步时间失败：" + error);
                                    }
                                } else {
                                    LogUtils.e(TAG, "更新设备最后同步时间失败：服务器异常");
                                }
                            } else {
                                LogUtils.e(TAG, "更新设备最后同步时间失败：" + response.code());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, "更新设备最后同步时间失败：" + e.getMessage());
                        }
                        // 第三步，确认同步成功之后，将已删除的商品删除
                        goodDao.goodDeleteList(deletedGoods);
                        mHandler.sendEmptyMessage(MSG_SYNC_GOOD_SUCCEED);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after an exception or a closing reply other than 0 or 1.
                sendFailMsg("同步商品失败");
            }

        }).start();
    }

    /**
     * 解绑设备
     */
    public void doUnRegisterScale() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits for the service because unRegisterScale may need it to release the
                // connected scale; it returns without posting if the screen pauses first.
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                String url = ScaleOkHttpUtils.unRegisterScale(getContext(), loginToken, device.getMacAddress(), "btScale");
                String errorMsg = "";
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject root = new JSONObject(str);
                            int codeID = root.getInt("codeId");
                            // On codeId 1 the local row is deleted before the success message,
                            // which closes the screen. Otherwise the server's message becomes the
                            // toast text.
                            if (codeID == 1) {
                                unRegisterScale();
                                mHandler.sendEmptyMessage(MSG_UNREGISTER_SUCCEED);
                                return;
                            } else {
                                errorMsg = root.getString("message");
                            }
                        } else {
                            errorMsg = "服务器异常，请稍后重试";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
                Message msg = new Message();
                msg.what = MSG_UNREGISTER_FAIL;
                msg.obj = errorMsg;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public void unRegisterScale() {
        OrmliteDevicesDao ormlitedevices = null;
        try {
            ormlitedevices = new OrmliteDevicesDao();
            // A database error is only printed; the service step below still runs.
            ormlitedevices.devicesDelete(device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The service is involved only when this device is flagged connected and the service is
        // still bound.
        if (device.getIsConnect() == 1 && mDevicesService != null) {
            mDevicesService.unRegistBtScale();
        }
    }

    /**
     * 解绑
     */
    private void showUnRegisterDialog() {
        // Built once and reused. As with the rename dialog, show() comes before the window content
        // is replaced.
        if (unRegisterDialog == null) {
            unRegisterDialog = new AlertDialog.Builder(BtScaleActivity.this).create();
            unRegisterDialog.setCanceledOnTouchOutside(false);
            unRegisterDialog.show();

            Window window = unRegisterDialog.getWindow();
            window.setContentView(R.layout.dialog_deletebind);
            window.setBackgroundDrawableResource(R.color.transparent);//消除边角
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画

            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the prompt before the worker starts; either result handler hides
                    // the loading dialog.
                    unRegisterDialog.dismiss();
                    showLoading();
                    doUnRegisterScale();
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unRegisterDialog.dismiss();
                }
            });
        } else {
            unRegisterDialog.show();
        }
    }

    private void showWifiConfigDialog() {
        if (wifiConfigDialog == null) {

            wifiConfigDialog = new AlertDialog.Builder(getContext()).create();
            wifiConfigDialog.setView(new EditText(getContext()));
            wifiConfigDialog.setCanceledOnTouchOutside(false);
            wifiConfigDialog.show();
            Window window = wifiConfigDialog.getWindow();
            window.setContentView(R.layout.window_wifi_bt_config);
            window.setBackgroundDrawableResource(R.color.transparent);//消除边角
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal1);
            ib_wifi_username_del = window.findViewById(R.id.ib_wifi_username_del);
            ib_wifi_password_del = window.findViewById(R.id.ib_wifi_password_del);
            btn_wifi_enter = window.findViewById(R.id.btn_wifi_enter);
            text_ssid = window.findViewById(R.id.text_ssid);
            text_password = window.findViewById(R.id.text_password);

            text_ssid.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        btn_wifi_enter.setEnabled(true);
                        ib_wifi_username_del.setVisibility(View.VISIBLE);
                    } else {
                        btn_wifi_enter.setEnabled(false);
                        ib_wifi_username_del.setVisibility(View.GONE);
                    }
                }
            });

            ib_wifi_username_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_ssid.setText("");
                }
            });

            ib_wifi_password_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button beside the password switches between plain and masked text, swaps
                    // its icon, and puts the cursor back at the end of the text.
                    if (!isShowPassword) {
                        isShowPassword = true;
                        ib_wifi_password_del.setBackgroundResource(R.mipmap.icon_mima_show);
                        text_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        isShowPassword = false;
                        ib_wifi_password_del.setBackgroundResource(R.mipmap.icon_mima);
                        text_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    text_password.setSelection(text_password.getText().length());
                }
            });

            btn_wifi_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String ssid = text_ssid.getText().toString().trim();
                    String password = text_password.getText().toString();
                    try {
                        // Both fields are limited to 20 bytes in GBK, which matches the 20-byte
                        // fields in the command. For example, 10 Chinese characters take 20 bytes
                        // and pass, 11 take 22 and are rejected, and 20 ASCII characters pass. The
                        // SSID is trimmed; the password is not.
                        if (ssid.getBytes("GBK").length > 20) {
                            ToastUtils.showTextToast("路由器名称超过长度");
                        } else if (password.getBytes("GBK").length > 20) {
                            ToastUtils.showTextToast("路由器密码不能超过20个字符");
                        } else {
                            showLoading();
                            doConfigWifi(ssid, password);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wifiConfigDialog.dismiss();
                }
            });

            wifiConfigDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    text_ssid.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            wifiConfigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });

        } else {
            wifiConfigDialog.show();
        }
        // Each opening resets the form: password masked and the SSID pre-filled with the phone's
        // current WiFi name when ScaleUtil returns one.
        isShowPassword = false;
        String ssid = ScaleUtil.getWifiSSid(this);
        if (!ScaleUtil.isStringEmpty(ssid)) {
            text_ssid.setText(ssid);
            text_ssid.setSelection(ssid.length());
        } else {
            text_ssid.setText("");
        }
        text_password.setText("");
        // Set after the SSID text, so the clear button starts hidden even though the watcher has
        // just shown it for a pre-filled name.
        ib_wifi_username_del.setVisibility(View.GONE);
        ib_wifi_password_del.setBackgroundResource(R.mipmap.icon_mima);
        text_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void doConfigWifi(final String ssid, final String password) {
        // Same flag reset, service wait and reconnect sequence as doSyncGoods, followed by a
        // single WiFi command with no reply handshake.
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                final DevicesService mDevicesService = BtScaleActivity.this.mDevicesService;
                if (mDevicesService == null)
                    return;
                final String macAddr = device.getMacAddress();
                // This reconnect block follows the one in doSyncGoods step by step: same key
                // derivation, connect checks and sync-dialog wait.
                if (device.getIsConnect() != 1 || !DevicesService.isScaleOnline) {
                    mDevicesService.disConnectScale();
                    isClose = true;
                    if (device.getSecretKey() == null && device.getNumber() != null) {
                        String loginToken = (String) SPHelper.get(mDevicesService, "loginToken", null);
                        String url = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, device.getNumber(), loginToken);
                        try {
                            Response response = OkHttpUtils.get().url(url).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String str = response.body().string();
                                if (!ScaleUtil.isStringEmpty(str)) {
                                    JSONObject root = new JSONObject(str);
                                    int codeID = root.getInt("codeId");
                                    if (codeID == 1) {
                                        JSONObject jsonObject = root.getJSONObject("dataObject");
                                        String secretKey = jsonObject.getString("secretKey");
                                        device.setSecretKey(secretKey);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (ScaleUtil.isStringEmpty(device.getSecretKey())) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }

                    String tmpKey = device.getSecretKey().substring(10, 12) + device.getSecretKey().substring(5, 13) + device.getSecretKey().substring(64, 86);
                    int hash = Math.abs(tmpKey.hashCode());
                    String secretKey = null;
                    try {
                        secretKey = String.valueOf(hash);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    while (secretKey.length() < 12) {
                        secretKey = '0' + secretKey;
                    }
                    ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(secretKey));

                    boolean isConnect = false;
                    int status = -1;
                    if (mDevicesService.connect(macAddr)) {
                        isConnect = true;
                        status = mDevicesService.doConnectScale(macAddr, 1);
                    }
                    if (status == -1) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isConnect || status != 0) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.startSaveOrder();
                    boolean flag = mDevicesService.getScaleBatteryStatus(macAddr);
                    if (!flag || !mDevicesService.initComplete(macAddr)) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.setDevNumber(device.getMacAddress());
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
                String ssid_hex = "";
                String password_hex = "";
                try {
                    ssid_hex = ScaleUtil.bytesToHexString(ssid.getBytes("GBK"));
                    password_hex = ScaleUtil.bytesToHexString(password.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Each field is padded with zero bytes to 40 hex digits, that is 20 bytes. For
                // example, the SSID "abc" becomes 616263 followed by 17 zero bytes. Nothing is
                // cut, but the dialog has already rejected longer values.
                while (ssid_hex.length() < 40)
                    ssid_hex += "00";
                while (password_hex.length() < 40)
                    password_hex += "00";
                String cmdData = ssid_hex + password_hex;
                // The checksum covers both padded fields and is appended as hex. Success depends
                // only on sendConfigWifiCmd returning true.
                String checkSum = NettyProtocolNative.getCheckSum(cmdData);
                cmdData += checkSum;
                if (mDevicesService != null) {
                    if (mDevicesService.sendConfigWifiCmd(device.getMacAddress(), cmdData)) {
                        mHandler.sendEmptyMessage(MSG_WIFI_CONFIG);
                        return;
                    }
                }
                sendFailMsg("配置WIFI失败");
            }
        }).start();
    }

    private void doEmployeeLogin() {
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                final DevicesService mDevicesService = BtScaleActivity.this.mDevicesService;
                if (mDevicesService == null)
                    return;
                final String macAddr = device.getMacAddress();
                // Same reconnect block as in doSyncGoods, run before the login command is built.
                if (device.getIsConnect() != 1 || !DevicesService.isScaleOnline) {
                    mDevicesService.disConnectScale();
                    isClose = true;
                    if (device.getSecretKey() == null && device.getNumber() != null) {
                        String loginToken = (String) SPHelper.get(mDevicesService, "loginToken", null);
                        String url = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, device.getNumber(), loginToken);
                        try {
                            Response response = OkHttpUtils.get().url(url).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String str = response.body().string();
                                if (!ScaleUtil.isStringEmpty(str)) {
                                    JSONObject root = new JSONObject(str);
                                    int codeID = root.getInt("codeId");
                                    if (codeID == 1) {
                                        JSONObject jsonObject = root.getJSONObject("dataObject");
                                        String secretKey = jsonObject.getString("secretKey");
                                        device.setSecretKey(secretKey);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (ScaleUtil.isStringEmpty(device.getSecretKey())) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }

                    String tmpKey = device.getSecretKey().substring(10, 12) + device.getSecretKey().substring(5, 13) + device.getSecretKey().substring(64, 86);
                    int hash = Math.abs(tmpKey.hashCode());
                    String secretKey = null;
                    try {
                        secretKey = String.valueOf(hash);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    while (secretKey.length() < 12) {
                        secretKey = '0' + secretKey;
                    }
                    ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(secretKey));

                    boolean isConnect = false;
                    int status = -1;
                    if (mDevicesService.connect(macAddr)) {
                        isConnect = true;
                        status = mDevicesService.doConnectScale(macAddr, 1);
                    }
                    if (status == -1) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isConnect || status != 0) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.startSaveOrder();
                    boolean flag = mDevicesService.getScaleBatteryStatus(macAddr);
                    if (!flag || !mDevicesService.initComplete(macAddr)) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.setDevNumber(device.getMacAddress());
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
                String nickname_hex = "";
                int _id = 0;
                // A boss login sends the fixed name 店主 with id 0. An employee login sends the
                // stored nickname and employee id, or an empty name and id 0 if no employee info
                // is stored.
                Boolean isBossLogin = (Boolean) SPHelper.get(BtScaleActivity.this, "isBossLogin", true);
                if (isBossLogin) {
                    try {
                        nickname_hex = ScaleUtil.bytesToHexString("店主".getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    EmployeeInfo info = (EmployeeInfo) SPHelper.getObject(BtScaleActivity.this, "employeeInfo");
                    if (info != null) {
                        try {
                            nickname_hex = ScaleUtil.bytesToHexString(info.getNickname().getBytes("GBK"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        _id = info.getEmployeeId();
                    }
                }
                // The id is packed low byte first. For example, id 258 (0x102) gives 02 01 00 00.
                byte[] emploeeBytes = new byte[]{
                        (byte) (_id & 0xFF),
                        (byte) ((_id >> 8) & 0xFF),
                        (byte) ((_id >> 16) & 0xFF),
                        (byte) ((_id >> 24) & 0xFF)
                };
                // The nickname is padded to 20 bytes. The checksum covers the name plus the id and
                // is appended after them.
                while (nickname_hex.length() < 40)
                    nickname_hex += "00";
                String checkSum = NettyProtocolNative.getCheckSum(nickname_hex + ScaleUtil.bytesToHexString(emploeeBytes));
                String cmdData = nickname_hex + ScaleUtil.bytesToHexString(emploeeBytes) + checkSum;
                if (mDevicesService != null) {
                    if (mDevicesService.sendEmployeeLoginCmd(device.getMacAddress(), cmdData)) {
                        mHandler.sendEmptyMessage(MSG_EMPLOYEE_LOGIN);
                        return;
                    }
                }
                sendFailMsg("员工登录失败");
            }
        }).start();
    }

    private void showAdDialog() {
        if (adDialog == null) {

            adDialog = new AlertDialog.Builder(getContext()).create();
            adDialog.setView(new EditText(getContext()));
            adDialog.setCanceledOnTouchOutside(false);
            adDialog.show();
            Window window = adDialog.getWindow();
            window.setContentView(R.layout.window_ad_set);
            window.setBackgroundDrawableResource(R.color.transparent);//消除边角
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            btn_enter2 = window.findViewById(R.id.btn_enter2);
            text_ad = window.findViewById(R.id.text_ad);
            text_ad.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Confirm is enabled only while there is text. Because the trimmed text is
                    // sent, an entry of only spaces sends an empty ad.
                    if (s.length() > 0) {
                        btn_enter2.setEnabled(true);
                    } else {
                        btn_enter2.setEnabled(false);
                    }
                }
            });

            btn_enter2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog stays open during the send. toConfigAdSucceed closes it, and a
                    // failure leaves it open for another try.
                    showLoading();
                    String ad = text_ad.getText().toString().trim();
                    doSendAdInfo(ad);

                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adDialog.dismiss();
                }
            });

            adDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    text_ad.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });

        } else {
            adDialog.show();
        }

        text_ad.setText("");
    }

    private void doSendAdInfo(final String ad) {
        isClose = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mDevicesService == null) {
                    if (isquit)
                        return;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                final DevicesService mDevicesService = BtScaleActivity.this.mDevicesService;
                if (mDevicesService == null)
                    return;
                final String macAddr = device.getMacAddress();
                // Same reconnect block as in doSyncGoods, run before the ad command is built.
                if (device.getIsConnect() != 1 || !DevicesService.isScaleOnline) {
                    mDevicesService.disConnectScale();
                    isClose = true;
                    if (device.getSecretKey() == null && device.getNumber() != null) {
                        String loginToken = (String) SPHelper.get(mDevicesService, "loginToken", null);
                        String url = ScaleOkHttpUtils.getScaleSecretKey(mDevicesService, device.getNumber(), loginToken);
                        try {
                            Response response = OkHttpUtils.get().url(url).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String str = response.body().string();
                                if (!ScaleUtil.isStringEmpty(str)) {
                                    JSONObject root = new JSONObject(str);
                                    int codeID = root.getInt("codeId");
                                    if (codeID == 1) {
                                        JSONObject jsonObject = root.getJSONObject("dataObject");
                                        String secretKey = jsonObject.getString("secretKey");
                                        device.setSecretKey(secretKey);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (ScaleUtil.isStringEmpty(device.getSecretKey())) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }

                    String tmpKey = device.getSecretKey().substring(10, 12) + device.getSecretKey().substring(5, 13) + device.getSecretKey().substring(64, 86);
                    int hash = Math.abs(tmpKey.hashCode());
                    String secretKey = null;
                    try {
                        secretKey = String.valueOf(hash);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    while (secretKey.length() < 12) {
                        secretKey = '0' + secretKey;
                    }
                    ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(secretKey));

                    boolean isConnect = false;
                    int status = -1;
                    if (mDevicesService.connect(macAddr)) {
                        isConnect = true;
                        status = mDevicesService.doConnectScale(macAddr, 1);
                    }
                    if (status == -1) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isConnect || status != 0) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.startSaveOrder();
                    boolean flag = mDevicesService.getScaleBatteryStatus(macAddr);
                    if (!flag || !mDevicesService.initComplete(macAddr)) {
                        sendFailMsg("连接设备失败，请重试");
                        return;
                    }
                    mDevicesService.setDevNumber(device.getMacAddress());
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

                String ad_hex = "";
                try {
                    // The ad text is sent as GBK hex plus checksum, with no padding or length
                    // limit here, so the command length follows the text.
                    ad_hex = ScaleUtil.bytesToHexString(ad.getBytes("GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String checkSum = NettyProtocolNative.getCheckSum(ad_hex);
                String cmdData = ad_hex + checkSum;
                if (mDevicesService != null) {
                    // Success depends only on sendConfigAdCmd returning true; no reply from the
                    // scale is awaited.
                    if (mDevicesService.sendConfigAdCmd(device.getMacAddress(), cmdData)) {
                        mHandler.sendEmptyMessage(MSG_CONFIG_AD);
                        return;
                    }
                }
                sendFailMsg("设置文字广告失败");
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bt_scale;
    }

    /**
     * DevicesService的连接回调
     */
    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the bind being in-process, which onResume sets up by limiting the
            // intent to this package.
            mDevicesService = ((DevicesService.BlueToothConnectServiceBinder)
                    service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service is lost. Workers still waiting keep polling, while running
            // ones keep using their local copy.
            mDevicesService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }


    public static class BtScaleHandler extends BaseHandler<BtScaleActivity> {

        public BtScaleHandler(BtScaleActivity solid) {
            super(solid);
        }

        public void handleMessage(Message msg) {
            // getSolid comes from BaseHandler; when it returns null the message is dropped, so
            // results arriving then are ignored.
            BtScaleActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            // Maps each code to its handler; codes that are not listed are ignored.
            switch (msg.what) {
                case BtScaleActivity.MSG_CHANGE_NAME_SUCCEED:
                    solid.toChangeNameSucceed(msg);
                    break;

                case MSG_CHANGE_NAME_FAIL:
                    solid.toChangeNameFail();
                    break;

                case BtScaleActivity.MSG_UNREGISTER_SUCCEED:
                    solid.toUnregisterSucceed();
                    break;

                case BtScaleActivity.MSG_UNREGISTER_FAIL:
                    solid.toUnregisterFail(msg);
                    break;

                case BtScaleActivity.MSG_SYNC_GOOD_SUCCEED:
                    solid.toSyncGoodSucceed();
                    break;

                case BtScaleActivity.MSG_SYNC_GOOD_FAIL:
                    solid.toSyncGoodFail(msg);
                    break;

                case BtScaleActivity.MSG_WIFI_CONFIG:
                    solid.toConfigWifiSucceed();
                    break;

                case BtScaleActivity.MSG_EMPLOYEE_LOGIN:
                    solid.toEmployeeLoginSucceed();
                    break;

                case BtScaleActivity.MSG_CONFIG_AD:
                    solid.toConfigAdSucceed();
                    break;
            }
        }
    }

}
