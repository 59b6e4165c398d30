/*
 * Scans for nearby Bluetooth devices with the default adapter, lists each named device once, and
 * on a tap asks the bound DevicesService to connect a printer at that address. Discovery results
 * arrive through a broadcast receiver, and the service binding is made in onResume and dropped in
 * onPause, so mService is null outside that window. Connection results and local events arrive as
 * messages to PrintfHandler, which sends them to the success, failure, rescan and bind-end paths.
 * A delayed task turns a missing reply into a timeout dialog. On success the printer is written to
 * the database and preferences on a worker thread, then the activity finishes.
 */
package com.android.bt.scale.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.adapter.PrintListAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.android.bt.scale.servies.BtPrintfUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PrintActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PrintActivity";

    private static final int MSG_PRINT_RESCAN = 2001;
    private static final int MSG_BIND_END = 2002;

    /**
     * Addresses already listed, used only for the duplicate check in the receiver; it must be
     * cleared together with printlist, or a device whose address is still here would never
     * reappear after a rescan.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Devices in display order; this is the same list object handed to PrintListAdapter, so item
     * positions index straight into it.
     */
    private List<BluetoothDevice> printlist = new ArrayList<>();
    /**
     * True while a discovery started from this screen is treated as running; it decides the button
     * label and whether a discovery-finished broadcast resets the UI.
     */
    private boolean scanFlag;

    /**
     * Hidden on every rescan and made visible again when the first named device is found.
     */
    private View mView;
    private Button btn_angin;

    private AlertDialog connectFailDialog;
    private TextView tv_edit;

    private PrintListAdapter mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private PrintfHandler mHandler;

    /**
     * Delay in milliseconds (30 * 1000 = 30000) between a tap on a device and bindTimeoutTask
     * firing.
     */
    private static final int BIND_TIME = 30 * 1000;

    private Animation circle_anim; // 图片的动画效果
    private ImageView img_waiting;  // 等待加载图标
    private DevicesService mService;

    private BtServiceConnection btConnect;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, PrintActivity.class);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_printf_connect;
    }

    @Override
    protected void init() {
        // Created first because the item click listener, the dialog buttons and the save thread
        // all post to this handler.
        mHandler = new PrintfHandler(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Keeps the screen on for the whole scan and connect flow.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        img_waiting = (ImageView) findViewById(R.id.img_waiting);
        btn_angin = (Button) findViewById(R.id.btn_angin);
        mView = findViewById(R.id.view1);

        btn_back.setOnClickListener(this);
        btn_angin.setOnClickListener(this);


        // 加载旋转动画
        circle_anim = AnimationUtils.loadAnimation(getContext(), R.anim.xuanzhuan);
        // 动画匀速加载
        LinearInterpolator interpolator = new LinearInterpolator();
        circle_anim.setInterpolator(interpolator);
        img_waiting.startAnimation(circle_anim);

        ListView lv_prints = (ListView) findViewById(R.id.lv_prints);
        mAdapter = new PrintListAdapter(printlist, getContext());
        lv_prints.setAdapter(mAdapter);

        lv_prints.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Discovery is stopped before connecting so the scan does not compete with the
                // connection attempt.
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.cancelDiscovery();
                }

                showLoading();
                BluetoothDevice device = printlist.get(position);
                if (device != null) {
                    LogUtils.d(TAG, "connect bt print  address = " + device.getAddress() + " name = " + device.getName());
                    // 开启延时绑定
                    mHandler.postDelayed(bindTimeoutTask, BIND_TIME);
                    if (mService != null) {
                        // mHandler is handed over so the connection result can come back to
                        // PrintfHandler; every exit path later calls clearHandler to detach it.
                        mService.connectPrint(device.getAddress().toUpperCase(), device.getName(),mHandler);
                    }
                }
            }
        });

        // Scanning starts as soon as the screen is built, so the button starts out in its
        // stop-scan state.
        btn_angin.setText("停止扫描");
        scanFlag = true;
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so discovery broadcasts that arrive while
        // the activity is paused are not received.
        registerReceiver(mReceiver, makeBroadcastFilter());

        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        // Setting the package makes this action intent resolve only to the service in this app.
        Intent mt = new Intent("com.android.bt.scale.servies.DevicesService");
        mt.setPackage(getPackageName());
        bindService(mt, btConnect, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);

        if (btConnect != null) {
            unbindService(btConnect);
        }
        // Cleared by hand because unbindService does not trigger onServiceDisconnected; clicks
        // made before the next bind see null and skip service calls.
        mService = null;
        btConnect = null;
    }


    @Override
    protected void doDestroy() {

    }

    private IntentFilter makeBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return intentFilter;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Only named devices with an address not seen yet are added; a printer reported
                // twice during one discovery appears once.
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null && !ScaleUtil.isStringEmpty(bluetoothDevice.getName()) &&
                    !list.contains(bluetoothDevice.getAddress())) {
                    mView.setVisibility(View.VISIBLE);
                    list.add(bluetoothDevice.getAddress());
                    printlist.add(bluetoothDevice);
                    LogUtils.d(TAG, "发现蓝牙设备 name = " + bluetoothDevice.getName() + " address =" + bluetoothDevice.getAddress());
                    mAdapter.notifyDataSetChanged();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtils.d(TAG, "发现设备结束...");
                // If the user already stopped the scan with the button, scanFlag is false and the
                // UI is left as it is.
                if (scanFlag) {
                    scanFlag = false;
                    btn_angin.setText("重新扫描");
                    img_waiting.clearAnimation();

                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same cleanup as the on-screen back button, but finishing is left to the default back-key
        // handling in super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mService != null) {
                mService.clearHandler();
                mService.disConnectPrint();
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            }
            // Removing the timeout keeps it from firing and showing a dialog after the user has
            // left.
            mHandler.removeCallbacks(bindTimeoutTask);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:    // 返回
                if (mService != null) {
                    mService.clearHandler();
                    mService.disConnectPrint();
                }
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                mHandler.removeCallbacks(bindTimeoutTask);
                finish();
                break;
            case R.id.btn_angin:  // 再次搜索
                // Toggles between stopping the current scan and starting a fresh one.
                if (scanFlag) {
                    scanFlag = false;
                    btn_angin.setText("重新扫描");
                    img_waiting.clearAnimation();
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.cancelDiscovery();
                    }
                } else {
                    scanFlag = true;
                    btn_angin.setText("停止扫描");
                    mView.setVisibility(View.GONE);
                    img_waiting.startAnimation(circle_anim);
                    // Both lists are emptied so that devices found earlier can be listed again in
                    // the new scan.
                    printlist.clear();
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.startDiscovery();
                    }
                }
                break;
        }
    }

    /**
     * bind time out
     */
    private Runnable bindTimeoutTask = new Runnable() {
        @Override
        public void run() {
            toBindTimeout();
        }
    };

    /**
     * Cancels the pending timeout first, so a failure dialog is not followed by a second timeout
     * dialog 30 s later.
     */
    private void toConnectFail() {
        hideLoading();
        mHandler.removeCallbacks(bindTimeoutTask);
        if (mService != null) {
            mService.disConnectPrint();
            mService.clearHandler();
        }
        showConnectFailDialog("连接失败");
    }

    /**
     * Runs on the main thread after saveData's worker posts MSG_BIND_END. It is reached even when
     * the database insert threw.
     */
    private void toBindEnd() {
        finish();
        ToastUtils.showTextToast("绑定成功");
    }


    /**
     * Detaches the handler from the service so later connection messages stop reaching this
     * activity, then saves the device named in the message bundle.
     */
    private void toBindSucceed(Message msg) {
        hideLoading();
        mHandler.removeCallbacks(bindTimeoutTask);
        if (mService != null) {
            mService.clearHandler();
        }

        Bundle bundle = msg.getData();
        if (bundle != null) {
            // The bundle keys address and name are read here. No save happens when the message has
            // no data bundle.
            saveData(bundle.getString("address"), bundle.getString("name"));
        }
    }

    /**
     * Database and preference writes run on a new thread to keep them off the main thread. The
     * result goes back through mHandler, not by touching views.
     */
    private void saveData(final String address,final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
                    OrmliteDevices devices = new OrmliteDevices();
                    devices.setMacAddress(address);
                    devices.setNew(false);
                    devices.setSyncIng(0);
                    // The device row is tagged with type zBtprintf, and the preference keys below
                    // are set to this printer's name and address.
                    devices.setType("zBtprintf");
                    devices.setName(name);
                    devices.setDefname(name);
                    devicesDao.devicesAdd(devices);

                    SPHelper.put(getContext(),"isUseBtPrintf",true);
                    SPHelper.put(getContext(),"isHaveBtPrintf",true);
                    SPHelper.put(getContext(),"btPrintfName",name);
                    SPHelper.put(getContext(),"btPrintfAddress",address);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Sent after the try/catch, so the screen finishes whether or not the insert
                // succeeded.
                mHandler.sendEmptyMessage(MSG_BIND_END);
            }
        }).start();
    }

    /**
     * Called by bindTimeoutTask on the main thread. It shows the dialog only while the service is
     * still bound.
     */
    private void toBindTimeout() {
        hideLoading();
        if (mService != null) {
            mService.clearHandler();
            mService.disConnectPrint();
            showConnectFailDialog("连接超时");
        }
    }

    /**
     * Same effect as the start branch of the scan button, reached through MSG_PRINT_RESCAN from
     * the failure dialog.
     */
    private void toReScanDevices() {
        scanFlag = true;
        btn_angin.setText("停止扫描");
        mView.setVisibility(View.GONE);
        img_waiting.startAnimation(circle_anim);
        list.clear();
        printlist.clear();
        mAdapter.notifyDataSetChanged();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * The dialog is built once and reused; later calls only show it again and change its message
     * text.
     */
    private void showConnectFailDialog(String name) {

        if (connectFailDialog == null) {
            connectFailDialog = new AlertDialog.Builder(getContext()).create();
            connectFailDialog.setCanceledOnTouchOutside(false);
            // The custom layout is set on the window after show(), so it replaces the default
            // AlertDialog content.
            connectFailDialog.show();
            Window window = connectFailDialog.getWindow();
            window.setContentView(R.layout.dialog_printconnectfail);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
            Button btn_back = (Button) window.findViewById(R.id.btn_back);
            //errormsg
            tv_edit = (TextView) window.findViewById(R.id.tv_edit);
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rescan is sent as a message rather than called directly, so it runs
                    // through PrintfHandler like the other events.
                    mHandler.sendEmptyMessage(MSG_PRINT_RESCAN);
                    connectFailDialog.dismiss();
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectFailDialog.dismiss();
                }
            });
        } else {
            connectFailDialog.show();
        }
        tv_edit.setText(name);
    }

    /**
     * Keeps mService in step with the binding, which is made in onResume and ended in onPause.
     */
    private class BtServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to DevicesService's own binder type to get the service instance
            // directly.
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
     * Dispatches to the activity's handlers on the thread that owns this handler.
     */
    static class PrintfHandler extends BaseHandler<PrintActivity> {

        private PrintfHandler(PrintActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {

            PrintActivity mPrintActivity = getSolid();
            // Messages are dropped when getSolid() returns null.
            if (mPrintActivity == null) {
                return;
            }

            switch (msg.what) {
                // BtPrintfUtils' codes share this handler with MSG_PRINT_RESCAN and MSG_BIND_END, so
                // new local codes must stay clear of all four.
                case BtPrintfUtils.MSG_PRINT_CONNECT_SUCCEED: // 打印机连接成功
                    mPrintActivity.toBindSucceed(msg);
                    break;
                case BtPrintfUtils.MSG_PRINT_CONNECT_FAIL: // 打印机连接出错
                    mPrintActivity.toConnectFail();
                    break;
                case MSG_PRINT_RESCAN:
                    mPrintActivity.toReScanDevices();
                    break;
                case MSG_BIND_END:
                    mPrintActivity.toBindEnd();
                    break;
            }
        }
    }


}
