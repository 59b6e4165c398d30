/*
 * Hosts the app's main screen, a five-tab container that starts the device service, the local
 * database and the background work tied to the signed-in account. In init a GetServerInfoThread is
 * started; it logs in again if asked, then fetches user, device and other account data, and
 * finally checks for a newer app build. The thread reports each result to MainHandler, which runs
 * the follow-up UI work on the main thread: starting goods sync, checking the
 * notification-listener setting and showing dialogs. A separate thread checks the default-goods
 * file on storage and downloads a newer copy when needed. logout tears all of this down and runs
 * on re-login, on a confirmed exit and on destroy.
 */
package com.android.bt.scale.main;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.R;
import com.android.bt.scale.account.LoginActivity;
import com.android.bt.scale.collect.CollectFragment;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.android.bt.scale.common.utils.ActivityManager;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.SyncGoodData;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.device.DeviceFragment;
import com.android.bt.scale.good.GoodFragment;
import com.android.bt.scale.my.MyFragment;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.statistics.StatisticsFragment;
import com.android.bt.scale.widget.tab.InterceptedFragmentTabHost;
import com.android.bt.scale.widget.tab.TabNavigator;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies the tab views, tags and fragment classes through TabNavigatorContent. The images array,
 * the tabTags array and getFragmentClasses must stay in the same position order, because each is
 * indexed by the same tab position.
 */
public class MainActivity extends BaseActivity implements TabNavigator.TabNavigatorContent {

    /**
     * Broadcast action that makes the receiver post MSG_RE_LOGIN, so any component can force the
     * password-changed flow.
     */
    public static final String ACTION_CHANAGE_PASSWORD = "MainActivity.ACTION_CHANAGE_PASSWORD";

    private static final String TAG = "MainActivity";

    /**
     * Request code matched in onActivityResult to recognise the result of the system Bluetooth
     * enable prompt.
     */
    private static final int REQUEST_OPEN_BLUETOOTH = 101;
    /**
     * Fixed name of the downloaded update; startDownload deletes any earlier file with this name
     * first and then reads the installer back from the same path.
     */
    public static final String APK_FILE_NAME = "com_wireless_scale.apk";

    /* 登录 */
    private static final int MSG_LOGIN = 2901;
    /**
     * Message codes sent from GetServerInfoThread to MainHandler; the worker thread never touches
     * views itself and only posts one of these codes.
     */
    private static final int MSG_RE_LOGIN = 2902;
    private static final int MSG_EXIT = 2903;
    private static final int MSG_NET_ERROR = 2904;
    private static final int MSG_OK = 2905;
    /**
     * Carries in arg1 the number of stored scales whose info has the 0x10 bit set.
     */
    private static final int MSG_GET_DEV_INFO = 2906;
    /**
     * Carries the update description as a String in obj.
     */
    private static final int MSG_SHOW_NEW_VERSION_DAILOG = 2907;

    /**
     * Handler bound to the activity through BaseHandler; every branch works through getSolid and
     * returns early when it yields null, so messages that arrive after the activity is gone do
     * nothing.
     */
    static class MainHandler extends BaseHandler<MainActivity> {

        private MainHandler(MainActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            if (msg.what == MSG_LOGIN) {
                activity.doLogin();
            } else if (msg.what == MSG_RE_LOGIN) {
                activity.toReLogin();
            } else if (msg.what == MSG_EXIT) {
                ActivityManager.getAppManager().appExit();
            } else if (msg.what == MSG_NET_ERROR) {
                LogUtils.e(TAG, "获取用户信息失败");
            } else if (msg.what == MSG_OK) {
                activity.toLoginOk();
            } else if (msg.what == MSG_GET_DEV_INFO) {
                activity.toGetDevInfoOk(msg);
            } else if (msg.what == MSG_SHOW_NEW_VERSION_DAILOG) {
                activity.toShowNewVersionDailog(msg);
            }
        }
    }

    /**
     * Unwraps the description string that getNewVersion placed in msg.obj.
     */
    private void toShowNewVersionDailog(Message msg) {
        showNewVersionDailog((String) msg.obj);
    }

    /**
     * Runs after the device list is stored. It always asks the device service to check
     * connections, and starts the pay-notification service only for an owner account with at least
     * one flagged scale (arg1 > 0). The settings prompt is shown only when this package is not yet
     * an enabled notification listener, but the service is started either way.
     */
    private void toGetDevInfoOk(Message msg) {
        LogUtils.d(TAG, "获取设备信息成功");
        sendBroadcast(new Intent("DevicesService.ACTION_CHECK_CONNECT"));

        boolean isBoss = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        if (isBoss && msg.arg1 > 0) {// 店主账号并且存在相应的蓝牙秤设备
            // 判断是否打开通知权限
            if (!isNotificListenersEnabled()) {
                showOpenNoticDailog();
            }
            // 开启服务
            startPayNotificService();
        }
    }

    /**
     * Runs once the user info request succeeds. A 30-second timeout is posted before goods sync
     * starts, so sync stops after at most 30 s even if the completion broadcast never comes.
     * Whichever of the timeout or the receiver fires first calls stopSyncGoods.
     */
    private void toLoginOk() {
        LogUtils.d(TAG, "获取登录用户信息成功");
        mHandler.postDelayed(syncTimeoutRunnable, 30000L);
        SyncGoodData.getInstance(getContext()).startSyncGoods();
        sendBroadcast(new Intent("DevicesService.ACTION_GET_INFO"));
    }

    /**
     * Runs when the re-login request succeeds; it only logs, and the rest of the startup waits for
     * the user info step that follows.
     */
    private void doLogin() {
        LogUtils.d(TAG, "重新登陆成功");
    }

    /**
     * Shuts down the thread, database and services before wiping every stored preference. The
     * blocking dialog then leaves the user only the route to the login screen.
     */
    private void toReLogin() {
        LogUtils.d(TAG, "账号密码被修改，重新登陆");
        // 退出系统，跳入登录页面
        logout();
        SPHelper.clear(getContext());
        showPassChangeDialog();
    }

    /**
     * The extra is read in init with a default of true, so a caller that leaves it out gets a
     * fresh login on start.
     */
    public static Intent getLaunchIntent(Context context, boolean isNeedLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("isNeedLogin", isNeedLogin);
        return intent;
    }

    /**
     * Set once when the update dialog is built and refreshed on every later showing.
     */
    private TextView text_detail;
    /**
     * Created in init and stopped in logout; logout checks it for null because logout can run
     * before init has made it.
     */
    private GetServerInfoThread mGetInfoThread;
    /**
     * Made at the start of init, so the receiver and the worker thread can only use it once init
     * has run.
     */
    private MainHandler mHandler;
    /**
     * tab
     */
    private TabNavigator navigator = new TabNavigator();

    /**
     * Icon resources indexed by tab position, in the same order as tabTags.
     */
    private int[] images = new int[]{R.drawable.tab_collect, R.drawable.tab_good, R.drawable.tab_device,
            R.drawable.tab_statistics, R.drawable.tab_my};

