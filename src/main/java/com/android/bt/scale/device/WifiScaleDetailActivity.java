/*
 * Shows one stored wireless scale that arrives as a serialized device, and lets the user rename
 * it, change its pairing code or delete it. Each edit is checked on the UI thread against a device
 * list that a background thread loads from the database. The change is then written on a worker
 * thread, which posts a message code to a handler so the result is applied on the main thread. The
 * device service is bound in onResume and unbound in onPause, so a new code reaches the service
 * only while the activity is resumed and the binding has completed.
 */
package com.android.bt.scale.device;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情
 */
public class WifiScaleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used by the service connection callbacks when logging bind and unbind events.
     */
    private String TAG = "WifiScaleDetailActivity";

    /**
     * Message codes that worker threads post to mHandler; each one selects exactly one of
     * toUnRegister, toChanageName or toChanageCode.
     */
    private static final int MSG_UNREGISTER = 2401;
    private static final int MSG_CHANGE_NAME = 2402;
    private static final int MSG_CHANGE_CODE = 2403;

    /**
     * Snapshot of every stored device, used only for the duplicate name and code checks. Worker
     * threads replace it after the first load and after each edit; until the first load finishes
     * it is empty, so no duplicate is found.
     */
    private List<OrmliteDevices> myDeviceList = new ArrayList<OrmliteDevices>();

    private WifiScaleDetailHandler mHandler;

    /**
     * The device on screen, read from the launch extras under the key "info". onResume and every
     * edit read it, so the activity expects to be started through getLaunchIntent with a non-null
     * device.
     */
    private OrmliteDevices device;

    /**
     * Set by onServiceConnected and cleared on disconnect and in onPause; doEditWirelessScale
     * checks it for null before calling it.
     */
    private DevicesService mService;

    /**
     * Cleared in onPause and rebuilt in onResume, so each resume binds with a fresh connection
     * object.
     */
    private BtServiceConnection btConnect;

    private TextView tv_name;
    private TextView text_code;

    /**
     * The dialogs are built on first use and then reused; later calls only show them again.
     */
    private AlertDialog unRegisterDialog;


    private AlertDialog setNameDialog;
    /**
     * These views belong to the name dialog's layout and stay null until showSetNameDialog has
     * built it once.
     */
    private EditText text_edit;
    private ImageButton ib_username_del;
    private Button btn_enter;

    /**
     * These views belong to the code dialog's layout and stay null until showEditCodeDialog has
     * built it once.
     */
    private EditText edit_code;
    private AlertDialog editCodeDialog;
    private ImageButton ib_code_del;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifiscale_detail;
    }

    @Override
    protected void init() {
        // Created before any worker thread starts, because each worker posts its result through
        // this handler.
        mHandler = new WifiScaleDetailHandler(this);

        // Without extras, device stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            device = (OrmliteDevices) b.getSerializable("info");
        }

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);

        TextView tv_unbind = (TextView) findViewById(R.id.tv_unbind);

        tv_name = (TextView) findViewById(R.id.tv_name);
        LinearLayout lay_name_edit = (LinearLayout) findViewById(R.id.lay_name_edit);

        RelativeLayout rel_set = (RelativeLayout) findViewById(R.id.rel_set);
        text_code = (TextView) findViewById(R.id.text_code);


        btn_back.setOnClickListener(this);
        tv_unbind.setOnClickListener(this);
        lay_name_edit.setOnClickListener(this);
        rel_set.setOnClickListener(this);


        tv_unbind.setVisibility(View.VISIBLE);
        lay_name_edit.setVisibility(View.VISIBLE);

        // Starts the background load of myDeviceList that the duplicate checks depend on.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are refreshed from device on every resume, so the screen shows the values
        // currently held in memory.
        tv_name.setText(device.getName());
        text_code.setText(device.getCode());
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }

        // Setting the package limits the action intent to this app. BIND_AUTO_CREATE starts the
        // service if it is not already running.
        Intent i = new Intent("com.android.bt.scale.servies.DevicesService");
        i.setPackage(getPackageName());
        bindService(i, btConnect, Context.BIND_AUTO_CREATE);

    }

    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its own BlueToothConnectServiceBinder from
            // onBind.
            mService = ((DevicesService.BlueToothConnectServiceBinder) service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    private void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Polls every 500 ms until the database singleton exists, and only then
                    // creates the DAO. An interrupt is printed and polling continues.
                    while (OrmliteDatabaseHandler.getInstance() == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    OrmliteDevicesDao dao = new OrmliteDevicesDao();
                    // The list is replaced in one assignment; the click handlers read whichever
                    // list is current at the time.
                    myDeviceList = dao.queryAllDevices();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void doDestroy() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds only when a connection object exists. Clearing both fields lets the next
        // onResume create a new connection and bind again.
        if (btConnect != null) {
            unbindService(btConnect);
        }
        mService = null;
        btConnect = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.tv_unbind: {
                showUnRegisterDialog();
                break;
            }
            case R.id.lay_name_edit: {
                showSetNameDialog();
                break;
            }
            case R.id.rel_set: {
                showEditCodeDialog();
                break;
            }
        }
    }

    /**
     * Compares against every stored device, whatever its type, ignoring case. The shown device is
     * in the list too, so with the name "Scale_1" the entry "SCALE_1" is reported as existing,
     * while an exact "Scale_1" never gets here because the caller closes the dialog first.
     */
    private boolean isDeviceContain(String deviceName) {
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices device : myDeviceList) {
                if (device.getName().equalsIgnoreCase(deviceName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only devices whose type is exactly "wirelessScale" are compared, and their codes are matched
     * ignoring case.
     */
    private boolean isDeviceCodeContain(String deviceCode) {
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices device : myDeviceList) {
                if (device.getType().equals("wirelessScale")) {
                    if (device.getCode().equalsIgnoreCase(deviceCode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * On the first call this builds the dialog and shows it before calling
     * getWindow().setContentView, so the custom layout replaces the dialog's default content.
     * Later calls only show it again.
     */
    private void showSetNameDialog() {
        if (setNameDialog == null) {
            setNameDialog = new AlertDialog.Builder(getContext()).create();
            setNameDialog.setView(new EditText(getContext()));
            setNameDialog.setCanceledOnTouchOutside(false);
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            window.setContentView(R.layout.window_edit_device_name);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            ib_username_del = (ImageButton) window.findViewById(R.id.ib_username_del);
            btn_enter = (Button) window.findViewById(R.id.btn_enter);
            text_edit = (EditText) window.findViewById(R.id.text_edit);

            text_edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The confirm button is enabled and the delete icon shown only while the field
                    // holds text, so the confirm handler never sees an empty field.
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

                    String deviceName = text_edit.getText().toString();
                    // The name rules live in PatternUtil; on failure the dialog stays open with
                    // the text kept.
                    if (!PatternUtil.isValidScaleName(deviceName)) {
                        ToastUtils.showTextToast("设备名称由字母、数字、中文和下划线组成");
                        return;
                    }
                    // These checks use the raw text, while the saved name is trimmed. For example,
                    // "Scale_1 " passes both checks and is stored as "Scale_1".
                    if (deviceName.equals(device.getName())) {
                        setNameDialog.dismiss();
                        return;
                    }
                    if (isDeviceContain(deviceName)) {
                        ToastUtils.showTextToast("该设备名已经存在");
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    // The loading state stays up until toChanageName hides it when MSG_CHANGE_NAME
                    // arrives.
                    showLoading();
                    doChanageName(deviceName.trim());
                }

            });

            btn_cancal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setNameDialog.dismiss();
                }
            });

            // The keyboard is toggled when the dialog appears and hidden when it is dismissed,
            // whichever button closed it.
            setNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if ((imm != null) && (imm.isActive()))
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            });
            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        } else {
            setNameDialog.show();
        }
        // Clearing the field on every show fires the watcher, which disables confirm and hides the
        // delete icon.
        text_edit.setText("");
    }

    /**
     * Sets the new name on the shared device before updating it, so toChanageName can read it back
     * for the label. The message is sent after 1000 ms even if the update throws, so the loading
     * state is always cleared. In that case the in-memory name still holds the new value.
     */
    private void doChanageName(final String newName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteDevicesDao dao = new OrmliteDevicesDao();
                    device.setName(newName);
                    dao.updateDevicesData(device);
                    // Reloading the list lets the next duplicate check see the new name.
                    myDeviceList = dao.queryAllDevices();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessageDelayed(MSG_CHANGE_NAME, 1000);
            }
        }).start();
    }

    /**
     * 解绑设备删除
     */
    private void showUnRegisterDialog() {
        if (unRegisterDialog == null) {
            unRegisterDialog = new AlertDialog.Builder(this).create();
            unRegisterDialog.setCanceledOnTouchOutside(false);
            unRegisterDialog.show();
            Window window = unRegisterDialog.getWindow();
            window.setContentView(R.layout.dialog_deletebind);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);

            // Dismisses before deleting, so only the loading state shows while the worker runs.
            btn_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    unRegisterDialog.dismiss();
                    showLoading();
                    doUnRegisterDevice();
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

    /**
     * Removes the device row on a worker thread. MSG_UNREGISTER is posted whether or not the
     * delete throws, so the screen always closes.
     */
    private void doUnRegisterDevice() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    OrmliteDevicesDao dao = new OrmliteDevicesDao();
                    dao.devicesDelete(device);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_UNREGISTER);

            }
        }).start();
    }


    /**
     * Follows the same build-once pattern as the name dialog, but the watcher only toggles the
     * delete icon. Confirm stays enabled, so the click handler checks for empty input itself.
     */
    private void showEditCodeDialog() {
        if (editCodeDialog == null) {
            editCodeDialog = new AlertDialog.Builder(getContext()).create();
            editCodeDialog.setView(new EditText(getContext()));
            editCodeDialog.setCanceledOnTouchOutside(false);
            editCodeDialog.show();
            Window window = editCodeDialog.getWindow();
            window.setContentView(R.layout.window_edit_code);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);

            edit_code = (EditText) window.findViewById(R.id.edit_code);
            ib_code_del = (ImageButton) window.findViewById(R.id.ib_code_del);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);


            edit_code.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        ib_code_del.setVisibility(View.VISIBLE);
                    } else {
                        ib_code_del.setVisibility(View.GONE);
                    }
                }
            });

            btn_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(edit_code.getText())) {
                        ToastUtils.showTextToast("请输入地址码");
                        return;
                    }
                    String newCode = edit_code.getText().toString();

                    // An exact match with the current code closes the dialog without touching the
                    // database.
                    if (newCode.equals(device.getCode())) {
                        editCodeDialog.dismiss();
                        return;
                    }
                    // Checks for clashes only with other wireless scales, using
                    // isDeviceCodeContain.
                    if (isDeviceCodeContain(newCode)) {
                        ToastUtils.showTextToast("该设备配对码已经存在");
                        return;
                    }
                    showLoading();
                    doEditWirelessScale(newCode);
                }
            });

            btn_cancal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editCodeDialog.dismiss();
                }
            });

            ib_code_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_code.setText("");
                }
            });

            editCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if ((imm != null) && (imm.isActive())) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            editCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            });
        } else {
            editCodeDialog.show();
        }
        edit_code.setText("");
    }

    /**
     * Updates the shared device and the database, reloads the list, and passes the code to the
     * service only when the device's connect flag is 1 and a binding is active. The catch covers
     * any Exception, so a failing service call still lets MSG_CHANGE_CODE through and clears the
     * loading state.
     */
    private void doEditWirelessScale(final String code) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    OrmliteDevicesDao dao = new OrmliteDevicesDao();
                    device.setCode(code);
                    dao.devicesUpdate(device);
                    myDeviceList = dao.queryAllDevices();
                    if ((device.getIsConnect() == 1) && (mService != null)) {
                        mService.setScanPinCode(code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_CHANGE_CODE);
            }
        }).start();
    }


    private void toUnRegister() {
        // Broadcasts this action so receivers can recheck the connection after the delete, then
        // closes the screen.
        Intent i = new Intent("DevicesService.ACTION_CHECK_CONNECT");
        sendBroadcast(i);
        hideLoading();
        finish();
    }

    /**
     * Runs on the main thread through the handler. It reads the name that doChanageName already
     * stored on device.
     */
    private void toChanageName() {
        hideLoading();
        tv_name.setText(device.getName());
        setNameDialog.dismiss();
        ToastUtils.showTextToast("修改名称成功");
    }

    /**
     * The code label is not updated here; text_code is set from device on the next onResume.
     */
    private void toChanageCode() {
        hideLoading();
        editCodeDialog.dismiss();
        ToastUtils.showTextToast("修改配对码成功");
    }

    /**
     * Puts the device under "info", the key that init reads. A null device gives an intent with no
     * extras.
     */
    public static Intent getLaunchIntent(Context context, OrmliteDevices device) {
        Intent i;
        if (device != null) {
            i = new Intent(context, WifiScaleDetailActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("info", device);
            i.putExtras(b);
        } else {
            i = new Intent(context, WifiScaleDetailActivity.class);
        }
        return i;
    }

    /**
     * Dispatches worker-thread results to the activity on the handler's thread.
     */
    static class WifiScaleDetailHandler extends BaseHandler<WifiScaleDetailActivity> {

        private WifiScaleDetailHandler(WifiScaleDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            // getSolid returns null once the activity is gone; messages that arrive after that are
            // dropped.
            WifiScaleDetailActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UNREGISTER: {
                    activity.toUnRegister();
                    break;
                }
                case MSG_CHANGE_NAME: {
                    activity.toChanageName();
                    break;
                }
                case MSG_CHANGE_CODE: {
                    activity.toChanageCode();
                    break;
                }
            }
        }
    }
}
