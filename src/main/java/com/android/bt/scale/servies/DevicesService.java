/*
 * onCreate builds three helpers over the one default Bluetooth adapter, registers a single
 * receiver for every incoming action, and then runs doCheckDevicesConnect, so nothing here works
 * before onCreate has run. Commands arrive in two ways: broadcasts handled in mReceiver, and
 * direct calls from pages bound through BlueToothConnectServiceBinder, which mostly hand straight
 * to BtScaleUtils or BtPrintfUtils. Results leave as sendAction broadcasts, while the scale
 * helper's answers come back as numbered messages to mHandler on the main thread. nowDevice,
 * scanPin and payAddress are shared between these paths, and onDestroy undoes onCreate's work.
 */
package com.android.bt.scale.servies;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.bt.scale.common.sound.VoiceSpeaker;
import com.android.bt.scale.common.utils.PrintUtil;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The native version's device service: it keeps the connected Bluetooth scale (BtScaleUtils), the
 * Bluetooth printer (BtPrintfUtils) and the wireless scale's scan (WirelessScaleUtils) going, and
 * uploads orders and refreshes the login (SyncDataService). Pages bind it for direct calls, and
 * talk to it and hear from it through broadcasts named "DevicesService.ACTION_...".
 *
 * <p>It listens for ACTION_CHECK_CONNECT (reconnect what the database and settings name),
 * ACTION_GET_INFO (login info is in: start syncing), ACTION_START_SCAN_WIRELESS (extra "pin") and
 * ACTION_STOP_SCAN_WIRELESS, ACTION_COLLECT_START, ACTION_COLLECT_CHANAGE and ACTION_COLLECT_STOP
 * (extra "address": the device the cashier page weighs with), and ACTION_CANCAL_ONLINE_PAY; and
 * PayNotificationMonitorService's ACTION_PAY_INFO (extras "type", 1 WeChat or 2 Alipay, and "money"
 * in fen), a payment that it speaks.
 *
 * <p>It sends ACTION_SCALE_ONLINE_STATUS (extras "online" and "id", the scale's MAC) and
 * ACTION_PRINTF_ONLINE_STATUS (extra "online"),
 * ACTION_EXTRA_DATA (extra "data": the scale's command as JSON), ACTION_WIRELESS_VALUE (extra
 * "value": the wireless scale's weight as JSON), ACTION_WIRELESS_ONLINE, ACTION_WIRELESS_OFFLINE,
 * ACTION_SERVICE_OTA_PERCENT (extra "prcent"), ACTION_SERVICE_OTA_SUCCEED,
 * ACTION_SERVICE_OTA_FAIL, ACTION_ONLINE_PAY_SUCCEED and ACTION_SERVICE_CANCEL_PAY.
 */
public class DevicesService extends Service {
    private static final String TAG = "DevicesService";

    /**
     * The filter compares these strings exactly, so senders must use them letter for letter,
     * spelling included.
     */
    private static final String ACTION_CHECK_CONNECT = "DevicesService.ACTION_CHECK_CONNECT";
    private static final String ACTION_GET_INFO = "DevicesService.ACTION_GET_INFO";
    private static final String ACTION_START_SCAN_WIRELESS = "DevicesService.ACTION_START_SCAN_WIRELESS";
    private static final String ACTION_STOP_SCAN_WIRELESS = "DevicesService.ACTION_STOP_SCAN_WIRELESS";
    private static final String ACTION_COLLECT_START = "DevicesService.ACTION_COLLECT_START";
    private static final String ACTION_COLLECT_CHANAGE = "DevicesService.ACTION_COLLECT_CHANAGE";
    private static final String ACTION_COLLECT_STOP = "DevicesService.ACTION_COLLECT_STOP";
    private static final String ACTION_CANCAL_ONLINE_PAY = "DevicesService.ACTION_CANCAL_ONLINE_PAY";
    private static final String ACTION_PAY_INFO = "PayNotificationMonitorService.ACTION_PAY_INFO";

    /**
     * The last states the device threads reported. isConnectId is the MAC of the scale the
     * Bluetooth scale thread works with, null when it works with none.
     */
    public static boolean isScaleOnline = false;
    /**
     * Static, so a page can read them without binding; they change only through the setters below,
     * and isConnectId also changes in doCheckDevicesConnect.
     */
    public static boolean isPrintfOnline = false;
    public static boolean isWirelessScaleOnline = false;
    public static String isConnectId;

    /**
     * Built once in onCreate and never replaced, so every forwarding method below relies on
     * onCreate having run first.
     */
    private BtScaleUtils btScaleUtils;
    private BtPrintfUtils btPrintfUtils;
    private WirelessScaleUtils wirelessScaleUtils;
    /** The scale whose sales are saved and printed: the connected one, or the cashier page's. */
    private OrmliteDevices nowDevice;
    /** The wireless scale's pin while its scan runs, else null. */
    private String scanPin;
    /** The scale that asked for the online payment in progress. */
    private String payAddress;

    /**
     * getService returns this very service object, so a bound page calls the public methods below
     * on the same instance the receiver and handler use.
     */
    private final IBinder mBinder = new BlueToothConnectServiceBinder();

    public class BlueToothConnectServiceBinder extends Binder {
        public DevicesService getService() {
            return DevicesService.this;
        }
    }

    /**
     * Answers of BtScaleUtils' threads: 211 firmware up to date, 212/213 OTA done or failed, 214 an
     * online-payment order was created (data "orderKey", "address", "closePrices"), 215 it was not
     * (data "error"), 216/217 QR picture sent or not, 220 payment link sent, 221 paid.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so these broadcasts and page starts happen on
            // the main thread whichever scale thread posted the message. Codes 211, 216, 217 and
            // 220 only reach the log.
            switch (msg.what) {
                case 212:
                    sendAction("DevicesService.ACTION_SERVICE_OTA_SUCCEED", null, null);
                    break;
                case 213:
                    sendAction("DevicesService.ACTION_SERVICE_OTA_FAIL", null, null);
                    break;
                case 214:
                    startOnlinePay(msg.getData());
                    break;
                case 215:
                    // A failed order opens the error page with a fixed title and the thread's
                    // "error" text.
                    startErrorActivity("订单创建失败", msg.getData().getString("error"));
                    break;
                case 221:
                    // payAddress was set by startOnlinePay when code 214 came in, so the paid
                    // result goes back to the scale that asked for the payment.
                    btScaleUtils.sendPayResult(payAddress, true);
                    sendAction("DevicesService.ACTION_ONLINE_PAY_SUCCEED", null, null);
                    break;
                default:
                    LogUtils.d(TAG, "scale thread answer " + msg.what);
                    break;
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CHECK_CONNECT.equals(action)) {
                doCheckDevicesConnect();
            } else if (ACTION_GET_INFO.equals(action)) {
                // The shared SyncDataService instance begins its work once login info exists;
                // onDestroy calls its onStop.
                SyncDataService.getInstance(DevicesService.this).onStart();
            } else if (ACTION_START_SCAN_WIRELESS.equals(action)) {
                // The pin is kept because setScanPinCode uses a non-null scanPin to know a scan is
                // running; a broadcast without "pin" leaves it null and starts nothing.
                scanPin = intent.getStringExtra("pin");
                if (scanPin != null) {
                    wirelessScaleUtils.startScan(scanPin);
                }
            } else if (ACTION_STOP_SCAN_WIRELESS.equals(action) || ACTION_COLLECT_STOP.equals(action)) {
                // Stopping the cashier's collection also ends the wireless scan, and clearing
                // scanPin makes setScanPinCode do nothing until a new start.
                scanPin = null;
                wirelessScaleUtils.stopScan();
            } else if (ACTION_COLLECT_START.equals(action) || ACTION_COLLECT_CHANAGE.equals(action)) {
                // An unknown address or a failed query gives null, which keeps the previous
                // nowDevice instead of clearing it.
                OrmliteDevices device = queryDevice(intent.getStringExtra("address"));
                if (device != null) {
                    nowDevice = device;
                }
            } else if (ACTION_CANCAL_ONLINE_PAY.equals(action)) {
                // Sets the helper's cancel flag first, then reports a failed payment to the scale
                // that startOnlinePay recorded in payAddress.
                btScaleUtils.setCancelPay(true);
                btScaleUtils.sendPayResult(payAddress, false);
            } else if (ACTION_PAY_INFO.equals(action)) {
                List<String> words = new ArrayList<>();
                // Any type other than 1, including a missing one (read as 0), is spoken as the
                // second kind of payment.
                words.add(intent.getIntExtra("type", 0) == 1 ? VoiceSpeaker.WEIXIN_PAY : VoiceSpeaker.ZFB_PAY);
                // money is in fen, so 1250 becomes 12.5 and is formatted with the pattern "#.##"
                // before it is spoken, followed by the yuan unit.
                words.add(ScaleUtil.getTwoValidDecimal(intent.getIntExtra("money", 0) / 100.0, "#.##"));
                words.add(VoiceSpeaker.UNIT_YUAN);
                VoiceSpeaker.getInstance().speak(words);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "DevicesService onCreate");
        // All three helpers share this one adapter, and PrintUtil gets its instance before any
        // helper is built.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        PrintUtil.initInstance(this);
        // Only the scale helper gets mHandler, which is how its numbered answers reach this
        // service.
        btScaleUtils = new BtScaleUtils(this, adapter, mHandler);
        btPrintfUtils = new BtPrintfUtils(this, adapter);
        wirelessScaleUtils = new WirelessScaleUtils(this, adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHECK_CONNECT);
        filter.addAction(ACTION_GET_INFO);
        filter.addAction(ACTION_START_SCAN_WIRELESS);
        filter.addAction(ACTION_STOP_SCAN_WIRELESS);
        filter.addAction(ACTION_COLLECT_START);
        filter.addAction(ACTION_COLLECT_CHANAGE);
        filter.addAction(ACTION_COLLECT_STOP);
        filter.addAction(ACTION_CANCAL_ONLINE_PAY);
        filter.addAction(ACTION_PAY_INFO);
        // From API 33 a receiver registered at run time must state whether other apps may reach
        // it; RECEIVER_NOT_EXPORTED keeps it to this app, whose broadcasts sendAction already
        // targets by package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Runs last because it uses the helpers built above, reconnecting whatever the database
        // and settings name at start-up.
        doCheckDevicesConnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is ignored, since all work comes through broadcasts and binder calls.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "DevicesService onDestroy");
        // The receiver is unregistered and pending handler messages are dropped first, so no
        // broadcast or late scale answer reaches helpers that are being shut down.
        unregisterReceiver(mReceiver);
        mHandler.removeCallbacksAndMessages(null);
        wirelessScaleUtils.stopScan();
        btScaleUtils.disConnectScale();
        btPrintfUtils.disConnectPrint();
        SyncDataService.getInstance(this).onStop();
        super.onDestroy();
    }

    /*------------------------------------ 连接 ------------------------------------*/

    /**
     * Works with the devices as the database and settings now name them: the scale marked
     * connected (a Bluetooth one gets the scale thread, any other stops it) and the printer saved
     * under "btPrintfAddress" while "isHaveBtPrintf" is set.
     */
    public void doCheckDevicesConnect() {
        // nowDevice is reloaded first, so a scale chosen earlier through ACTION_COLLECT_START is
        // replaced by the device the database marks connected.
        binderUpdateDevice();
        // Only a device of type "btScale" keeps the Bluetooth scale thread running; no marked
        // device, or any other type, stops it.
        if (nowDevice != null && "btScale".equals(nowDevice.getType())) {
            // isConnectId is set to the scale's MAC before connectScale is called.
            isConnectId = nowDevice.getMacAddress();
            btScaleUtils.connectScale();
        } else {
            btScaleUtils.disConnectScale();
        }

        // The printer is reconnected only when the flag and an address are both saved, and not
        // while isPrintfOnline already says it is online; otherwise any printer link is closed.
        boolean isHaveBtPrintf = (boolean) SPHelper.get(this, "isHaveBtPrintf", false);
        String address = (String) SPHelper.get(this, "btPrintfAddress", null);
        if (isHaveBtPrintf && address != null) {
            if (!isPrintfOnline) {
                // No handler is passed here, unlike the public connectPrint, which pages call with
                // their own.
                btPrintfUtils.connectPrint(address, (String) SPHelper.get(this, "btPrintfName", ""), null);
            }
        } else {
            btPrintfUtils.disConnectPrint();
        }
    }

    /** Reads the scale marked connected (isConnect 1) again, after a page changed the devices. */
    public void binderUpdateDevice() {
        // The first row with isConnect 1 wins; a failed query or no such row leaves nowDevice
        // null, which doCheckDevicesConnect treats as having no scale.
        OrmliteDevices connected = null;
        try {
            List<OrmliteDevices> devices = new OrmliteDevicesDao().queryAllDevices();
            if (devices != null) {
                for (OrmliteDevices device : devices) {
                    if (device.getIsConnect() == 1) {
                        connected = device;
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        nowDevice = connected;
    }

    /**
     * Returns null when the query throws, and the receiver then keeps its current device.
     */
    private OrmliteDevices queryDevice(String address) {
        try {
            return new OrmliteDevicesDao().queryDevicesById(address);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public OrmliteDevices getNowDevice() {
        return nowDevice;
    }

    /** The scale marked connected was unbound: its thread stops. */
    public void unRegistBtScale() {
        // getNowDevice returns null from here until binderUpdateDevice or a cashier broadcast sets
        // a device again.
        nowDevice = null;
        btScaleUtils.disConnectScale();
    }

    /**
     * From here on, most public methods are what bound pages call; they hand straight to the
     * helper built in onCreate and add no checks of their own.
     */
    public void connectScale() {
        btScaleUtils.connectScale();
    }

    public void disConnectScale() {
        btScaleUtils.disConnectScale();
    }

    public boolean connect(String address) {
        return btScaleUtils.connect(address);
    }

    /** 0 when the scale took the bind, its error code, or -1 when it never answered. */
    public int doConnectScale(String address, int password) {
        return btScaleUtils.doConnectScale(address, password);
    }

    public void disconnectAll() {
        btScaleUtils.disconnectAll();
    }

    public void closeAll() {
        btScaleUtils.closeAll();
    }

    public boolean getScaleBatteryStatus(String address) {
        return btScaleUtils.getScaleBatteryStatus(address);
    }

    public boolean initComplete(String address) {
        return btScaleUtils.initComplete(address);
    }

    public void startSaveOrder() {
        btScaleUtils.startSaveOrder();
    }

    public void stopSaveOrder() {
        btScaleUtils.stopSaveOrder();
    }

    /** The scale number written into the orders saved from now on. */
    public void setDevNumber(String devNumber) {
        // When mOrderSaveUtil is null the number is not stored anywhere, so a later save does not
        // pick it up.
        if (btScaleUtils.mOrderSaveUtil != null) {
            btScaleUtils.mOrderSaveUtil.setDevNumber(devNumber);
        }
    }

    /** Whether a scale's stored sales may open the SyncOrderActivity page. */
    public void setShowSyncDailog(boolean isShow) {
        // Writes the helper's field directly; the helper decides when to read it.
        btScaleUtils.isShowSyncDailog = isShow;
    }

    /** True while the scale sends its stored sales. */
    public boolean getSyncDailogStatus() {
        return btScaleUtils.isReceiveTotalOrdering;
    }

    /*------------------------------------ 电子秤指令 ------------------------------------*/

    public boolean sendDataToScale(String address, String cmd, boolean isNeedCrc) {
        // The scale is chosen by address on each call, and the boolean is the helper's own result,
        // returned unchanged.
        return btScaleUtils.sendDataToScale(address, cmd, isNeedCrc);
    }

    public boolean sendGoodDataToScale(String address, String cmd) {
        return btScaleUtils.sendGoodDataToScale(address, cmd);
    }

    public boolean sendDeleteGoodCmd(String address, String cmd) {
        return btScaleUtils.sendDeleteGoodCmd(address, cmd);
    }

    public boolean sendConfigWifiCmd(String address, String cmd) {
        return btScaleUtils.sendConfigWifiCmd(address, cmd);
    }

    public boolean sendConfigAdCmd(String address, String cmd) {
        return btScaleUtils.sendConfigAdCmd(address, cmd);
    }

    public boolean sendEmployeeLoginCmd(String address, String cmd) {
        return btScaleUtils.sendEmployeeLoginCmd(address, cmd);
    }

    public boolean sendConfigPrintCmd(String address, String cmd) {
        return btScaleUtils.sendConfigPrintCmd(address, cmd);
    }

    public boolean sendTagConfigPrintCmd(String address, String cmd) {
        return btScaleUtils.sendTagConfigPrintCmd(address, cmd);
    }

    /*------------------------------------ 无线电子秤 ------------------------------------*/

    /** A new pin restarts a running scan with it. */
    public void setScanPinCode(String pin) {
        // The pin is used only while a scan runs; the scan is stopped and then started again with
        // the new pin.
        if (scanPin != null) {
            scanPin = pin;
            wirelessScaleUtils.stopScan();
            wirelessScaleUtils.startScan(pin);
        }
    }

    /*------------------------------------ 打印机 ------------------------------------*/

    /** The handler gets BtPrintfUtils' MSG_PRINT_CONNECT_SUCCEED or MSG_PRINT_CONNECT_FAIL. */
    public void connectPrint(String address, String name, Handler handler) {
        btPrintfUtils.connectPrint(address, name, handler);
    }

    public void disConnectPrint() {
        btPrintfUtils.disConnectPrint();
    }

    public void clearHandler() {
        btPrintfUtils.clearHandler();
    }

    /** The printer is being removed: its pairing is undone, and the link closed in any case. */
    public void unRegisterPrint() {
        // disConnectPrint runs here only when btPrintUnbind returns false.
        if (!btPrintfUtils.btPrintUnbind()) {
            btPrintfUtils.disConnectPrint();
        }
    }

    public void sendCmdToPrintf(byte[] cmd) {
        btPrintfUtils.selectCommand(cmd);
    }

    public void sendTextToPrintf(String text) {
        btPrintfUtils.printText(text);
    }

    /*------------------------------------ 状态与广播 ------------------------------------*/

    public void setScaleOnline(boolean isOnline, String address) {
        // Only records the state for the static readers; nothing is broadcast here, that is
        // broadcastScaleOnLine's job.
        isScaleOnline = isOnline;
        isConnectId = address;
    }

    public void setPrintfOnline(boolean isOnline) {
        isPrintfOnline = isOnline;
    }

    public void setWirelessScaleOnline(boolean isOnline) {
        isWirelessScaleOnline = isOnline;
    }

    public void broadcastScaleOnLine(boolean isOnline, String address) {
        Bundle extras = new Bundle();
        extras.putBoolean("online", isOnline);
        extras.putString("id", address);
        sendAction("DevicesService.ACTION_SCALE_ONLINE_STATUS", extras, null);
    }

    public void broadcastPrintfOnLine(boolean isOnline) {
        Bundle extras = new Bundle();
        extras.putBoolean("online", isOnline);
        sendAction("DevicesService.ACTION_PRINTF_ONLINE_STATUS", extras, null);
    }

    /** A command the Bluetooth scale sent that this service does not handle itself, as JSON. */
    public void broadcastOtherData(String data) {
        // Every broadcast below goes through sendAction, so each one reaches only this app's
        // package.
        sendAction("DevicesService.ACTION_EXTRA_DATA", null, new String[]{"data", data});
    }

    /** The wireless scale's weight, as WirelessProtocolNative parsed it. */
    public void broadcastWeight(String value) {
        sendAction("DevicesService.ACTION_WIRELESS_VALUE", null, new String[]{"value", value});
    }

    public void broadcastDeviceOnlien() {
        sendAction("DevicesService.ACTION_WIRELESS_ONLINE", null, null);
    }

    public void broadcastDeviceOfflien() {
        sendAction("DevicesService.ACTION_WIRELESS_OFFLINE", null, null);
    }

    /** percent is a share from 0 to 1; the page gets whole percents, e.g. 0.256 as "25". */
    public void broadcastOtaPrcent(double percent) {
        // The cast to int truncates, so 0.999 is sent as "99" and only exactly 1 gives "100".
        sendAction("DevicesService.ACTION_SERVICE_OTA_PERCENT", null,
                new String[]{"prcent", String.valueOf((int) (percent * 100))});
    }

    /** The customer quit the payment on the scale. */
    public void broadcastCancelPay() {
        sendAction("DevicesService.ACTION_SERVICE_CANCEL_PAY", null, null);
    }

    /**
     * extras and text are both optional; text is one key and value pair, text[0] and text[1],
     * added after the bundle. setPackage keeps the broadcast inside this app.
     */
    private void sendAction(String action, Bundle extras, String[] text) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (text != null) {
            intent.putExtra(text[0], text[1]);
        }
        sendBroadcast(intent);
    }

    /*------------------------------------ 页面 ------------------------------------*/

    /** The online-payment order exists: show its QR code here and on the scale, and wait for it. */
    private void startOnlinePay(Bundle data) {
        // orderKey, the amount and the scale's address come from the helper's code 214 message;
        // payAddress is kept for the paid and cancel replies that come later.
        String orderKey = data.getString("orderKey");
        long prices = data.getLong("closePrices");
        payAddress = data.getString("address");
        // The payment page's address is ONLINE_PAY followed by the order key, and the same address
        // goes both to the lock screen page and to the scale.
        String url = ScaleOkHttpConstants.ONLINE_PAY + orderKey;
        Intent intent = newPage("com.android.bt.scale.other.LockScreenActivity");
        intent.putExtra("url", url);
        intent.putExtra("prices", prices);
        startActivity(intent);
        btScaleUtils.startSendQrCodeUrl(payAddress, true, prices, url);
        // The wait for the result starts last, after both screens show the QR code; the paid
        // answer arrives in mHandler as code 221.
        btScaleUtils.getOnlienPayResult(orderKey);
    }

    public void startErrorActivity(String titel, String error) {
        Intent intent = newPage("com.android.bt.scale.other.ErrorActivity");
        intent.putExtra("titel", titel);
        intent.putExtra("error", error);
        startActivity(intent);
    }

    public void startOtaActiviyt() {
        startActivity(newPage("com.android.bt.scale.other.OtaUpdateActivity"));
    }

    public void startSyncOrderActivity() {
        startActivity(newPage("com.android.bt.scale.other.SyncOrderActivity"));
    }

    /** Pages are named, not linked, so this service builds before the pages do. */
    private Intent newPage(String className) {
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to start an
        // activity into.
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
