/*
 * Shows and edits the settings of the Bluetooth printer whose address and name are kept in shared
 * preferences, together with a matching device record that the database looks up by that address.
 * Renaming and unbinding run on background threads that write the database and preferences, then
 * post a message to PrintDetailHandler, which calls back into the activity to hide the loading
 * view and refresh or close. While the screen is resumed, it binds DevicesService and listens for
 * online-status broadcasts that repaint the connection label and icon.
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
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BulePrintDetailActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "BulePrintDetailActivity";
    private PrintDetailHandler mHandler;
    /**
     * Message codes that background threads post through mHandler; handleMessage maps each one to
     * its completion method.
     */
    private final static int MSG_PRINT_CHANGE_NAME = 1601;
    private final static int MSG_UNBIND_END = 1602;
    /**
     * Both dialogs are built on first use and kept, so later opens call show() on the same
     * instance with its listeners already attached.
     */
    private AlertDialog unRegisterDialog;
    private TextView tv_connect;
    private AlertDialog setNameDialog;
    /**
     * Set only while the service is bound; it is cleared on disconnect and in onPause, so any use
     * must check for null.
     */
    private DevicesService mService;
    private Button btn_enter;
    private ImageButton ib_username_del;
    private EditText text_edit;
    private TextView tv_name;
    private ImageView img_scale;
    private CheckBox checkbox_printf;
    private CheckBox checkbox_double;
    /**
     * Cache of every stored device, filled by getData and refreshed by doChanageName on worker
     * threads, and read by isDeviceContain for duplicate-name checks; it stays empty until the
     * first query finishes.
     */
    private List<OrmliteDevices> myDeviceList = new ArrayList<>();

    /**
     * The intent carries no extras; this screen reads everything it shows from preferences and the
     * service's static online flag.
     */
    public static Intent getLaunchIntent(Context from) {
        Intent intent = new Intent(from, BulePrintDetailActivity.class);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buleprint_detail;
    }

    @Override
    protected void init() {
        // The handler is created before getData and before any dialog can start a worker thread,
        // because those threads report back through it.
        mHandler = new PrintDetailHandler(this);
        LinearLayout btnBack = findViewById(R.id.btn_back);
        TextView tv_unbind = findViewById(R.id.tv_unbind);
        LinearLayout lay_name_edit = findViewById(R.id.lay_name_edit);
        RelativeLayout rel_set = findViewById(R.id.rel_set);
        img_scale = findViewById(R.id.img_scale);
        tv_connect = findViewById(R.id.tv_connect);
        tv_name = findViewById(R.id.tv_name);
        checkbox_printf = findViewById(R.id.checkbox_printf);
        checkbox_double = findViewById(R.id.checkbox_double);
        btnBack.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        rel_set.setOnClickListener(this);
        checkbox_printf.setOnClickListener(this);
        checkbox_double.setOnClickListener(this);

        // Starts loading the device list early, so the rename check has data by the time the user
        // types a name.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_unbind:
                showUnRegisterDialog();
                break;
            case R.id.lay_name_edit:
                showSetNameDialog(tv_name.getText().toString());
                break;
            case R.id.rel_set:
                startActivity(BtPrintEditActivity.getLaunchIntent(getContext()));
                break;
            case R.id.checkbox_printf:
                // The checkbox is the reverse of the stored flag: ticking it stores isUseBtPrintf
                // as false, and unticking it stores true. showView applies the same inversion when
                // it reads the flag back.
                if (checkbox_printf.isChecked()) {
                    SPHelper.put(getContext(), "isUseBtPrintf", false);
                } else {
                    SPHelper.put(getContext(), "isUseBtPrintf", true);
                }
                break;
            case R.id.checkbox_double:
                // This flag is stored directly as the checkbox state, with no inversion.
                SPHelper.put(getContext(), "isPrintTwoTitick", checkbox_double.isChecked());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Monitor printer online status
        registerReceiver(mReceiver, makeBroadcastFilter());
        // onPause sets btConnect to null, so each resume creates a new connection object for the
        // new binding.
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        // The intent is made explicit with this app's package, because Android refuses bindService
        // with an implicit intent; BIND_AUTO_CREATE starts the service if it is not already
        // running.
        Intent intent = new Intent("com.android.bt.scale.servies.DevicesService");
        intent.setPackage(this.getPackageName());
        bindService(intent, btConnect, BIND_AUTO_CREATE);

        // The view is rebuilt on every resume, so changes made on the edit screen opened from
        // rel_set show up when the user comes back.
        showView();
    }

    private void showView() {
        // If no value is stored, the default true leaves the checkbox unticked, which matches the
        // inversion in onClick.
        boolean isUseBtPrintf = (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true);
        if (isUseBtPrintf) {
            checkbox_printf.setChecked(false);
        } else {
            checkbox_printf.setChecked(true);
        }

        boolean isPrintTwoTitick = (boolean) SPHelper.get(getContext(), "isPrintTwoTitick", false);
        checkbox_double.setChecked(isPrintTwoTitick);

        // This may be null if no name is stored, and setText then leaves the label empty.
        String btPrintfName = (String) SPHelper.get(getContext(), "btPrintfName", null);
        tv_name.setText(btPrintfName);

        // The service's static flag gives the state at resume time; later changes arrive through
        // mReceiver.
        boolean isOnline = DevicesService.isPrintfOnline;
        setCode(isOnline);
    }

    /**
     * Only repaints the label text, the icon and the text colour. Online uses icon_print with the
     * orangered colour, and offline uses icon_print_offline with the titlenext colour.
     */
    private void setCode(boolean isOnline) {
        Resources res = getResources();
        ColorStateList redColors = res.getColorStateList(R.color.titlenext);
        ColorStateList blueColors = res.getColorStateList(R.color.orangered);
        if (isOnline) {
            tv_connect.setText("已连接");
            img_scale.setBackgroundResource(R.mipmap.icon_print);
            tv_connect.setTextColor(blueColors);
        } else {
            tv_connect.setText("未连接");
            img_scale.setBackgroundResource(R.mipmap.icon_print_offline);
            tv_connect.setTextColor(redColors);
        }
    }

    private BtServiceConnection btConnect;

    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((DevicesService.BlueToothConnectServiceBinder) service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    /**
     * Undoes each step of onResume, so the receiver registration and the service binding stay
     * paired across pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        if (btConnect != null) {
            unbindService(btConnect);
        }
        mService = null;
        btConnect = null;
    }

    /**
     * Runs off the main thread. If the service is not bound at that moment, the unRegisterPrint
     * call is skipped, but the database record is still deleted and the preferences are still
     * cleared.
     */
    private void doUnRegisterPrintf() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (mService != null) {
                    mService.unRegisterPrint();
                }

                try {
                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    // The address must be read before the preference keys are removed below,
                    // because it is the key used to find the record to delete.
                    String btPrintfAddress = (String) SPHelper.get(getContext(), "btPrintfAddress", null);
                    OrmliteDevices devicesDaoTemp = devicesDao.queryDevicesById(btPrintfAddress);
                    if (devicesDaoTemp != null) {
                        devicesDao.devicesDelete(devicesDaoTemp);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                SPHelper.remove(getContext(), "isHaveBtPrintf");
                SPHelper.remove(getContext(), "isUseBtPrintf");
                SPHelper.remove(getContext(), "btPrintfAddress");
                SPHelper.remove(getContext(), "btPrintfName");
                mHandler.sendEmptyMessage(MSG_UNBIND_END);
            }
        }).start();
    }

    // 解绑完成后关闭页面
    private void toUnbindEnd() {
        // The only caller is the MSG_UNBIND_END message sent after the dialog's confirm button, so
        // unRegisterDialog already exists here.
        hideLoading();
        unRegisterDialog.dismiss();
        finish();
    }

    /**
     * 解绑弹窗
     */
    private void showUnRegisterDialog() {
        if(unRegisterDialog == null) {
            unRegisterDialog = new AlertDialog.Builder(BulePrintDetailActivity.this).create();
            unRegisterDialog.setCanceledOnTouchOutside(false);//点击外部弹框不消失
            // show() comes before setContentView, because AlertDialog installs its own layout when
            // it is first shown and would overwrite content that was set earlier.
            unRegisterDialog.show();
            Window window = unRegisterDialog.getWindow();
            window.setContentView(R.layout.dialog_deletebind);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            Button btn_enter = window.findViewById(R.id.btn_enter);
            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading view stays up until toUnbindEnd hides it after the worker thread
                    // finishes.
                    showLoading();
                    doUnRegisterPrintf();
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unRegisterDialog.dismiss();
                }
            });
        }else{
            unRegisterDialog.show();
        }
    }

    private void showSetNameDialog(String oldName) {
        if (setNameDialog == null) {
            setNameDialog = new AlertDialog.Builder(getContext()).create();
            // Giving the dialog an EditText view keeps AlertDialog from marking its window as
            // unable to take the soft keyboard, which the text field in the custom layout needs.
            setNameDialog.setView(new EditText(getContext()));
            setNameDialog.setCanceledOnTouchOutside(false);//点击外部弹框不消失
            // As with the unbind dialog, the window content is replaced only after show() has
            // installed the default layout.
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_device_name);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle); // 添加动画
            Button btn_cancal = window.findViewById(R.id.btn_cancal);
            ib_username_del = (ImageButton) window.findViewById(R.id.ib_username_del);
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
                    // Keeps the confirm button and the clear icon in step with the field: if the
                    // text is empty, confirm is disabled and the clear icon is hidden.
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
                    // Checks run in order: empty text shows a hint; a name equal to the stored
                    // name closes the dialog without saving; a name already held by any cached
                    // device shows a duplicate warning; only then does the rename start.
                    String name = text_edit.getText().toString().trim();
                    if (ScaleUtil.isStringEmpty(name)) {
                        ToastUtils.showTextToast("请输入蓝牙打印机名称");
                        return;
                    }
                    String oldnames = (String) SPHelper.get(getContext(), "btPrintfName", null);
                    // This comparison is case-sensitive, unlike isDeviceContain.
                    if (name.equals(oldnames)) {
                        setNameDialog.dismiss();
                        return;
                    }
                    if (isDeviceContain(name)) {
                        ToastUtils.showTextToast("该设备名已经存在");
                        return;
                    }
                    // 隐藏软键盘
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if(im != null) {
                        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    showLoading();
                    doChanageName(name);
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNameDialog.dismiss();
                }
            });

            // On each show, if an input method is active, the soft keyboard is toggled so that it
            // appears for the name field.
            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if(im != null) {
                        // 软键盘处于激活状态时切换软键盘
                        if(im.isActive()) {
                            im.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            });
            // The soft keyboard is hidden on every dismiss, whether it comes from cancel, a
            // matching name or a finished rename.
            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if(im != null) {
                        // 隐藏软键盘
                        im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        } else {
            setNameDialog.show();
        }
        // Runs on every open, including the first. setText("") fires the watcher, so the dialog
        // always opens with an empty field, confirm disabled and the clear icon hidden.
        text_edit.setText("");
    }

    private void getData() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Polls every half second until the database singleton exists. An interrupt is
                    // printed and the loop keeps waiting.
                    while (OrmliteDatabaseHandler.getInstance() == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    // The list is replaced as a whole rather than changed in place, so a reader
                    // sees either the old list or the new one.
                    myDeviceList = devicesDao.queryAllDevices();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 是否存在
    private boolean isDeviceContain(String name) {
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices devicesTemps : myDeviceList) {
                if (devicesTemps.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rename goes to the database record found by the stored address. If there is no record,
     * only the preference changes. The cache is reloaded so that later duplicate checks see the
     * new name.
     */
    private void doChanageName(String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String btPrintfAddress = (String) SPHelper.get(getContext(), "btPrintfAddress", null);
                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    OrmliteDevices devicesDaoTemp = devicesDao.queryDevicesById(btPrintfAddress);
                    if (devicesDaoTemp != null) {
                        devicesDaoTemp.setName(name);
                        devicesDao.devicesUpdate(devicesDaoTemp);
                    }
                    myDeviceList = devicesDao.queryAllDevices();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The name is saved to preferences even if the database step failed, and
                // toChanageName shows it from there.
                SPHelper.put(getContext(), "btPrintfName", name);
                // The completion message is delayed by 1000 ms, so the loading view stays up for
                // at least one second before the dialog closes.
                mHandler.sendEmptyMessageDelayed(MSG_PRINT_CHANGE_NAME, 1000);
            }
        }).start();
    }

    // 名称修改完成后刷新显示
    private void toChanageName() {
        hideLoading();
        // The label is read back from preferences, the same source showView uses, rather than from
        // the typed text.
        String btPrintfName = (String) SPHelper.get(getContext(), "btPrintfName", null);
        tv_name.setText(btPrintfName);
        ToastUtils.showTextToast("修改名称成功");
        setNameDialog.dismiss();
    }

    static class PrintDetailHandler extends BaseHandler<BulePrintDetailActivity> {

        private PrintDetailHandler(BulePrintDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            // If getSolid returns null, the message is dropped, so no UI code runs for an activity
            // that is gone.
            BulePrintDetailActivity solidRef = getSolid();
            if (solidRef == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PRINT_CHANGE_NAME:
                    solidRef.toChanageName();
                    break;
                case MSG_UNBIND_END:
                    solidRef.toUnbindEnd();
                    break;
            }
        }
    }

    @Override
    protected void doDestroy() {
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("DevicesService.ACTION_PRINTF_ONLINE_STATUS".equals(action)) {

                // A broadcast without the extra counts as offline.
                final boolean online = intent.getBooleanExtra("online", false);
                setCode(online);
            }
        }
    };

    /**
     * Listens for a single action, the printer online-status broadcast that mReceiver handles.
     */
    private static IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS");
        return intentFilter;
    }
}
