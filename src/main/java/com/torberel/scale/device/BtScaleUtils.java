/*
 * Drives one Bluetooth scale connection through the BLE helper singleton. A ScaleConnectThread
 * connects and reconnects, and its listener hands each JSON reply to doParseReceiverData or
 * doNewParseReceiverData, which write volatile reply fields. Nearly every send method resets one
 * of those fields to -1, sends, sleeps and polls it, so replies reach senders only through this
 * shared state. Two commands that use the same field must therefore not overlap. Sale records go
 * into totalOrderList during an offline batch and straight to the order saver otherwise.
 * Background threads push goods, staff, customer and print-format data over Bluetooth or the
 * socket helper.
 */
package com.torberel.scale.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.protocol.NettyProtocolNative;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.protocol.WirelessProtocolNative;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleCmdUtil;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SyncGoodData;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.daltalia.bleconnect.DaltaliaBleUitl;
import com.daltalia.bleconnect.DaltaliaConnectListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BtScaleUtils {

	private static final String TAG = "DevicesService";
	private final Context mContext;

	private final BluetoothAdapter mBluetoothAdapter;
	/**
	 * The single connect thread. connectScale and disConnectScale stop the old thread before
	 * replacing or clearing it, so at most one of them owns the BLE reconnect loop at a time.
	 */
	private ScaleConnectThread connectThread;

	/**
	 * Wall-clock time in ms of the last order-related reply. The connect thread compares it with
	 * now and closes an offline batch after 3000 ms without data.
	 */
	public long lastOrderTime;
	/**
	 * True between an offline-batch start reply and its end reply or timeout. While it is true,
	 * sellData records go into totalOrderList instead of the saver, and toinit waits for it to
	 * drop before sending setup commands.
	 */
	public volatile boolean isReceiveTotalOrdering = false;
	/**
	 * Reset to false when a batch starts. saveTotalOrders sets it, so a batch that is closed by
	 * both the end reply and the silence timeout is handed to the saver once.
	 */
	public volatile boolean isReceiveTotalSaved = false;
	/**
	 * Raw JSON text of each accepted sale record in the current offline batch. It is cleared on
	 * batch start, on a failed end reply and by stopShowOrderDailoge.
	 */
	private List<String> totalOrderList = new ArrayList<String>();

	/**
	 * When false, the start of an offline batch is not reported to the UI. The end of the batch is
	 * still reported.
	 */
	public boolean isShowSyncDailog = true;
	/**
	 * Reply fields. A sender sets one to -1 (versionResult to null), and the matching parser case
	 * overwrites it with the RESULT or info value. Most senders accept any other value as an
	 * answer, while the chunked senders need exactly 1.
	 */
	private volatile int devinfo;
	private volatile int init_result;
	private volatile int upweithResult;
	private volatile int ota_result;
	private volatile int sendMacRet;
	private volatile int sendWifiRet;
	private volatile int sendGoZeroRet;
	private volatile int sendGoTabRet;
	private volatile int sendConfigPrintRet;
	private volatile int syncOneGoodResult;
	private volatile int sendGoodCodeRet;
	private volatile int syncGoodResult;
	private volatile int sendDevNameResult;
	private volatile int sendDeleteGoodRet;
	private volatile int sendLabelPrintRet;
	private volatile int setWifiRet;
	private volatile int sendEmployeeLoginRet;
	private volatile int sendSyncCustomInfoRet;
	private volatile int init_result1;
	private volatile int openUpWeightFlag;
	private volatile int syncTimeResult;
	private volatile String versionResult;



	/**
	 * Set by connectScale. When true, the connect thread makes one bind attempt instead of running
	 * the reconnect loop, and no order saver is created.
	 */
	private volatile boolean isBind; // 是新绑定的电子秤
	/**
	 * Only one of the two savers is used, chosen by ScaleConstants.isLocalMode. connectScale
	 * creates it for non-bind connections and disConnectScale stops and clears it, so it is null
	 * during a bind.
	 */
	public OrderSaveUtil mOrderSaveUtil;
	public OrderLocalSaveUtil mOrderLocalSaveUtil;

	/**
	 * Chunk size in hex characters for barcode transfer. doBtSendGood rewrites it to 22 or 26
	 * depending on the protocol, so this static value is shared by every instance.
	 */
	private static int GOOD_CODE_LEN = 22;
	/**
	 * Goods per barcode group. Each group becomes one hex string with its own checksum.
	 */
	private static final int GOOD_LEN = 100;
	/**
	 * Goods per sync packet. doBtSendGood rewrites it to 8, 6 or 1 depending on the protocol and
	 * device info bit 4.
	 */
	private static int SYNC_GOOD_LEN = 8;

	/**
	 * Keeps the context for strings, assets and preferences. The adapter is later used only for
	 * isEnabled checks in the connect thread.
	 */
	public BtScaleUtils(Context context) {
		this.mContext = context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 向ui界面传递数据记录
	 *
	 * @param data
	 */
	public void doUpDeviceMap(String address, int flag, String CMD, String message, int data) {
		// Drops the event when no listener is registered. The listener is set only by connectScale
		// or connectSocket1.
		if (devicesServiceListener == null)
			return;
		try {
			// Builds a flat JSON event. Every caller in this class passes codeId 1 for success or
			// -1 for failure; CMD names the event, and data carries a count or reply value.
			JSONObject obj = new JSONObject();
			obj.put("codeId", flag);
			obj.put("address", address);
			obj.put("message", message);
			obj.put("CMD", CMD);
			obj.put("data", data);
			devicesServiceListener.onUpDeviceData(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向ui界面传递数据记录
	 *
	 * @param data
	 */
	public void doUpPercent(String address, String CMD, String message, int data, int index) {
		// Progress event. data holds the total number of steps and index the current step, e.g.
		// data 3 and index 2 for the second of three chunks; codeId is always 1 here.
		if (devicesServiceListener == null)
			return;
		try {
			JSONObject obj = new JSONObject();
			obj.put("codeId", 1);
			obj.put("address", address);
			obj.put("message", message);
			obj.put("CMD", CMD);
			obj.put("data", data);
			obj.put("index", index);
			devicesServiceListener.onUpDeviceData(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the reconnect listener's onFail. It closes an open offline batch on the UI and
	 * discards its records without saving them, unlike the timeout path in the connect thread,
	 * which saves.
	 */
	public void stopShowOrderDailoge(String btAddress1) {
		if (isReceiveTotalOrdering) {
			LogUtils.e(TAG, "蓝牙断开，关闭同步离线订单对话框");
			isReceiveTotalOrdering = false;
			doUpDeviceMap(btAddress1, 1, "syncOrderDataEnd", mContext.getString(R.string.sync_offline_orders_end), 0);
			totalOrderList.clear();
		}
	}

	/**
	 * Timestamps of the new-protocol batch start and end replies. They are used only for the
	 * duration log.
	 */
	long start;
	long end;

	/**
	 * Saves the offline-order batch once: only the first of the end reply and the silence check
	 * that closes a batch saves it.
	 */
	private void saveTotalOrders() {
		// The saver for the current isLocalMode is read at save time and must be non-null, which
		// holds for connections started with isBind false.
		if (!isReceiveTotalSaved) {
			isReceiveTotalSaved = true;
			if (ScaleConstants.isLocalMode)
				mOrderLocalSaveUtil.savaOrder(totalOrderList);
			else
				mOrderSaveUtil.savaOrder(totalOrderList);
		}
	}

	/**
	 * 解析数据呀 --新协议
	 *
	 * @param receiverData
	 */
	private void doNewParseReceiverData(String btAddress, String receiverData) {
		// Empty input is ignored. Malformed JSON, or a missing CMD or RESULT key, throws
		// JSONException, which is printed and drops the whole message.
		if (ScaleUtil.isStringEmpty(receiverData))
			return;
		try {
			JSONObject json = new JSONObject(receiverData);
			String cmd = json.getString("CMD");
			// Each case writes the reply field that a waiting sender polls. Cases that no sender
			// polls only forward the value to the UI.
			switch (cmd) {
			case "wightData":// 接收重量数据
				upWeightToUi(btAddress, json);
				break;
			case "openUpWeight": // 向上立即上传重量
				// This field is also polled by upWeight1 and by the connect thread's openUpWeight,
				// so a reply to either releases both.
				openUpWeightFlag = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, cmd, mContext.getString(R.string.report_weight_switch), openUpWeightFlag);
				break;
			case "init":
				init_result1 = json.getInt("RESULT");
				break;
			case "delGood":
				sendDeleteGoodRet = json.getInt("RESULT");
				break;
			case "syncOrderStart":
				start = System.currentTimeMillis();
				// all defaults to 0 when the start reply carries no count. It is only logged and
				// shown to the UI, never checked against the records received.
				int all = 0;
				if (json.has("all"))
					all = json.getInt("all");
				LogUtils.d(TAG, "同步离线订单开始：共" + all + "条");
				if (isShowSyncDailog)
					doUpDeviceMap(btAddress, 1, "syncOrderDataStart", mContext.getString(R.string.sync_offline_orders_start), all);
				// Raising the flag routes later sellData records into totalOrderList. Resetting
				// isReceiveTotalSaved lets this batch be saved once.
				isReceiveTotalOrdering = true;
				isReceiveTotalSaved = false;
				totalOrderList.clear();
				// Seeds the silence timer, so the connect thread's 3000 ms check counts from the
				// batch start even before the first record.
				lastOrderTime = System.currentTimeMillis();
				break;
			case "syncOrderEnd":
				lastOrderTime = System.currentTimeMillis();
				end = System.currentTimeMillis();
				LogUtils.d(TAG, "同步离线订单用时：" + (end - start) + "ms");
				isReceiveTotalOrdering = false;
				doUpDeviceMap(btAddress, 1, "syncOrderDataEnd", mContext.getString(R.string.sync_offline_orders_end), 0);
				// RESULT 0 hands the collected batch to the saver. Any other value discards the
				// records, and the UI is told the batch ended either way.
				if (json.getInt("RESULT") == 0) {
					LogUtils.d(TAG, "同步离线订单成功：共" + totalOrderList.size() + "条记录");
					saveTotalOrders();
				} else {
					LogUtils.d(TAG, "同步离线订单失败：清除" + totalOrderList.size() + "条记录");
					totalOrderList.clear();
				}
				break;
			// Every sale record refreshes lastOrderTime, so a steady stream of records keeps an
			// offline batch open past the 3000 ms check.
			case "sellData":
				lastOrderTime = System.currentTimeMillis();
				String result = json.getString("RESULT");
				// Only records whose RESULT reads "1" are kept. Others refresh the timer and are
				// dropped.
				if (result.equals("1")) {
					if (isReceiveTotalOrdering) {// 同步离线订单流程收到订单信息
						// 添加到离线订单列表
						totalOrderList.add(receiverData);
					} else {
						// 添加到实时订单队列
						if (ScaleConstants.isLocalMode)
							mOrderLocalSaveUtil.savaOrder(receiverData);
						else
							mOrderSaveUtil.savaOrder(receiverData);
					}
				}
				break;
			// cmd_t and cmd_o replies update the same fields as the old goTab and goZero replies,
			// and they are reported to the UI under the names goTab and goZero.
			case "cmd_t":// 去皮
				sendGoTabRet = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, "goTab", mContext.getString(R.string.send_tare_command_success), sendGoTabRet);
				break;
			case "cmd_o":// 手动置零
				sendGoZeroRet = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, "goZero", mContext.getString(R.string.send_zero_command_success), sendGoZeroRet);
				break;
			case "sendPrint":
				sendConfigPrintRet = json.getInt("RESULT");
				break;
			case "sendLabelPrint":
				sendLabelPrintRet = json.getInt("RESULT");
				break;
			case "syncGood":// 同步单个商品
				syncOneGoodResult = json.getInt("RESULT");
				break;
			case "sendGoodCode":// 同步单个条形码
				sendGoodCodeRet = json.getInt("RESULT");
				break;
			case "syncGoodsRet":// 同步商品结果
				syncGoodResult = json.getInt("RESULT");
				break;

			case "sendDevName":
				sendDevNameResult = json.getInt("RESULT");
				break;
			// Inverts the value: RESULT 0 stores 1, and anything else stores 0. doBtSendGoodRet's
			// wait ends on any stored value, so both outcomes release it.
			case "syncGoodRet":
				if (json.getInt("RESULT") == 0)
					syncGoodResult = 1;
				else
					syncGoodResult = 0;
				break;
			case "setWifi":
				setWifiRet = json.getInt("RESULT");
				break;
			case "setCashier":
				sendEmployeeLoginRet = json.getInt("RESULT");
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析数据呀 --旧协议
	 *
	 * @param receiverData
	 */
	private void doParseReceiverData(String btAddress, String receiverData) {
		// Same reset-and-poll contract as the new-protocol parser. The reconnect listener feeds it
		// from onReceiver0.
		if (ScaleUtil.isStringEmpty(receiverData))
			return;
		try {
			JSONObject json = new JSONObject(receiverData);
			String cmd = json.getString("CMD");
			switch (cmd) {
			case "wightData":// 接收重量数据
				upWeightToUi(btAddress, json);
				break;
			case "syncTime":
				syncTimeResult = json.getInt("RESULT");
				break;
			case "getBatteryStatus":
				// info arrives as text and is parsed to an int, which releases
				// getScaleBatteryStatus's poll.
				devinfo = Integer.parseInt(json.getString("info"));
				break;
			case "getBtVersion":
				// Storing versionResult first releases getScaleBtVersion's poll. The prefix is
				// then stripped, e.g. "SDI_BLE_V1.0.3" gives "1.0.3", for comparison with the
				// bundled OTA files.
				versionResult = json.getString("RESULT");
				updateScaleVersion(btAddress, versionResult);
				String version = versionResult.replace("SDI_BLE_V", "");
				// Runs inside the parser and either starts the OTA thread or spawns toinit, so the
				// old-protocol init sequence follows only a version reply.
				doCheckBtVersion(btAddress,version);
				break;
			case "init":
				init_result = json.getInt("RESULT");
				break;
			case "otaResult":
				ota_result = json.getInt("RESULT");
				break;
			// The old protocol opens a batch with RESULT 58 and closes it with 53. Other values
			// only refresh lastOrderTime. This path has no failure branch.
			case "syncOrderData":
				lastOrderTime = System.currentTimeMillis();
				int sync = json.getInt("RESULT");
				if (sync == 58) {
					if (isShowSyncDailog)
						doUpDeviceMap(btAddress, 1, "syncOrderDataStart", mContext.getString(R.string.sync_offline_orders_start), 0);
					isReceiveTotalOrdering = true;
					isReceiveTotalSaved = false;
					totalOrderList.clear();
				} else if (sync == 53) {
					doUpDeviceMap(btAddress, 1, "syncOrderDataEnd", mContext.getString(R.string.sync_offline_orders_end), 0);
					isReceiveTotalOrdering = false;
					saveTotalOrders();
				}
				break;
			case "sellData":
				lastOrderTime = System.currentTimeMillis();
				String result = json.getString("RESULT");
				if (result.equals("1")) {
					if (isReceiveTotalOrdering) {// 同步离线订单流程收到订单信息
						// 添加到离线订单列表
						totalOrderList.add(receiverData);
					} else {
						// 添加到实时订单队列
						if (ScaleConstants.isLocalMode)
							mOrderLocalSaveUtil.savaOrder(receiverData);
						else
							mOrderSaveUtil.savaOrder(receiverData);
					}
				}
				break;
			case "upWeight": // 向上立即上传重量
				upweithResult = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, cmd, mContext.getString(R.string.report_weight_switch), upweithResult);
				break;
			case "sendMac":
				sendMacRet = json.getInt("RESULT");
				break;
			case "sendPrint":
				sendConfigPrintRet = json.getInt("RESULT");
				break;
			case "sendCustom":
				sendSyncCustomInfoRet = json.getInt("RESULT");
				break;
			case "sendLabelPrint":
				sendLabelPrintRet = json.getInt("RESULT");
				break;
			case "configwifi":
				sendWifiRet = json.getInt("RESULT");
				break;
			case "emmLogin":
				sendEmployeeLoginRet = json.getInt("RESULT");
				break;
			case "delGood":
				sendDeleteGoodRet = json.getInt("RESULT");
				break;
			case "goTab":// 去皮
				sendGoTabRet = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, cmd, mContext.getString(R.string.send_tare_command_success), sendGoTabRet);
				break;
			case "goZero":// 手动置零
				sendGoZeroRet = json.getInt("RESULT");
				doUpDeviceMap(btAddress, 1, cmd, mContext.getString(R.string.send_zero_command_success), sendGoZeroRet);
				break;
			case "syncGood":// 同步单个商品
				syncOneGoodResult = json.getInt("RESULT");
				break;
			case "sendGoodCode":// 同步商品的条形码
				sendGoodCodeRet = json.getInt("RESULT");
				break;
			case "syncGoodsRet":// 同步商品结果
				syncGoodResult = json.getInt("RESULT");
				break;
			case "syncGoodRet":
				if (json.getInt("RESULT") == 0)
					syncGoodResult = 1;
				else
					syncGoodResult = 0;
				break;
			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*************************************************
	 * 连接/断开电子秤
	 ************************************************************/

	/**
	 * 断开所有连接，但不释放蓝牙服务
	 */
	public void disconnectAll() {
		DaltaliaBleUitl.getInstance().disconnectAll();
	}

	/**
	 * 断开所有的连接，并且释放蓝牙服务
	 */
	public void closeAll() {
		DaltaliaBleUitl.getInstance().closeAll();
	}

	/**
	 * Cleared before each connect attempt and set by a listener callback. The connect thread waits
	 * on it in 1 s steps, so nothing after the connect call runs until a callback sets it.
	 */
	private boolean isStartConnected;
	private DevicesServiceUtil.IDevicesServiceListener devicesServiceListener;
	/**
	 * True while the reconnect loop runs. connectScale ignores a non-bind request while it is set,
	 * but a bind request always proceeds.
	 */
	public boolean isBtScaleConnectRunning = false;

	/**
	 * Replaces the current connection: it drops the socket-side scale, tears down BLE, the old
	 * thread and the saver via disConnectScale, then starts a fresh ScaleConnectThread for
	 * scaleId.
	 */
	public void connectScale(String scaleId, boolean isBind,
			DevicesServiceUtil.IDevicesServiceListener devicesServiceListener) {
		synchronized (this) {
			LogUtils.d(TAG, "****** 连接电子秤address =" + scaleId + " isFind =" + isBind);

			// The check must come before disConnectScale, because that call clears
			// isBtScaleConnectRunning.
			if (isBtScaleConnectRunning) {
				if (!isBind) {
					LogUtils.d(TAG, "****** 连接线程正在运行，直接退出 address = " + scaleId + " isFind =" + isBind + " ******");
					return;
				}
			}

			DevicesServiceUtil.getInstance().syncDisconnectWifiScale();

			disConnectScale();

			this.devicesServiceListener = devicesServiceListener;
			this.isBind = isBind;
			// A new saver is bound to scaleId and started only when isBind is false. The bind
			// listener never handles sellData, so none is needed there.
			if (ScaleConstants.isLocalMode) {
				if (mOrderLocalSaveUtil != null) {
					mOrderLocalSaveUtil.stopSaveLocalOrderThread();
					mOrderLocalSaveUtil = null;
				}
				if (!isBind) {
					mOrderLocalSaveUtil = new OrderLocalSaveUtil(mContext);
					mOrderLocalSaveUtil.startSaveLocalOrderThread();
					mOrderLocalSaveUtil.setDevNumber(scaleId);
				}
			} else {
				if (mOrderSaveUtil != null) {
					mOrderSaveUtil.stopSaveOrderThread();
					mOrderSaveUtil = null;
				}
				if (!isBind) {
					mOrderSaveUtil = new OrderSaveUtil(mContext);
					mOrderSaveUtil.startSaveOrderThread();
					mOrderSaveUtil.setDevNumber(scaleId);
				}
			}

			if (connectThread != null) {
				connectThread.stopThread();
				connectThread = null;
			}
			// The thread reads isBind from this object, so the assignment above must precede
			// start.
			connectThread = new ScaleConnectThread(scaleId);
			connectThread.start();
		}
	}

	/**
	 * Each step checks for null, so this also works with nothing connected. It leaves both isBind
	 * and the running flag false.
	 */
	public void disConnectScale() {
		DaltaliaBleUitl.getInstance().disconnectAll();
		DaltaliaBleUitl.getInstance().closeAll();
		if (connectThread != null)
			connectThread.stopThread();
		connectThread = null;
		if (ScaleConstants.isLocalMode) {
			if (mOrderLocalSaveUtil != null)
				mOrderLocalSaveUtil.stopSaveLocalOrderThread();
			mOrderLocalSaveUtil = null;
		} else {
			if (mOrderSaveUtil != null)
				mOrderSaveUtil.stopSaveOrderThread();
			mOrderSaveUtil = null;
		}
		isBind = false;
		isBtScaleConnectRunning = false;
	}

	/**
	 * 实时返回重量数据
	 */
	private void upWeightToUi(String address, JSONObject result) throws JSONException {
		// Converts a scale weight message into a btWightData event for onUpScaleWeightData. point
		// defaults to 3 when the message has none.
		try {
			int point = 3;
			if (result.has("point"))
				point = result.getInt("point");
			// unit, RESULT, isStable, isZero and isShelling are required keys. A missing key
			// throws JSONException, and the event is not sent.
			int unit = result.getInt("unit");
			String RESULT = result.getString("RESULT");
			int stable = result.getInt("isStable");
			int zero = result.getInt("isZero");
			int tape = result.getInt("isShelling");

			JSONObject obj = new JSONObject();
			obj.put("codeId", 1);
			obj.put("address", address);
			obj.put("message", mContext.getString(R.string.report_weight_command));
			obj.put("CMD", "btWightData");
			JSONObject jo = new JSONObject();
			// RESULT is sent as an integer without scaling, e.g. "1250" with point 3 is passed as
			// weight 1250 and point 3.
			jo.put("weight", Integer.parseInt(RESULT));
			jo.put("point", point);
			jo.put("stable", stable);
			jo.put("unit", unit);
			jo.put("zero", zero);
			// The listener receives isShelling under the key "tabe".
			jo.put("tabe", tape);
			obj.put("data", jo);
			devicesServiceListener.onUpScaleWeightData(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*************************************************************************************
	 * *****************************发送单个指令************************************************
	 ************************************************************************************************/

	/**
	 * 发送设备名称
	 *
	 * @param btAddress
	 */
	public void sendDevName(String btAddress) {

		// Runs on its own thread because the retry loop sleeps. It sends only when device info bit
		// 0x800 is set and the helper reports the scale online.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendDevNameResult = -1;
				try {
					OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(btAddress);
					if (devices != null) {
						if ((devices.getInfo() & 0x800) != 0x800)
							return;
						if (!(DaltaliaBleUitl.getInstance().isOnline(btAddress))) {
							return;
						}
						String name = devices.getName();
						// The name is sent as the hex of its GBK bytes, two hex characters per
						// byte, e.g. a 4-byte name becomes 8 characters.
						String hexstring = ScaleUtil.bytesToHexString(name.getBytes("GBK"));
						String jsonStr = "{\"CMD\":\"sendDevName\",\"name\":\"" + hexstring + "\"}";
						// tryNum 2 allows three sends 500 ms apart. Any reply other than -1 ends
						// the loop, and failure is only logged.
						int tryNum = 2;
						boolean flag = false;
						while (true) {
							DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, jsonStr);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (sendDevNameResult != -1) {
								flag = true;
								break;
							}
							tryNum--;
							if (tryNum < 0)
								break;
						}
						if (!flag) {
							LogUtils.e(TAG, "智能收银秤发送设备名称失败！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, "智能收银秤发送设备名称异常：" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 发送同步MAC地址命令
	 */
	public boolean syncMacAddress(String btAddress) {
		// Sends the upper-cased MAC as ASCII hex plus a checksum in 22-character chunks, each
		// packed with its count and position and then framed. It returns false when a chunk gets
		// no reply within three sends.
		sendMacRet = -1;
		String macAscii = ScaleUtil.stringToAscii(btAddress.toUpperCase());
		String checkSum = NettyProtocolNative.getCheckSum(macAscii);
		String data = ScaleUtil.stringToAscii(btAddress.toUpperCase()) + checkSum;
		// Chunk count rounds up, e.g. a 36-character payload gives 36 % 22 = 14, so count is 2,
		// covering characters 0-21 and 22-35.
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			// The packer gets the total count and the 1-based index, so each frame carries its
			// position in the sequence.
			cmd1 = ScaleCmdUtil.packageSendMacCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			// A chunk whose packing returns packageCmdError is skipped, and the method can still
			// return true.
			if (cmd1.equals("packageCmdError"))
				continue;
			// Reset for each chunk, so a reply to the previous chunk does not count for this one.
			sendMacRet = -1;
			int tryNumber = 2;
			boolean result = false;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "配置mac地址 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Any reply counts here, even a failure value. With no reply the counter goes 2,
				// 1, 0, -1 over three sends, about 1.5 s, and the chunk fails.
				if (sendMacRet == -1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;

				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 置皮
	 *
	 * @param btAddress
	 */
	public boolean sendGoTabCmd1(String btAddress) {

		// Single JSON tare command with up to three sends 500 ms apart. Any value stored by the
		// cmd_t parser case ends it as success, even a failure value.
		sendGoTabRet = -1;
		boolean result = false;
		int tryNumber = 2;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, "{\"CMD\":\"cmd_t\"}");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sendGoTabRet == -1) {
				tryNumber--;
				if (tryNumber >= 0)
					continue;
			}
			if (tryNumber < 0)
				result = false;
			else
				result = true;
			break;
		}
		return result;
	}

	/**
	 * 发送置零命令
	 *
	 * @param btAddress
	 */
	public boolean sendGoZeroCmd1(String btAddress) {
		// Same shape as sendGoTabCmd1 for cmd_o. Three unanswered sends return false after about
		// 1.5 s.
		sendGoZeroRet = -1;
		boolean result = false;
		int tryNumber = 2;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, "{\"CMD\":\"cmd_o\"}");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sendGoZeroRet == -1) {
				tryNumber--;
				if (tryNumber >= 0)
					continue;

			}
			if (tryNumber < 0)
				result = false;
			else
				result = true;
			break;
		}
		return result;
	}

	/**
	 * 去皮命令
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendGoTabCmd(String btAddress, String data) {
		// Chunked tare: each chunk needs a reply of exactly 1, so a reply of 0 is resent like
		// silence. doSendQupi passes "0101", four characters, so count is 1.
		sendGoTabRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			cmd1 = ScaleCmdUtil.packageGoTabCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendGoTabRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "去皮 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendGoTabRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;

				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 置零命令
	 *
	 * @param btAddress
	 */
	public boolean sendGoZeroCmd(String btAddress, String data) {
		// Chunked zero with the same acceptance rule as sendGoTabCmd: only a stored 1 accepts a
		// chunk. doSendZhiling passes "0101", one chunk.
		sendGoZeroRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			cmd1 = ScaleCmdUtil.packageGoZeroCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendGoZeroRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "置零 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendGoZeroRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;

				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 配置WIFI
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendConfigWifiCmd(String btAddress, String data) {
		// Chunked Wi-Fi setup; each chunk needs a reply of 1. An 82-character payload gives 82 %
		// 22 = 16, so count 4.
		sendWifiRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			cmd1 = ScaleCmdUtil.packageConfigWifiCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendWifiRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "配置wifi data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendWifiRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;

				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 配置员工登录命令
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendEmployeeLoginCmd(String btAddress, String data) {
		// doEmployeeLogin's payload is at least 40 name characters, then 8 id characters and the
		// checksum, sent in 22-character chunks that each need a reply of 1.
		sendEmployeeLoginRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			cmd1 = ScaleCmdUtil.packageEmployeeLoginCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendEmployeeLoginRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "员工登录 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendEmployeeLoginRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;
				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 蓝牙打印配置(客户信息的发送)
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendSyncCustomInfoCmd(String btAddress, String data) {
		// doSendCustomOnBt calls this once per customer. An empty customer list still sends "00"
		// as a single chunk.
		sendSyncCustomInfoRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= 22 * (i + 1)) {
				cmd1 = data.substring(22 * i, 22 * (i + 1));
			} else {
				cmd1 = data.substring(22 * i);
			}
			cmd1 = ScaleCmdUtil.packageCustomInfoCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendSyncCustomInfoRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "发送客户信息 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendSyncCustomInfoRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;
				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 配置标签格式
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendLabelPrintCmd(String btAddress, String data) {
		// Progress is reported before each chunk, so the UI sees index i+1 of count even for a
		// chunk that is skipped by a packing error.
		sendLabelPrintRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {

			doUpPercent(btAddress, "sendLabelPrintIndex", mContext.getString(R.string.sync_label_format_progress), count, i + 1);

			String cmd1 = null;
			if (data.length() >= len * (i + 1)) {
				cmd1 = data.substring(len * i, len * (i + 1));
			} else {
				cmd1 = data.substring(len * i);
			}
			cmd1 = ScaleCmdUtil.packageLabelPrintCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendLabelPrintRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "配置标签格式 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendLabelPrintRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;
				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 配置标签格式
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendLabelPrintCmd1(String btAddress, String data) {
		// JSON variant. It splits into 26-character pieces and embeds each in a sendLabelPrint
		// JSON with all and now, without binary framing. Any reply other than -1 accepts a piece,
		// e.g. 60 characters give 60 % 26 = 8, so count 3.
		sendLabelPrintRet = -1;
		int len = 26;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			doUpPercent(btAddress, "sendLabelPrintIndex", mContext.getString(R.string.sync_label_format_progress), count, i + 1);

			String cmd1 = null;
			if (data.length() >= len * (i + 1)) {
				cmd1 = data.substring(len * i, len * (i + 1));
			} else {
				cmd1 = data.substring(len * i);
			}
			sendLabelPrintRet = -1;
			boolean result = false;
			int tryNumber = 2;
			// 发送标签格式
			String jsonStr = "{\"CMD\":\"sendLabelPrint\",\"all\":" + count + ",\"now\":" + (i + 1) + ",\"data\":\"" + cmd1 + "\"}";

			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, jsonStr);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendLabelPrintRet != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
			if (!result)
				return false;

		}
		return true;
	}

	/**
	 * 配置小票格式
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendConfigPrintCmd1(String btAddress, String data) {
		// JSON variant for the receipt format. It uses 26-character pieces in sendPrint JSON,
		// three sends per piece, and accepts any reply.
		sendConfigPrintRet = -1;
		int len = 26;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			doUpPercent(btAddress, "sendPrintIndex", mContext.getString(R.string.sync_receipt_format_progress), count, i + 1);

			String cmd1 = null;
			if (data.length() >= len * (i + 1)) {
				cmd1 = data.substring(len * i, len * (i + 1));
			} else {
				cmd1 = data.substring(len * i);
			}
			sendConfigPrintRet = -1;
			boolean result = false;
			int tryNumber = 2;
			// 发送小票格式
			String jsonStr = "{\"CMD\":\"sendPrint\",\"all\":" + count + ",\"now\":" + (i + 1) + ",\"data\":\"" + cmd1 + "\"}";

			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, jsonStr);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendConfigPrintRet != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
			if (!result)
				return false;

		}
		return true;
	}

	/**
	 * 配置小票格式
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendConfigPrintCmd(String btAddress, String data) {
		// Framed variant for the receipt format. It uses 22-character chunks, and each needs a
		// reply of exactly 1.
		sendConfigPrintRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			doUpPercent(btAddress, "sendPrintIndex", mContext.getString(R.string.sync_receipt_format_progress), count, i + 1);

			String cmd1 = null;
			if (data.length() >= len * (i + 1)) {
				cmd1 = data.substring(len * i, len * (i + 1));
			} else {
				cmd1 = data.substring(len * i);
			}
			cmd1 = ScaleCmdUtil.packageConfigPrintCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendConfigPrintRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "配置打印机格式 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendConfigPrintRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;
				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 删除商品单个或者全部命令
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean sendDeleteGoodCmd(String btAddress, String data) {
		// The payload comes from doBtDeleteGood: a flag byte, two bytes per goods number and a
		// checksum, all as hex. Each chunk needs a reply of 1.
		sendDeleteGoodRet = -1;
		int len = 22;
		int count = 0;
		if ((data.length() % len) != 0) {
			count = data.length() / len + 1;
		} else {
			count = data.length() / len;
		}
		for (int i = 0; i < count; i++) {
			String cmd1 = null;
			if (data.length() >= len * (i + 1)) {
				cmd1 = data.substring(len * i, len * (i + 1));
			} else {
				cmd1 = data.substring(len * i);
			}
			cmd1 = ScaleCmdUtil.packageDeleteGoodCmd(cmd1, count, i + 1);
			cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
			if (cmd1.equals("packageCmdError"))
				continue;
			sendDeleteGoodRet = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
				boolean ret = DaltaliaBleUitl.getInstance().sendData(btAddress, bytes);
				LogUtils.d(TAG, "删除商品 data more than 20 byte :" + cmd1 + " : " + ret);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (sendDeleteGoodRet != 1) {
					tryNumber--;
					if (tryNumber >= 0)
						continue;
				}
				if (tryNumber < 0)
					result = false;
				else
					result = true;
				break;
			}
			if (!result)
				return false;
		}
		return true;
	}

	/**
	 * 蓝牙后台初始化完成
	 *
	 * @param btAddress
	 * @return
	 */
	public boolean initComplete(String btAddress) {
		// tryNumber 3 allows four sends 400 ms apart, blocking the caller for up to 1.6 s. Any
		// stored value counts as success.
		init_result = -1;
		boolean result = false;
		int tryNumber = 3;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData0(btAddress, "{\"CMD\":\"init\"}");
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (init_result != -1) {// 初始化结果更新数据
				result = true;
				break;
			}
			tryNumber--;
			if (tryNumber < 0)
				break;
		}
		if (result)
			return true;
		else {
			LogUtils.e(TAG, "通知蓝牙模块初始化完成失败！");
			return false;
		}
	}

	/**
	 * 升级OTA
	 *
	 * @param address
	 */
	private void doCheckBtVersion(String address,String oldBtVersion) {

		// Picks the bundled OTA asset with the highest version and updates only when that version
		// sorts after the scale's version. Every other path runs toinit.
		AssetManager assetMg = mContext.getAssets();
		String[] fileNames = null;
		try {
			fileNames = assetMg.list("");
			// An empty asset list goes straight to init.
			if (fileNames.length > 0) {
				String version = null;
				String filename = null;
				for (int i = 0; i < fileNames.length; i++) {
					String tmp = fileNames[i];
					if (tmp.startsWith("SDI_BLE_OTA_V")) {
						tmp = tmp.replace("SDI_BLE_OTA_V", "");
						// The five characters after the prefix are compared as strings, e.g.
						// SDI_BLE_OTA_V1.0.5.bin gives 1.0.5, which beats 1.0.3. Names with five
						// or fewer characters after the prefix are ignored.
						if (tmp.length() > 5) {
							tmp = tmp.substring(0, 5);
							if (version == null) {
								version = tmp;
								filename = fileNames[i];
							} else if (tmp.compareTo(version) > 0) {
								version = tmp;
								filename = fileNames[i];
							}
						}
					}
				}

				// Starting OTA skips toinit on this path.
				if(version != null && (version.compareTo(oldBtVersion)>0)){//需要升级
					startOtaUpdate(address, filename);
				}else{
					LogUtils.e(TAG, "当前为最新版本不需要升级");
					toinit(address);
				}
			} else {
				LogUtils.e(TAG, "没有找到用来做OTA升级的bin文件");
				toinit(address);
			}
		} catch (IOException e) {
			e.printStackTrace();
			toinit(address);
		}
	}

	/**
	 * Post-connect sequence on a new thread: init, wait 2 s, wait while an offline batch is open,
	 * wait 1 s more, then send the MAC if info bit 0x10 is set and send the weight switch. These
	 * commands therefore start only after a batch has closed.
	 */
	private void toinit(String address) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				initComplete(address);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Polls every 500 ms. A batch that never ends is closed by the connect thread's
				// 3000 ms silence check, which clears the flag.
				while (isReceiveTotalOrdering) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				try {
					OrmliteDevices devices = (new OrmliteDevicesDao())
							.queryDevicesById(address);
					if (devices != null
							&& (devices.getInfo() & 0x10) == 0x10) {
						boolean ret = syncMacAddress(address);
						if (!ret)
							LogUtils.e(TAG, "智能收银秤发生蓝牙MAC地址失败！");
					}

					// doSetUpWeight does nothing unless the stored type is btScale, and it picks
					// the command form from the stored protocol flag.
					doSetUpWeight(address, 1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends the packed weight-report command through sendJsonData0, up to three times 600 ms
	 * apart. Nothing is returned; the answer is left in upweithResult.
	 */
	public void upWeight(String address, int flag) {
		upweithResult = -1;
		int tryNumber = 2;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData0(address, ScaleCmdUtil.packageUpWeightJsonCmd(flag));
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (upweithResult != -1) {// 向上请求重量更新数据
				break;
			}
			tryNumber--;
			if (tryNumber < 0)
				break;
		}
	}

	/**
	 * Same retry shape through sendJsonData1 with an inline openUpWeight JSON. The reply reaches
	 * openUpWeightFlag through the new-protocol parser, and a failure is only logged.
	 */
	public void upWeight1(String address, int flag) {
		openUpWeightFlag = -1;
		String jsonStr = "{\"CMD\":\"openUpWeight\",\"flag\":" + flag + "}";
		boolean result = false;
		int tryNumber = 2;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData1(address, jsonStr);
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (openUpWeightFlag != -1) {// 向上请求重量更新数据
				result = true;
				break;
			}
			tryNumber--;
			if (tryNumber < 0)
				break;
		}
		if (!result)
			LogUtils.e(TAG, "发送通知设备上传重量指令失败");
	}

	/*************************************************************************************
	 * *****************************OTA升级************************************************
	 ************************************************************************************************/

	/**
	 * 更新电子秤版本信息
	 *
	 * @param scaleId
	 * @param version
	 */
	private void updateScaleVersion(final String scaleId, final String version) {
		// Writes only when the stored version is missing, empty or different, so repeated version
		// replies do not rewrite the row. It runs on its own thread, so the parser does not wait
		// for the database.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					OrmliteDevices devices = devicesDao.queryDevicesById(scaleId);
					if (devices == null || ScaleUtil.isStringEmpty(devices.getVersion())
							|| !devices.getVersion().equals(version))
						devicesDao.updateDevicesVersion(scaleId, version);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 更新电子秤协议标志位
	 *
	 * @param scaleId
	 * @param flag    0：表示旧协议 1：表示新协议
	 */
	private void updateScaleProtocolFlag(final String scaleId, final int flag) {
		// 1 marks the new protocol and 0 the old one. Later commands choose their form from this
		// stored flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					devicesDao.updateScaleProtocolFlag(scaleId, flag);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 开始升级OTA
	 */
	private OtaUdateThread mOtaUdateThread;

	/**
	 * Synchronized, so two calls cannot start two OTA threads at once. An existing thread is
	 * stopped before the new one starts.
	 */
	private synchronized void startOtaUpdate(String btAddress, String filename) {
		LogUtils.d(TAG, "ota bin filename : " + filename);
		doUpDeviceMap(btAddress, 1, "otaStart", mContext.getString(R.string.bluetooth_ota_update_start), 0);
		if (mOtaUdateThread != null) {
			mOtaUdateThread.stopThread();
			mOtaUdateThread = null;
		}
		mOtaUdateThread = new OtaUdateThread(btAddress, filename);
		mOtaUdateThread.start();
	}

	/**
	 * 单独OTA升级线程
	 */
	private class OtaUdateThread extends Thread {

		private final String btId;
		private final String filename;
		/**
		 * Checked before each data packet. stopThread also interrupts, which only cuts a sleep
		 * short because every sleep catches InterruptedException.
		 */
		private boolean isQuit;

		public OtaUdateThread(String btId, String filename) {
			this.filename = filename;
			this.btId = btId;
		}

		public boolean isQuit() {
			return isQuit;
		}

		public void stopThread() {
			isQuit = true;
			interrupt();
		}

		private void sendOtaFailMessage() {
			doUpDeviceMap(btId, -1, "otaEnd", mContext.getString(R.string.bluetooth_ota_update_failed), 0);
		}

		/**
		 * Four phases, each of which must succeed before the next: request (reply 58), write
		 * command (reply 1), 16-byte data packets, and end command (reply 2). Any failure reports
		 * otaEnd with codeId -1.
		 */
		@Override
		public void run() {
			LogUtils.d(TAG, "start ota update...");
			long start = System.currentTimeMillis();
			byte[] binFileBuf;
			// read in the ota bin file bytes
			InputStream inputStream = null;
			try {
				inputStream = mContext.getAssets().open(filename);
				// available() is taken as the whole asset size. The read loop below then checks
				// that exactly that many bytes arrived.
				long length = inputStream.available();
				if (length > Integer.MAX_VALUE) {
					// File is too large.
					LogUtils.d(TAG, "ota file too big...");
					sendOtaFailMessage();
					return;
				}
				int binFileSize = (int) length;

				binFileBuf = new byte[binFileSize];
				int offset = 0;
				int numRead = 0;
				// read may return fewer bytes than requested, so it loops until the buffer is full
				// or read returns -1 at end of stream.
				while (offset < binFileBuf.length && (numRead = inputStream.read(binFileBuf, offset, binFileBuf.length - offset)) >= 0) {
					offset += numRead;
				}
				// Ensure all the bytes have been read in
				if (offset != binFileBuf.length) {
					LogUtils.d(TAG, "Could not completely read ota bin file");
					sendOtaFailMessage();
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				sendOtaFailMessage();
				return;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
			// Packet count rounds up, e.g. a 1000-byte file gives 1000 % 16 = 8, so 63 packets,
			// and the last carries 8 data bytes.
			int perBufferLen = 16;
			int iteratCount = 0;
			if (binFileBuf.length % perBufferLen == 0) {
				iteratCount = binFileBuf.length / perBufferLen;
			} else {
				iteratCount = binFileBuf.length / perBufferLen + 1;
			}

			// 1、发送新固件下载请求
			int tryMore = 4;
			boolean res = false;
			// Reset to 0 rather than -1, because each phase looks for one specific reply value.
			ota_result = 0;
			// tryMore 4 allows five sends 500 ms apart before the phase fails.
			while (true) {
				LogUtils.d(TAG, "ota_req = 03FF");
				DaltaliaBleUitl.getInstance().sendOtaData(btId, ScaleUtil.hexStringToBytes("03FF"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ota_result == 58) {
					res = true;
					break;
				}
				tryMore--;
				if (tryMore < 0)
					break;
			}
			if (!res) {
				sendOtaFailMessage();
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// 2、写命令
			res = false;
			tryMore = 4;
			ota_result = 0;
			while (true) {
				LogUtils.d(TAG, "ota_cmd = 01FF");
				DaltaliaBleUitl.getInstance().sendOtaData(btId, ScaleUtil.hexStringToBytes("01FF"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ota_result == 1) {
					res = true;
					break;
				}
				tryMore--;
				if (tryMore < 0)
					break;
			}
			if (!res) {
				sendOtaFailMessage();
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// 3、写数据
			res = true;
			byte[] send = new byte[perBufferLen];
			for (int i = 0; i < iteratCount; i++) {
				// Cleared before each packet, so the wait below sees only this packet's write
				// completion.
				DaltaliaBleUitl.getInstance().setOtaSendOk(false);
				// A stored 162 or 163 from the scale aborts the transfer.
				if (ota_result == 163 || ota_result == 162) {
					res = false;
					break;
				}
				// The transfer also stops when stopThread was called or the service reports the
				// scale offline.
				if (isQuit || !DevicesServiceUtil.isScaleOnline) {
					res = false;
					break;
				}
				// Pauses 50 ms after every second packet, starting from packet 2.
				if (i % 2 == 0 && i != 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (i != iteratCount - 1) {
					System.arraycopy(binFileBuf, i * perBufferLen, send, 0, perBufferLen);
				} else {
					// 最后一包不足部分填充0xFF
					for (int j = 0; j < perBufferLen; j++) {
						// (byte) -1 is 0xFF. The file's remaining bytes then overwrite the front
						// of the buffer.
						send[j] = (byte) (-1);
					}
					// e.g. for 1000 bytes the last i is 62, and 1000 - 992 = 8 bytes are copied.
					System.arraycopy(binFileBuf, i * perBufferLen, send, 0, binFileBuf.length - i * perBufferLen);
				}
				String cmd1 = ScaleCmdUtil.packagesendOTAdataCmd(i, send);
				// A packet that fails to pack or frame is skipped and not counted as a failure.
				if (cmd1 != null) {
					cmd1 = ProtocolNative.packageScaleCmd(cmd1);
					LogUtils.d(TAG, "cmd = " + cmd1);
					if (!ScaleUtil.isStringEmpty(cmd1) && !cmd1.equals("packageCmdError")) {
						DaltaliaBleUitl.getInstance().sendOtaData(btId, ScaleUtil.hexStringToBytes(cmd1));
						// Waits up to about 100 polls of 5 ms, roughly 0.5 s, for write
						// completion. A timeout fails the whole update.
						tryMore = 100;
						while (!DaltaliaBleUitl.getInstance().isOtaSendOk()) {
							tryMore--;
							if (tryMore < 0)
								break;
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (tryMore < 0) {
							LogUtils.e(TAG, "ota升级等待写完成超时！");
							sendOtaFailMessage();
							return;
						}
					}
				}

				if (i % 20 == 0 && i != 0)// 每20笔更新一次百分比
					doUpPercent(btId, "otaDataIndex", mContext.getString(R.string.ota_update_progress), iteratCount, i);

			}
			if (!res) {
				sendOtaFailMessage();
				return;
			}

			// 4、OTA更新结束命令
			tryMore = 4;
			res = false;
			ota_result = 0;
			while (true) {
				LogUtils.d(TAG, "ota_end = 02FF");
				DaltaliaBleUitl.getInstance().sendOtaData(btId, ScaleUtil.hexStringToBytes("02FF"));
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ota_result == 2) {
					res = true;
					break;
				}
				tryMore--;
				if (tryMore < 0)
					break;
			}
			if (!res) {
				sendOtaFailMessage();
				return;
			}

			long useTime = System.currentTimeMillis() - start;
			LogUtils.d(TAG, "ota use time = " + useTime);
			doUpDeviceMap(btId, 1, "otaEnd", mContext.getString(R.string.ota_update_success), 0);
			LogUtils.d(TAG, "end ota Thread! ");

		}
	}

	/**
	 * Created once by connectSocket1 and cleared by disConnectSocket1. The network branch of every
	 * sync flow uses it directly, so connectSocket1 must have run first.
	 */
	private DaltaliaSocketUtil socketUtil;

	/*********************************************************************************************************************
	 * 连接绑定电子秤线程
	 *****************************************************************************************************/

	class ScaleConnectThread extends Thread {

		/**
		 * Fixed for the thread's life; a new address means a new thread.
		 */
		private final String btAddress1;
		/**
		 * Ends the reconnect loop after its current pass. The bind path checks it once, after its
		 * initial 1 s sleep.
		 */
		private boolean isScaleConnectThreadQuit = false;

		public ScaleConnectThread(String btAddress1) {

			this.btAddress1 = btAddress1;
		}

		/**
		 * Closes all BLE connections, then sets the flag and interrupts. The interrupt only
		 * shortens a current sleep.
		 */
		public void stopThread() {
			DaltaliaBleUitl.getInstance().disconnectAll();
			DaltaliaBleUitl.getInstance().closeAll();
			isScaleConnectThreadQuit = true;
			interrupt();
		}

		/**
		 * Up to three sends 400 ms apart. The outcome is left in openUpWeightFlag, which the bind
		 * listener's onReceiver1 sets.
		 */
		private void openUpWeight(String address) {
			openUpWeightFlag = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				String jsonStr = "{\"CMD\":\"openUpWeight\",\"flag\":1}";
				DaltaliaBleUitl.getInstance().sendJsonData1(address, jsonStr);
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (openUpWeightFlag != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
		}

		/**
		 * The bind listener's getDevInfo case stores the answer in devinfo. onSucceed reads it
		 * right after this call to decide whether to report the scale online.
		 */
		private void getScaleInfos(String address) {
			devinfo = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData1(address, "{\"CMD\":\"getDevInfo\"}");
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (devinfo != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
		}

		/**
		 * The timestamp is taken once before the loop, so every retry sends the same time.
		 */
		public boolean syncTime(String btAddress) {
			syncTimeResult = -1;
			boolean result = false;
			int tryNumber = 2;
			long time = System.currentTimeMillis();
			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData0(btAddress, ScaleCmdUtil.packageSyncTimeJsonCmd(time));
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (syncTimeResult != -1) {// 同步时间更新数据
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
			if (result)
				return true;
			else {
				LogUtils.e(TAG, "智能收银秤同步时间失败！");
				return false;
			}
		}

		/**
		 * Waits 1500 ms per try, up to three tries. The reply handler also starts the OTA check or
		 * toinit, so a successful call leads into the rest of the old-protocol setup.
		 */
		public boolean getScaleBtVersion(String btAddress) {
			versionResult = null;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData0(btAddress, "{\"CMD\":\"getBtVersion\"}");
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (versionResult != null) {// 蓝牙版本更新数据
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
			if (result)
				return true;
			else {
				LogUtils.e(TAG, "智能收银秤查询蓝牙模块软件版本失败！");
				return false;
			}
		}

		/**
		 * Shares devinfo with getScaleInfos. The bind path's old-protocol onSucceed reads it
		 * afterwards.
		 */
		public void getScaleBatteryStatus(String address) {
			devinfo = -1;
			boolean result = false;
			int tryNumber = 2;
			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData0(address, "{\"CMD\":\"getBatteryStatus\"}");
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (devinfo != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
		}

		/**
		 * Sends the local time as year minus 2000 and month plus one, because Calendar months
		 * start at 0, together with the MAC without colons. The answer arrives through
		 * init_result1.
		 */
		public void init1(String address) {// 新协议的初始化
			init_result1 = -1;
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR) - 2000;
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);

			// Removing the colons turns the 17-character MAC into 12 hex characters.
			String macString = address.replace(":", "");
			boolean result = false;
			int tryNumber = 2;
			// {"CMD":"init","year":14,"month":8,"day":11,"hour":20,"minute":4,"second":15,"mac":"123456"}
			String jsonStr = "{\"CMD\":\"init\",\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + ",\"hour\":" + hour + ",\"minute\":"
					+ minute + ",\"second\":" + second + ",\"mac\":\"" + macString + "\"}";

			while (true) {
				DaltaliaBleUitl.getInstance().sendJsonData1(address, jsonStr);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (init_result1 != -1) {
					result = true;
					break;
				}
				tryNumber--;
				if (tryNumber < 0)
					break;
			}
			if (!result)
				LogUtils.e(TAG, "发送设备初始化指令失败");
		}

		/**
		 * Synchronous copy of sendDevName used during new-protocol setup. Unlike sendDevName, it
		 * does not check isOnline before sending.
		 */
		public void doSendDevName(String btAddress) {

			sendDevNameResult = -1;
			try {
				OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(btAddress);
				if (devices != null) {
					if ((devices.getInfo() & 0x800) != 0x800)
						return;
					String name = devices.getName();
					String hexstring = ScaleUtil.bytesToHexString(name.getBytes("GBK"));
					String jsonStr = "{\"CMD\":\"sendDevName\",\"name\":\"" + hexstring + "\"}";
					int tryNum = 2;
					boolean flag = false;
					while (true) {
						DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, jsonStr);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (sendDevNameResult != -1) {
							flag = true;
							break;
						}
						tryNum--;
						if (tryNum < 0)
							break;
					}
					if (!flag) {
						LogUtils.e(TAG, "智能收银秤发送设备名称失败！");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e(TAG, "智能收银秤发送设备名称异常：" + e.getMessage());
			}

		}

		/**
		 * Bind mode makes one attempt after a 1 s delay and exits. Otherwise it loops: try to
		 * connect, sleep 3 s, and close an offline batch that has been silent for at least 3000
		 * ms.
		 */
		@Override
		public void run() {

			LogUtils.d(TAG, "开启电子秤蓝牙连接监控线程....  ThreadIsd = " + Thread.currentThread().getId());
			if (isBind) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isScaleConnectThreadQuit) {
					LogUtils.e(TAG, "退出电子秤蓝牙连接监控线程! ThreadIsd = " + Thread.currentThread().getId());
					return;
				}
				doBindSacle();
				LogUtils.e(TAG, "退出电子秤蓝牙连接监控线程! ThreadIsd = " + Thread.currentThread().getId());
				return;
			}

			// 表示电子秤连接线程已启动
			isBtScaleConnectRunning = true;
			// Set just before the loop, so connectScale can skip duplicate non-bind requests while
			// it runs.
			while (!isScaleConnectThreadQuit) {
				doConnectSacle();
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Timeout close, e.g. with the last record 3200 ms ago, this ends the batch, saves
				// what was collected and sends a fixed end frame. It is checked once per pass.
				if (isReceiveTotalOrdering && (System.currentTimeMillis() - lastOrderTime) >= 3000) {
					LogUtils.e(TAG, "同步离线订单时，接收数据超时，发送结束指令");
					isReceiveTotalOrdering = false;
					doUpDeviceMap(btAddress1, 1, "syncOrderDataEnd", mContext.getString(R.string.sync_offline_orders_end), 0);
					LogUtils.d(TAG, "同步离线订单成功：共" + totalOrderList.size() + "条记录");
					saveTotalOrders();
					final String cmd = "706D03183A3A";
					DaltaliaBleUitl.getInstance().sendData(btAddress1, ScaleUtil.hexStringToBytes(cmd));
				}
			}

			// Cleared on normal exit; disConnectScale clears it too.
			isBtScaleConnectRunning = false;
			LogUtils.e(TAG, "BLE蓝牙连接结束");
			LogUtils.e(TAG, "退出电子秤蓝牙连接监控线程! ThreadIsd = " + Thread.currentThread().getId());

		}

		/**
		 * 绑定电子秤
		 */
		private void doBindSacle() {
			// Does nothing if Bluetooth is off or the scale is already online.
			if (mBluetoothAdapter.isEnabled() && btAddress1 != null) {
				if (!(DaltaliaBleUitl.getInstance().isOnline(btAddress1))) {
					LogUtils.d(TAG, "重新连接电子秤.....");
					// Resets the helper before connecting, so no earlier link stays open during
					// the attempt.
					DaltaliaBleUitl.getInstance().disconnectAll();
					DaltaliaBleUitl.getInstance().closeAll();
					isStartConnected = false;

					// 设置网络服务器参数
					String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
					String loginKey = (String) SPHelper.get(mContext, "loginKey", null);
					// Token and key are read from preferences before every attempt, so the values
					// current at that moment are passed to the helper. The connect call below uses
					// the same arguments as doConnectSacle except the third, which is 0 here and 1
					// there.
					DaltaliaBleUitl.getInstance().setHttpParams(loginToken, loginKey, ScaleOkHttpConstants.SERVER_IP);

					// 连接设备
					DaltaliaBleUitl.getInstance().connectBleDevice(btAddress1, 5000, 0, ScaleConstants.isLocalMode, new DaltaliaConnectListener() {

						@Override
						public void onSucceed(String address, String version, String message, int flag) {// 新协议设备
							// Reports online only if getScaleInfos stored an info value of 0 or
							// more. devinfo stays -1 without a reply.
							openUpWeight(btAddress1);
							getScaleInfos(btAddress1);
							try {
								JSONObject obj = new JSONObject();
								// The online report goes to onUpDevicesOnline with a true or false
								// isOnline flag, not through doUpDeviceMap.
								if (devinfo >= 0) {
									obj.put("address", btAddress1);
									obj.put("isOnline", true);
									devicesServiceListener.onUpDevicesOnline(obj.toString());
								} else {
									LogUtils.e(TAG, "新协议设备：获取设备info失败");
									obj.put("address", btAddress1);
									obj.put("isOnline", false);
									devicesServiceListener.onUpDevicesOnline(obj.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Releases the wait only after the online report.
							isStartConnected = true;

						}

						@Override
						public void onSucceed(String address) {
							// Reset here as well as inside getScaleBatteryStatus, so a stale value
							// from an earlier connection cannot count as online.
							devinfo = -1;
							getScaleBatteryStatus(btAddress1);
							try {
								JSONObject obj = new JSONObject();
								if (devinfo >= 0) {
									obj.put("address", btAddress1);
									obj.put("isOnline", true);
									devicesServiceListener.onUpDevicesOnline(obj.toString());
								} else {
									LogUtils.e(TAG, "旧协议设备：获取设备info失败");
									obj.put("address", btAddress1);
									obj.put("isOnline", false);
									devicesServiceListener.onUpDevicesOnline(obj.toString());
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFail(int code, String message) {
							isStartConnected = true;
							try {
								JSONObject obj = new JSONObject();
								obj.put("address", btAddress1);
								obj.put("isOnline", false);
								obj.put("message", message);
								devicesServiceListener.onUpDevicesOnline(obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onReceiver0(String address, String receiverDta) {
							// Bind mode handles only weight and battery replies itself. It does
							// not pass data to the protocol parsers, so sale records and other
							// replies are ignored here.
							if (receiverDta == null || receiverDta.startsWith("parseCmdError"))
								return;
							try {
								JSONObject json = new JSONObject(receiverDta);
								String cmd = json.getString("CMD");
								switch (cmd) {
								case "wightData":
									upWeightToUi(btAddress1, json);
									break;
								case "getBatteryStatus":
									// Stored before the UI event, so getScaleBatteryStatus's poll
									// sees it.
									devinfo = Integer.parseInt(json.getString("info"));
									JSONObject obj = new JSONObject();
									try {
										obj.put("codeId", 1);
										obj.put("address", btAddress1);
										obj.put("message", mContext.getString(R.string.get_info));
										obj.put("CMD", "getBatteryStatus");
										obj.put("data", devinfo);
										devicesServiceListener.onUpDeviceData(obj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onReceiver1(String address, String receiverDta) {
							if (receiverDta == null || receiverDta.startsWith("parseCmdError"))
								return;
							try {
								JSONObject json = new JSONObject(receiverDta);
								String cmd = json.getString("CMD");
								switch (cmd) {
								case "openUpWeight": // 向上立即上传重量
									openUpWeightFlag = json.getInt("RESULT");
									break;
								case "wightData":
									upWeightToUi(btAddress1, json);
									break;
								case "getDevInfo":
									// info is read as an int here, while the battery reply parses
									// it from text. The UI event still uses the getBatteryStatus
									// name.
									devinfo = json.getInt("info");
									JSONObject obj = new JSONObject();
									try {
										obj.put("codeId", 1);
										obj.put("address", btAddress1);
										obj.put("message", mContext.getString(R.string.get_info));
										obj.put("CMD", "getBatteryStatus");
										obj.put("data", devinfo);
										devicesServiceListener.onUpDeviceData(obj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDevice(boolean oldProtocol) {

						}
					});

					// Blocks in 1 s steps until a callback sets the flag.
					while (isStartConnected == false) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 表示电子秤连接线程结束
					isBtScaleConnectRunning = false;
				}
			}
		}

		/**
		 * 连接电子秤
		 */
		private void doConnectSacle() {
			// One pass of the reconnect loop: reconnect if offline, wait for a callback, then
			// broadcast the current online state.
			LogUtils.d(TAG, "智能收银秤连接线程轮询中 ...... btAddress1 = " + btAddress1);

			// A null address or Bluetooth off skips connecting and reports offline below.
			if (mBluetoothAdapter.isEnabled() && btAddress1 != null) {
				if (!(DaltaliaBleUitl.getInstance().isOnline(btAddress1))) { // 断开重连
					LogUtils.d(TAG, "重新连接电子秤.....");
					DaltaliaBleUitl.getInstance().disconnectAll();
					DaltaliaBleUitl.getInstance().closeAll();
					isStartConnected = false;

					// 设置网络服务器参数
					String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
					String loginKey = (String) SPHelper.get(mContext, "loginKey", null);
					DaltaliaBleUitl.getInstance().setHttpParams(loginToken, loginKey, ScaleOkHttpConstants.SERVER_IP);

					// 连接设备
					DaltaliaBleUitl.getInstance().connectBleDevice(btAddress1, 5000, 1, ScaleConstants.isLocalMode, new DaltaliaConnectListener() {

						@Override
						public void onDevice(boolean oldProtocol) {
							// Persists which protocol the scale speaks: 1 when not old, 0 when
							// old. Command methods read this flag to choose their form.
							updateScaleProtocolFlag(btAddress1, !oldProtocol ? 1 : 0);
						}

						@Override
						public void onSucceed(String address, String version, String message, int flag) {// 新协议设备
							// New-protocol setup, in order: online broadcast, version save,
							// printer bytes, device name, init with time and MAC, then weight
							// reporting. The wait is released only after all of them.
							if (DevicesServiceUtil.getInstance() != null)
								DevicesServiceUtil.getInstance().broadcastBtScaleOnline(btAddress1, true);
							updateScaleVersion(btAddress1, version);

							// A fixed two-byte command passed to the printer path on every
							// connect.
							byte[] gf = new byte[2];
							gf[0] = 0x1b;
							gf[1] = 0x69;
							if (DevicesServiceUtil.getInstance() != null)
								DevicesServiceUtil.getInstance().sendCmdToPrintf(gf);

							doSendDevName(btAddress1);
							init1(btAddress1);
							openUpWeight(btAddress1);
							isStartConnected = true;
						}

						@Override
						public void onSucceed(String address) {// 旧电子秤
							// These null checks only log; the setup below runs regardless.
							if (ScaleConstants.isLocalMode) {
								if (mOrderLocalSaveUtil == null || DevicesServiceUtil.getInstance() == null)
									LogUtils.e(TAG, "蓝牙连接成功后不发送其他指令");
							} else {
								if (mOrderSaveUtil == null || DevicesServiceUtil.getInstance() == null)
									LogUtils.e(TAG, "蓝牙连接成功后不发送其他指令");
							}

							if (DevicesServiceUtil.getInstance() != null)
								DevicesServiceUtil.getInstance().broadcastBtScaleOnline(btAddress1, true);

							byte[] gf = new byte[2];
							gf[0] = 0x1b;
							gf[1] = 0x69;
							if (DevicesServiceUtil.getInstance() != null)
								DevicesServiceUtil.getInstance().sendCmdToPrintf(gf);

							// Old-protocol setup: time sync, then the version query, whose reply
							// triggers the OTA check or toinit. The weight switch and MAC are sent
							// from toinit.
							syncTime(btAddress1);
							getScaleBtVersion(btAddress1);
							isStartConnected = true;
						}

						@Override
						public void onFail(int code, String message) {
							// Releases the wait and closes any open offline batch without saving
							// it.
							isStartConnected = true;
							stopShowOrderDailoge(btAddress1);
							LogUtils.e(TAG, "BLE蓝牙连接断开 message = " + message);
						}

						@Override
						public void onReceiver0(String address, String receiverDta) {
							// Error markers from the helper's parser start with parseCmdError and
							// are dropped before JSON parsing.
							if (receiverDta == null || receiverDta.startsWith("parseCmdError"))
								return;
							doParseReceiverData(address, receiverDta);
						}

						@Override
						public void onReceiver1(String address, String receiverDta) {
							if (receiverDta == null || receiverDta.startsWith("parseCmdError"))
								return;
							doNewParseReceiverData(address, receiverDta);
						}
					});
					while (isStartConnected == false) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// 连接线程未退出时保持运行标志
					isBtScaleConnectRunning = !isScaleConnectThreadQuit;
					LogUtils.e(TAG, "BLE蓝牙连接结束");
				}
				// Broadcast after every pass, online or not, so the service hears the state about
				// every 3 s.
				if (DevicesServiceUtil.getInstance() != null)
					DevicesServiceUtil.getInstance().broadcastBtScaleOnline(btAddress1, DaltaliaBleUitl.getInstance().isOnline(btAddress1));
			} else {
				// With Bluetooth off, offline is reported without a connect attempt.
				if (btAddress1 != null)
					if (DevicesServiceUtil.getInstance() != null)
						DevicesServiceUtil.getInstance().broadcastBtScaleOnline(btAddress1, false);
			}
		}

	}

	/*********************************************************************************************************************
	 * 实例化订单，归位，置零，置皮;设置实时上传重量,商品信息同步，绑定电子秤后发送设备名称
	 ******************************************************************************************************/

	public void doSetUpWeight(String scaleId, int flag) throws SQLException {
		// Shares the lock on this with connectScale and connectSocket1.
		synchronized (this) {
			if (scaleId != null) {
				OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(scaleId);
				if (devices != null) {
					LogUtils.d(TAG, ">>> doSetUpWeight address = " + scaleId + " Type = " + devices.getType() + " flag = " + flag);

					// Only btScale devices are handled. Protocol flag 1 sends the packed command
					// via upWeight; any other value sends the openUpWeight JSON via upWeight1.
					if (devices.getType().equals("btScale")) {
						if (devices.getProtocolFlag() == 1) {
							upWeight(scaleId, flag);
						} else {
							upWeight1(scaleId, flag);
						}
					}
				}
			}
		}

	}

	/**
	 * wifiScale zeroes through the native wireless call. Bluetooth scales need info bit 0x100;
	 * protocol 1 uses the chunked command with "0101" and others the single JSON. The send result
	 * is not passed on.
	 */
	public void doSendZhiling(String scaleId) throws SQLException {
		if (scaleId != null) {
			OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(scaleId);
			if (devices != null) {
				if (devices.getType().equals("wifiScale")) {
					WirelessProtocolNative.clickZero(0);
				} else if ((devices.getInfo() & 0x100) == 0x100) {
					if (devices.getProtocolFlag() == 1) {
						sendGoZeroCmd(scaleId, "0101");// 新协议发送置零命令
					} else {
						sendGoZeroCmd1(scaleId);// 旧协议发送置零命令
					}
				}

			}
		}
	}

	/**
	 * Same routing as doSendZhiling for tare. wifiScale uses the native call, and Bluetooth scales
	 * need info bit 0x100.
	 */
	public void doSendQupi(String scaleId) throws SQLException {
		if (scaleId != null) {
			OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(scaleId);
			if (devices != null) {
				if (devices.getType().equals("wifiScale")) {
					WirelessProtocolNative.clicktape(0);
				} else if ((devices.getInfo() & 0x100) == 0x100) {
					if (devices.getProtocolFlag() == 1) {
						sendGoTabCmd(scaleId, "0101");// 新协议去皮
					} else {
						sendGoTabCmd1(scaleId);// 旧协议去皮命令
					}
				}
			}
		}
	}

	// 是否正在同步商品
	boolean isSyncGoods = false;

	/**
	 * 向电子秤发送商品信息
	 *
	 * @param scaleId 条码秤ID
	 * @param isInnet 是否连接了局域网
	 */
	public void finalDoSyncGoods(final String scaleId, final boolean isInnet) {
		// Runs the whole goods sync on a new thread. It refreshes goods from the server unless in
		// local mode, deletes removed goods, sends changed or all goods and barcodes, sends the
		// end command, then stamps the device's last sync time.
		new Thread(new Runnable() {

			/**
			 * 删除商品
			 *
			 * @param devices
			 * @param datum
			 * @param isAll
			 */
			private void doBtDeleteGood(OrmliteDevices devices, List<Integer> datum, boolean isAll) {
				// Nothing is sent when the list is empty and isAll is false.
				if ((datum != null && datum.size() > 0) || isAll) {
					byte[] bytes = null;
					if (isAll) {
						// A delete-all payload is one byte with the top bit set. A list payload
						// starts with a byte whose top bit is clear, then two bytes per number,
						// high byte first, e.g. 258 becomes 01 02.
						bytes = new byte[1];
						bytes[0] |= (byte) 0x80;
					} else {
						bytes = new byte[datum.size() * 2 + 1];
						bytes[0] &= (byte) 0x7F;
						for (int index = 0; index < datum.size(); index++) {// 列出所有需要删除的商品
							int goodNo = datum.get(index);
							bytes[index * 2 + 2] = (byte) (goodNo & 0xFF);
							bytes[index * 2 + 1] = (byte) ((goodNo >> 8) & 0xFF);
						}

					}
					// The hex payload gets a checksum before either protocol path.
					String data = ScaleUtil.bytesToHexString(bytes);
					String checkSum = NettyProtocolNative.getCheckSum(data);
					data = data + checkSum;
					boolean isOk = false;
					if (devices.getProtocolFlag() == 1) {
						if (DevicesServiceUtil.getInstance() != null) {
							isOk = sendDeleteGoodCmd(devices.getMacAddress(), data);// 新协议删除商品
							if (isOk) {
								LogUtils.d(TAG, "蓝牙同步商品流程删除商品成功");
							} else {
								LogUtils.e(TAG, "蓝牙同步商品流程删除商品失败");
							}
						}
					} else {// 旧协议
						if (DevicesServiceUtil.getInstance() != null) {
							// The old protocol builds its own JSON from the numbers and does not
							// use the hex payload.
							isOk = deleteGood(devices.getMacAddress(), isAll, datum);// 旧协议删除单个商品或全部商品
							if (isOk) {
								LogUtils.d(TAG, "蓝牙同步商品流程删除商品成功");
							} else {
								LogUtils.e(TAG, "蓝牙同步商品流程删除商品失败");
							}
						}
					}
				}
			}

			/**
			 * 发送蓝牙商品数据
			 *
			 * @param devices
			 * @param btAddress1
			 * @param datum
			 * @param lastSyncTime
			 * @return
			 * @throws Exception
			 */
			private boolean doBtSendGood(OrmliteDevices devices, String btAddress1, List<Integer> datum, int lastSyncTime) throws Exception {
				// Marks goods changed since lastSyncTime, then picks all goods when info bit 8 is
				// set and only the changed ones otherwise. It sends them in groups and, if
				// enabled, their barcodes. false means some group or barcode chunk went
				// unanswered.
				boolean ret = true;
				OrmliteGoodDao goodDao = new OrmliteGoodDao();
				OrmliteDevices devicesInfo = (new OrmliteDevicesDao()).queryDevicesById(btAddress1);
				List<OrmliteGood> goodListByTime = goodDao.queryMoreTimeGoods(lastSyncTime);
				// All isNew marks are cleared, then set again only for the changed goods, before
				// any data is sent.
				goodDao.cleanAllisNewColumn();// 先清空字段
				if (goodListByTime != null && goodListByTime.size() > 0)
					goodDao.updateGoodsIsNeedSync(goodListByTime, 1);
				List<OrmliteGood> goodList = null;
				if ((devicesInfo.getInfo() & 8) == 8) {// 是否同步全部商品
					goodList = goodDao.queryAllGoods();
				} else {
					// With no changed goods and bit 8 off, the method returns true without
					// sending.
					if (goodListByTime != null && goodListByTime.size() > 0) {
						goodList = new ArrayList<>();
						goodList.addAll(goodListByTime);
					} else {
						return ret; // 当前没有需要同步的商品时，不需要发送商品
					}
				}
				// Grouping example: 20 goods with 8 per group gives 20 % 8 = 4, so 3 groups.
				// Without info bit 4, each good is its own group, so 20 groups.
				int groupLen = 0;
				if ((devicesInfo.getInfo() & 4) == 4) { // 是否支持部门
					if (devices.getProtocolFlag() == 1) {// 新协议单次同步商品数量
						SYNC_GOOD_LEN = 8;
					} else { // 旧协议单次同步商品数量
						SYNC_GOOD_LEN = 6;
					}
				} else {
					SYNC_GOOD_LEN = 1; // 未支持部门时，每次的商品数为1
				}
				if (SYNC_GOOD_LEN != 1) {
					if ((goodList.size() % SYNC_GOOD_LEN) == 0)
						groupLen = goodList.size() / SYNC_GOOD_LEN;
					else
						groupLen = goodList.size() / SYNC_GOOD_LEN + 1;
				} else {
					groupLen = goodList.size();
				}
				int goodAll = 0;
				// 同步条形码
				List<String> goodCodeGroup = new ArrayList<>();// 商品的条码
				// Barcodes are sent only when isYinxiaoxin is on and info bit 0x80 is set. Each
				// group of up to 100 goods becomes one checksummed hex string with 4 number
				// characters plus 26 barcode characters per good.
				if (ScaleConstants.isYinxiaoxin && (devicesInfo.getInfo() & 0x80) == 0x80) {
					if (devices.getProtocolFlag() == 1) {
						GOOD_CODE_LEN = 22;
					} else {
						GOOD_CODE_LEN = 26;
					}
					int lenOfCodeGroup = 0;
					if (goodList.size() % GOOD_LEN == 0) {
						lenOfCodeGroup = goodList.size() / GOOD_LEN;
					} else {
						lenOfCodeGroup = goodList.size() / GOOD_LEN + 1;
					}
					for (int j = 0; j < lenOfCodeGroup; j++) {
						// e.g. 250 goods give groups of 100, 100 and 50.
						int goodLens = goodList.size() - GOOD_LEN * j;
						if (goodLens > GOOD_LEN)
							goodLens = GOOD_LEN;
						StringBuilder buff = new StringBuilder();
						for (int k = 0; k < goodLens; k++) {
							OrmliteGood good = goodList.get(GOOD_LEN * j + k);
							// 商品编号
							byte[] goodbyte = new byte[2];
							goodbyte[1] = (byte) (good.getGoodNumber() & 0xFF);
							goodbyte[0] = (byte) ((good.getGoodNumber() >> 8) & 0xFF);
							String goodNumber = ScaleUtil.bytesToHexString(goodbyte);

							// 商品bar Code
							String barCode = "";
							if (!ScaleUtil.isStringEmpty(good.getBarCode())) {
								barCode = ScaleUtil.bytesToHexString(good.getBarCode().getBytes());
								// Barcode hex is cut or right-padded with '0' to exactly 26
								// characters.
								if (barCode.length() > 26)
									barCode = barCode.substring(0, 26);
							}
							while (barCode.length() < 26) {
								barCode += "0";
							}
							buff.append(goodNumber).append(barCode);
						}
						String checkSum = NettyProtocolNative.getCheckSum(buff.toString());
						String cmdCode = buff.toString() + checkSum;
						// Adds each barcode group's chunk count to the progress total, e.g. 3000
						// characters at 22 per chunk adds 137. groupLen is added next, so progress
						// covers both phases.
						goodAll += cmdCode.length() % GOOD_CODE_LEN != 0 ? cmdCode.length() / GOOD_CODE_LEN + 1 : cmdCode.length() / GOOD_CODE_LEN;
						goodCodeGroup.add(cmdCode); // 将所有的商品条码添加到列表
					}
				}
				goodAll += groupLen;
				// Starts after the goods groups and grows by each barcode group's chunk count,
				// keeping progress indexes continuous.
				int iteratSize = groupLen;
				for (int i = 0; i < groupLen; i++) {
					doUpPercent(btAddress1, "syncGoodsIndex", mContext.getString(R.string.sync_products_progress), goodAll, i + 1);
					if (devices.getProtocolFlag() == 1) {
						String cmd = ScaleCmdUtil.packageSyncGoodCmd(i, goodList, SYNC_GOOD_LEN, devicesInfo.getInfo()); // 新协议同步的商品
						// A group whose packet is null is skipped without counting as a failure.
						if (cmd == null)
							continue;
						ret = true;
						// tryNumber 10 allows up to eleven sends 500 ms apart. A stored 0 fails
						// the group at once, and any other stored value accepts it.
						int tryNumber = 10;
						syncOneGoodResult = -1;
						while (true) {
							byte[] goodByte = ScaleUtil.hexStringToBytes(cmd);
							DaltaliaBleUitl.getInstance().sendData(btAddress1, goodByte);
							Thread.sleep(500);
							if (syncOneGoodResult == -1) {// 单个商品同步结果更新数据
								tryNumber--;
								if (tryNumber >= 0)
									continue;
							}
							if (tryNumber < 0) {
								ret = false;
								break;
							}
							if (syncOneGoodResult == 0) {
								ret = false;
								break;
							}
							break;
						}
					} else {// 旧协议
						// The old protocol sends JSON with up to eleven tries 800 ms apart and
						// accepts any reply, including 0.
						String goodJson = ScaleCmdUtil.packageSyncGoodCmd1(i, goodList, SYNC_GOOD_LEN, devicesInfo.getInfo());
						ret = true;
						int tryNumber = 10;
						syncOneGoodResult = -1;
						while (true) {
							DaltaliaBleUitl.getInstance().sendJsonData1(btAddress1, goodJson);
							Thread.sleep(800);
							if (syncOneGoodResult != -1) {// 单个商品同步结果更新数据
								ret = true;
								break;
							}
							tryNumber--;
							if (tryNumber < 0)
								break;
						}
						if (tryNumber < 0)
							ret = false;
					}
					// The first failed group stops the goods loop. The barcode loop below still
					// runs.
					if (!ret)
						break;
				}

				if (goodCodeGroup != null && goodCodeGroup.size() > 0)
					for (int i = 0; i < goodCodeGroup.size(); i++) {
						String couldBarCode = goodCodeGroup.get(i);
						int lenOfgoodCodeGroup = 0;
						if (couldBarCode.length() % GOOD_CODE_LEN != 0) {
							lenOfgoodCodeGroup = couldBarCode.length() / GOOD_CODE_LEN + 1;
						} else {
							lenOfgoodCodeGroup = couldBarCode.length() / GOOD_CODE_LEN;
						}
						for (int j = 0; j < lenOfgoodCodeGroup; j++) {
							doUpPercent(btAddress1, "syncGoodsIndex", mContext.getString(R.string.sync_products_progress), goodAll, iteratSize + j + 1);
							String cmd1;
							if (couldBarCode.length() >= GOOD_CODE_LEN * (j + 1)) {
								cmd1 = couldBarCode.substring(GOOD_CODE_LEN * j, GOOD_CODE_LEN * (j + 1));
							} else {
								cmd1 = couldBarCode.substring(GOOD_CODE_LEN * j);
							}
							if (devices.getProtocolFlag() == 1) {
								int tryNumber = 2;
								// Each barcode group is numbered on its own: all is that group's
								// chunk count, and now restarts at 1.
								cmd1 = ScaleCmdUtil.packageSendGoodCodeCmd(cmd1, lenOfgoodCodeGroup, j + 1);
								cmd1 = ProtocolNative.packagePassOnScaleCmd(cmd1);
								if (cmd1.equals("packageCmdError")) {
									continue;
								}
								sendGoodCodeRet = -1;
								boolean isOk = false;
								while (true) {
									byte[] bytes = ScaleUtil.hexStringToBytes(cmd1);
									boolean res = DaltaliaBleUitl.getInstance().sendData(btAddress1, bytes);
									LogUtils.d(TAG, "发送商品code data more than 20 byte :" + cmd1 + " : " + res);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (sendGoodCodeRet != 1) {
										tryNumber--;
										if (tryNumber >= 0)
											continue;
									}
									if (tryNumber < 0)
										isOk = false;
									else
										isOk = true;
									break;
								}
								if (!isOk) {
									ret = false;
									// A failed chunk ends only the current barcode group; the next
									// group is still sent.
									break;
								}
							} else {
								sendGoodCodeRet = -1;
								boolean isOk = false;
								int tryNum = 2;// 重发次数
								while (true) {
									String jsonStr = "{\"CMD\":\"sendGoodCode\",\"all\":" + lenOfgoodCodeGroup + ",\"now\":" + (j + 1) + ",\"data\":\""
											+ cmd1 + "\"}";
									DaltaliaBleUitl.getInstance().sendJsonData1(btAddress1, jsonStr);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (sendGoodCodeRet != -1) {// 单个商品条码同步结果更新数据
										isOk = true;
										break;
									}
									tryNum--;
									if (tryNum < 0) {
										break;
									}

								}
								if (!isOk) {
									ret = false;
									break;
								}
							}

						}
						iteratSize += lenOfgoodCodeGroup;
					}
				return ret;
			}

			/**
			 * 发送蓝牙订单结束数据
			 *
			 * @param devices
			 * @param btAddress1
			 * @return
			 */
			private boolean doBtSendGoodRet(OrmliteDevices devices, String btAddress1) {
				// Sends the end-of-sync command up to three times 500 ms apart. Either
				// syncGoodsRet or the inverted syncGoodRet reply fills syncGoodResult, and any
				// stored value counts as success.
				boolean ret = false;
				syncGoodResult = -1;

				if (devices.getProtocolFlag() == 1) {
					int tryNumber = 2;
					while (true) {
						String endCmd = ScaleCmdUtil.packageSyncGoodResultJsonCmd(0);// 新协议同步商品结果
						// A null command skips the send but still waits and uses up the try.
						if (endCmd != null)
							DaltaliaBleUitl.getInstance().sendJsonData0(btAddress1, endCmd);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (syncGoodResult == -1) {// 同步商品结果更新数据
							tryNumber--;
							if (tryNumber >= 0)
								continue;
						}
						if (tryNumber < 0)
							ret = false;
						else
							ret = true;
						break;
					}

				} else {
					syncGoodResult = -1;
					int tryNumber = 2;
					while (true) {
						String jsonStr = "{\"CMD\":\"syncGoodRet\"}";
						DaltaliaBleUitl.getInstance().sendJsonData1(btAddress1, jsonStr);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (syncGoodResult != -1) {// 同步结果更新数据
							ret = true;
							break;
						}
						tryNumber--;
						if (tryNumber < 0)
							break;
					}
					if (tryNumber < 0)
						ret = false;
				}

				return ret;
			}

			@Override
			public void run() {

				// Drops the request while an earlier sync is still running. Each return path below
				// clears the flag.
				if (isSyncGoods) // 多次点击同步商品，只执行一次流程
					return;

				LogUtils.d(TAG, "开始最新同步商品流程 scaleId=" + scaleId + " isInnet = " + isInnet);
				isSyncGoods = true;
				int syncFlag = 2; // 通信通道标志：1--走面板局域网服务器, 2--本地蓝牙局域网
				if (isInnet) {
					// The network path needs an open socket id. Without one, the sync fails before
					// any data is touched.
					if (DaltaliaSocketUtil.APP_SOCKET_ID == null) { // 判断面板局域网服务器连接状态
						doUpDeviceMap(scaleId, -1, "syncGoods", mContext.getString(R.string.network_disconnected), 0);
						isSyncGoods = false;
						LogUtils.d(TAG, "-----> 结束最新同步商品流程");
						return;
					}
					syncFlag = 1;
				}
				LogUtils.d(TAG, "---------> 同步商品流程 syncFlag = " + syncFlag);

				if (ScaleConstants.isLocalMode == false) {
					// A nonzero result from the server refresh aborts the sync.
					if (SyncGoodData.getInstance().doGetAllGoods(mContext) != 0) // 同步所有商品
					{
						doUpDeviceMap(scaleId, -1, "syncGoods", mContext.getString(R.string.sync_products_get_all_failed), 0);
						isSyncGoods = false;
						LogUtils.d(TAG, "-----> 结束最新同步商品流程");
						return;
					}
				}

				boolean ret = false;
				OrmliteGoodDao goodDao;
				List<OrmliteGood> datum = null;
				List<OrmliteGood> goodList = null;
				List<Integer> needDeleteGoods = new ArrayList<Integer>();
				String netAddress = DaltaliaSocketUtil.APP_SOCKET_ID;
				OrmliteDevices devices = null;
				boolean isAll = true;

				try {
					goodDao = new OrmliteGoodDao();
					// Removed goods, the full list and the device row are read together. An
					// SQLException leaves the remaining ones null.
					datum = goodDao.queryDeleteGoods(); // 需要删除的商品
					goodList = goodDao.queryAllGoods();
					devices = (new OrmliteDevicesDao()).queryDevicesById(scaleId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// isAll stays true only when no goods remain locally, in which case the scale is
				// told to delete everything.
				if (goodList != null && goodList.size() != 0)
					isAll = false;

				/* ---------------------- 删除已经删除的商品 ------------------------------- */
				if (datum != null && datum.size() > 0) {
					// Numbers are de-duplicated and sorted ascending before sending, e.g. 7, 3, 7
					// becomes 3, 7.
					List<Integer> typeList = new ArrayList<Integer>();
					for (OrmliteGood good : datum) {
						typeList.add(good.getGoodNumber());
					}
					for (Integer type : typeList) {
						if (!needDeleteGoods.contains(type)) {
							needDeleteGoods.add(type);
						}
					}
					Collections.sort(needDeleteGoods);

				}
				LogUtils.d(TAG, "删除商品：size=" + needDeleteGoods.size() + " clearAll=" + isAll);

				// delete good and isAll param
				if (!isAll) {
					// The list is split by ScaleUtil.splitList with size 32, and each batch
					// becomes a separate delete command.
					for (Iterator iterator = ScaleUtil.splitList(needDeleteGoods, 32).iterator(); iterator.hasNext();) { // 一次发送32条商品代码
						List<Integer> data = (List<Integer>) iterator.next();
						if (syncFlag == 2) {// 蓝牙连接
							doBtDeleteGood(devices, data, isAll);
						} else {// 面板服务器连接
							socketUtil.doWifiDeleteGood(scaleId, netAddress, data, isAll);
						}
					}
				} else { // 删除所有商品
					if (syncFlag == 2) {
						doBtDeleteGood(devices, needDeleteGoods, isAll);
					} else {
						socketUtil.doWifiDeleteGood(scaleId, netAddress, needDeleteGoods, isAll);
					}
				}

				/* ----------------- 同步商品，从最新的commodity_info表中获取 ------------------- */
				try {
					if (syncFlag == 2) {// 蓝牙连接
						// The stored last sync time decides which goods count as changed.
						ret = doBtSendGood(devices, scaleId, needDeleteGoods, devices.getLastSyncTime());
					} else if (syncFlag == 1) {// 面板服务器连接
						ret = socketUtil.doWifiSendGood(devices, scaleId, netAddress, needDeleteGoods, devices.getLastSyncTime());
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					ret = false;
				}
				LogUtils.d(TAG, "------>发送商品详情  ret = " + ret);

				boolean ret1 = false;
				try {
					// The end command is sent even when sending the goods failed. The send failure
					// is then reported first.
					if (syncFlag == 2)// 蓝牙连接
						ret1 = doBtSendGoodRet(devices, scaleId);
					else if (syncFlag == 1) // 面板服务器连接
						ret1 = socketUtil.doWifiSendGoodRet(scaleId, netAddress);
				} catch (Exception e1) {
					e1.printStackTrace();
					ret1 = false;
				}
				LogUtils.d(TAG, "------>发送商品结果 ret1 =" + ret1);
				// Only one failure event is reported; the goods-send failure takes priority over
				// the end-command failure.
				if (!ret) {
					doUpDeviceMap(scaleId, -1, "syncGoods", mContext.getString(R.string.sync_products_send_info_failed), 0);
					isSyncGoods = false;
					LogUtils.d(TAG, "-----> 结束最新同步商品流程");
					return;
				}
				if (!ret1) {
					doUpDeviceMap(scaleId, -1, "syncGoods", mContext.getString(R.string.sync_products_send_end_failed), 0);
					isSyncGoods = false;
					LogUtils.d(TAG, "-----> 结束最新同步商品流程");
					return;
				}

				try {
					LogUtils.d(TAG, "------>更新本地数据库");

					goodDao = new OrmliteGoodDao();
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					// Seconds since the epoch become the new lastSyncTime, so the next sync sends
					// only later changes.
					int currentTime = (int) (System.currentTimeMillis() / 1000);
					devicesDao.updateDevicesLastSyncTime(scaleId, currentTime);
					devices.setLastSyncTime(currentTime);
					// Local removed-goods records are processed only after both the send and the
					// end step succeeded.
					goodDao.goodDeleteList(datum); // 这里对已删除的商品做处理
					doUpDeviceMap(scaleId, 1, "syncGoods", mContext.getString(R.string.sync_products_success), 0);
					isSyncGoods = false;
					LogUtils.d(TAG, "-----> 结束最新同步商品流程");
				} catch (Exception e) {
					e.printStackTrace();
					doUpDeviceMap(scaleId, -1, "syncGoods", mContext.getString(R.string.sync_products_failed), 0);
					LogUtils.d(TAG, "-----> 结束最新同步商品流程");
					isSyncGoods = false;
				}
			}

		}).start();

	}

	/**
	 * 删除单个或全部商品
	 */
	public boolean deleteGood(String btAddress, boolean isAll, List<Integer> data) {
		// Old-protocol delete. A list becomes e.g. {"CMD":"delGood","number":2,"goodlist":[3,7]},
		// while isAll or an empty list sends number 0. Any reply within three tries 500 ms apart
		// counts as success.
		String cmdJson = "";
		// An empty list takes the number 0 branch, the same command as isAll.
		if (!isAll && data.size() > 0) {
			StringBuilder listBuffer = new StringBuilder();
			for (int i = 0; i < data.size(); i++) {
				listBuffer.append(data.get(i));
				if (i != data.size() - 1) {// 中间用逗号
					listBuffer.append(",");
				}
			}

			cmdJson = "{\"CMD\":\"delGood\",\"number\":" + data.size() + ",\"goodlist\":[" + listBuffer.toString() + "]}";
		} else { // 删除全部商品
			cmdJson = "{\"CMD\":\"delGood\",\"number\":0}";
		}

		boolean result = false;
		sendDeleteGoodRet = -1;
		int tryNumber = 2;
		while (true) {
			DaltaliaBleUitl.getInstance().sendJsonData1(btAddress, cmdJson);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sendDeleteGoodRet != -1) {
				result = true;
				break;
			}
			tryNumber--;
			if (tryNumber < 0)
				break;
		}
		if (result)
			return true;
		else {
			return false;
		}
	}

	/**
	 * 发送配置wifi命令
	 */
	public void doConfigWifi(final String scaleId, final String wifiName, final String wifiPassword) {
		// Encodes SSID and password as GBK hex and right-pads each with 00 to at least 40
		// characters. Longer values are not cut, e.g. a 4-byte SSID gives 8 characters padded to
		// 40.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ssid = "";
				String password = "";
				try {
					ssid = ScaleUtil.bytesToHexString(wifiName.getBytes("GBK"));
					password = ScaleUtil.bytesToHexString(wifiPassword.getBytes("GBK"));
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}
				// If encoding fails, the value stays empty and is sent as 40 zeros.
				while (ssid.length() < 40) {
					ssid = ssid + "00";
				}
				while (password.length() < 40) {
					password = password + "00";
				}
				String data = ssid + password;
				String checkSum = NettyProtocolNative.getCheckSum(data);
				data = data + checkSum;
				try {
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					OrmliteDevices devices = devicesDao.queryDevicesById(scaleId);
					boolean isOk = false;

					// Protocol 1 sends the checksummed payload in chunks. Other protocols send
					// setWifi JSON without the checksum.
					if (devices.getProtocolFlag() == 1) { // 新协议
						if (DevicesServiceUtil.getInstance() != null) {
							// Without the service singleton nothing is sent, and failure is
							// reported.
							isOk = sendConfigWifiCmd(scaleId, data);
						}
					} else { // 旧协议
						String wifiJson = "{\"CMD\":\"setWifi\",\"ssid\":\"" + ssid + "\",\"password\":\"" + password + "\"}";
						boolean result = false;
						setWifiRet = -1;
						int tryNumber = 2;
						while (true) {
							DaltaliaBleUitl.getInstance().sendJsonData1(scaleId, wifiJson);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (setWifiRet != -1) {
								result = true;
								break;
							}
							tryNumber--;
							if (tryNumber < 0)
								break;
						}
						if (result)
							isOk = true;
					}

					if (isOk) {
						doUpDeviceMap(scaleId, 1, "configwifi", mContext.getString(R.string.configure_wifi_success), 0);
					} else {
						doUpDeviceMap(scaleId, -1, "configwifi", mContext.getString(R.string.configure_wifi_failed), 0);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					doUpDeviceMap(scaleId, -1, "configwifi", mContext.getString(R.string.configure_wifi_failed), 0);
				}
			}
		}).start();
	}

	/**
	 * 向电子秤发送员工登录信息
	 *
	 * @param scaleId 条码秤ID
	 * @param isInnet 是否连接了局域网
	 */
	boolean isEmployeeLogin = false;

	public void finalDoEmployeeLogin(final String scaleId, final boolean isInnet) {
		new Thread(new Runnable() {

			/**
			 * 智能收银秤发送员工登录
			 *
			 * @param btAddress1
			 * @return
			 */
			private boolean doEmployeeLogin(String btAddress1) {
				// Boss login, the default, sends id 0 and an empty name padded to 40 zeros.
				// Otherwise it sends the stored employee's GBK name and id.
				boolean result = false;
				boolean isBossLogin = (boolean) SPHelper.get(mContext, "isBossLogin", true);

				int id = 0;
				String nickName = "";
				if (!isBossLogin) {
					EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
					if (employeeInfo != null) {
						try {
							nickName = ScaleUtil.bytesToHexString(employeeInfo.getNickname().getBytes("GBK"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						id = employeeInfo.getEmployeeId();
					}
				}

				// The id is encoded as four bytes, most significant first, e.g. 300 becomes
				// 0000012C.
				byte[] idByte = new byte[4];
				idByte[3] = (byte) (id & 0xFF);
				idByte[2] = (byte) ((id >> 8) & 0xFF);
				idByte[1] = (byte) ((id >> 16) & 0xFF);
				idByte[0] = (byte) ((id >> 24) & 0xFF);
				while (nickName.length() < 40) {
					nickName = nickName + "00";
				}
				String data = nickName + ScaleUtil.bytesToHexString(idByte);
				String checkSum = NettyProtocolNative.getCheckSum(data);
				data = data + checkSum;
				try {

					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					OrmliteDevices devices = devicesDao.queryDevicesById(btAddress1);

					if (devices.getProtocolFlag() == 1) {// 新协议
						result = sendEmployeeLoginCmd(btAddress1, data);
					} else {// 旧协议

						// The old protocol sends the padded hex name and the decimal id as JSON,
						// without the checksum.
						String jsonStr = "{\"CMD\":\"setCashier\",\"name\":\"" + nickName + "\",\"id\":" + id + "}";
						result = false;
						sendEmployeeLoginRet = -1;
						int tryNumber = 2;
						while (true) {
							DaltaliaBleUitl.getInstance().sendJsonData1(btAddress1, jsonStr);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (sendEmployeeLoginRet != -1) {
								result = true;
								break;
							}
							tryNumber--;
							if (tryNumber < 0)
								break;
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void run() {
				// Ignores a second request while one runs. In network mode, netScale devices go
				// through the socket, and other types use Bluetooth only when the service reports
				// the scale online.
				if (isEmployeeLogin) // 多次点击，只执行一次流程
					return;

				LogUtils.d(TAG, "开始员工登录流程 scaleId = " + scaleId + " isInnet = " + isInnet);
				isEmployeeLogin = true;
				int syncFlag = 2; // 通信通道标志：1--走面板局域网服务器, 2--本地蓝牙局域网
				if (isInnet) { // 判断面板局域网服务器连接状态
					if (DaltaliaSocketUtil.APP_SOCKET_ID == null) {
						doUpDeviceMap(scaleId, -1, "emmLogin", mContext.getString(R.string.network_disconnected), 0);
						isEmployeeLogin = false;
						LogUtils.d(TAG, "-----> 结束员工登录流程");
						return;
					}
					syncFlag = 1;
				}
				LogUtils.d(TAG, "---------> 员工登录流程 syncFlag = " + syncFlag);

				boolean isOK = false;
				String netAddress = DaltaliaSocketUtil.APP_SOCKET_ID;

				// A device row that cannot be read leaves isOK false, so failure is reported.
				if (syncFlag == 1) {
					try {
						OrmliteDevices devices = (new OrmliteDevicesDao()).queryDevicesById(scaleId);
						if (devices.getType().equals("netScale")) { // 走面板网络连接发送
							isOK = socketUtil.doSendEmployeeLogin(scaleId, netAddress);
						} else {
							if (DevicesServiceUtil.isScaleOnline)
								isOK = doEmployeeLogin(scaleId);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					isOK = doEmployeeLogin(scaleId); // 走本地蓝牙连接发送
				}
				if (isOK) {
					doUpDeviceMap(scaleId, 1, "emmLogin", mContext.getString(R.string.staff_login_success), 0);
				} else {
					doUpDeviceMap(scaleId, -1, "emmLogin", mContext.getString(R.string.staff_login_failed), 0);
				}

				LogUtils.d(TAG, "---------> 结束员工登录流程");
				isEmployeeLogin = false;
			}

		}).start();
	}

	/**
	 * 向电子秤发送客户信息
	 *
	 * @param scaleId 条码秤ID
	 * @param isInnet 是否连接了局域网
	 */
	boolean isSyncCustomInfo = false;

	public void finalDoSyncCustomInfo(final String scaleId, final boolean isInnet) {
		new Thread(new Runnable() {

			/**
			 * 发送蓝牙客户信息
			 *
			 * @param btAddress1
			 * @return
			 */
			private boolean doSendCustomOnBt(String btAddress1, List<CustomerInfo> customList) {
				// Sends customers from last to first, one command each, with progress counting up
				// from 1. The first failure stops the loop and returns false.
				boolean isOk = true;

				if (customList.size() > 0) {
					int j = 1;
					// j counts the steps for progress, while i walks the list backwards.
					for (int i = customList.size() - 1; i >= 0; i--) {

						doUpPercent(btAddress1, "sendCustomIndex", mContext.getString(R.string.sync_customer_info_progress), customList.size(), j);
						j++;
						CustomerInfo info = customList.get(i);
						String data;
						if (DevicesServiceUtil.getInstance() != null) {// 发送客户信息
							data = ScaleCmdUtil.packageCustomInfoByteCmd(info);
							isOk = sendSyncCustomInfoCmd(btAddress1, data);
							if (!isOk)
								break;
						}
					}
				} else {
					// With no customers, a single 00 payload is still sent.
					if (DevicesServiceUtil.getInstance() != null) {// 发送完成最后一条空信息
						String data = "00";
						isOk = sendSyncCustomInfoCmd(btAddress1, data);
					}
				}

				return isOk;
			}

			// Pages through the server 20 entries at a time, reading pageTotal from page 1 only.
			// Any HTTP, parse or codeId failure returns what was collected so far, e.g. pageTotal
			// 3 stops after page 3 with up to 60 entries.
			private List<CustomerInfo> getAllCustomInfo() {
				int pageIndex = 1;
				int pageCount = 20;
				int pageTotal = 0;
				List<CustomerInfo> customInfos = new ArrayList<CustomerInfo>();
				try {
					boolean isOk = true;
					while (isOk) {
						String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
						String withoutRelevanceCmd = null;
						withoutRelevanceCmd = ScaleOkHttpUtils.getDaltaliaGuestByPage(mContext, loginToken, pageIndex, pageCount);
						Response mResponse = null;
						// The synchronous request blocks this background thread until the server
						// answers.
						mResponse = OkHttpUtils.get().url(withoutRelevanceCmd).build().execute();// 执行请求
						if (mResponse == null || !mResponse.isSuccessful())
							return customInfos;
						String receiver = mResponse.body().string();
						if (ScaleUtil.isStringEmpty(receiver))
							return customInfos;
						JSONObject jsonObject = new JSONObject(receiver);
						int codeId = jsonObject.getInt("codeId");
						if (codeId != 1)
							return customInfos;
						String dataObject = jsonObject.getString("dataObject");
						jsonObject = new JSONObject(dataObject);
						if (pageIndex == 1)
							pageTotal = jsonObject.getInt("pageTotal");
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// An empty page ends paging early.
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								String str = jsonArray.getString(i);
								CustomerInfo info = JSON.parseObject(str, CustomerInfo.class);
								customInfos.add(info);
							}
						} else
							return customInfos;
						if (pageIndex >= pageTotal)
							return customInfos;
						pageIndex++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return customInfos;
			}

			@Override
			public void run() {
				if (isSyncCustomInfo) // 多次点击，只执行一次流程
					return;

				LogUtils.d(TAG, "开始最新同步客户信息流程 scaleId = " + scaleId + " isInnet = " + isInnet);
				isSyncCustomInfo = true;
				int syncFlag = 2; // 通信通道标志：1--走面板局域网服务器, 2--本地蓝牙局域网
				if (isInnet) { // 判断面板局域网服务器连接状态
					if (DaltaliaSocketUtil.APP_SOCKET_ID == null) {
						doUpDeviceMap(scaleId, -1, "sendCustom", mContext.getString(R.string.network_disconnected), 0);
						isSyncCustomInfo = false;
						LogUtils.d(TAG, "-----> 结束最新同步客户信息流程");
						return;
					}
					syncFlag = 1;
				}
				LogUtils.d(TAG, "---------> 同步客户流程 syncFlag = " + syncFlag);

				String netAddress = DaltaliaSocketUtil.APP_SOCKET_ID;
				boolean isOK = false;
				// Customers are fetched before the channel branch, so both paths send the same
				// list, which may be partial.
				List<CustomerInfo> allCustomList = getAllCustomInfo();
				if (syncFlag == 1) {
					isOK = socketUtil.doSendCustomOnWifi(scaleId, netAddress, allCustomList);
				} else {
					isOK = doSendCustomOnBt(scaleId, allCustomList);
				}
				if (isOK) {
					doUpDeviceMap(scaleId, 1, "sendCustom", mContext.getString(R.string.sync_customer_info_success), 0);
				} else {
					doUpDeviceMap(scaleId, -1, "sendCustom", mContext.getString(R.string.sync_customer_info_failed), 0);
				}

				LogUtils.d(TAG, "---------> 结束最新同步客户信息流程");
				isSyncCustomInfo = false;
			}

		}).start();
	}

	/**
	 * 同步小票打印格式(后台设计好的)
	 */
	boolean isSendPrintFormatInfo = false;

	public void finalDoSendPrintFormatInfo(final String scaleId, final boolean isInnet) {
		new Thread(new Runnable() {

			// Each receipt field becomes 2 config bytes, 20 title hex characters and 40 content
			// characters (104 for number 11). The fields are concatenated and checksummed as one
			// payload.
			private boolean doSendFormatInfoOnBt(OrmliteDevices devices, List<TextViewBean> printInfoList) {
				boolean isOk = false;
				if (devices != null) {
					StringBuilder buffer = new StringBuilder();
					UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
					for (int i = 0; i < printInfoList.size(); i++) {
						TextViewBean textViewBean = printInfoList.get(i);
						byte[] config = new byte[2];
						// 第一个字节,00-FF（特征值）
						config[0] = (byte) (textViewBean.getNumber() & 0xFF);
						// 第二个字节：位置、字符大小、是否勾选、是否打印标题
						config[1] = (byte) ((config[1] | (textViewBean.getLocation() & 0x3)));
						// 打印的字符大小 3 <= x <= 0
						config[1] = (byte) ((config[1] << 2 | (textViewBean.getSize() & 0x3)));
						// config[1] layout: location in bits 3-2, size in bits 1-0, checked in bit
						// 7 and show title in bit 6. e.g. location 1 and size 2 give 0x06, and
						// checked with title gives 0xC6.
						if (textViewBean.isCheck())
							config[1] |= (byte) 0x80;
						else
							config[1] &= (byte) 0x7F;
						// 判断是否打印标题(0-隐藏标题TEXT 1-打印标题TEXT)
						if (textViewBean.isShowtitle())
							config[1] |= (byte) 0x40;
						else
							config[1] &= (byte) 0xBF;

						String text = "";
						try {
							text = ScaleUtil.bytesToHexString(textViewBean.getText().getBytes("GBK"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						String content = "";
						try {
							switch (textViewBean.getNumber()) {
							case 3: //商店名称
								if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopName())) {
									content = ScaleUtil.bytesToHexString(userInfo.getShopName().getBytes("GBK"));
								}
								break;
							case 10: //商店电话
								if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopTelephoneNo())) {
									content = ScaleUtil.bytesToHexString(userInfo.getShopTelephoneNo().getBytes("GBK"));
								}
								break;
							case 11: //商店地址
								if (userInfo != null && !ScaleUtil.isStringEmpty(userInfo.getShopAddress())) {
									// The address is split on spaces and the first word is
									// dropped, e.g. "A B C" sends "BC" with the spaces removed.
									String address[] = userInfo.getShopAddress().split(" ");
									if (address.length > 1) {
										StringBuilder s = new StringBuilder();
										for (int j = 1; j < address.length; j++) {
											s.append(address[j]);
										}
										content = ScaleUtil.bytesToHexString(s.toString().getBytes("GBK"));
									} else
										content = ScaleUtil.bytesToHexString(userInfo.getShopAddress().getBytes("GBK"));
								}

								break;
							case 7: //自定义文本
							case 100: //自定义文本
								if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
									content = ScaleUtil.bytesToHexString(textViewBean.getValue().getBytes("GBK"));
								}
								break;
							case 25: // 数值以一字节十六进制发送
								if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
									// Number 25 sends its value as hex with at least two digits,
									// e.g. 5 gives 05 and 200 gives c8.
									content = Integer.toHexString(Integer.parseInt(textViewBean.getValue()));
									while (content.length() < 2) {
										content = "0" + content;
									}
								}
								break;
							default:
								break;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// Titles are cut or zero-padded to exactly 20 hex characters.
						if (text.length() > 20)
							text = text.substring(0, 20);
						else {// 不足补零
							while (text.length() < 20) {
								text = text + "00";
							}
						}

						// Number 11 gets 104 content characters and other fields 40, both cut or
						// padded with 00.
						if (textViewBean.getNumber() == 11) { // 商店地址内容较长
							if (content.length() > 104)
								content = content.substring(0, 104);
							else {// 不足补零
								while (content.length() < 104) {
									content = content + "00";
								}
							}
						} else {
							if (content.length() > 40)
								content = content.substring(0, 40);
							else {// 不足补零
								while (content.length() < 40) {
									content = content + "00";
								}
							}
						}
						buffer.append(ScaleUtil.bytesToHexString(config)).append(text).append(content);
					}
					String data = buffer.toString();
					String checkSum = NettyProtocolNative.getCheckSum(data);
					data = data + checkSum;
					if (DevicesServiceUtil.getInstance() != null) {// 发送打印格式信息
						// Protocol 1 uses the framed 22-character chunks, and others use the
						// 26-character JSON pieces.
						if (devices.getProtocolFlag() == 1) {// 新协议
							isOk = sendConfigPrintCmd(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						} else {// 旧协议
							isOk = sendConfigPrintCmd1(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						}
					}

				}
				return isOk;
			}

			@Override
			public void run() {
				// Ignores a repeated request while one runs. It uses the scale's stored receipt
				// settings, falling back to defaults when none are stored or reading fails.
				if (isSendPrintFormatInfo) // 多次同步格式，只能执行一次
					return;
				isSendPrintFormatInfo = true;
				LogUtils.d(TAG, "开始最新同步小票打印格式流程 scaleId = " + scaleId + " isInnet = " + isInnet);

				int syncFlag = 2; // 通信通道标志：1--走面板局域网服务器, 2--本地蓝牙局域网
				if (isInnet) { // 判断面板局域网服务器连接状态
					if (DaltaliaSocketUtil.APP_SOCKET_ID == null) {
						doUpDeviceMap(scaleId, -1, "sendPrint", mContext.getString(R.string.network_disconnected), 0);
						isSendPrintFormatInfo = false;
						LogUtils.d(TAG, "-----> 结束最新同步小票打印格式流程");
						return;
					}
					syncFlag = 1;
				}
				LogUtils.d(TAG, "---------> 同步小票流程 syncFlag = " + syncFlag);

				boolean result = false;
				String netAddress = DaltaliaSocketUtil.APP_SOCKET_ID;
				List<TextViewBean> printInfoList = null;
				OrmliteDevices devices = null;
				try {
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					devices = devicesDao.queryDevicesById(scaleId);
					OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
					OrmlitePrintInfo ormlitePrintInfo = printInfoDao.getPrintInfoForId(scaleId);
					// Settings are stored as a serialized string and restored through
					// SPHelper.stringToObject.
					if (ormlitePrintInfo != null)
						printInfoList = (List<TextViewBean>) SPHelper.stringToObject(ormlitePrintInfo.getInfo());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Defaults also cover an SQLException, which leaves the list null.
				if (printInfoList == null)// 如果没有配置信息，则使用默认的
					printInfoList = ScaleUtil.getDefPrintfList(mContext);
				if (syncFlag == 1) {
					result = socketUtil.doSendFormatInfoOnWifi(scaleId, printInfoList, netAddress);
				} else {
					result = doSendFormatInfoOnBt(devices, printInfoList);
				}

				if (result) {
					doUpDeviceMap(scaleId, 1, "sendPrint", mContext.getString(R.string.sync_receipt_format_success), 0);
				} else {
					doUpDeviceMap(scaleId, -1, "sendPrint", mContext.getString(R.string.sync_receipt_format_failed), 0);
				}

				LogUtils.d(TAG, "-------> 结束最新同步小票打印格式流程");
				isSendPrintFormatInfo = false;
			}
		}).start();
	}

	// 连接面板局域网监听服务器
	public void connectSocket1(DevicesServiceUtil.IDevicesServiceListener devicesServiceListener) {
		// Starts the socket helper once; later calls return early. The first call also sets the
		// listener that doUpDeviceMap uses.
		synchronized (this) {

			// The early return also keeps the listener of the first call.
			if (socketUtil != null)
				return;

			this.devicesServiceListener = devicesServiceListener;
			socketUtil = new DaltaliaSocketUtil(mContext, devicesServiceListener);
			socketUtil.startSocket();
		}
	}

	/**
	 * Clearing the field lets a later connectSocket1 start a new helper.
	 */
	public void disConnectSocket1() {
		if (socketUtil != null)
			socketUtil.closeSocket();
		socketUtil = null;
	}

	public void getDeviceOnlineStatus(String address) {
		if (socketUtil != null)
			socketUtil.getDevOnline(address);
	}

	boolean isSendTagPrintFormatInfo = false;

	public void asyncSyncTagPrintDataToBTScale(final String scaleId, final boolean isNet) {
		new Thread(new Runnable() {

			// Label payload: 40 hex characters of custom text from field 100, then one byte per
			// checked field number, then a checksum. Unchecked fields are left out.
			private boolean doSendTagFormatInfoOnBt(OrmliteDevices devices, List<TextViewBean> printInfoList) {
				boolean isOk = false;
				if (devices != null) {
					StringBuilder buffer = new StringBuilder();
					// 内容
					String data = "";
					// 协议
					String type = "";
					for (int i = 0; i < printInfoList.size(); i++) {
						TextViewBean textViewBean = printInfoList.get(i);
						if (textViewBean.isCheck()) {

							byte[] config = new byte[1];
							// 第一个字节,00-FF（特征值）
							config[0] = (byte) (textViewBean.getNumber() & 0xFF);
							type = type + ScaleUtil.bytesToHexString(config);

							try {
								// If several checked fields have number 100, the last one with a
								// value wins.
								if (textViewBean.getNumber() == 100) {
									if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
										data = ScaleUtil.bytesToHexString(textViewBean.getValue().getBytes("GBK"));
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					if (data.length() > 40)
						data = data.substring(0, 40);
					else {// 不足补零
						while (data.length() < 40) {
							data = data + "00";
						}
					}
					buffer.append(data).append(type);
					data = buffer.toString();
					String checkSum = NettyProtocolNative.getCheckSum(data);
					data = data + checkSum;
					if (DevicesServiceUtil.getInstance() != null) {// 发送打印格式信息
						if (devices.getProtocolFlag() == 1) {// 新协议
							isOk = sendLabelPrintCmd(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						} else {// 旧协议
							isOk = sendLabelPrintCmd1(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						}
					}
				}
				return isOk;
			}

			// Variant that pads the field list to 18 characters and adds one byte for field 6.
			// That field's value is split on underscores, with the second part as the choice and
			// the third as the checked flag, e.g. "x_5_1" gives 0x85.
			private boolean doSendTagFormatInfoOnBt1(OrmliteDevices devices, List<TextViewBean> printInfoList) {
				boolean isOk = false;
				if (devices != null) {
					StringBuilder buffer = new StringBuilder();
					// 内容
					String data = "";
					// 协议
					String type = "";
					// 协议内容2
					String lastType = "";
					for (int i = 0; i < printInfoList.size(); i++) {
						TextViewBean textViewBean = printInfoList.get(i);
						if (textViewBean.isCheck()) {

							byte[] config = new byte[1];
							// 第一个字节,00-FF（特征值）
							config[0] = (byte) (textViewBean.getNumber() & 0xFF);
							type = type + ScaleUtil.bytesToHexString(config);

							try {
								if (textViewBean.getNumber() == 100) {
									if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
										data = ScaleUtil.bytesToHexString(textViewBean.getValue().getBytes("GBK"));
									}
								} else if (textViewBean.getNumber() == 6) {
									if (!ScaleUtil.isStringEmpty(textViewBean.getValue())) {
										String[] s = textViewBean.getValue().split("_");
										// A value with fewer than three parts throws
										// ArrayIndexOutOfBoundsException here.
										int isChecked = Integer.parseInt(s[2]);
										int choose = Integer.parseInt(s[1]);
										byte[] config2 = new byte[1];
										// 低7位为选项，最高位为是否勾选
										config2[0] = (byte) (choose & 0x7F);
										if (isChecked == 1)
											config2[0] = (byte) (config2[0] | 0x80);
										lastType = ScaleUtil.bytesToHexString(config2);
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}
					}
					if (data.length() > 40)
						data = data.substring(0, 40);
					else {// 不足补零
						while (data.length() < 40) {
							data = data + "00";
						}
					}
					// Padded to 18 hex characters, nine field bytes, but not cut when longer.
					while (type.length() < 18) {
						type = type + "00";
					}
					buffer.append(data).append(type).append(lastType);
					data = buffer.toString();
					String checkSum = NettyProtocolNative.getCheckSum(data);
					data = data + checkSum;
					if (DevicesServiceUtil.getInstance() != null) {// 发送打印格式信息
						if (devices.getProtocolFlag() == 1) {// 新协议
							isOk = sendLabelPrintCmd(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						} else {// 旧协议
							isOk = sendLabelPrintCmd1(devices.getMacAddress(), data);
							if (!isOk)
								return false;
						}
					}
				}
				return isOk;
			}

			@Override
			public void run() {
				if (isSendTagPrintFormatInfo) // 多次同步格式，只能执行一次
					return;
				isSendTagPrintFormatInfo = true;
				LogUtils.d(TAG, "开始同步标签打印格式流程 scaleId = " + scaleId + " isNet = " + isNet);
				boolean ret = false;
				int syncFlag = 2; // 通信通道标志：1--走面板局域网服务器, 2--本地蓝牙局域网
				if (isNet) { // 判断面板局域网服务器连接状态
					if (DaltaliaSocketUtil.APP_SOCKET_ID == null) {
						doUpDeviceMap(scaleId, -1, "sendLabelPrint",
								mContext.getString(R.string.network_disconnected), 0);
						isSendTagPrintFormatInfo = false;
						LogUtils.d(TAG, "-----> 结束同步标签打印格式流程");
						return;
					}
					syncFlag = 1;
				}
				LogUtils.d(TAG, "---------> 同步标签流程 syncFlag = " + syncFlag);
				String netAddress = DaltaliaSocketUtil.APP_SOCKET_ID;
				List<TextViewBean> printInfoList = null;
				OrmliteDevices devices = null;
				try {
					OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
					devices = devicesDao.queryDevicesById(scaleId);
					OrmlitePrintInfoDao printInfoDao = new OrmlitePrintInfoDao();
					OrmlitePrintInfo ormlitePrintInfo = printInfoDao.getPrintTagInfoForId(scaleId);
					if (ormlitePrintInfo != null)
						printInfoList = (List<TextViewBean>) SPHelper.stringToObject(ormlitePrintInfo.getInfo());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if (printInfoList == null)
					printInfoList = ScaleUtil.getDefLabelList(mContext);
				if (syncFlag == 1) {
					ret = socketUtil.doSendTagFormatInfoOnWifi(scaleId, printInfoList, netAddress);
				} else {
					// The Bluetooth path picks the payload variant by isYinxiaoxin.
					if (ScaleConstants.isYinxiaoxin)
						ret = doSendTagFormatInfoOnBt1(devices, printInfoList);
					else
						ret = doSendTagFormatInfoOnBt(devices, printInfoList);
				}

				// 通知界面
				if (ret) {
					doUpDeviceMap(scaleId, 1, "sendLabelPrint", mContext.getString(R.string.sync_label_format_success), 0);
				} else {
					doUpDeviceMap(scaleId, -1, "sendLabelPrint", mContext.getString(R.string.sync_label_format_failed), 0);
				}
				LogUtils.d(TAG, "-------> 结束同步标签打印格式流程");
				isSendTagPrintFormatInfo = false;
			}
		}).start();
	}
}
