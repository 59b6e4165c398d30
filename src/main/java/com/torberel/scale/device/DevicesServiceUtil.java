/*
 * Coordinates a Bluetooth printer, Bluetooth scales and wireless scales for a React Native bridge,
 * and keeps their records in an ORMLite database and in preferences kept through SPHelper. Device
 * changes reach the bridge in two ways: event methods send JSON text through an
 * IDevicesServiceListener, and the async* request methods resolve a Promise with a map holding
 * codeId (1 for success, -1 for failure) and a localized message. The Promise is resolved even on
 * failure and is never rejected. Work that touches the database runs as a task on ThreadPoolUtil,
 * while the connect, disconnect and command calls go straight to WirelessScaleUtils, BtPrintfUtils
 * or BtScaleUtils on the caller's thread. init must run once before getInstance returns an object.
 * The static online flags, the saved printer address and the selected-device key are shared
 * between these methods.
 */
package com.torberel.scale.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.daltalia.bleconnect.DaltaliaBleUitl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesServiceUtil {

    /**
     * Passed as one set to ReactNativeUtil.checkPermission before scanning or connecting; a false
     * result is reported through onBtPermissionError, the same callback used when the adapter is
     * disabled.
     */
    public final static String[] BT_PERMISSION = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private final String TAG = "DevicesService";

    /**
     * Volatile so the double-checked locking in init publishes a fully built instance to other
     * threads.
     */
    private static volatile DevicesServiceUtil instance;

    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    /**
     * A new callback is made for each device search, and stopLeScan always stops the scan
     * registered with the most recent one.
     */
    private LeScanCallback1 leScanCallback;
    private IDevicesServiceListener devicesServiceListener;



    public SyncDataService mSyncDataService;

    public WirelessScaleUtils wirelessScaleUtils;

    public BtPrintfUtils btPrintfUtils;
    public BtScaleUtils btScaleUtils;

    private Handler mHandler;

    /**
     * These three flags are static and set by the broadcast*Online methods, so any code can read
     * the last reported state without the instance; resetDeviesStatus clears them without telling
     * the listener.
     */
    public static boolean isPrintfOnline = false;
    public static boolean isWirelessScaleOnline = false;
    public static boolean isScaleOnline = false;
    /**
     * The last code and address given to startScanWireless; the delayed task reads them when it
     * runs, so it uses the latest values rather than those in effect when it was posted.
     */
    private String wirelessScaleCode;
    private String wirelessScaleAddress;
    /**
     * Minimum gap in milliseconds between the last stop of the wireless scan and the next start.
     */
    private static final long SCAN_TIME = 2000;
    /**
     * Posted on mHandler when a restart comes too soon after a stop; stopScanWireless removes it
     * so a queued start cannot fire after a stop.
     */
    private Runnable startScanDelayTesk = new Runnable() {
        @Override
        public void run() {
            wirelessScaleUtils.startScan(wirelessScaleCode,wirelessScaleAddress);
        }
    };

    /**
     * Only the first call builds the instance; later calls with a different context or listener
     * are ignored, and the first context is kept for the life of the process.
     */
    public static void init(Context context,IDevicesServiceListener listener) {
        if (instance == null) {
            synchronized (DevicesServiceUtil.class) {
                if (instance == null) {
                    instance = new DevicesServiceUtil(context,listener);
                }
            }
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static DevicesServiceUtil getInstance() {
        return instance;
    }


    /**
     * The handler is bound to the main looper, so the delayed wireless scan start always runs on
     * the main thread, whatever thread called startScanWireless. PrintUtil and the Daltalia BLE
     * helper are initialized here, once, with the same context.
     */
    private DevicesServiceUtil(Context context, IDevicesServiceListener devicesServiceListener) {
        this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.devicesServiceListener = devicesServiceListener;
        wirelessScaleCode = null;
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context;
        PrintUtil.initInstance(mContext);
        wirelessScaleUtils = new WirelessScaleUtils();
        btPrintfUtils = new BtPrintfUtils(mContext);
        btScaleUtils = new BtScaleUtils(mContext);
        mSyncDataService = SyncDataService.getInstance(mContext);
        DaltaliaBleUitl.init(context);
    }

    /**
     * Clears all three online flags, then stops the wireless scan and disconnects the scale and
     * the printer; no offline events are sent.
     */
    public void resetDeviesStatus(){
        isPrintfOnline = false;
        isWirelessScaleOnline = false;
        isScaleOnline = false;
        stopScanWireless();
        btScaleUtils.disConnectScale();
        btPrintfUtils.disConnectPrint();
    }

    /**
     * Reconnects the saved Bluetooth printer. Both a disabled adapter and a failed permission
     * check produce onBtPermissionError and stop here, before any database access.
     */
    public void startCheckDevicesConnect() {
        if (!mBluetoothAdapter.isEnabled()) {
            devicesServiceListener.onBtPermissionError();
            return;
        }
        if (!ReactNativeUtil.checkPermission(mContext, BT_PERMISSION)) {
            devicesServiceListener.onBtPermissionError();
            return;
        }
        try {
            OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
            // Only the first btPrint row is used; the add method keeps at most one by overwriting
            // the existing row.
            List<OrmliteDevices> list =mDevicesDao.queryDevicesByTpye("btPrint");
            if(list!=null&&list.size()>0){
                OrmliteDevices devices = list.get(0);
                // Copies the stored printer into the preference keys; asyncGetPrintFormat and
                // asyncSavePrintFormat read btPrintfAddress back from there.
                SPHelper.put(mContext,"isHaveBtPrintf",true);
                SPHelper.put(mContext,"btPrintfAddress",devices.getMacAddress());
                SPHelper.put(mContext,"btPrintfName",devices.getName());
                btPrintfUtils.connectPrint(devices.getMacAddress());
            }else{
                LogUtils.d(TAG,"还没有添加蓝牙打印机");
                // With no printer row, the printer keys are cleared and any open printer
                // connection is dropped so preferences and database agree.
                SPHelper.remove(mContext,"isHaveBtPrintf");
                SPHelper.remove(mContext,"isStopBtPrintf");
                SPHelper.remove(mContext,"btPrintfAddress");
                SPHelper.remove(mContext,"btPrintfName");
                btPrintfUtils.disConnectPrint();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void stopScanWireless() {
        // Removes the pending delayed start first, otherwise a start queued by startScanWireless
        // could restart the scan after this stop.
        mHandler.removeCallbacks(startScanDelayTesk);
        wirelessScaleUtils.stopScan();
    }

    /**
     * Starts scanning for the wireless scale with the given code, but waits until SCAN_TIME has
     * passed since the last stop.
     */
    public void startScanWireless(String code,String address) {
        // Switching to a different code stops the current scan and resets the native parser state,
        // so data from the old scale is not mixed into the new one; the same code, or the first
        // call when no code is stored, keeps the parser state.
        if(wirelessScaleCode != null && !wirelessScaleCode.equals(code)){
            stopScanWireless();
            // 重置解析数据
            WirelessProtocolNative.reset();
        }
        wirelessScaleCode = code;
        wirelessScaleAddress =address;
        // lastStopTime is compared with System.currentTimeMillis, so both values are wall-clock
        // milliseconds.
        if(System.currentTimeMillis() - wirelessScaleUtils.lastStopTime > SCAN_TIME){
            wirelessScaleUtils.startScan(wirelessScaleCode,wirelessScaleAddress);
        }else{
            // Waits out the rest of the gap; for example, if the scan stopped 500 ms ago the delay
            // is 2000 - 500 = 1500 ms.
            long timeoffset = SCAN_TIME - (System.currentTimeMillis() - wirelessScaleUtils.lastStopTime);
            mHandler.postDelayed(startScanDelayTesk,timeoffset);
        }
    }

    /**
     * 发送wifi电子秤称重数据到rn页面
     * @param scaleId
     * @param weightDataStr
     */
    public void broadcastWirelessScaleWeightData(String scaleId,String weightDataStr) {
        // Every field is read with getString and parsed as an int, so the input may carry them as
        // strings or as whole numbers. The input key "wight" is sent on as "weight", and the other
        // six keys keep their names.
        try {
            JSONObject wightObject = new JSONObject(weightDataStr);
            int wight = Integer.parseInt(wightObject.getString("wight"));
            int point = Integer.parseInt(wightObject.getString("point"));
            int stable = Integer.parseInt(wightObject.getString("stable"));
            int voltage = Integer.parseInt(wightObject.getString("voltage"));
            int sign = Integer.parseInt(wightObject.getString("sign"));
            int zero = Integer.parseInt(wightObject.getString("zero"));
            int tabe = Integer.parseInt(wightObject.getString("tabe"));
            // Envelope sent to the bridge: codeId 1, the scale id as address, the localized
            // report-weight message, CMD "wightData" and the parsed fields under data.
            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("codeId",1);
            msgJsonObject.put("address",scaleId);
            msgJsonObject.put("message", mContext.getString(R.string.report_weight_command));
            msgJsonObject.put("CMD", "wightData");
            JSONObject dataObject = new JSONObject();
            dataObject.put("weight",wight);
            dataObject.put("point",point);
            dataObject.put("stable",stable);
            dataObject.put("voltage",voltage);
            dataObject.put("sign",sign);
            dataObject.put("zero",zero);
            dataObject.put("tabe",tabe);
            msgJsonObject.put("data",dataObject);
            devicesServiceListener.onUpScaleWeightData(msgJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the wireless-scale flag before building the JSON, so the flag changes even if the
     * event cannot be built.
     */
    public void broadcastWirelessScaleOnline(String address,boolean isOnline) {
        isWirelessScaleOnline = isOnline;
        try {
            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("address", address);
            msgJsonObject.put("isOnline", isOnline);
            // All three device kinds send the same address/isOnline shape through
            // onUpDevicesOnline, so the receiver tells them apart only by address.
            devicesServiceListener.onUpDevicesOnline(msgJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the wireless-scale event, but records the printer flag.
     */
    public void broadcastBtPrintfOnline(String address,boolean isOnline) {
        isPrintfOnline = isOnline;
        try {
            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("address", address);
            msgJsonObject.put("isOnline", isOnline);
            devicesServiceListener.onUpDevicesOnline(msgJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event shape again, recording the Bluetooth scale flag.
     */
    public void broadcastBtScaleOnline(String address,boolean isOnline) {
        isScaleOnline = isOnline;
        try {
            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("address", address);
            msgJsonObject.put("isOnline", isOnline);
            devicesServiceListener.onUpDevicesOnline(msgJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw command bytes go to the printer helper unchanged.
     */
    public void sendCmdToPrintf(byte[] cmdBytes) {
        btPrintfUtils.selectCommand(cmdBytes);
    }

    /**
     * Text is handed to the printer helper's printText as is.
     */
    public void sendTextToPrintf(String msg) {
        btPrintfUtils.printText(msg);
    }

    /**
     * Adds a wireless scale on the thread pool. The name must not match any stored device of any
     * type, and the code must not match any stored wifiScale. Duplicates resolve -1 with a
     * matching message and nothing is written.
     */
    public void asyncAddWifiScale(String def_name,String code, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    List<OrmliteDevices> mAllDevices = mDevicesDao.queryAllDevices();
                    if (mAllDevices != null && mAllDevices.size() > 0) {
                        //检查 device_name 是否唯一
                        for (OrmliteDevices devices : mAllDevices) {
                            String name = devices.getName();
                            if (name.equals(def_name)) {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.device_name_exists));
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                        // The code check only looks at wifiScale rows, so a device of another type
                        // with the same code does not block the add.
                        for (OrmliteDevices devices : mAllDevices) {
                            String type = devices.getType();
                            String macAddress = devices.getCode();
                            if (type.equals("wifiScale") && macAddress.equals(code)) {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.pairing_code_exists));
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    }

                    //获取所有电子秤
                    String type = "wifiScale";
                    List<OrmliteDevices> wifiScaleList = mDevicesDao.queryDevicesByTpye(type);
                    type = "btScale";
                    List<OrmliteDevices> blueScaleList = mDevicesDao.queryDevicesByTpye(type);
                    List<OrmliteDevices> allTypeScale = new ArrayList<>();
                    if (wifiScaleList != null && !wifiScaleList.isEmpty()) {
                        allTypeScale.addAll(wifiScaleList);
                    }
                    if (blueScaleList != null && !blueScaleList.isEmpty()) {
                        allTypeScale.addAll(blueScaleList);
                    }
                    //添加
                    OrmliteDevices addDevice = new OrmliteDevices();
                    addDevice.setName(def_name);
                    addDevice.setDefname(def_name);
                    addDevice.setCode(code);
                    addDevice.setType("wifiScale");
                    long timeMills = System.currentTimeMillis();
                    // A wireless scale has no hardware address, so a unique key is made from the
                    // current time in milliseconds and the code; for example, time 12345 and code
                    // "A1" give "12345:A1".
                    String macAddress = timeMills + ":" + code;
                    addDevice.setMacAddress(macAddress);
                    mDevicesDao.devicesAdd(addDevice);
                    // The Promise is resolved before the new scale is saved as the selected device
                    // and before the Bluetooth scale and the wireless scan are stopped, so the
                    // bridge may see success before those steps finish.
                    writableMap.putInt("codeId", 1);
                    writableMap.putString("message", mContext.getString(R.string.add_wireless_scale_success));
                    promise.resolve(writableMap);
                    SPHelper.put(mContext,"selectDevice",addDevice.getMacAddress());
                    asyncDisConnectDevice();
                    syncDisconnectWifiScale();
                } catch (Exception e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.add_wireless_scale_db_error));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Deletes the first device whose stored key exactly equals scaleMac, then stops the wireless
     * scan whichever scale it was serving. If no key matches, codeId -1 with device-not-found is
     * resolved.
     */
    public void asyncDeleteWifiScale(String scaleMac, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    List<OrmliteDevices> mAllDevices = mDevicesDao.queryAllDevices();
                    if (mAllDevices != null && mAllDevices.size() > 0) {
                        for (OrmliteDevices devices : mAllDevices) {
                            String macAddress = devices.getMacAddress();
                            if (macAddress.equals(scaleMac)) {
                                mDevicesDao.devicesDelete(devices);
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.delete_wireless_scale_success));
                                promise.resolve(writableMap);
                                DevicesServiceUtil.getInstance().syncDisconnectWifiScale();
                                return;
                            }
                        }
                    }
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.device_not_found));
                    promise.resolve(writableMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.delete_wireless_scale_db_error));
                    promise.resolve(writableMap);
                }
            }
        });

        }

    /**
     * Updates a device's name and/or code; an empty nikeName or code leaves that field unchanged.
     * Each check skips the device being edited, so saving its current name or code again is
     * allowed.
     */
    public void asyncUpdateWifiScale(String scaleMac,String nikeName,String code,Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    List<OrmliteDevices> mAllDevices = mDevicesDao.queryAllDevices();
                    OrmliteDevices mDevice = null;
                    if (mAllDevices != null && mAllDevices.size() > 0) {
                        if(ScaleUtil.isStringEmpty(nikeName) == false) {
                            // 检查 device_name 是否重复
                            for (OrmliteDevices devices : mAllDevices) {
                                if (devices.getName().equals(nikeName) && !devices.getMacAddress().equals(scaleMac)) {
                                    writableMap.putInt("codeId", -1);
                                    writableMap.putString("message", mContext.getString(R.string.device_name_exists));
                                    promise.resolve(writableMap);
                                    return;
                                }
                            }
                        }

                        // Like the add path, the code has to be unique only among wifiScale rows.
                        if(ScaleUtil.isStringEmpty(code) == false){
                            //配对码不能重复
                            for (OrmliteDevices devices : mAllDevices) {
                                if (devices.getType().equals("wifiScale") && devices.getCode().equals(code) && !devices.getMacAddress().equals(scaleMac)) {
                                    writableMap.putInt("codeId", -1);
                                    writableMap.putString("message", mContext.getString(R.string.pairing_code_exists));
                                    promise.resolve(writableMap);
                                    return;
                                }
                            }
                        }

                        // The device is found by its key ignoring case, and the first match is
                        // taken.
                        for(OrmliteDevices devices : mAllDevices){
                            if(devices.getMacAddress().equalsIgnoreCase(scaleMac) == true){
                                mDevice = devices;
                                break;
                            }
                        }
                    }

                    // mDevice is null when the table is empty or no key matches, and that resolves
                    // device-not-found.
                    if(mDevice != null){
                        if(ScaleUtil.isStringEmpty(nikeName) == false) {
                            mDevice.setName(nikeName);
                        }
                        if(ScaleUtil.isStringEmpty(code) == false){
                            mDevice.setCode(code);
                        }
                        mDevicesDao.devicesUpdate(mDevice);
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message", mContext.getString(R.string.update_wireless_scale_success));
                        promise.resolve(writableMap);
                    }else{
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.device_not_found));
                        promise.resolve(writableMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.update_wireless_scale_db_error));
                    promise.resolve(writableMap);
                }
            }
        });

    }

    /**
     * Passes scaleMac on as the scan code, so the delay and reset rules of startScanWireless
     * apply.
     */
    public void asyncConnectWifiScale(String scaleMac,String address) {
        startScanWireless(scaleMac,address);
    }

    /**
     * Same as stopScanWireless, which also drops a pending delayed start.
     */
    public void syncDisconnectWifiScale() {
        stopScanWireless();
    }

    /**
     * Saves the Bluetooth printer, keeping at most one btPrint row: an existing row is overwritten
     * with the new address and names, otherwise a new row is added. Both branches write the same
     * five preference keys. An empty nick_name falls back to the device name. Only SQLException is
     * caught here.
     */
    public void asyncAddBtPrintWithDeviceInfo(String address, String name, String nick_name, boolean isStopBtPrint, boolean isPrintTwoTiitck, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    String type = "btPrint";
                    List<OrmliteDevices> ormliteDevicesList = mDevicesDao.queryDevicesByTpye(type);
                    if(ormliteDevicesList != null && ormliteDevicesList.size() > 0){
                        OrmliteDevices btBrintDevice = ormliteDevicesList.get(0);
                        btBrintDevice.setMacAddress(address);
                        btBrintDevice.setNew(false);
                        btBrintDevice.setType("btPrint");
                        btBrintDevice.setDefname(name);
                        if (ScaleUtil.isStringEmpty(nick_name)) {
                            btBrintDevice.setName(name);
                        } else {
                            btBrintDevice.setName(nick_name);
                        }
                        //更新
                        mDevicesDao.devicesUpdate(btBrintDevice);
                        SPHelper.put(mContext,"isStopBtPrintf",isStopBtPrint);
                        SPHelper.put(mContext,"isPrintTwoTitick",isPrintTwoTiitck);
                        SPHelper.put(mContext,"isHaveBtPrintf",true);
                        SPHelper.put(mContext,"btPrintfName",name);
                        SPHelper.put(mContext,"btPrintfAddress",address);
                    }else{
                        OrmliteDevices addDevice = new OrmliteDevices();
                        addDevice.setMacAddress(address);
                        addDevice.setNew(false);
                        addDevice.setType("btPrint");
                        addDevice.setDefname(name);
                        if (ScaleUtil.isStringEmpty(nick_name)) {
                            addDevice.setName(name);
                        } else {
                            addDevice.setName(nick_name);
                        }
                        mDevicesDao.devicesAdd(addDevice);
                        SPHelper.put(mContext,"isStopBtPrintf",isStopBtPrint);
                        SPHelper.put(mContext,"isPrintTwoTitick",isPrintTwoTiitck);
                        SPHelper.put(mContext,"isHaveBtPrintf",true);
                        SPHelper.put(mContext,"btPrintfName",name);
                        SPHelper.put(mContext,"btPrintfAddress",address);
                    }

                    writableMap.putInt("codeId", 1);
                    writableMap.putString("message", mContext.getString(R.string.add_bluetooth_printer_success));
                    promise.resolve(writableMap);
                } catch (SQLException e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.add_bluetooth_printer_db_error));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Disconnects and unbinds the printer before touching the database, so the printer is released
     * even if the database step fails.
     */
    public void asyncDeleteBtPrint(Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                btPrintfUtils.disConnectPrint();
                btPrintfUtils.btPrintUnbind();
                WritableMap writableMap = Arguments.createMap();
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    String type = "btPrint";
                    List<OrmliteDevices> ormliteDevicesList = mDevicesDao.queryDevicesByTpye(type);
                    if(ormliteDevicesList != null && ormliteDevicesList.size() > 0){
                        // Deletes every btPrint row, but the stored print format removed with them
                        // is only the one for the first row's address.
                        mDevicesDao.devicesDeleteList(ormliteDevicesList);
                        OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                        String address = ormliteDevicesList.get(0).getMacAddress();
                        OrmlitePrintInfo printInfo = mPrintInfoDao.getBtPrintInfoForId(address);
                        mPrintInfoDao.printInfoDelete(printInfo);
                    }
                    writableMap.putInt("codeId", 1);
                    writableMap.putString("message", mContext.getString(R.string.delete_bluetooth_printer_success));
                    promise.resolve(writableMap);
                    // The printer preference keys are cleared only on the success path, after the
                    // Promise has been resolved.
                    SPHelper.remove(mContext,"isHaveBtPrintf");
                    SPHelper.remove(mContext,"isStopBtPrintf");
                    SPHelper.remove(mContext,"isPrintTwoTitick");
                    SPHelper.remove(mContext,"btPrintfAddress");
                    SPHelper.remove(mContext,"btPrintfName");
                } catch (SQLException e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.delete_bluetooth_printer_db_error));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Connects straight to the given address, without the adapter and permission checks that
     * startCheckDevicesConnect makes.
     */
    public void syncConnectPrint(String address) {
        btPrintfUtils.connectPrint(address);
    }

    public void syncDisconnectPrint() {
        btPrintfUtils.disConnectPrint();
    }

    /**
     * Searches for BLE devices. Locking on this stops two searches from interleaving their stop,
     * disconnect and start steps. The wireless scan is stopped and the Bluetooth scale
     * disconnected before scanning.
     */
    public void syncfindDeviceList(boolean isFull) {
        synchronized (this) {
            if (!mBluetoothAdapter.isEnabled()) {
                devicesServiceListener.onBtPermissionError();
                return;
            }
            if (!ReactNativeUtil.checkPermission(mContext, BT_PERMISSION)) {
                devicesServiceListener.onBtPermissionError();
                return;
            }
            wirelessScaleUtils.stopScan();
            btScaleUtils.disConnectScale();
            doDaltaliaBleBtScan(isFull);

        }
    }

    /**
     * isFull is handed to the new callback along with the listener, and found devices are expected
     * to be reported through that listener.
     */
    private void doDaltaliaBleBtScan(boolean isFull){
        leScanCallback = new LeScanCallback1(isFull,devicesServiceListener);
        startLeScan();
    }

    /**
     * Does nothing if no search has ever started; otherwise it stops the scan for the latest
     * callback.
     */
    public void syncStopFindDevice() {
        if (leScanCallback != null) {
            stopLeScan();
        }
    }

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off, and in that case the method
     * returns without scanning or telling the listener.
     */
    private void startLeScan(){
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return;
        }
        // Low-latency mode with report delay 0 gives each result as soon as it is seen, not in
        // batches; the null filter list means no advertisement is filtered out.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build();
        bluetoothLeScanner.startScan(null,scanSettings,leScanCallback );
    }

    /**
     * Needs the same callback object that started the scan; a null scanner (Bluetooth off) skips
     * the stop.
     */
    private void stopLeScan(){
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return;
        }
        bluetoothLeScanner.stopScan(leScanCallback);
    }

    /**
     * Runs the same adapter and permission checks as the search and only logs the permission case.
     * The listener is passed to the scale helper so it can send its own events.
     */
    public void asyncConnectBtScale(String btMac, boolean autoSend) {
        if (!mBluetoothAdapter.isEnabled()) {
            devicesServiceListener.onBtPermissionError();
            return;
        }
        if (!ReactNativeUtil.checkPermission(mContext, BT_PERMISSION)) {
            devicesServiceListener.onBtPermissionError();
            LogUtils.d(TAG,"[connectDevice]没有申请蓝牙权限");
            return;
        }
        btScaleUtils.connectScale(btMac, autoSend,devicesServiceListener);
    }

    /**
     * Disconnects through the scale helper without clearing isScaleOnline; the flag changes only
     * when broadcastBtScaleOnline is called.
     */
    public void asyncDisConnectDevice() {
        btScaleUtils.disConnectScale();
    }


    /**
     * Runs on the thread pool because the helper call may throw SQLException; such an error is
     * only printed and no result reaches the bridge.
     */
    public void asyncSetUpWeight(String scaleMac, int tare) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try {
                    btScaleUtils.doSetUpWeight(scaleMac,tare);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern as asyncSetUpWeight, for the helper's doSendZhiling.
     */
    public void asyncSendZhiling(String scaleMac) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try {
                    btScaleUtils.doSendZhiling(scaleMac);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same pattern again, for doSendQupi.
     */
    public void asyncSendQupi(String scaleMac) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try {
                    btScaleUtils.doSendQupi(scaleMac);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Despite the async prefix, this and the following forwarders call the scale helper directly
     * on the caller's thread.
     */
    public void asyncSyncGoodsToBTScale(String scaleMac, boolean autoSend) {
        btScaleUtils.finalDoSyncGoods(scaleMac, autoSend);
    }

    /**
     * The SSID and password are passed on unchanged to the scale helper's doConfigWifi.
     */
    public void asyncSendMcuWithSSID(String scaleMacAddress, String ssid, String password) {
        btScaleUtils.doConfigWifi(scaleMacAddress, ssid,password);
    }

    public void asyncSendMcuWithUserId(String scaleMacAddress,boolean autoSend) {
        btScaleUtils.finalDoEmployeeLogin(scaleMacAddress,autoSend);
    }

    public void asyncSyncClientToBTScale(String scaleMac, boolean autoSend) {
        btScaleUtils.finalDoSyncCustomInfo(scaleMac, autoSend);
    }

    public void asyncSyncPrintDataToBTScale(String scaleMac, boolean autoSend) {
        btScaleUtils.finalDoSendPrintFormatInfo(scaleMac,autoSend);
    }

    public void asyncSyncTagPrintDataToBTScale(String scaleMac, boolean autoSend) {
        btScaleUtils.asyncSyncTagPrintDataToBTScale(scaleMac,autoSend);
    }

    public void asyncSendDevName(String scaleMac) {
        btScaleUtils.sendDevName(scaleMac);
    }

    /**
     * Returns a print layout. With isScaleFormat true it is read by the given address, with the
     * scale default list as fallback; otherwise it is read by the printer address saved in
     * preferences, with the Bluetooth-printer default list as fallback. A missing row, a null
     * stored object or a read error all lead to the default list, and the result is always codeId
     * 1.
     */
    public void asyncGetPrintFormat(String address, boolean isScaleFormat, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> textViewBeans = null;
                if(isScaleFormat == true){
                    try {
                        OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getPrintInfoForId(address);
                        if(mPrintInfo != null){
                            // The stored info string is turned back into objects by SPHelper and
                            // cast to a list of TextViewBean without checking its type.
                            textViewBeans = (List<TextViewBean>) SPHelper.stringToObject(mPrintInfo.getInfo());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    if(textViewBeans ==  null) {
                        textViewBeans = ScaleUtil.getDefPrintfList(mContext);
                    }
                }else{
                    try {
                        // The address is null when no printer has been saved, and the lookup then
                        // runs with null.
                        String btPrintfAdress = (String)SPHelper.get(mContext,"btPrintfAddress",null);
                        OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getBtPrintInfoForId(btPrintfAdress);
                        if(mPrintInfo != null){
                            textViewBeans = (List<TextViewBean>) SPHelper.stringToObject(mPrintInfo.getInfo());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    if(textViewBeans ==  null) {
                        textViewBeans = ScaleUtil.getDefBtPrintfList(mContext);
                    }
                }

                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.get_printer_format_success));
                WritableArray listArray = Arguments.createArray();

                for(TextViewBean textViewBean : textViewBeans){
                    // Each bean is given the context before building its map; scale layouts use
                    // getMap and printer layouts getBtPrintMap.
                    textViewBean.setContext(mContext);
                    if(isScaleFormat == true) {
                        listArray.pushMap(textViewBean.getMap());
                    }else{
                        listArray.pushMap(textViewBean.getBtPrintMap());
                    }
                }

                writableMap.putArray("list", listArray);
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Saves a print layout. An empty array is replaced by the matching default list, so saving
     * nothing resets the layout to its defaults. The row is updated if one exists for the address,
     * otherwise a new one is added with type "print" or "btPrint". The Promise resolves codeId 1
     * even when the database write fails, because that error is only printed.
     */
    public void asyncSavePrintFormat(String address, boolean isScaleFormat, ReadableArray listArray, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> textViewBeans = new ArrayList<>();
                for(int i=0;i<listArray.size();i++){
                    ReadableMap mapTmp = listArray.getMap(i);
                    TextViewBean textViewBean = new TextViewBean();
                    textViewBean.initData(mapTmp);
                    textViewBeans.add(textViewBean);
                }
                if (textViewBeans.size() == 0) {
                    if(isScaleFormat == true) {
                        textViewBeans = ScaleUtil.getDefPrintfList(mContext);
                    }else{
                        textViewBeans = ScaleUtil.getDefBtPrintfList(mContext);
                    }
                }
                //保存
                if(isScaleFormat == true) {
                    if(textViewBeans.size() > 0){
                        try {
                            OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                            OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getPrintInfoForId(address);
                            if(mPrintInfo != null){
                                String infoStr = (String) SPHelper.objectToString(textViewBeans);
                                mPrintInfo.setInfo(infoStr);
                                mPrintInfoDao.printInfoUpdate(mPrintInfo);
                            }else{
                                mPrintInfo = new OrmlitePrintInfo();
                                mPrintInfo.setType("print");
                                mPrintInfo.setAddress(address);
                                String infoStr = (String) SPHelper.objectToString(textViewBeans);
                                mPrintInfo.setInfo(infoStr);
                                mPrintInfoDao.printInfoAdd(mPrintInfo);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    if(textViewBeans.size() > 0){
                        try {
                            // Printer layouts are keyed by the printer address saved in
                            // preferences, not by the address argument.
                            String btPrintfAdress = (String)SPHelper.get(mContext,"btPrintfAddress",null);
                            OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                            OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getBtPrintInfoForId(btPrintfAdress);
                            if(mPrintInfo != null){
                                String infoStr = (String) SPHelper.objectToString(textViewBeans);
                                mPrintInfo.setInfo(infoStr);
                                mPrintInfoDao.printInfoUpdate(mPrintInfo);
                            }else{
                                mPrintInfo = new OrmlitePrintInfo();
                                mPrintInfo.setType("btPrint");
                                mPrintInfo.setAddress(btPrintfAdress);
                                String infoStr = (String) SPHelper.objectToString(textViewBeans);
                                mPrintInfo.setInfo(infoStr);
                                mPrintInfoDao.printInfoAdd(mPrintInfo);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //返回结果
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.save_printer_format_success));
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * The listener is handed to the scale helper's socket connection.
     */
    public void asyncConnectSocketService() {
        btScaleUtils.connectSocket1(devicesServiceListener);
    }

    public void asyncDisConnectSocketService() {
        btScaleUtils.disConnectSocket1();
    }

    /**
     * Asks the scale helper for the online status of the given scale; nothing is returned here.
     */
    public void asyncGetScaleConnectStatus(String btScale) {
        btScaleUtils.getDeviceOnlineStatus(btScale);
    }


    /**
     * Label layouts use a separate lookup, getPrintTagInfoForId, fall back to the default label
     * list, and are sent through getMap1. No context is set on these beans.
     */
    public void asyncGetTagFormat(String address, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> textViewBeans = null;
                try {
                    OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                    OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getPrintTagInfoForId(address);
                    if(mPrintInfo != null){
                        textViewBeans = (List<TextViewBean>) SPHelper.stringToObject(mPrintInfo.getInfo());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if(textViewBeans ==  null) {
                    textViewBeans = ScaleUtil.getDefLabelList(mContext);
                }

                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.get_label_format_success));
                WritableArray listArray = Arguments.createArray();
                for(TextViewBean textViewBean : textViewBeans){
                    listArray.pushMap(textViewBean.getMap1());
                }
                writableMap.putArray("list", listArray);
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Works like asyncSavePrintFormat for labels: beans are filled by initData1, an empty array
     * saves the default label list, new rows get type "printTag", and the reply is always codeId
     * 1.
     */
    public void asyncSaveTagFormat(String address, ReadableArray listArray, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<TextViewBean> textViewBeans = new ArrayList<>();
                for(int i=0;i<listArray.size();i++){
                    ReadableMap mapTmp = listArray.getMap(i);
                    TextViewBean textViewBean = new TextViewBean();
                    textViewBean.initData1(mapTmp);
                    textViewBeans.add(textViewBean);
                }
                if (textViewBeans.size() == 0) {
                    textViewBeans = ScaleUtil.getDefLabelList(mContext);
                }
                if(textViewBeans.size() > 0){
                    try {
                        OrmlitePrintInfoDao mPrintInfoDao = new OrmlitePrintInfoDao();
                        OrmlitePrintInfo mPrintInfo = mPrintInfoDao.getPrintTagInfoForId(address);
                        if(mPrintInfo != null){
                            String infoStr = (String) SPHelper.objectToString(textViewBeans);
                            mPrintInfo.setInfo(infoStr);
                            mPrintInfoDao.printInfoUpdate(mPrintInfo);
                        }else{
                            mPrintInfo = new OrmlitePrintInfo();
                            mPrintInfo.setType("printTag");
                            mPrintInfo.setAddress(address);
                            String infoStr = (String) SPHelper.objectToString(textViewBeans);
                            mPrintInfo.setInfo(infoStr);
                            mPrintInfoDao.printInfoAdd(mPrintInfo);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                //返回结果
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.save_label_format_success));
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Returns the selected scale. If the key saved under selectDevice still matches a stored
     * device, that device is returned at once. Otherwise the first wifiScale, then btScale, then
     * netScale device becomes the selection and is saved. With no scales at all the key is removed
     * and codeId -1 with no-data is resolved. For example, if the selected scale was deleted, the
     * lookup returns null and the first remaining scale is chosen.
     */
    public void asyncGetSelectDevice(Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                OrmliteDevices saveDevice = null;
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    String selectscale = (String) SPHelper.get(mContext, "selectDevice", null);
                    if(selectscale != null){
                        saveDevice = mDevicesDao.queryDevicesById(selectscale);
                        if(saveDevice != null ){
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putInt("codeId", 1);
                            writableMap.putString("message", mContext.getString(R.string.get_success));
                            writableMap.putMap("data", saveDevice.getMap(mContext));
                            promise.resolve(writableMap);
                            return;
                        }


                    }
                    //还没选中就获取设备列表
                    //获取所有电子秤
                    String type = "wifiScale";
                    List<OrmliteDevices> wifiScaleList = mDevicesDao.queryDevicesByTpye(type);
                    type = "btScale";
                    List<OrmliteDevices> blueScaleList = mDevicesDao.queryDevicesByTpye(type);
                    type = "netScale";
                    List<OrmliteDevices> netScaleList = mDevicesDao.queryDevicesByTpye(type);
                    List<OrmliteDevices> allTypeScale = new ArrayList<>();
                    if (wifiScaleList != null && !wifiScaleList.isEmpty()) {
                        allTypeScale.addAll(wifiScaleList);
                    }
                    if (blueScaleList != null && !blueScaleList.isEmpty()) {
                        allTypeScale.addAll(blueScaleList);
                    }
                    if (netScaleList != null && !netScaleList.isEmpty()) {
                        allTypeScale.addAll(netScaleList);
                    }
                    if(allTypeScale.size() > 0){
                        saveDevice = allTypeScale.get(0);
                        SPHelper.put(mContext, "selectDevice", saveDevice.getMacAddress());
                    }else{
                        SPHelper.remove(mContext, "selectDevice");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (saveDevice != null) {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("codeId", 1);
                    writableMap.putString("message", mContext.getString(R.string.get_success));
                    writableMap.putMap("data", saveDevice.getMap(mContext));
                    promise.resolve(writableMap);
                } else {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Saves the scaleMac entry as the selection without checking that such a device exists;
     * asyncGetSelectDevice falls back to the first scale if it does not.
     */
    public void asyncSetSelectDevice(ReadableMap devicesInfo, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String device = devicesInfo.getString("scaleMac");
                LogUtils.d(TAG,"选中设备 device = " + device);
                //存储选中设备
                SPHelper.put(mContext, "selectDevice", device);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.set_success));
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Only a stored device of type btScale is asked for its BLE online state; an unknown address,
     * any other type or a database error reports false. The reply is codeId 1 in every case.
     */
    public void asyncGetScaleStatues(String scaleAddress, Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                boolean isConnect = false;
                try {
                    OrmliteDevicesDao mDevicesDao = new OrmliteDevicesDao();
                    OrmliteDevices selectscale = mDevicesDao.queryDevicesById(scaleAddress);
                    if (selectscale!=null && "btScale".equals(selectscale.getType())) {
                        //此设备为蓝牙设备
                        isConnect = DaltaliaBleUitl.getInstance().isOnline(scaleAddress);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG,">>>>>>> asyncGetScaleStatues 连接状态 address ="+scaleAddress+" isOnline = "+isConnect);
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.get_success));
                writableMap.putBoolean("statue",isConnect);
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Implemented by the bridge side; the string arguments here carry JSON text built by this
     * class, and a disabled adapter and a missing permission both arrive as onBtPermissionError.
     */
    public interface IDevicesServiceListener {
        void onUpDeviceData(String pointMessage);
        void onBtPermissionError();
        void onBtIsClose();
        void onFindDevice(String deviceId, String deviceName, String MAC, String BtDevice);
        void onUpScaleWeightData(String msgJsonObject);
        void onUpDevicesOnline(String msgJsonObject);
    }
}
