/*
 * Runs the flow for finding and binding a nearby Bluetooth LE scale: it scans for three seconds,
 * ranks candidates by signal strength, then tries each in turn. For each candidate, the scale id
 * read from its advertisement is sent to the server to fetch a secret key, the derived key is
 * handed to ProtocolNative, and DevicesService connects and asks for battery status, which comes
 * back through a broadcast. Every step reports by posting a message to DetailConnectHandler, which
 * switches between the searching, connected and no-device layouts and moves along the candidate
 * list. Once connected, the user confirms binding, which posts to the server, saves the device
 * locally and hands it to the service. Meanwhile a background thread drops the connection after
 * about a minute without action.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.BluetoothData;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailConnectActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "DetailConnectActivity";
	/**
	 * Milliseconds the LE scan runs before the collected devices are ranked and the first
	 * connection attempt starts.
	 */
	private static final long SCAN_PERIOD = 3000;
	private static final int MSG_SCAN_NO_DEVICES = 1701;
	private static final int MSG_CONNECT_NET_TIMEOUT = 1702;
	private static final int MSG_CONNECT_SUCCEED = 1703;
	private static final int MSG_RECONNECT = 1704;
	private static final int MSG_KNOW = 1705;
	private static final int MSG_SCALE_BIND_SUCCEED = 1706;
	private static final int MSG_SCALE_BIND_CONNECT_FAIL = 1707;
	private static final int MSG_SCALE_GET_SECRETKEY_TIMEOUT = 1708;

	private static final int MSG_SCALE_GET_SECRETKEY = 1709;
	private static final int MSG_SCALE_IS_BINDED = 1710;
	private static final int MSG_SCALE_BIND_NET_TIMEOUT = 1711;
	private static final int MSG_SCALE_BIND_FAIL = 1712;
	private static final int MSG_SCALE_BIND_FINSH = 1713;
	private static final int MSG_SCALE_BIND_TIMEOUT = 1714;

	/**
	 * Number of one-second ticks TimeOutCheckThread counts before it disconnects and reports an
	 * idle timeout.
	 */
	private static final int TIMEOUT_VALUE = 60;

	private LinearLayout lay_connect, lay_no_device;
	private BluetoothAdapter mBluetoothAdapter;
	private BtServiceConnection btConnect;
	/**
	 * Scan results keyed by upper-cased MAC address, so repeated sightings of one device update a
	 * single entry; scan callbacks write it from their own threads, so every access locks on the
	 * map.
	 */
	private HashMap<String, BluetoothData> btlist = new HashMap<String, BluetoothData>();
	private DetailConnectHandler mHandler;
	/**
	 * Snapshot of btlist sorted strongest signal first; index points at the candidate currently
	 * being tried.
	 */
	private List<Map.Entry<String, BluetoothData>> infoIds;
	private ImageView img_waiting;
	private TextView tv_numb2, tv_connect1, tv_connect2, tv_title, tv_wegit, tv_failstr;
	private RelativeLayout rel_search;
	private AlertDialog bindSucceedDialog, bindErrorDialog;
	private DevicesService mDevicesService;
	private Animation circle_anim;

	private String id, scaleid, name, secretKey;
	/**
	 * Set once the user presses either button on the connected screen, so a later idle-timeout
	 * message no longer opens the error dialog.
	 */
	private boolean bind_ok;
	/**
	 * devinfo holds the battery status parsed from the service broadcast, and devid holds the
	 * record id returned by the bind request; both are stored by saveData.
	 */
	private int devid, devinfo;
	/**
	 * trytimes counts retryable failures on the current candidate and timeouttimes counts failed
	 * key requests; both reset whenever index moves on or a new scan starts.
	 */
	private int trytimes = 0;
	private int timeouttimes = 0;
	private int index = 0;
	private TimeOutCheckThread mTimeOutCheckThread;

	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, DetailConnectActivity.class);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_detail_connect;
	}

	@Override
	protected void init() {
		// Keeps the screen on while scanning and waiting, so the flow is not paused by the display
		// sleeping.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = new DetailConnectHandler(this);

		initView();
		tv_title.setText("搜索智能收银秤");
		// Starts scanning at once; the service binding from onResume may not be ready yet, and
		// scanLeDevice only clears connections when mDevicesService is set.
		scanLeDevice(true);
	}

	@Override
	protected void doDestroy() {
		stopTimeoutChecker();
	}

	private void initView() {
		LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_numb2 = (TextView) findViewById(R.id.tv_numb2);
		tv_connect1 = (TextView) findViewById(R.id.tv_connect1);
		tv_connect2 = (TextView) findViewById(R.id.tv_connect2);
		rel_search = (RelativeLayout) findViewById(R.id.rel_search);
		lay_connect = (LinearLayout) findViewById(R.id.lay_connect);
		lay_no_device = (LinearLayout) findViewById(R.id.lay_no_device);
		rel_search.setVisibility(View.VISIBLE);
		lay_connect.setVisibility(View.GONE);
		lay_no_device.setVisibility(View.GONE);
		img_waiting = (ImageView) findViewById(R.id.img_waiting);
		circle_anim = AnimationUtils.loadAnimation(getContext(), R.anim.xuanzhuan);
		LinearInterpolator interpolator = new LinearInterpolator();// 设置动画插值器
		circle_anim.setInterpolator(interpolator);
		img_waiting.startAnimation(circle_anim);

		btn_back.setOnClickListener(this);
		Button btn_retry = (Button) findViewById(R.id.btn_retry);
		btn_retry.setOnClickListener(this);
		Button btn_again = (Button) findViewById(R.id.btn_angin);
		Button btn_true = (Button) findViewById(R.id.btn_true);
		tv_wegit = (TextView) findViewById(R.id.tv_wegit);
		btn_again.setOnClickListener(this);
		btn_true.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver and the service binding are set up on every resume and torn down in
		// onPause, so mDevicesService is null while the screen is paused.
		registerReceiver(mReceiver, makeBroadcastFilter());
		if (btConnect == null)
			btConnect = new DetailConnectActivity.BtServiceConnection();
		Intent launchIntent = new Intent("com.android.bt.scale.servies.DevicesService");
		launchIntent.setPackage(getPackageName());
		bindService(launchIntent, btConnect, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
		if (btConnect != null) {
			unbindService(btConnect);
		}

		// Cleared here because onServiceDisconnected is not called for a normal unbind, and later
		// steps test mDevicesService for null.
		mDevicesService = null;
		btConnect = null;
	}

	private IntentFilter makeBroadcastFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("DevicesService.ACTION_EXTRA_DATA");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back stops the animation and scan, broadcasts ACTION_CHECK_CONNECT, then closes this
			// screen.
			case R.id.btn_back:
				img_waiting.clearAnimation();
				scanLeDevice(false);
				Intent intent = new Intent("DevicesService.ACTION_CHECK_CONNECT");
				sendBroadcast(intent);
				finish();
				break;
			case R.id.btn_retry:
				mHandler.sendEmptyMessage(MSG_RECONNECT);
				break;
			// Retry from the connected screen: bind_ok suppresses a pending idle-timeout dialog
			// before a new scan starts.
			case R.id.btn_angin:
				bind_ok = true;
				stopTimeoutChecker();
				mHandler.sendEmptyMessage(MSG_RECONNECT);
				break;
			// Confirms binding; the idle timer is stopped first so it cannot close the connection
			// while the bind request runs.
			case R.id.btn_true:
				bind_ok = true;
				stopTimeoutChecker();
				showLoading();
				doScaleBind();
				break;

			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				img_waiting.clearAnimation();
				scanLeDevice(false);
				Intent intent = new Intent("DevicesService.ACTION_CHECK_CONNECT");
				sendBroadcast(intent);
				break;

			default:
				break;
		}
		// Unlike the on-screen back button, this does not call finish; the default back handling
		// closes the activity.
		return super.onKeyDown(keyCode, event);
	}

	// 蓝牙搜索
	private void scanLeDevice(final boolean enable) {
		// With enable true, the delayed ranking task is posted first and the state is reset
		// afterwards; both run on the handler's thread, so the reset always precedes the task.
		if (enable) {
			// Runs SCAN_PERIOD after the scan starts: stops the scan and either begins connecting
			// to the strongest device or shows the no-device screen.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtils.d(TAG, " ------------------------ > start connect ble device ... size = " + btlist.size());
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (btlist.size() > 0) {
						synchronized (btlist) {
							// Copies the entries under the lock so later scan callbacks cannot
							// change the list being walked.
							infoIds = new ArrayList<Map.Entry<String, BluetoothData>>(btlist.entrySet());
							Collections.sort(infoIds, new Comparator<Map.Entry<String, BluetoothData>>() {
								@Override
								public int compare(Map.Entry<String, BluetoothData> arg0, Map.Entry<String, BluetoothData> arg1) {
									// Sorts by descending RSSI: for RSSI -40 against -70, compare
									// returns -70 - (-40) = -30, so the -40 device comes first.
									return arg1.getValue().getRssi() - arg0.getValue().getRssi();
								}
							});
						}
						// index is 0 here because it was reset when the scan started.
						startBluetoothConnect(infoIds.get(index).getValue());
						LogUtils.d(TAG, " frist connet mac = " + infoIds.get(index).getValue().getMacaddr() + " rssi = " + infoIds.get(index).getValue().getRssi());
					} else {
						LogUtils.d(TAG, "没有搜索到合适的蓝牙");
						img_waiting.clearAnimation();
						mHandler.sendEmptyMessage(MSG_SCAN_NO_DEVICES);
					}
				}
			}, SCAN_PERIOD);

			// Resets counters and results so a rescan from the retry buttons starts from the first
			// candidate.
			timeouttimes = 0;
			trytimes = 0;
			index = 0;
			synchronized (btlist) {
				btlist.clear();
			}
			if (infoIds != null)
				infoIds.clear();
			// 清理
			if (mDevicesService != null) {
				// Drops any connection left from an earlier attempt before scanning again.
				mDevicesService.disconnectAll();
				mDevicesService.closeAll();
			}
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Each scan result is handled on a new thread so the database lookup below does not
			// run on the scan callback thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String name=device.getName();
					String macaddress=device.getAddress().toUpperCase();
					// Devices without a name are dropped, and the rest must match a fixed name
					// prefix in upper or lower case.
					if (ScaleUtil.isStringEmpty(device.getName())) {// 过滤空设备
						return;
					}
					if (name.startsWith("DALTALIA") || name.startsWith("daltalia")) {// 按名称前缀过滤设备
						if (OrmliteDatabaseHandler.getInstance() != null) {
							try {
								OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
								// Devices already stored in the local database are not offered
								// again; a database error only logs and lets the device through.
								if (devicesDao.isContains(macaddress)) {// 过滤已经存在的设备
									return;
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}

						}
						// First sighting stores the name, signal and scan record as upper-case
						// hex; later sightings only refresh the RSSI, keeping the first scan
						// record.
						synchronized (btlist) {
							if (!btlist.containsKey(macaddress)) {
								String ScanRecord17 = ScaleUtil.bytesToHexString(scanRecord);
								ScanRecord17 = ScanRecord17.toUpperCase();
								BluetoothData bluetoothData = new BluetoothData(name, macaddress, rssi, ScanRecord17);
								btlist.put(macaddress, bluetoothData);
								LogUtils.d(TAG, " bt mac = " + macaddress + " rssi = " + rssi);
							} else {
								BluetoothData bluetoothData = btlist.get(macaddress);
								bluetoothData.setRssi(rssi);
								LogUtils.d(TAG, " update rssi mac = " + macaddress + " rssi = " + rssi);
							}
						}

					}

				}
			}).start();

		}
	};

	/**
	 * Receives the DevicesService instance when binding completes and asks it to disconnect its
	 * current scale, so the new device can be connected.
	 */
	private class BtServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder rawBinder) {
			mDevicesService = ((DevicesService.BlueToothConnectServiceBinder) rawBinder).getService();
			if(mDevicesService!=null){
				mDevicesService.disConnectScale();
			}
			LogUtils.d(TAG, "bind bluetooth connect service ok!");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDevicesService = null;
			LogUtils.d(TAG, "unbind bluetooth connect service ...");
		}
	}

	/**
	 * Funnels every connection failure into MSG_SCALE_BIND_CONNECT_FAIL; true means retry the same
	 * device, false means move to the next one.
	 */
	private void sendReConnectMessage(boolean isNeedReConnect) {
		Message msg = new Message();
		msg.what = MSG_SCALE_BIND_CONNECT_FAIL;
		Bundle mExtras = new Bundle();
		mExtras.putBoolean("isNeedReConnect", isNeedReConnect);
		msg.setData(mExtras);
		mHandler.sendMessage(msg);

	}

	// Bluetooth Connect
	protected void startBluetoothConnect(final BluetoothData bluetoothData) {
		// Entries without a scan record get no attempt and no message, so the flow stops on that
		// device.
		if (bluetoothData.getScanRecord() != null) {
			String ScanRecord17 = bluetoothData.getScanRecord();
			// The scale id is the 16 hex characters that follow the first "0BFF" in the hex scan
			// record; a record without that marker skips to the next device.
			int posid = ScanRecord17.indexOf("0BFF");
			if (posid == -1) {
				sendReConnectMessage(false);
				return;
			}

			posid = posid + "0BFF".length();
			String s_sc = ScanRecord17.substring(posid, posid + 16);

			// An id starting with "FFFFFFFF" is treated as unusable and the device is skipped.
			if (s_sc.startsWith("FFFFFFFF")) {
				sendReConnectMessage(false);
				return;
			}

			final String btname = bluetoothData.getName();
			final String scale = s_sc;
			// Asks the server for this scale's secret key using the stored login token; the
			// callbacks come back asynchronously and only post handler messages or set fields.
			String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
			String url = ScaleOkHttpUtils.getScaleSecretKey(getContext(), scale, loginToken);
			OkHttpUtils.get().url(url).build().execute(new StringCallback() {

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
					// Any network error counts as a key timeout, which retries the same device up
					// to three times.
					mHandler.sendEmptyMessage(MSG_SCALE_GET_SECRETKEY_TIMEOUT);
				}

				@Override
				public void onResponse(String response, int id) {
					if (!ScaleUtil.isStringEmpty(response)) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only codeId 1 is success; any other code, an empty body or bad JSON
							// falls through to skip this device.
							if (jsonObject.getInt("codeId") == 1) {
								JSONObject dataObject = jsonObject.getJSONObject("dataObject");
								secretKey = dataObject.getString("secretKey");
								// Key material is characters 10-11, 5-12 and 64-85 of secretKey
								// joined, hashed with String.hashCode, made non-negative and
								// written in decimal, so secretKey must be at least 86 characters
								// long.
								String key = String.valueOf(Math.abs((secretKey.substring(10, 12) + secretKey.substring(5, 13) + secretKey.substring(64, 86)).hashCode()));
								// Left-pads with zeros to 12 digits, for example 123456789 becomes
								// 000123456789, which hexStringToBytes turns into 6 bytes; a
								// non-negative int has at most 10 digits.
								while (key.length() < 12) {
									key = "0" + key;
								}
								ProtocolNative.setEncryptionKey(ScaleUtil.hexStringToBytes(key));
								// These fields are read later by toGetSecretkey, doScaleBind and
								// saveData.
								DetailConnectActivity.this.id = bluetoothData.getMacaddr();
								DetailConnectActivity.this.name = btname;
								DetailConnectActivity.this.scaleid = scale;
								mHandler.sendEmptyMessage(MSG_SCALE_GET_SECRETKEY);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					sendReConnectMessage(false);//失败直接跳过
				}
			});
		}
	}

	static class DetailConnectHandler extends BaseHandler<DetailConnectActivity> {
		private DetailConnectHandler(DetailConnectActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// When getSolid returns null the message is dropped, so no step runs against a missing
			// activity.
			DetailConnectActivity activity = getSolid();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_SCAN_NO_DEVICES:
					activity.toScanNoDevices();
					break;
				case MSG_CONNECT_NET_TIMEOUT:
					activity.toConnectNetTimeout();
					break;
				case MSG_CONNECT_SUCCEED:
					activity.toConnectSucceed();
					break;
				case MSG_RECONNECT:
					activity.toReConnect();
					break;
				case MSG_KNOW:
					activity.toknow();
					break;

				case MSG_SCALE_GET_SECRETKEY:
					activity.toGetSecretkey();
					break;

				case MSG_SCALE_IS_BINDED:
					activity.toIsBinded();
					break;

				case MSG_SCALE_BIND_NET_TIMEOUT:
					activity.toBindNetTimeout();
					break;

				case MSG_SCALE_BIND_SUCCEED:
					activity.toBindSucceed();
					break;

				case MSG_SCALE_BIND_FAIL:
					activity.toBindFail();
					break;

				case MSG_SCALE_BIND_FINSH:
					activity.toBindFinsh();
					break;

				case MSG_SCALE_BIND_CONNECT_FAIL:
					activity.toConnectFail(msg);
					break;

				case MSG_SCALE_GET_SECRETKEY_TIMEOUT:
					activity.toGetSecretkeyTimeout();
					break;

				case MSG_SCALE_BIND_TIMEOUT:
					activity.toBindTimeout();
					break;

			}
		}
	}

	/**
	 * Last step of a successful bind, posted one second after the success dialog appears.
	 */
	private void toBindFinsh() {
		if (bindSucceedDialog != null) {
			bindSucceedDialog.dismiss();
		}
		finish();
	}

	private void toBindSucceed() {
		hideLoading();
		showBindSucceedDialog();
		mHandler.sendEmptyMessageDelayed(MSG_SCALE_BIND_FINSH, 1000);
	}

	private void toBindFail() {
		hideLoading();
		showBindErrorDialog("绑定收银秤失败请重试");
	}

	private void toBindTimeout() {
		// Ignored once the user has pressed either button on the connected screen.
		if (!bind_ok) {
			showBindErrorDialog("长时间未操作请重新绑定");
		}
	}

	private void toIsBinded() {
		hideLoading();
		showBindErrorDialog("该收银秤已被其他用户绑定\n如需继续绑定请先解绑");
	}

	private void toBindNetTimeout() {
		hideLoading();
		showBindErrorDialog("无法连接到服务器(^_^)\n请检测网络重试");
	}

	private void toGetSecretkey() {
		// With a service present, a false return from connect retries the same device; otherwise
		// BtConnectThread runs and itself reports a null service as a retryable failure.
		if (mDevicesService != null && !mDevicesService.connect(id)) {// 秤返回secretkey之后监听连接情况
			sendReConnectMessage(true);
			return;
		} else {
			new BtConnectThread(id).start();
		}
	}

	private void toGetSecretkeyTimeout() {
		// Post-increment: values 0, 1 and 2 retry the same device, so the fourth consecutive key
		// failure shows the network error screen.
		if (timeouttimes++ > 2) {// 重试三次之后清理界面
			LogUtils.d(TAG, "获取加密key失败，检查网络");
			img_waiting.clearAnimation();
			mHandler.sendEmptyMessage(MSG_CONNECT_NET_TIMEOUT);
		} else {
			startBluetoothConnect(infoIds.get(index).getValue());
		}
	}

	private void toConnectFail(Message msg) {
		Bundle mExtras = msg.getData();
		// index moves on when no retry is wanted, or after the fourth retryable failure on the
		// same device, since trytimes++ > 2 first holds when trytimes is 3.
		if (mExtras != null) {
			boolean isNeedReConnect = mExtras.getBoolean("isNeedReConnect");
			if (!isNeedReConnect) {// 不需要重连，进入下一个设备
				index++;
				timeouttimes = 0;
				trytimes = 0;
			} else {
				if (trytimes++ > 2) {// 重试三次仍失败则进入下个设备
					index++;
					timeouttimes = 0;
					trytimes = 0;
				}
			}
			// 清理
			if (index < infoIds.size()) {
				// When candidates remain, old connections are closed and the device at index is
				// tried; past the end of the list, the no-device screen appears.
				if (mDevicesService != null) {
					mDevicesService.disconnectAll();
					mDevicesService.closeAll();
				}
				startBluetoothConnect(infoIds.get(index).getValue());
			} else {
				LogUtils.d(TAG, "没有下一个蓝牙了！");
				img_waiting.clearAnimation();
				mHandler.sendEmptyMessage(MSG_SCAN_NO_DEVICES);
			}
		}
	}

	private void toConnectSucceed() {
		rel_search.setVisibility(View.GONE);
		lay_connect.setVisibility(View.VISIBLE);
		lay_no_device.setVisibility(View.GONE);
		// Starts or restarts the idle timer once a device is connected and shown.
		timeoutChecker();
	}

	// 没有搜索到设备
	private void toScanNoDevices() {
		rel_search.setVisibility(View.GONE);
		lay_connect.setVisibility(View.GONE);
		lay_no_device.setVisibility(View.VISIBLE);
		tv_numb2.setVisibility(View.VISIBLE);
		tv_connect2.setVisibility(View.VISIBLE);
		tv_connect1.setText("请确保收银秤已经开机、电量充足；");
	}

	private void toConnectNetTimeout() {
		rel_search.setVisibility(View.GONE);
		lay_connect.setVisibility(View.GONE);
		lay_no_device.setVisibility(View.VISIBLE);
		tv_numb2.setVisibility(View.GONE);
		tv_connect2.setVisibility(View.GONE);
		tv_connect1.setText("无法连接到服务器(^_^)请检测网络重试");
	}

	private void toReConnect() {
		rel_search.setVisibility(View.VISIBLE);
		lay_connect.setVisibility(View.GONE);
		lay_no_device.setVisibility(View.GONE);
		// The animation is reloaded because it was cleared when the previous search ended.
		circle_anim = AnimationUtils.loadAnimation(getContext(), R.anim.xuanzhuan);
		LinearInterpolator interpolator = new LinearInterpolator();// 设置动画插值器
		circle_anim.setInterpolator(interpolator);
		img_waiting.startAnimation(circle_anim);
		scanLeDevice(true);
	}

	private void toknow() {
		Intent intent = new Intent("DevicesService.ACTION_CHECK_CONNECT");
		sendBroadcast(intent);
		finish();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The broadcast data is a JSON string whose CMD field chooses between a weight reading
			// and a battery status.
			if ("DevicesService.ACTION_EXTRA_DATA".equals(action)) {
				String mData = intent.getStringExtra("data");
				try {
					JSONObject jsonObject = new JSONObject(mData);
					String cmd = jsonObject.getString("CMD");
					switch (cmd) {

						case "wightData":
							String value = jsonObject.getString("RESULT");
							int unit = jsonObject.getInt("unit");
							// Unit 0, 1 and 2 pick the kilogram, jin and pound suffix; any other
							// unit leaves the text unchanged.
							if (unit == 0) {
								tv_wegit.setText(ScaleUtil.formatWeightValue(value) + "千克");
							} else if (unit == 1) {
								tv_wegit.setText(ScaleUtil.formatWeightValue(value) + "斤");
							} else if (unit == 2) {
								tv_wegit.setText(ScaleUtil.formatWeightValue(value) + "磅");
							}
							break;
						case "getBatteryStatus":
							String info = jsonObject.getString("info");
							// This is the only place devinfo gets a real value; BtConnectThread
							// waits on it to decide whether the connection worked.
							devinfo = Integer.parseInt(info);
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void saveData() throws SQLException {
		OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
		OrmliteDevices devices = new OrmliteDevices();
		devices.setIsConnect(1);
		devices.setIsOnline(1);
		devices.setName(name);
		devices.setDefname(name);
		devices.setMacAddress(id);
		devices.setId(devid);
		devices.setInfo(devinfo);
		devices.setNumber(scaleid);
		devices.setSecretKey(secretKey);
		devices.setType("btScale");
		// Every stored record of both scale types is set to isConnect 0 before the new one is
		// added with isConnect 1.
		List<OrmliteDevices> devicess = devicesDao.queryDevicesByTpye("btScale");
		List<OrmliteDevices> devicesW = devicesDao.queryDevicesByTpye("wirelessScale");
		if (devicess != null && devicess.size() > 0) {
			for (int i = 0; i < devicess.size(); i++) {
				OrmliteDevices devicess1 = devicess.get(i);
				devicess1.setIsConnect(0);
				devicesDao.devicesUpdateConnectStatus(devicess1);
			}
		}

		if (devicesW != null && devicesW.size() > 0) {
			for (int i = 0; i < devicesW.size(); i++) {
				OrmliteDevices devicesW1 = devicesW.get(i);
				devicesW1.setIsConnect(0);
				devicesDao.devicesUpdateConnectStatus(devicesW1);
			}
		}
		devicesDao.devicesAdd(devices);
	}

	/**
	 * Runs the bind request synchronously on its own thread and reports the result with handler
	 * messages.
	 */
	private void doScaleBind() {
		new Thread(new Runnable() {

			public void run() {
				String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
				String url = ScaleOkHttpConstants.SERVER_IP + "scaleService/bindAScale";
				// The request carries the MAC, name, scale id and battery status gathered during
				// connection.
				String json = ScaleOkHttpUtils.registerScale(getContext(), loginToken, id, name, "0", scaleid, "btScale", String.valueOf(devinfo));
				try {
					Response response = OkHttpUtils.post().url(url).addParams("json", json).build().execute();
					if (response != null) {
						if (response.isSuccessful()) {
							String responseContent = response.body().string();
							if (!ScaleUtil.isStringEmpty(responseContent)) {
								JSONObject jsonObject = new JSONObject(responseContent);
								int codeId = jsonObject.getInt("codeId");
								// Any codeId other than 1 is reported as the scale already being
								// bound to another user.
								if (codeId != 1) {
									mHandler.sendEmptyMessage(MSG_SCALE_IS_BINDED);
									return;
								}
								JSONObject dataObject = jsonObject.getJSONObject("dataObject");
								// The server's id for the new binding becomes the id of the local
								// record.
								devid = dataObject.getInt("id");
								saveData();
								// The record is saved and the service is told to reload devices
								// and connect before success is reported; if the service is null,
								// this falls through to the failure message.
								Thread.sleep(100);
								if (mDevicesService != null) {
									mDevicesService.binderUpdateDevice();
									mDevicesService.connectScale();
									mHandler.sendEmptyMessage(MSG_SCALE_BIND_SUCCEED);
									return;
								}
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_SCALE_BIND_NET_TIMEOUT);
				}
				// Reached on a non-success response, an empty body, a missing service, or after
				// the exception branch.
				mHandler.sendEmptyMessage(MSG_SCALE_BIND_FAIL);
			}
		}).start();
	}

	private void showBindSucceedDialog() {

		// Built once and reused; setContentView is called after show(), replacing the dialog's own
		// layout with the custom one.
		if (bindSucceedDialog == null) {
			bindSucceedDialog = new AlertDialog.Builder(getContext()).create();
			bindSucceedDialog.setCanceledOnTouchOutside(false);
			bindSucceedDialog.setCancelable(false);
			bindSucceedDialog.show();
			Window window = bindSucceedDialog.getWindow();
			window.setContentView(R.layout.dialog_bindedsuccess);
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setWindowAnimations(R.style.dialogstyle);
		} else {
			bindSucceedDialog.show();
		}
	}

	private void showBindErrorDialog(String message) {

		// The dialog and its button handlers are created on the first call only, and tv_failstr is
		// looked up from that dialog's window.
		if (bindErrorDialog == null) {
			bindErrorDialog = new AlertDialog.Builder(getContext()).create();
			bindErrorDialog.setCanceledOnTouchOutside(false);
			bindErrorDialog.setCancelable(false);
			bindErrorDialog.show();
			Window window = bindErrorDialog.getWindow();

			window.setContentView(R.layout.dialog_bindedfail);
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setWindowAnimations(R.style.dialogstyle);
			Button btn_angin = (Button) window.findViewById(R.id.btn_angin);
			Button btn_sure = (Button) window.findViewById(R.id.btn_sure);
			tv_failstr = (TextView) window.findViewById(R.id.tv_failstr);
			btn_angin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(MSG_RECONNECT);
					bindErrorDialog.dismiss();
				}
			});

			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.sendEmptyMessage(MSG_KNOW);
					bindErrorDialog.dismiss();
				}
			});
		} else {
			bindErrorDialog.show();
		}

		// Runs on every call, so a reused dialog shows the newest message.
		tv_failstr.setText(message);
	}

	/**
	 * Idle timer: counts one-second ticks and, unless stopped first, disconnects the scale and
	 * posts MSG_SCALE_BIND_TIMEOUT.
	 */
	public class TimeOutCheckThread extends Thread {
		private boolean isStart;
		private int count;

		/**
		 * Clearing the flag and interrupting a sleep lets the loop exit at its next check without
		 * posting the timeout.
		 */
		public void stopThread() {
			isStart = false;
			this.interrupt();
		}

		public void run() {
			isStart = true;
			LogUtils.d(TAG, "等待无操作超时线程开启...");
			while (isStart) {
				count++;
				// count reaches 60 after 59 sleeps, so the timeout fires about 59 seconds after
				// the thread starts.
				if (count == TIMEOUT_VALUE) {
					if (isStart) {
						if (mDevicesService != null) {
							LogUtils.d(TAG, "无操作超时，断开连接");
							mDevicesService.disconnectAll();
							mDevicesService.closeAll();
						}
						mHandler.sendEmptyMessage(MSG_SCALE_BIND_TIMEOUT);
					}
                    LogUtils.d(TAG, "等待无操作超时线程退出");
					return;
				}
				try {
					// An interrupt is only logged; the loop then checks isStart to decide whether
					// to stop.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
            LogUtils.d(TAG, "等待无操作超时线程退出");
		}
	}

	/**
	 * Stops any running timer before starting a new one, so only one idle countdown is active.
	 */
	private void timeoutChecker() {
		if (mTimeOutCheckThread != null) {
			mTimeOutCheckThread.stopThread();
			mTimeOutCheckThread = null;
		}
		mTimeOutCheckThread = new TimeOutCheckThread();
		mTimeOutCheckThread.start();
	}

	/**
	 * Called when the user acts and in doDestroy, so no timeout fires after the screen closes.
	 */
	private void stopTimeoutChecker() {
		if (mTimeOutCheckThread != null) {
			mTimeOutCheckThread.stopThread();
			mTimeOutCheckThread = null;
		}
	}

	/**
	 * Connects to the scale on a worker thread, because doConnectScale and getScaleBatteryStatus
	 * are called synchronously here.
	 */
	private class BtConnectThread extends Thread {
		private String address;

		public BtConnectThread(String address) {
			this.address = address;
		}

		public void run() {
			// Reads the field once, so a later onPause clearing it does not affect this run.
			DevicesService mDevicesService = DetailConnectActivity.this.mDevicesService;
			if (mDevicesService != null) {
				// Result 0 goes on to the battery check, -1 retries the same device, and any other
				// value skips to the next one.
				int connect = mDevicesService.doConnectScale(address, 0);
				LogUtils.d(TAG, "connect bluetooth address = " + address + " ret =" + connect);
				if (connect == 0) {
					// devinfo is reset to -1 and is raised only by the getBatteryStatus broadcast;
					// if no status has arrived when getScaleBatteryStatus returns, the attempt
					// counts as failed and is retried.
					devinfo = -1;
					mDevicesService.getScaleBatteryStatus(address);
					if (devinfo >= 0) {
						// A reported status of 0 is stored as 12 before the connected screen is
						// shown.
						if (devinfo == 0) {
							devinfo = 12;
						}
						mHandler.sendEmptyMessage(MSG_CONNECT_SUCCEED);
					} else {
						sendReConnectMessage(true);
					}
				} else if (connect == -1) {
					sendReConnectMessage(true);
				} else {
					sendReConnectMessage(false);
				}
			} else {
				// A missing service is treated as retryable, so the same device is tried again
				// until the retry limit moves on.
				LogUtils.d(TAG, "service is null");
				sendReConnectMessage(true);

			}
		}
	}
}