    /**
     * Tab labels, which also serve as the tab ids; onTabChanged matches the incoming id against
     * these strings.
     */
    private String[] tabTags = new String[]{"称重", "商品", "设备", "统计", "我的"};
    /* 蓝牙设备 */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Built again in onResume whenever onPause has nulled it, so each bind uses a fresh connection
     * object.
     */
    private BtServiceConnection btConnect;
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Time of the last back press that did not exit; exit compares against it to detect a second
     * press within 2000 ms.
     */
    private long exitTime;
    /**
     * Written by the worker thread in getNewVersion and read when the upgrade button is tapped; it
     * stays null until a newer version with a dialog has been reported.
     */
    private String newFileUrl;

    /**
     * Built lazily and reused, so repeat update notices show the same dialog instead of stacking
     * new ones.
     */
    private AlertDialog newVersionDialog;

    /**
     * Only set to true in startPayNotificService, so stopPayNotificService calls stopService only
     * when this activity actually started the service.
     */
    private boolean isPayNotificServiceStart;

    /**
     * Startup order matters here. The handler must exist before the receiver and the thread can
     * post to it. The database must be registered before the thread, because the device step
     * checks OrmliteDatabaseHandler.getInstance(). The receiver is registered before the thread
     * starts, so the sync-done broadcast triggered by a fast login is not missed.
     */
    @Override
    protected void init() {
        // 屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must exist before anything else in init, because the receiver, the worker thread and the
        // sync timeout all post through it.
        mHandler = new MainHandler(this);

        // Defaults to true when the extra is missing; a false value makes the thread trust the
        // token already stored.
        boolean isNeedLogin = getIntent().getBooleanExtra("isNeedLogin", true);

        // Null on hardware without Bluetooth; openBluetooth and onActivityResult both test for
        // that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Tab选项卡
        InterceptedFragmentTabHost tabHost = (InterceptedFragmentTabHost) findViewById(android.R.id.tabhost);
        // The navigator builds the tabs from getTabView, getTabTags and getFragmentClasses.
        navigator.setup(this, tabHost, this, getSupportFragmentManager(), R.id.real_tab_content);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                MainActivity.this.onTabChanged(tabId);
            }
        });
        // The first tab is selected in code and its label colour is set directly by calling
        // onTabChanged with the first tag.
        tabHost.setCurrentTab(0);
        // Colours only the labels already collected in textViews, so it covers exactly the tab
        // views built so far.
        onTabChanged(tabTags[0]);

        // The request is asynchronous, so the steps that follow run without waiting for the user's
        // answer.
        checkPermission();
        // 打开蓝牙
        openBluetooth();
        // 初始化数据库
        initDatabase();
        // 初始化sd
        SdcardUtils.init();
        // 开启设备通信
        startDevService();
        // 注册广播
        registerReceiver(mReceiver, makeBroadcastFilter());
        // 开启同步服务器信息线程
        mGetInfoThread = new GetServerInfoThread(isNeedLogin);
        // Runs off the main thread because each doGetInfo pass makes blocking OkHttp execute
        // calls.
        mGetInfoThread.start();

        // Starts its own worker thread, so init does not wait for the default-goods check.
        getDefGoods();

        // Sets up analytics with automatic page collection for a phone-type device.
        initUM();
    }

    private void initUM() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "yingyongbao", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Both actions are handled in mReceiver: a password change and the end of background goods
     * sync.
     */
    private IntentFilter makeBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CHANAGE_PASSWORD);
        intentFilter.addAction("SyncGoodData.ACTION_SYNC_GOOD_DATA");
        return intentFilter;
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // 初始化数据库
        boolean isbossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        // With no stored value this is null, and Java string concatenation then puts the word
        // "null" into the database name.
        String userName = (String) SPHelper.get(getContext(), "userName", null);
        // Each account gets its own database file. For example, an owner "alice" uses
        // alice_boss.db, while employee "bob" under owner phone "p1" uses p1_bob.db.
        if (isbossLogin) {
            String dbName = userName + "_boss.db";
            OrmliteDatabaseHandler.ormliteRegister(getContext(), dbName);
        } else {
            String bossPhoneNo = (String) SPHelper.get(getContext(), "bossPhoneNo", null);
            String dbName = bossPhoneNo + "_" + userName + ".db";
            OrmliteDatabaseHandler.ormliteRegister(getContext(), dbName);
        }
    }

    /**
     * Layout used by BaseActivity, which must contain the tab host and real_tab_content used in
     * init.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Binds to the device service on every resume and unbinds in onPause, so the binding lasts
     * only while the screen is in the foreground. The service itself was already started in init.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 绑定服务
        if (btConnect == null) {
            btConnect = new BtServiceConnection();
        }
        // Uses an action together with setPackage, so only this app's own component can answer the
        // bind.
        Intent Service = new Intent("com.android.bt.scale.servies.DevicesService");
        Service.setPackage(getPackageName());
        bindService(Service, btConnect, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds before nulling the field, so the next onResume binds a new connection.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 解绑服务
        if (btConnect != null) {
            unbindService(btConnect);
        }
        btConnect = null;
    }

    /**
     * Runs logout before unregisterReceiver, so the thread, the database and the services are shut
     * down even when the activity is destroyed without a confirmed exit.
     */
    @Override
    protected void doDestroy() {
        logout();
        unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Runs on the main thread. A password change goes through the handler; sync completion
        // cancels the pending 30-second timeout and stops sync.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CHANAGE_PASSWORD.equals(action)) {
                // Posted instead of called directly, so the same re-login path runs whether the
                // trigger is this broadcast or the worker thread.
                mHandler.sendEmptyMessage(MSG_RE_LOGIN);
            } else if ("SyncGoodData.ACTION_SYNC_GOOD_DATA".equals(action)) {
                // 同步商品
                LogUtils.d(TAG, "后台同步商品完成");
                // Removing the timeout first keeps stopSyncGoods from running a second time when
                // the 30 s later expire.
                mHandler.removeCallbacks(syncTimeoutRunnable);
                // Stops sync as soon as completion is reported, without waiting for the 30-second
                // timeout.
                SyncGoodData.getInstance(getContext()).stopSyncGoods();
            }
        }
    };

    /**
     * Posted by toLoginOk with a 30000 ms delay and removed once the sync-done broadcast arrives,
     * so sync is stopped at most 30 s after login even if no completion broadcast comes.
     */
    Runnable syncTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, "main 同步商品超时");
            SyncGoodData.getInstance(getContext()).stopSyncGoods();
        }
    };

    /**
     * Inflates one tab view per position and stores its label in textViews in call order, and
     * onTabChanged relies on that order matching tabTags.
     */
    @Override
    public View getTabView(int position) {
        int id = R.layout.i_tab;
        View v = getLayoutInflater().inflate(id, null);
        ImageView iconImg = (ImageView) v.findViewById(R.id.icon);
        TextView textTv = (TextView) v.findViewById(R.id.text);
        iconImg.setImageResource(images[position]);
        textTv.setText(tabTags[position]);
        // The list only grows, so it holds one label per tab view built.
        textViews.add(textTv);
        return v;
    }

    /**
     * The fragment order must match images and tabTags: position 0 is the weighing tab, position 4
     * is the personal tab.
     */
    @Override
    public Class[] getFragmentClasses() {
        return new Class[]{CollectFragment.class, GoodFragment.class, DeviceFragment.class, StatisticsFragment.class,
                MyFragment.class};
    }

    /**
     * Returns the same array that onTabChanged compares against, so tab ids and label matching
     * stay consistent.
     */
    @Override
    public String[] getTabTags() {
        return tabTags;
    }

    /**
     * No tab fragment receives arguments.
     */
    @Override
    public Bundle getArgs(int position) {
        return null;
    }

    /**
     * Highlights the selected tab label in orange and resets the rest. For example, with tag "商品"
     * only index 1 turns orange. The loop is bounded by textViews.size(), not by tabTags.length.
     */
    private void onTabChanged(String tag) {
        int size = textViews.size();
        for (int i = 0; i < size; i++) {
            if (tag.equals(tabTags[i])) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.orange));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.tab_text));
            }
        }
    }

    /**
     * When an adapter exists but is off, the system enable prompt is launched and its answer
     * arrives in onActivityResult. A device with no adapter only gets a toast.
     */
    private void openBluetooth() {

        // Nothing happens when Bluetooth is already on.
        if ((mBluetoothAdapter == null) || !mBluetoothAdapter.isEnabled()) {
            if (mBluetoothAdapter != null) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_OPEN_BLUETOOTH);
            } else {
                ToastUtils.showTextToast("该手机不支持蓝牙功能，请更换可以使用蓝牙的手机！");
            }
        }
    }

    /**
     * The back key never reaches super, so it cannot finish the activity directly; exit decides
     * between the toast and the real exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared teardown for re-login, exit and destroy. It may run more than once; the null checks
     * and the isPayNotificServiceStart flag keep repeated calls from acting on parts that are
     * already gone.
     */
    public void logout() {

        // Stopping the thread first keeps it from reaching the database after the database is
        // closed below.
        if (mGetInfoThread != null) {
            mGetInfoThread.stopThread();
        }

        // Checked because on a second call the handler may already be unregistered.
        if (OrmliteDatabaseHandler.getInstance() != null) {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }

        // Stops the device service started in init; the binding from onResume is separate and is
        // released in onPause.
        stopDevService();
        stopPayNotificService();
    }

    /**
     * Opens the system screen where the user grants notification-listener access; any exception
     * while launching, such as no matching screen, is caught and printed.
     */
    public void openNotificationListenSettings() {
        try {
            Intent intent;
            // From API 22 the framework constant is used; older builds fall back to the same
            // action as a literal string.
            if (Build.VERSION.SDK_INT >= 22) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器信息线程
     */
    class GetServerInfoThread extends Thread {

        /**
         * Worker thread that repeats doGetInfo every 5 seconds until all steps are done, login
         * fails for good, or 12 attempts pass. The count check succeeds on the 13th pass (count
         * was 12 before the increment), so after 12 attempts and about 60 s of sleep it gives up
         * and posts MSG_NET_ERROR.
         */
        private int count;
        /**
         * Set by stopThread from the main thread and read by the loop between passes; the loop
         * also sets it when it ends by itself.
         */
        private boolean isQuit;
        /**
         * Each flag marks a step still to be done and is cleared only after that step gets a
         * non-empty answer, so later passes repeat only the unfinished steps.
         */
        private boolean isGetUserInfo = true;
        private boolean isGetDevicesInfo = true;
        private boolean isGetOtherInfo = true;
        private boolean isNeedLogin;

        public GetServerInfoThread(boolean isNeedLogin) {
            this.isNeedLogin = isNeedLogin;
        }

        /**
         * The interrupt cuts the 5-second sleep short, so the loop sees isQuit without waiting for
         * the sleep to end. A blocking network call in progress still has to finish first.
         */
        public void stopThread() {
            isQuit = true;
            this.interrupt();
        }

        /**
         * The value returned by doGetInfo is only tested for zero, which ends the loop. The pause
         * between passes is always a fixed 5 s. An exception from a pass is printed and counts as
         * a normal attempt.
         */
        @Override
        public void run() {
            LogUtils.d(TAG, "同步服务器信息线程开始...");
            while (!isQuit) {
                // Reached only after 12 full attempts, because the check uses count before it is
                // incremented.
                if (count++ == 12) {
                    count = 0;
                    // 获取用户信息失败，
                    mHandler.sendEmptyMessage(MSG_NET_ERROR);
                    break;
                }
                try {
                    long wait = doGetInfo();
                    // Zero means either every step succeeded or the password no longer matches;
                    // both end the thread.
                    if (wait == 0) {
                        break;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // Interrupted by stopThread; the exception is caught here, and the loop
                    // condition then sees isQuit and exits.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Set here as well, so the flag is true however the loop ended.
            isQuit = true;
            LogUtils.d(TAG, "同步服务器信息线程结束，退出！");
        }

        /**
         * Compares the server's versionName with the installed version and posts the update dialog
         * at most once per calendar day. A null current version, an equal version or an older
         * server version returns without doing anything.
         */
        private void getNewVersion() throws Exception {
            String url = ScaleOkHttpConstants.CHECK_APP_VERSION_URL;
            Response response = OkHttpUtils.get().url(url).build().execute();
            if (response != null && response.isSuccessful()) {
                String resp = response.body().string();
                if (!ScaleUtil.isStringEmpty(resp)) {
                    JSONObject root = new JSONObject(resp);
                    JSONObject result = root.getJSONObject("RESULT");
                    String serviceV = result.getString("versionName");
                    String currV = null;
                    currV = ScaleUtil.getVersion(getContext());

                    // compareVersion(server, current) must be positive. For example, server "1.10"
                    // against installed "1.9" gives 1, so the dialog path runs.
                    if (currV == null || compareVersion(serviceV, currV) <= 0) {
                        return;
                    }
                    // The force_update value is read but not used, so its absence still throws
                    // JSONException.
                    result.getString("force_update");// 是否强制更新
                    // Boolean.valueOf is true only for a case-insensitive "true"; any other text
                    // counts as false.
                    boolean isShowD = Boolean.valueOf(result.getString("show_dialog"));// 是否显示对话框
                    if (isShowD) {
                        String detail = result.getString("versiondescribed");// 升级信息
                        String path = result.getString("downloadServer");// 路径
                        String filePath = result.getString("apkFile");
                        // Stored for the upgrade button; the URL is the download server and the
                        // apk file path joined with no separator added.
                        newFileUrl = path + filePath;
                        /* 当天只提示一次 */
                        long oldTime = (long) SPHelper.get(getContext(),
                                "newVersionTime", 0L);
                        // Start of today's date. When it is later than the stored day, a new day
                        // has begun: the stored day is moved forward and the shown-today flag is
                        // cleared.
                        long startTime = TimeUlit.getDateStartTime(System
                                .currentTimeMillis());
                        // Both preferences change together, so the flag below means "already shown
                        // on the stored day".
                        if (startTime > oldTime) {
                            SPHelper.put(getContext(),
                                    "newVersionTime", startTime);
                            SPHelper.put(getContext(),
                                    "showNewVersion", false);
                        }
                        // Defaults to true, so before any day has been recorded the check above
                        // must run first to allow a showing.
                        Boolean isShow = (Boolean) SPHelper.get(getContext(),
                                "showNewVersion", true);
                        // false means nothing has been shown yet today; setting it true before
                        // posting blocks any further showing until the date changes.
                        if (!isShow) {

                            // 显示对话框
                            SPHelper.put(getContext(),
                                    "showNewVersion", true);
                            // Built here and sent through the handler, because this code runs on
                            // the worker thread and the dialog must be created on the main thread.
                            Message msg = new Message();
                            msg.obj = detail;
                            msg.what = MSG_SHOW_NEW_VERSION_DAILOG;
                            mHandler.sendMessage(msg);

                        }
                    }
                }

            }
        }

        /**
         * One pass of the sync, in a fixed order: re-login when needed, then user info, then the
         * device list, then employee or seller info. Each step retries on the next pass until it
         * succeeds. It returns 5000 while any step remains and 0 once all are done or when the
         * password is rejected.
         */
        private long doGetInfo() throws Exception {
            // 获取登录用户信息
            boolean isBoss = (boolean) SPHelper.get(
                    getContext(), "isBossLogin", true);

            // Skipped when the launcher passed false, or after an earlier pass has logged in; the
            // stored token is then used as it is.
            if (isNeedLogin) {
                String userName = (String) SPHelper.get(getContext(),
                        "userName", null);
                String password = (String) SPHelper.get(getContext(),
                        "usepassword", null);
                // The owner login URL is always built, and for an employee the next line replaces
                // it with the employee login that also needs the owner's phone number.
                String url = ScaleOkHttpUtils.login(getContext(),
                        userName, password);
                if (!isBoss) {
                    String bossPhoneNo = (String) SPHelper.get(getContext(),
                            "bossPhoneNo", null);
                    url = ScaleOkHttpUtils.employeelogin(
                            bossPhoneNo, userName, password);
                    LogUtils.d(
                            TAG,
                            "员工 自动登录 username = " + userName
                                    + " bossname = " + bossPhoneNo);
                } else {
                    LogUtils.d(TAG, "店主 自动登录 username = "
                            + userName);
                }
                // Blocking call, allowed only because this runs on the worker thread.
                Response response = OkHttpUtils.get().url(url)
                        .build().execute();
                if (response != null && response.isSuccessful()) {
                    String resp = response.body().string();
                    if (!ScaleUtil.isStringEmpty(resp)) {
                        JSONObject root = new JSONObject(resp);
                        // codeId 1 marks success; on any other code the response message decides
                        // whether the account gets locked out or the login is retried.
                        int codeId = root.getInt("codeId");
                        if (codeId == 1) {
                            String dataObj = root.getString("dataObject");
                            // Turns every space back into '+' before decryption, restoring '+'
                            // characters of the encoded payload that arrive as spaces.
                            dataObj = dataObj.replace(" ", "+");
                            // The decrypted text is JSON carrying the token, the key and the
                            // optional seller and payment fields read below.
                            String decodeString = RsaUtils
                                    .decryptByPublicKeyForSpilt(
                                            dataObj,
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");

                            // A missing token or key throws here, and the pass then counts as a
                            // failed attempt with isNeedLogin still true.
                            JSONObject data = new JSONObject(decodeString);
                            String token = data.getString("token");
                            String key = data.getString("key");
                            // Only stored when present, so an earlier loginID remains if the field
                            // is missing.
                            if (data.has("sellerId")) {
                                int loginId = data
                                        .getInt("sellerId");
                                SPHelper.put(getContext(),
                                        "loginID",
                                        loginId);
                            }
                            SPHelper.put(getContext(),
                                    "loginToken",
                                    token);
                            SPHelper.put(getContext(),
                                    "loginKey", key);

                            // The online-pay flag is set true only when the platform list contains
                            // "leshua_pay". Otherwise the priorPayPlatform value is stored with
                            // the flag false. If neither is present, the stored payment
                            // preferences are left unchanged.
                            if (data.has("listAvailablePlatfrom")) {
                                JSONArray jsonArray = data
                                        .getJSONArray("listAvailablePlatfrom");
                                // The loop stops at the first match, so the order of the list does
                                // not matter.
                                boolean isSuppotOnlinePay = false;
                                for (int i = 0; i < jsonArray
                                        .length(); i++) {
                                    String platfrom = jsonArray
                                            .getString(i);
                                    if (platfrom
                                            .equals("leshua_pay")) {
                                        isSuppotOnlinePay = true;
                                        break;
                                    }
                                }
                                if (isSuppotOnlinePay) {
                                    SPHelper.put(
                                            getContext(),
                                            "isSuppotOnlinePay",
                                            true);
                                    SPHelper.put(
                                            getContext(),
                                            "onlinePayWay",
                                            "leshua_pay");

                                } else if (data
                                        .has("priorPayPlatform")) {
                                    // Used when the list exists but has no matching platform.
                                    String priorPayPlatform = data
                                            .getString("priorPayPlatform");
                                    SPHelper.put(
                                            getContext(),
                                            "onlinePayWay",
                                            priorPayPlatform);
                                    SPHelper.put(
                                            getContext(),
                                            "isSuppotOnlinePay",
                                            false);
                                }
                            } else if (data
                                    .has("priorPayPlatform")) {
                                // Used when the response has no platform list at all.
                                String priorPayPlatform = data
                                        .getString("priorPayPlatform");
                                SPHelper.put(
                                        getContext(),
                                        "onlinePayWay",
                                        priorPayPlatform);
                                SPHelper.put(
                                        getContext(),
                                        "isSuppotOnlinePay",
                                        false);
                            }
                            // Cleared only after a successful decrypt, so any failure above keeps
                            // the login step for the next pass.
                            isNeedLogin = false;
                            mHandler.sendEmptyMessage(MSG_LOGIN);
                        } else {
                            // Only a message containing "不匹配" locks the account out. Any other
                            // failure text falls through and is retried on the next pass.
                            String message = root
                                    .getString("message");
                            if (message.contains("不匹配")) {
                                LogUtils.e(TAG, "自动登录失败 message = "
                                        + resp);
                                // 登录账号密码不匹配，弹出对话框，提示密码被修改，重新登录
                                mHandler.sendEmptyMessage(MSG_RE_LOGIN);
                                // Zero ends the thread at once, so the later steps never run with
                                // stale credentials.
                                return 0;
                            }
                        }
                    }
                }
            }
            // While login has not succeeded, the later steps are skipped and the next pass tries
            // again.
            if (isNeedLogin) {
                return 5 * 1000;
            }
            // May be null if no login has ever stored one. The device step checks for that, but
            // the user info and other info steps send it anyway.
            String loginToken = (String) SPHelper.get(
                    getContext(), "loginToken", null);

            // Owners fetch user info and employees fetch employee info. Each is saved under its
            // own preference key, and on success MSG_OK starts goods sync.
            if (isGetUserInfo) {
                String url = ScaleOkHttpUtils.getUserInfo(
                        getContext(), loginToken);
                // The owner URL is built first and replaced for employees, the same pattern as the
                // login step.
                if (!isBoss) {
                    url = ScaleOkHttpUtils.getEmployeeInfo(
                            getContext(), loginToken);
                }
                Response response = OkHttpUtils.get().url(url)
                        .build().execute();
                if (response != null && response.isSuccessful()) {
                    String resp = response.body().string();
                    if (!ScaleUtil.isStringEmpty(resp)) {
                        JSONObject root = new JSONObject(resp);
                        int codeId = root.getInt("codeId");
                        if (codeId == 1) {
                            String dataObj = root.getString("dataObject");
                            dataObj = dataObj.replace(" ", "+");
                            String decodeString = RsaUtils
                                    .decryptByPublicKeyForSpilt(
                                            dataObj,
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                            // Only this branch writes userInfo during this step; for employees,
                            // userInfo is filled later by the other-info step.
                            if (isBoss) {

                                UserInfo user = JSON
                                        .parseObject(
                                                decodeString,
                                                UserInfo.class);
                                // 保存用户信息
                                SPHelper.saveObject(
                                        getContext(), user,
                                        "userInfo");
                            } else {
                                // Employee info also supplies the loginID through its seller id,
                                // which replaces any value stored at login.
                                EmployeeInfo emp = JSON
                                        .parseObject(
                                                decodeString,
                                                EmployeeInfo.class);
                                // 保存用户信息
                                SPHelper.saveObject(
                                        getContext(), emp,
                                        "employeeInfo");
                                // Stores the seller id of the employee's record as loginID.
                                SPHelper.put(getContext(),
                                        "loginID",
                                        emp.getSellerId());
                            }

                            // 登录ok
                            mHandler.sendEmptyMessage(MSG_OK);
                            // 请求成功，停止获取用户信息
                            isGetUserInfo = false;
                        }
                    }
                }
            }
            // 获取设备信息
            if (isGetDevicesInfo && loginToken != null
                    && OrmliteDatabaseHandler.getInstance() != null) {
                // Runs only when a token exists and the database is registered, because the
                // response is written into that database.
                String url = ScaleOkHttpUtils.getScalesDevInfo(
                        getContext(), loginToken);
                Response response = OkHttpUtils.get().url(url)
                        .build().execute();
                // Any successful non-empty response finishes this step. With a codeId other than 1
                // the stored devices stay as they are, but the flagged count is still taken from
                // them.
                if (response != null && response.isSuccessful()) {
                    String resp = response.body().string();
                    if (!ScaleUtil.isStringEmpty(resp)) {
                        JSONObject root = new JSONObject(resp);
                        // Only used for saving; a second DAO instance does the count below.
                        OrmliteDevicesDao devDao = new OrmliteDevicesDao();
                        int codeId = root.getInt("codeId");
                        // The device list is saved only when codeId is 1.
                        if (codeId == 1) {
                            JSONArray devices = root
                                    .getJSONArray("dataObject");
                            doSaveDevciesInfo(devDao, devices);
                        }
                        // 读取设备信息，统计带 0x10 标志的设备
                        int onlines = 0;
                        // The count reads back the stored table after the save, so it reflects the
                        // merged result and not just the server reply.
                        OrmliteDevicesDao dao = new OrmliteDevicesDao();
                        List<OrmliteDevices> allDevices = dao
                                .queryDevicesByTpye("btScale");
                        // Every stored scale with bit 0x10 set in info adds one. For example, info
                        // values 0x10, 0x11 and 0x01 give a count of 2.
                        for (OrmliteDevices devices : allDevices) {
                            int info = devices.getInfo();
                            // Only bit 0x10 is tested; other bits in info do not change the count.
                            if ((info & 0x10) == 0x10) {
                                onlines++;
                            }
                        }
                        // The count travels in arg1; toGetDevInfoOk needs it to be greater than 0
                        // before it starts the pay-notification service.
                        Message msg = new Message();
                        msg.what = MSG_GET_DEV_INFO;
                        msg.arg1 = onlines;
                        mHandler.sendMessage(msg);
                        // 请求成功，停止获取设备信息
                        isGetDevicesInfo = false;
                    }
                }
            }
            // 获取其他用户信息
            if (isGetOtherInfo) {
                // Owners fetch the full employee list; employees fetch the seller's user info
                // again and store it as userInfo.
                if (isBoss) {// 是店主，获取员工信息
                    // Uses the token read above, without checking it for null.
                    String url = ScaleOkHttpUtils.getAllEmployeeInfo(
                            getContext(), loginToken);
                    Response response = OkHttpUtils.get().url(url)
                            .build().execute();
                    if (response != null && response.isSuccessful()) {
                        String resp = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resp)) {
                            JSONObject root = new JSONObject(resp);
                            int codeId = root.getInt("codeId");
                            if (codeId == 1) {
                                // The same space-to-'+' restoration as the other encoded payloads,
                                // chained directly onto getString.
                                String dataObj = root
                                        .getString("dataObject")
                                        .replace(" ", "+");

                                String decodeString = RsaUtils
                                        .decryptByPublicKeyForSpilt(
                                                dataObj,
                                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                // Here the decrypted text is a JSON array, one employee object per
                                // element.
                                JSONArray array = new JSONArray(
                                        decodeString);
                                // An empty list removes the stored key instead of saving an empty
                                // list, so readers of employeeList see it as absent.
                                if (array.length() > 0) {

                                    List<EmployeeInfo> employees = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        EmployeeInfo employee = JSON
                                                .parseObject(
                                                        array.getString(i),
                                                        EmployeeInfo.class);
                                        employees.add(employee);
                                    }
                                    SPHelper.saveObject(
                                            getContext(),
                                            employees,
                                            "employeeList");
                                } else {
                                    // Clears any list saved in an earlier session.
                                    SPHelper.remove(getContext(),
                                            "employeeList");
                                }
                            }
                            // Cleared whenever the response body is non-empty, even when codeId is
                            // not 1, so a failed code is not retried.
                            isGetOtherInfo = false;
                        }
                    }
                } else {// 获取卖家信息
                    // This request uses getUserInfo even though the account is an employee.
                    String url = ScaleOkHttpUtils.getUserInfo(
                            getContext(), loginToken);
                    Response response = OkHttpUtils.get().url(url)
                            .build().execute();
                    if (response != null && response.isSuccessful()) {
                        String resp = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resp)) {
                            JSONObject root = new JSONObject(resp);
                            int codeId = root.getInt("codeId");
                            // Only codeId 1 updates userInfo; any other code leaves the stored
                            // value as it was.
                            if (codeId == 1) {
                                String dataObj = root
                                        .getString("dataObject");
                                dataObj = dataObj.replace(" ", "+");
                                String decodeString = RsaUtils
                                        .decryptByPublicKeyForSpilt(
                                                dataObj,
                                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");

                                // Replaces any userInfo saved earlier.
                                UserInfo user = JSON
                                        .parseObject(
                                                decodeString,
                                                UserInfo.class);
                                // 保存用户信息
                                SPHelper.saveObject(
                                        getContext(), user,
                                        "userInfo");

                            }
                            // As in the owner branch, the step counts as done once any non-empty
                            // body comes back.
                            isGetOtherInfo = false;
                        }
                    }
                }
            }
            // 全部信息获取成功后结束线程
            if (isGetUserInfo || isNeedLogin || isGetDevicesInfo
                    || isGetOtherInfo) {
                // Fixed 5 s value while steps remain; run only checks that it is not zero.
                return 5 * 1000;
            } else {
                // 检查程序版本
                getNewVersion();
                // Reached after getNewVersion returns normally. If it throws, run catches the
                // exception, and the next pass repeats only the version check, because every flag
                // is already cleared.
                return 0;
            }
        }

        /**
         * Merges the server device list into the stored btScale rows, keyed by upper-case MAC.
         * Local rows missing from the server are deleted, matching rows are updated, and new ones
         * are added. An empty server list clears the device table.
         */
        private void doSaveDevciesInfo(OrmliteDevicesDao dao,
                                       JSONArray devices) throws Exception {
            // An empty array wipes the table and skips the merge.
            if (devices.length() == 0) {
                dao.clearDevicesData();
                return;
            }
            // Keyed by upper-case MAC, so two server entries whose MACs differ only in case
            // collapse into one, and the later entry wins.
            Map<String, OrmliteDevices> serverMap = new HashMap<>();
            // 解析服务器设备列表
            for (int i = 0; i < devices.length(); i++) {
                JSONObject mDev = devices.getJSONObject(i);
                OrmliteDevices device = new OrmliteDevices();
                // scaleName, secretId and id are required; a missing one throws and aborts the
                // whole save.
                String scaleMac = mDev.getString("scaleMac");
                String name = mDev.getString("scaleName");
                String address = mDev.getString("secretId");
                // Stays 0 when manufacturer is missing or contains Chinese characters.
                int time = 0;
                // Only a manufacturer string with no Chinese characters is parsed as the sync
                // time; a non-numeric value of that kind throws NumberFormatException.
                if (mDev.has("manufacturer")) {
                    String manufacturer = mDev.getString("manufacturer");
                    // Skips parsing any value that contains Chinese characters.
                    if (!PatternUtil.isContainChinese(manufacturer)) {
                        time = Integer.parseInt(manufacturer);
                    }
                }
                int id = mDev.getInt("id");
                // A name starting with "{" is a JSON object. Its nike_name becomes the displayed
                // name, def_name is required, and version and info are optional. A plain name is
                // used as it is, and info keeps the object's default.
                if (name.startsWith("{")) {
                    JSONObject json = new JSONObject(name);
                    name = json.getString("nike_name");
                    device.setDefname(json.getString("def_name"));
                    if (json.has("version")) {
                        device.setVersion(json.getString("version"));
                    }
                    if (json.has("info")) {
                        device.setInfo(json.getInt("info"));
                    }
                }
                // Stored upper-case so it matches the keys of serverMap that the delete check
                // compares against.
                device.setMacAddress(scaleMac.toUpperCase());
                device.setName(name);
                device.setId(id);
                device.setNumber(address);
                device.setLastSyncTime(time);
                device.setType("btScale");
                // The same upper-cased MAC is the key, so the stored MAC and the map key always
                // match.
                serverMap.put(scaleMac.toUpperCase(), device);

            }
            // Only btScale rows take part in the merge; other device types are never touched.
            List<OrmliteDevices> localDevices = dao
                    .queryDevicesByTpye("btScale");
            // With no stored scales, the whole server list is inserted in one call.
            if (localDevices != null && localDevices.size() > 0) {
                // 删除服务器上已不存在的本地设备
                List<OrmliteDevices> removeDevices = new ArrayList<>();
                // The comparison is case-sensitive, so a stored MAC kept in lower case would count
                // as missing and be deleted.
                for (OrmliteDevices dev : localDevices) {
                    if (!serverMap.containsKey(dev.getMacAddress())) {
                        removeDevices.add(dev);
                    }
                }
                // The removal runs on the database and on the in-memory list, so the list matches
                // the remaining rows.
                if (removeDevices.size() > 0) {
                    localDevices.removeAll(removeDevices);
                    dao.devicesDeleteList(removeDevices);
                }
                // isContains decides between insert and update for each server MAC.
                for (Iterator k = serverMap.keySet().iterator(); k
                        .hasNext(); ) {
                    String str = (String) k.next();
                    // The lookup is done per MAC in the database rather than against localDevices.
                    if (!dao.isContains(str)) {
                        dao.devicesAdd(serverMap.get(str));
                    } else {
                        dao.updateDevicesData(serverMap.get(str));
                    }
                }

            } else {
                // Collects every parsed device so they can all be added in one call.
                List<OrmliteDevices> newDevices = new ArrayList<>();
                for (Iterator k = serverMap.keySet().iterator(); k
                        .hasNext(); ) {
                    String str = (String) k.next();
                    newDevices.add(serverMap.get(str));
                }
                // The list form of devicesAdd is used here, unlike the single-device add in the
                // merge branch.
                dao.devicesAdd(newDevices);
            }
        }
    }

    /**
     * Compares dot-separated versions part by part. Each part keeps only its digits with leading
     * zeros stripped, and parts are compared first by length and then as text, which gives numeric
     * order without parsing. The result is positive when a is newer, negative when older, 0 when
     * equal.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part becomes "", and so does an all-zero part, so "1.0" and "1" compare
            // equal. "v02" becomes "2".
            String sa = i < pa.length ? pa[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            // A longer digit string means a larger number, so "10" beats "9" by length (2 - 1 =
            // 1). Only equal lengths fall back to compareTo.
            int c = sa.length() != sb.length() ? sa.length() - sb.length() : sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Built once in showPassChangeDialog and shown again on later password-change events.
     */
    private AlertDialog passChangeDialog;

    /**
     * Non-cancelable, so after a password change the only way out is the button that opens the
     * login screen.
     */
    private void showPassChangeDialog() {
        // Built only on first use; later calls just show the existing dialog.
        if (passChangeDialog == null) {
            passChangeDialog = new AlertDialog.Builder(this)
                    .create();
            passChangeDialog
                    .setCanceledOnTouchOutside(false);
            passChangeDialog.setCancelable(false);
            // show() comes before getWindow().setContentView, so the custom layout replaces the
            // content the AlertDialog installs when it is first shown.
            passChangeDialog.show();
            Window window = passChangeDialog.getWindow();
            window.setContentView(R.layout.dialog_pass_change);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            Button btnBack = (Button) window
                    .findViewById(R.id.btn_back);
            // The login screen is launched without finishing this activity; the earlier logout has
            // already stopped its background work.
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    passChangeDialog.dismiss();
                    startActivity(LoginActivity.getLaunchIntent(MainActivity.this,
                            true));
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
        } else {
            // Reuses the existing dialog, whose button still leads to the login screen.
            passChangeDialog.show();
        }
    }

    /**
     * 显示升级信息
     */
    private void showNewVersionDailog(String detail) {
        // The dialog and its listeners are built once. Later calls only show it again and refresh
        // the text, because text_detail is assigned on the first build.
        if (newVersionDialog == null) {
            newVersionDialog = new AlertDialog.Builder(
                    this).create();
            newVersionDialog
                    .setCanceledOnTouchOutside(false);
            newVersionDialog.setCancelable(false);
            // Shown first so that the custom layout set on the window afterwards is the content
            // that stays.
            newVersionDialog.show();
            Window window = newVersionDialog.getWindow();
            window.setContentView(R.layout.dialog_new_version);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);
            text_detail = (TextView) window
                    .findViewById(R.id.text_detail);
            Button btn_up = (Button) window
                    .findViewById(R.id.btn_up);
            Button btn_cancel = (Button) window
                    .findViewById(R.id.btn_cancel);
            // Starts the download only when getNewVersion has stored a URL; either way the dialog
            // closes.
            btn_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newVersionDialog.dismiss();
                    // The download is skipped when no URL has been stored.
                    if (newFileUrl != null) {
                        startDownload(newFileUrl);
                    }

                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    newVersionDialog.dismiss();
                }
            });
        } else {
            newVersionDialog.show();
        }
        // Runs on both paths; on the first call text_detail has just been found in the new layout.
        text_detail.setText(detail);
    }

    /**
     * Cached like the other dialogs; its only button opens the notification-listener settings.
     */
    private AlertDialog notificDialog;

    /**
     * 显示打开通知权限dialog
     */
    private void showOpenNoticDailog() {
        // Built once and non-cancelable, so the user must go through the settings button to close
        // it.
        if (notificDialog == null) {
            notificDialog = new AlertDialog.Builder(this).create();
            notificDialog.setCanceledOnTouchOutside(false);
            notificDialog.setCancelable(false);
            notificDialog.show();
            Window window = notificDialog.getWindow();
            window.setContentView(R.layout.dialog_notic);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            // The only button dismisses the dialog and opens the listener settings screen.
            Button btn_up = (Button) window.findViewById(R.id.btn_open);
            btn_up.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notificDialog.dismiss();
                    openNotificationListenSettings();
                }
            });
        } else {
            notificDialog.show();
        }
    }

    /**
     * Last whole-percent progress of the update download, starting at -1 before any progress
     * arrives.
     */
    private int mProceess = -1;

    /**
     * 后台下载
     */
    private void startDownload(String url) {
        // The target path is cleared before the download, so a leftover file from an earlier
        // attempt is not the one installed.
        File mFile = new File(SdcardUtils.SOC_EXCEL_DIR + "/" + APK_FILE_NAME);
        if (mFile.exists() && mFile.isFile()) {
            mFile.delete();
        }
        // The toast shows when the request starts; a failure produces a second toast from onError.
        ToastUtils.showTextToast("开始后台下载");
        // Tagged with this activity, which lets OkHttpUtils cancel the request by tag.
        OkHttpUtils.get().tag(this).url(url).build()
                .execute(new FileCallBack(SdcardUtils.SOC_EXCEL_DIR, APK_FILE_NAME) {
                    // Progress of this download in whole percent.
                    int fProgress = 0;

                    // A failure only shows a toast; the partly written file stays until the next
                    // startDownload deletes it.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showTextToast("下载失败");
                    }

                    // Opens the system installer on the downloaded file, rebuilt from the same
                    // directory and name given to FileCallBack.
                    @Override
                    public void onResponse(File file, int id) {
                        //下载成功后执行的回调，下载下来的文件是file
                        File filename = new File(SdcardUtils.SOC_EXCEL_DIR + "/" + APK_FILE_NAME);
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From Android N a content URI from FileProvider with a read grant is
                        // needed, because a plain file URI sent to another app throws there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
                            // The authority string must match the provider declared for this app,
                            // or getUriForFile throws.
                            apkUri = FileProvider.getUriForFile(MainActivity.this,
                                    "daltalia.bt.scale", filename);
                            // Lets the installer read the content URI for the duration of its
                            // task.
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            apkUri = Uri.fromFile(filename);
                        }

                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(installIntent);

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The fraction is scaled and truncated, so 0.456 becomes 45.
                        fProgress = (int) (progress * 100);
                        // The shared value changes only when the whole percent changes.
                        if (fProgress != mProceess) {
                            mProceess = fProgress;
                        }
                    }
                });

    }

    /**
     * Written by the download callback just before the installer is launched.
     */
    private Uri apkUri;

    /**
     * The first back press only shows a toast and records the time; a second press within 2000 ms
     * runs logout and then exits the app through the handler.
     */
    public void exit() {
        // For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only
        // show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtils.showTextToast("再按一次退出程序");
        } else {
            // logout runs before the exit message, so the thread, the database and the services
            // are shut down before the app closes.
            logout();
            mHandler.sendEmptyMessage(MSG_EXIT);
        }
    }

    /**
     * 启动支付通知监听服务
     */
    private void startPayNotificService() {
        // The flag is set before the start call, so stopPayNotificService will also send a stop.
        isPayNotificServiceStart = true;
        Intent Service = new Intent(this,
                PayNotificationMonitorService.class);
        Service.setPackage(getPackageName());
        // Started, not bound, so it keeps running until stopPayNotificService or the system stops
        // it.
        startService(Service);
    }

    /**
     * 停止支付通知监听服务
     */
    private void stopPayNotificService() {
        // Without this guard, logout would send stopService for a service this activity never
        // started.
        if (isPayNotificServiceStart) {
            Intent Service = new Intent(this,
                    PayNotificationMonitorService.class);
            stopService(Service);
            isPayNotificServiceStart = false;
        }
    }

    /**
     * 启动设备服务
     */
    private void startDevService() {
        // Carries both the explicit class and the action that onResume binds with.
        Intent Service = new Intent(this, DevicesService.class);
        // The same action string that onResume binds with.
        Service.setAction("com.android.bt.scale.servies.DevicesService");
        Service.setPackage(getPackageName());
        startService(Service);
    }

    /**
     * 停止设备服务
     */
    private void stopDevService() {
        // Stops the started service; a binding still held from onResume is released only in
        // onPause.
        Intent Service = new Intent(this, DevicesService.class);
        stopService(Service);
    }

    /**
     * Asks only for permissions not yet granted, under request code 11, which
     * onRequestPermissionsResult handles. Below API 23 nothing is requested.
     */
    private void checkPermission() {
        // Below API 23 this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            // From Android Q the list also asks for background location, with the other five
            // permissions kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
            }
            // Collects only the permissions still denied, so no request is sent when all are
            // granted.
            List<String> mPermissionList = new ArrayList<>();
            mPermissionList.clear();
            // Each permission is checked on its own and only denied ones are added.
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this,
                        permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission[i]);
                }
            }
            // Nothing is requested when every permission is already granted.
            if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
                // Request code 11 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 11);
            }
        }
    }

    /**
     * 判断有没有打开通知监听权限
     */
    private boolean isNotificListenersEnabled() {
        // Returns true when any enabled notification listener belongs to this package, whatever
        // its class.
        String pkgName = getPackageName();
        // The setting holds flattened component names separated by colons.
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            // An empty or null setting skips the loop and yields false.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // Only the package is compared, so any listener class from this app counts.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles the request made in checkPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> mPema = new ArrayList<>();
        switch (requestCode) {
            // Any denied permission leads to a toast asking for manual granting; only a full grant
            // runs SdcardUtils.init again, now with storage access.
            case 11:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        mPema.add(permissions[i]);
                    }
                }

                // One denied permission is enough to show the toast.
                if (mPema.size() > 0) {
                    ToastUtils.showTextToast("请手动开启app所需要的相关权限");
                } else {
                    // Repeats the storage setup from init, which ran before the user had answered.
                    SdcardUtils.init();
                }

                break;

            default:
                break;

        }
    }

    /**
     * Used only to hold the binding to the device service; both callbacks just log, and the binder
     * is not used.
     */
    private class BtServiceConnection implements ServiceConnection {

        /**
         * The binder is ignored, so the binding only ties the service to this screen's foreground
         * time.
         */
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {

            LogUtils.d(TAG, "bind bluetooth connect service ok!");
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {

            LogUtils.d(TAG, "unbind bluetooth connect service ...");
        }
    }


    /**
     * Handles the answer to the Bluetooth enable prompt from openBluetooth.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On RESULT_OK enable() is also called, with a null check for devices without an
            // adapter; a refusal does nothing.
            case REQUEST_OPEN_BLUETOOTH:
                if (resultCode == RESULT_OK) {
                    if (null != mBluetoothAdapter) {
                        // Reached only when the adapter exists and the user agreed.
                        mBluetoothAdapter.enable();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the server's default-goods version on a new thread and keeps exactly one def_good
     * file in DEF_GOOD_DIR. No file leads to a download; several files are all deleted and the
     * latest is downloaded; one file is replaced only when the server version is greater. Any
     * exception is printed and ends the check.
     */
    private void getDefGoods() {
        // A plain thread, because the OkHttp call blocks.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = ScaleOkHttpConstants.CHECK_DEF_GOOD_VERSION_URL;
                    Response resp = OkHttpUtils.get().url(url).build()
                            .execute();
                    if (resp != null && resp.isSuccessful()) {
                        String jsonResp = resp.body().string();
                        LogUtils.d(TAG, "获取服务器默认商品版本信息成功....");
                        if (!ScaleUtil.isStringEmpty(jsonResp)) {
                            JSONObject jsonObj = new JSONObject(jsonResp);
                            JSONObject result = jsonObj
                                    .getJSONObject("RESULT");
                            String version = result.getString("versionName");
                            String filename = result
                                    .getString("downloadServer");
                            filename += result.getString("filename");
                            // If the directory does not exist, the check stops without downloading
                            // anything.
                            File file = new File(
                                    SdcardUtils.DEF_GOOD_DIR);
                            // A path that exists but is not a directory also ends the check.
                            if (!file.exists()
                                    || !file.isDirectory()) {
                                return;
                            }
                            // Only names starting with "def_good" are counted; tempFile ends up as
                            // the last such file found.
                            File[] files = file.listFiles();
                            File tempFile = null;
                            int count = 0;
                            // Each match raises count and sets tempFile.
                            for (int i = 0; i < files.length; i++) {
                                File f = files[i];
                                String fname = f.getName();
                                // The prefix match also counts files of any extension that start
                                // with "def_good".
                                if (fname.startsWith("def_good")) {
                                    count++;
                                    tempFile = f;
                                }
                            }
                            // No stored file: download the server's version.
                            if (count == 0) {
                                doDownLoadFwFile(filename, version);
                            } else if (count > 1) {
                                // 删除所有默认商品文件
                                for (int i = 0; i < files.length; i++) {
                                    File f = files[i];
                                    String fname = f.getName();
                                    // Every matching file is deleted before one fresh copy is
                                    // downloaded.
                                    if (fname.startsWith("def_good")) {
                                        f.delete();
                                    }
                                }
                                // 下载新版本
                                doDownLoadFwFile(filename, version);
                            } else {
                                // 已经存在下载目录下有默认商品数据文件
                                String v = tempFile.getName().replace("def_good_v", "")
                                        .replace(".json", "");
                                // The version is taken from the file name, e.g. def_good_v1.5.json
                                // gives "1.5". It is compared as plain text with String.compareTo,
                                // not number by number, so "2.0" against "1.5" is positive and
                                // leads to a download.
                                int computeV = version.compareTo(v);
                                // Only a strictly greater server string triggers the download;
                                // equal or smaller keeps the file.
                                if (computeV > 0) { // 要下载的版本比较新.
                                    doDownLoadFwFile(filename, version);
                                    // The download has only been started here, and the new file
                                    // name carries a different version, so deleting the old file
                                    // cannot remove the new one.
                                    tempFile.delete();
                                } else {
                                    LogUtils.d(TAG, "默认商品是最新的不需要更新");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Saves the file as def_good_v plus the version plus .json in DEF_GOOD_DIR, the pattern
     * getDefGoods parses back. For example, version "3" is saved as def_good_v3.json. Both
     * callbacks only log the result.
     */
    protected void doDownLoadFwFile(final String url, String version) {
        // A null URL skips the download without logging anything.
        if (url != null) {
            // The name must keep the def_good_v prefix and the .json suffix, because getDefGoods
            // strips exactly those to recover the version.
            final String filename = "def_good_v" + version + ".json";
            // 下载文件
            OkHttpUtils.get().url(url).build()
                    .execute(new FileCallBack(SdcardUtils.DEF_GOOD_DIR, filename) {

                        // A failed download only logs; the next app start finds no file and tries
                        // again.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.d(TAG, "下载默认商品文件失败 filename = " + filename);
                        }

                        // The file is already saved by FileCallBack when this runs; nothing here
                        // loads it.
                        @Override
                        public void onResponse(File file, int id) {
                            LogUtils.d(TAG, "下载默认商品文件成功 filename = " + filename);
                        }
                    });
        }
    }
}
