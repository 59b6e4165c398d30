/*
 * Shows the user's devices in a grid and lets the user add scales and printers to it. Device lists
 * are read from the local ORMLite database on worker threads and handed to the fragment through
 * DeviceHandler messages, which refill the list the adapter shares. Each resume binds
 * DevicesService and reloads from the database. Pull-to-refresh first brings the server's scale
 * list into the local tables and then reloads. The add button opens a popup chosen by login role.
 * The wireless-scale dialog checks the entered name and code against the loaded list, inserts a
 * row, and then triggers a reload and a connection-check broadcast.
 */
package com.android.bt.scale.device;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.adapter.DeviceNewAdapter;
import com.android.bt.scale.widget.popwindow.DeviceAddPopupWindow;
import com.android.bt.scale.widget.popwindow.EmmDeviceAddPopupWindow;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives clicks both from the add button and from the rows of the two add-device popups, which
 * are given this fragment as their listener. Grid taps arrive through onItemClick from
 * DeviceNewAdapter.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener, DeviceNewAdapter.IonItemOnClickListener {
    private static final String TAG = "DeviceFragment";
    /**
     * Message codes dispatched by DeviceHandler. The worker threads in this class post
     * GET_SCALE_DATA, GET_SCALE_DATA_FAIL and ADD_DEVICES; the two UI codes are only handled here.
     */
    private static final int MSG_GET_SCALE_DATA = 1801;
    private static final int MSG_GET_SCALE_DATA_FAIL = 1802;
    private static final int MSG_ADD_DEVICES = 1803;
    private static final int MSG_UPDATE_UI = 1804;
    private static final int MSG_UPDATE_UI_START = 1805;

    /**
     * BtServiceConnection sets this when the service connects and clears it on disconnect.
     * doDestroy also clears it. onResume only binds while it is null.
     */
    private DevicesService mDevicesService;
    /**
     * May be null on hardware without Bluetooth, so every click path checks it for null before
     * asking isEnabled.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private LinearLayout img_nodevice;//暂无设备图片
    private DeviceAddPopupWindow deviceAddPopupWindow;//添加设备
    private EmmDeviceAddPopupWindow emmDeviceAddPopupWindow;//添加em设备
    private AlertDialog setNameDialog;
    private BtServiceConnection btConnect;
    /**
     * onResume resets this to false, and onPause sends the connection-check broadcast only while
     * it is true.
     */
    private boolean isClose;

    //我的设备列表
    private DeviceNewAdapter mDragAdapter;
    private GridView mGridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The adapter is built on this same list object. Clearing and refilling it, then calling
     * notifyDataSetChanged, is how the grid is updated. Grid positions in onItemClick and the
     * duplicate checks in the add dialog also read it.
     */
    private List<OrmliteDevices> myDeviceList = new ArrayList<OrmliteDevices>();
    private DeviceHandler mHandler;

    /**
     * Dialog widgets, assigned only when showBindWirelessScaleDialog builds the dialog for the
     * first time; the text watchers and clear buttons reach them through these fields.
     */
    private EditText text_edit;
    private EditText text_code;
    private ImageButton ib_username_del;
    private ImageButton ib_code_del;

    /**
     * Hands results from the worker threads to the fragment's UI methods, so the views and
     * myDeviceList are touched only from the handler's thread.
     */
    static class DeviceHandler extends BaseHandler<DeviceFragment> {
        private DeviceHandler(DeviceFragment object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getSolid yields no fragment, the message is dropped without any UI work.
            DeviceFragment fragment = getSolid();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_SCALE_DATA:
                    fragment.toGetDataSucceed(msg);
                    break;
                case MSG_GET_SCALE_DATA_FAIL:
                    fragment.toGetDataFail();
                    break;
                case MSG_ADD_DEVICES:
                    fragment.toAddDevices();
                    break;
                case MSG_UPDATE_UI:
                    fragment.toUpdateUi();
                    break;

                case MSG_UPDATE_UI_START:
                    fragment.toUpdateUiStart(msg);
                    break;
            }
        }
    }


    /**
     * arg1 is taken as the grid position to scroll to before the data is redrawn.
     */
    private void toUpdateUiStart(Message msg) {
        mGridView.smoothScrollToPosition(msg.arg1);
        mDragAdapter.notifyDataSetChanged();
    }


    private void toUpdateUi() {
        mDragAdapter.notifyDataSetChanged();
    }

    /**
     * getData reloads on its own thread, so the broadcast is sent straight away, before the
     * refreshed list reaches the grid.
     */
    private void toAddDevices() {
        //添加完刷新一下页面
        getData();
        //转发一个更新设备的广播
        getActivity().sendBroadcast(new Intent("DevicesService.ACTION_CHECK_CONNECT"));
    }

    /**
     * Only ends the loading indicators; myDeviceList and the grid keep whatever they showed
     * before.
     */
    private void toGetDataFail() {
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {//下拉刷新的时候关闭刷新加载UI
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the whole list with the posted result. A null or empty result leaves the list
     * empty, which shows the "no device" view and hides the refresh layout.
     */
    private void toGetDataSucceed(Message msg) {
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {//下拉刷新的时候关闭刷新加载UI
            mSwipeRefreshLayout.setRefreshing(false);
        }

        myDeviceList.clear();
        if (msg.obj != null) {
            // Unchecked cast; the only senders of MSG_GET_SCALE_DATA, getData and getScaleData,
            // put a List<OrmliteDevices> here.
            List<OrmliteDevices> tempList = (List<OrmliteDevices>) msg.obj;
            if (tempList.size() > 0) {
                myDeviceList.addAll(tempList);
            }
        }

        mDragAdapter.notifyDataSetChanged();
        if (myDeviceList.size() == 0) {
            img_nodevice.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            img_nodevice.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void init() {
        // getData's worker thread posts through mHandler, so the handler has to exist before the
        // first getData call in onResume.
        mHandler = new DeviceHandler(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // One connection object is kept across resumes, so doDestroy can unbind it.
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        if (mDevicesService == null) {
            // setPackage limits the action intent to this app's own package, which Android
            // requires when binding a service through an action intent.
            Intent gattServiceIntent = new Intent("com.android.bt.scale.servies.DevicesService");
            gattServiceIntent.setPackage(getActivity().getPackageName());
            getActivity().bindService(gattServiceIntent, btConnect, Context.BIND_AUTO_CREATE);
        }
        // The loading indicator shown here is hidden again by toGetDataSucceed or toGetDataFail,
        // whichever the worker thread posts.
        showLoading();
        getData();

        isClose = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isClose) {
            //转发一个更新设备的广播
            getActivity().sendBroadcast(new Intent("DevicesService.ACTION_CHECK_CONNECT"));
        }
    }

    @Override
    protected void initView(View root) {
        ImageView img_add = (ImageView) root.findViewById(R.id.img_add);
        img_nodevice = (LinearLayout) root.findViewById(R.id.img_nodevice);
        // Both popups receive this fragment, and their row ids (rel_WifiScale, rel_BulePrint,
        // rel_smartdev and the _em variants) are handled in onClick.
        deviceAddPopupWindow = new DeviceAddPopupWindow(getActivity(), this);
        emmDeviceAddPopupWindow = new EmmDeviceAddPopupWindow(getActivity(), this);

        mSwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Unlike onResume, which only reads the database, a pull goes to the
                        // server first and reloads afterwards.
                        getScaleData();//下拉刷新从网络接口刷新
                    }
                }
        );

        mGridView = root.findViewById(R.id.mGridView);
        // The adapter is given myDeviceList itself, not a copy made here, which is what lets
        // toGetDataSucceed update the grid in place.
        mDragAdapter = new DeviceNewAdapter(myDeviceList, getActivity());
        mDragAdapter.setListener(this);
        mGridView.setAdapter(mDragAdapter);
        img_add.setOnClickListener(this);
    }

    @Override
    protected void doDestroy() {
        // Unbinding happens only when a connection object exists. Both fields are then cleared so
        // that a later onResume creates a new connection and binds again.
        if (btConnect != null) {
            getActivity().unbindService(btConnect);
        }
        mDevicesService = null;
        btConnect = null;
    }

    // 蓝牙连接服务的回调
    private class BtServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Assumes the binder is DevicesService's own binder class; a binder of any other class
            // would throw ClassCastException here.
            mDevicesService = ((DevicesService.BlueToothConnectServiceBinder) service).getService();
            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mDevicesService = null;
            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }

    /**
     * 点击设备进入对应的详情界面
     */
    @Override
    public void onItemClick(int position) {
        // 设备的基类
        OrmliteDevices device = myDeviceList.get(position);
        // The device's type string selects the detail screen. Types other than the three listed do
        // nothing. A null type throws NullPointerException from the string switch.
        String type = device.getType();
        switch (type) {
            case "wirelessScale":
                // The wireless-scale and Bluetooth-scale screens receive the tapped device. The
                // printer screen receives only the activity.
                startActivity(WifiScaleDetailActivity.getLaunchIntent(getActivity(), device));
                break;
            case "zBtprintf":
                startActivity(BulePrintDetailActivity.getLaunchIntent(getActivity()));
                break;
            case "btScale":
                //跳转到体脂称详情界面
                startActivity(BtScaleActivity.getLaunchIntent(getActivity(), device));
                break;
            default:
                break;
        }
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:
                //区分店长和员工 true为店长
                boolean isBoss = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                if (isBoss) {
                    deviceAddPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

                } else {
                    //弹出emmDeviceAddPopupWindow窗口列表
                    emmDeviceAddPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

                }
                break;
            // The manager and staff WiFi-scale rows each dismiss their own popup and then open the
            // same binding dialog.
            case R.id.rel_WifiScale://店长添加WiFi称
                deviceAddPopupWindow.dismiss();
                //填入名称和配对码
                showBindWirelessScaleDialog();
                break;
            case R.id.rel_WifiScale_em://员工添加WiFi称
                emmDeviceAddPopupWindow.dismiss();
                //填入名称和配对码
                showBindWirelessScaleDialog();
                break;

            case R.id.rel_BulePrint://店长绑定打印机设备
                //判断是否已经绑定打印机
                if ((boolean) SPHelper.get(DeviceFragment.this.getContext(), "isHaveBtPrintf", false) == false) {

                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        Intent intent = PrintActivity.getLaunchIntent(DeviceFragment.this.getActivity());
                        startActivity(intent);
                        deviceAddPopupWindow.dismiss();
                    } else {
                        ToastUtils.showTextToast("请先开启蓝牙");
                    }

                } else {
                    ToastUtils.showTextToast("您已经绑定蓝牙打印机了");
                }

                break;
            // Same checks as the manager printer row, but it dismisses the staff popup instead.
            case R.id.rel_BulePrint_em://员工绑定打印机设备
                //判断是否已经绑定打印机

                if ((boolean) SPHelper.get(DeviceFragment.this.getContext(), "isHaveBtPrintf", false) == false) {

                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        Intent intent = PrintActivity.getLaunchIntent(DeviceFragment.this.getActivity());
                        startActivity(intent);
                        emmDeviceAddPopupWindow.dismiss();
                    } else {
                        ToastUtils.showTextToast("请先开启蓝牙");
                    }

                } else {
                    ToastUtils.showTextToast("您已经绑定蓝牙打印机了");
                }

                break;

            case R.id.rel_smartdev:
                //进入蓝牙绑定界面
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    // A network type of 0 is treated as having no network, and the connect screen
                    // is not opened.
                    int type = ScaleUtil.getNetWorkType(getActivity());
                    if (type == 0) {//无网络
                        ToastUtils.showTextToast("请先连接网络^_^");
                    } else {
                        Intent intent = DetailConnectActivity.getLaunchIntent(getActivity());
                        startActivity(intent);
                        deviceAddPopupWindow.dismiss();
                    }
                } else {
                    ToastUtils.showTextToast("请先开启蓝牙");
                }
                break;


            default:
                break;
        }
    }


    /**
     * Loads every local device, sorts them, sets each device's update flag and posts the list. The
     * first loop polls every 500 ms, with no time limit, until OrmliteDatabaseHandler has an
     * instance. An interrupt is only printed, and polling continues.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<OrmliteDevices> deviceList;
                    while (true) {
                        if (OrmliteDatabaseHandler.getInstance() != null) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    OrmliteDevicesDao dao = new OrmliteDevicesDao();

                    deviceList = dao.queryAllDevices();
                    // Sorts lexicographically by type, so "btScale" comes before "wirelessScale",
                    // which comes before "zBtprintf". A device with a null type throws here, which
                    // ends in the failure message.
                    Collections.sort(deviceList, new Comparator<OrmliteDevices>() {
                        @Override
                        public int compare(OrmliteDevices devices, OrmliteDevices t1) {
                            return devices.getType().compareTo(t1.getType());
                        }
                    });

                    /**
                     * 获取最后一次同步时间和删除列表.判断有没有更新结束
                     */
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();
                    int lastUpdateTime = goodDao.getLastUpdateTime();
                    List<OrmliteGood> deletelist = goodDao.queryDeleteGoods();

                    // Pending good deletions mark every device as new. A lastUpdateTime of 0 marks
                    // none as new. Otherwise a device is new when its lastSyncTime is older: with
                    // lastUpdateTime 1000, a device at 900 is new and one at 1000 is not. Every
                    // case resets syncIng to 0.
                    if (deletelist != null && deletelist.size() != 0) { //如果有要删除的,但是还没有进行同步
                        for (int i = 0; i < deviceList.size(); i++) {
                            deviceList.get(i).setSyncIng(0);
                            deviceList.get(i).setNew(true);// 更新图标
                        }
                    } else if (lastUpdateTime == 0) { //不需要同步或者还没有开始同步
                        for (int i = 0; i < deviceList.size(); i++) {
                            deviceList.get(i).setSyncIng(0);
                            deviceList.get(i).setNew(false);
                        }
                    } else {
                        for (int i = 0; i < deviceList.size(); i++) {
                            deviceList.get(i).setSyncIng(0);
                            if (deviceList.get(i).getLastSyncTime() < lastUpdateTime) {
                                deviceList.get(i).setNew(true);// 更新图标
                            } else {
                                deviceList.get(i).setNew(false);// 已经是最新的了
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = MSG_GET_SCALE_DATA;
                    msg.obj = deviceList;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_GET_SCALE_DATA_FAIL);
                }
            }
        }).start();
    }


    /**
     * 耗时操作需要请求网络获取设备信息
     */
    private void getScaleData() {
        // Same database wait as getData. It then fetches the scale list with the stored login
        // token, stores it locally, and reloads and flags devices exactly as getData does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<OrmliteDevices> deviceList;

                    while (true) {
                        if (OrmliteDatabaseHandler.getInstance() != null) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Without a stored token, no request is made and the thread falls through to
                    // the failure message.
                    String sessionId = (String) SPHelper.get(getContext(), "loginToken", null);
                    if (sessionId != null) {
                        //获取电子秤列表
                        String url = ScaleOkHttpUtils.getScalesDevInfo(getContext(), sessionId);
                        // execute() performs the request synchronously on this worker thread.
                        Response response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();

                        if (response != null && response.isSuccessful()) {
                            // The body is read completely into a string here and is not read
                            // again.
                            String res = response.body().string();
                            if (!ScaleUtil.isStringEmpty(res)) {
                                JSONObject object = new JSONObject(res);
                                //从网络获取数据修改
                                OrmliteDevicesDao dao = new OrmliteDevicesDao();
                                int codeId = object.getInt("codeId");
                                // Only codeId 1 changes the database. Any other code still reloads
                                // the local list and posts it as a success.
                                if (codeId == 1) {
                                    JSONArray dataObject = object.getJSONArray("dataObject");
                                    doSaveDevciesInfo(dao, dataObject);
                                }

                                deviceList = dao.queryAllDevices();
                                Collections.sort(deviceList, new Comparator<OrmliteDevices>() {
                                    @Override
                                    public int compare(OrmliteDevices devices, OrmliteDevices t1) {
                                        return devices.getType().compareTo(t1.getType());
                                    }
                                });
                                /**
                                 * 获取最后一次同步时间和删除列表.判断有没有更新结束
                                 */
                                OrmliteGoodDao goodDao = new OrmliteGoodDao();
                                int lastUpdateTime = goodDao.getLastUpdateTime();
                                List<OrmliteGood> deletelist = goodDao.queryDeleteGoods();
                                if (deletelist != null && deletelist.size() != 0) { //如果有要删除的,但是还没有进行同步
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        deviceList.get(i).setSyncIng(0);
                                        deviceList.get(i).setNew(true);// 更新图标
                                    }
                                } else if (lastUpdateTime == 0) { //不需要同步或者还没有开始同步
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        deviceList.get(i).setSyncIng(0);
                                        deviceList.get(i).setNew(false);
                                    }
                                } else {
                                    for (int i = 0; i < deviceList.size(); i++) {
                                        deviceList.get(i).setSyncIng(0);
                                        if (deviceList.get(i).getLastSyncTime() < lastUpdateTime) {
                                            deviceList.get(i).setNew(true);// 更新图标
                                        } else {
                                            deviceList.get(i).setNew(false);// 已经是最新的了
                                        }
                                    }
                                }

                                Message msg = new Message();
                                msg.what = MSG_GET_SCALE_DATA;
                                msg.obj = deviceList;
                                mHandler.sendMessage(msg);
                                // Returning here skips the failure message that every other path
                                // reaches.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when there is no token, the response is missing or unsuccessful, the
                // body is empty, or any step throws.
                mHandler.sendEmptyMessage(MSG_GET_SCALE_DATA_FAIL);
            }
        }).start();

    }

    /**
     * 拿到体脂称设备信息并同步到本地数据库
     */

    private void doSaveDevciesInfo(OrmliteDevicesDao dao, JSONArray dataObject) throws Exception {
        // An empty server array calls clearDevicesData. Otherwise local btScale rows are brought
        // into line with the server list, keyed by upper-case MAC.
        if (dataObject.length() == 0) {
            //清空本地数据
            dao.clearDevicesData();
        } else {
            // Keyed by the scaleMac string in upper case, as stored locally. If the same key appears
            // twice, the later entry replaces the earlier one.
            Map<String, OrmliteDevices> tempMap = new HashMap<>();
            for (int i = 0; i < dataObject.length(); i++) {
                JSONObject device = dataObject.getJSONObject(i);
                OrmliteDevices scale = new OrmliteDevices();
                String id_mac = device.getString("scaleMac");
                String name = device.getString("scaleName");
                String secretId = device.getString("secretId");
                int syncTime = 0;
                // The manufacturer field is parsed as the last sync time when it contains no
                // Chinese text. Any other non-numeric text makes parseInt throw
                // NumberFormatException, which leaves this method and ends in the failure message.
                if (device.has("manufacturer")) {
                    String temp = device.getString("manufacturer");
                    if (!PatternUtil.isContainChinese(temp)) {
                        syncTime = Integer.parseInt(temp);
                    }

                }
                int id = device.getInt("id");
                // A name that starts with "{" is read as JSON. For example
                // {"nike_name":"A","def_name":"B"} gives name A and default name B, with version
                // and info copied only when present. A plain name is used as it is, and no default
                // name is set.
                if (name.startsWith("{")) {
                    JSONObject obJect = new JSONObject(name);
                    name = obJect.getString("nike_name");
                    scale.setDefname(obJect.getString("def_name"));

                    if (obJect.has("version"))
                        scale.setVersion(obJect.getString("version"));
                    if (obJect.has("info"))
                        scale.setInfo(obJect.getInt("info"));
                }

                // The MAC is upper-cased both in the row and in the map key, so that the lookups
                // in tempMap and isContains compare the same form.
                scale.setMacAddress(id_mac.toUpperCase());
                scale.setName(name);
                scale.setId(id);
                scale.setNumber(secretId);
                scale.setLastSyncTime(syncTime);// 上一次同步时间
                scale.setType("btScale");// 给体脂称设定类型
                tempMap.put(id_mac.toUpperCase(), scale);

            }
            // Local btScale rows whose MAC is missing from the server list are deleted. Each
            // server entry is then added when isContains says it is not stored and updated when it
            // is.
            List<OrmliteDevices> allDevices = dao.queryDevicesByTpye("btScale");
            if (allDevices != null && allDevices.size() > 0) {
                List<OrmliteDevices> deleteList = new ArrayList<>();
                for (OrmliteDevices id_macNmae : allDevices) {
                    if (!tempMap.containsKey(id_macNmae.getMacAddress())) {
                        deleteList.add(id_macNmae);
                    }
                }
                if (deleteList.size() > 0) {
                    allDevices.removeAll(deleteList);
                    dao.devicesDeleteList(deleteList);
                }
                //执行新增或更新
                for (String id_macNmae : tempMap.keySet()) {
                    if (!dao.isContains(id_macNmae))
                        dao.devicesAdd(tempMap.get(id_macNmae));
                    else dao.updateDevicesData(tempMap.get(id_macNmae));
                }
            } else {
                // With no btScale rows stored locally, every server entry is inserted in one batch
                // call.
                List<OrmliteDevices> allDevices1 = new ArrayList<>();
                //全新的执行全部添加
                for (String id_macNmae : tempMap.keySet()) {
                    allDevices1.add(tempMap.get(id_macNmae));
                }
                dao.devicesAdd(allDevices1);
            }
        }
    }

    /**
     * 显示连接wifi称的 绑定Dialog
     */

    private void showBindWirelessScaleDialog() {
        // The dialog is built only once and then shown again on later calls. Setting an EditText
        // view before show lets AlertDialog's window accept the soft keyboard for the fields in
        // the layout installed afterwards.
        if (setNameDialog == null) {
            setNameDialog = new AlertDialog.Builder(getContext()).create();
            setNameDialog.setView(new EditText(getContext()));
            setNameDialog.setCanceledOnTouchOutside(false);
            setNameDialog.show();
            Window window = setNameDialog.getWindow();
            // The content is replaced after show(), so the widgets are looked up in the window
            // only from this point on.
            window.setContentView(R.layout.window_bind_wireless_scale);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            final Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            ib_username_del = (ImageButton) window.findViewById(R.id.ib_username_del);
            ib_code_del = (ImageButton) window.findViewById(R.id.ib_code_del);

            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);

            text_code = (EditText) window.findViewById(R.id.text_code);
            text_edit = (EditText) window.findViewById(R.id.text_edit);

            //编辑框添加删除按钮
            text_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        ib_username_del.setVisibility(View.VISIBLE);
                    } else {
                        ib_username_del.setVisibility(View.GONE);
                    }
                }
            });


            text_code.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (editable.length() > 0) {
                        ib_code_del.setVisibility(View.VISIBLE);
                    } else {
                        ib_code_del.setVisibility(View.GONE);
                    }

                }
            });

            ib_username_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    text_edit.setText("");
                }
            });

            ib_code_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    text_code.setText("");
                }
            });

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in this order: name present, name pattern, name not already used,
                    // code present, code not already used. The first failure shows a toast and
                    // keeps the dialog open. The name check is case-insensitive and uses the
                    // untrimmed text; the name is trimmed only when it is saved.
                    if (TextUtils.isEmpty(text_edit.getText())) {
                        ToastUtils.showTextToast("请输入设备名称");
                        return;
                    }
                    String deviceName = text_edit.getText().toString();
                    if (!PatternUtil.isValidScaleName(deviceName)) {
                        ToastUtils.showTextToast("设备名称由字母、数字、中文和下划线组成");
                        return;
                    }
                    if (isDeviceContain(deviceName)) {
                        ToastUtils.showTextToast("该设备名已经存在");
                        return;
                    }

                    if (TextUtils.isEmpty(text_code.getText())) {
                        ToastUtils.showTextToast("请输入地址码");
                        return;
                    }

                    String code = text_code.getText().toString();
                    if (isDeviceCodeContain(code)) {
                        ToastUtils.showTextToast("该设备配对码已经存在");
                        return;
                    }


                    // The dialog closes and loading is shown before the insert thread starts;
                    // MSG_ADD_DEVICES then leads to a reload through getData.
                    setNameDialog.dismiss();
                    //添加WiFi称设备到列表
                    showLoading();
                    doAddWirelessScale(deviceName.trim(), code);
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
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            // On dismiss, the keyboard is hidden using the activity's decor view window token.
            setNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    }
                }
            });


        } else {
            setNameDialog.show();
        }
        // Both fields are emptied on every open, and through the watchers this also hides both
        // clear buttons.
        text_code.setText("");
        text_edit.setText("");
    }


    /**
     * 判断本地设备是否包含 传入的设备名
     */

    private boolean isDeviceContain(String deviceName) {
        // Compares the name, ignoring case, against every loaded device of any type, using the
        // list last posted to the UI.
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices ormliteDevices : myDeviceList) {

                if (ormliteDevices.getName().equalsIgnoreCase(deviceName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Only devices of type wirelessScale are checked, ignoring case, so codes held by other device
     * types do not block a new scale.
     */
    private boolean isDeviceCodeContain(String printfCode) {
        if (myDeviceList != null && myDeviceList.size() > 0) {
            for (OrmliteDevices ormliteDevices : myDeviceList) {
                if (ormliteDevices.getType().equals("wirelessScale")) {
                    if (ormliteDevices.getCode().equalsIgnoreCase(printfCode)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }


    /**
     * 添加WiFi称设备到列表
     */
    private void doAddWirelessScale(String deviceName, String printfCode) {
        // Sets isConnect to 0 on every wireless and Bluetooth scale row, then inserts the new
        // scale with isConnect 1, so the new scale is the only one of these types marked
        // connected. The MAC is built from the current time and the code, for example "12345:A1",
        // so no two adds share one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OrmliteDevicesDao dao1 = new OrmliteDevicesDao();

                    List<OrmliteDevices> ormliteWiFiScale = dao1.queryDevicesByTpye("wirelessScale");
                    List<OrmliteDevices> ormliteBTScale = dao1.queryDevicesByTpye("btScale");


                    for (OrmliteDevices devices : ormliteWiFiScale) {
                        devices.setIsConnect(0);
                        dao1.devicesUpdate(devices);
                    }
                    for (OrmliteDevices devices : ormliteBTScale) {
                        devices.setIsConnect(0);
                        dao1.devicesUpdate(devices);
                    }

                    OrmliteDevices bean = new OrmliteDevices();
                    bean.setName(deviceName);
                    bean.setIsConnect(1);
                    bean.setDefname(deviceName);
                    bean.setCode(printfCode);//地址码
                    bean.setType("wirelessScale");
                    bean.setMacAddress(System.currentTimeMillis() + ":" + printfCode);//mac地址

                    dao1.devicesAdd(bean);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
                //刷新页面
                mHandler.sendEmptyMessage(MSG_ADD_DEVICES);
            }
        }).start();
    }


}
