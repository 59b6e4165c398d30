/*
 * Keeps one TCP connection from the app to a relay server and uses it to push goods, barcodes,
 * customers, receipt and label layouts and employee logins to a scale picked by its IMEI.
 * startSocket runs a watchdog thread that calls socketInit to connect and log in; a successful
 * login starts a SocketReadThread, which cuts the incoming hex stream into frames, answers
 * heartbeats and writes the RESULT of each reply into a volatile field kept for that command. Each
 * sending method sets its field to -1, writes a packed command to the shared output stream, then
 * polls the field every 500 ms for up to 3 s and resends a fixed number of times. The reader also
 * sets errorcode and lastReadTime: a nonzero errorcode makes most senders return false at once,
 * and a lastReadTime older than 30 s makes the watchdog mark the link offline so it reconnects.
 * Status changes go out as JSON strings through the listener passed to the constructor.
 */
package com.torberel.scale.device;

import android.content.Context;

import com.android.bt.scale.protocol.NettyProtocolNative;
import com.torberel.scale.R;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleCmdUtil;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.TextViewBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns at most one live socket and one reader thread at a time; after closeSocket it
 * cannot be restarted, because isClose is never set back to false.
 */
public class DaltaliaSocketUtil {

    private static final String TAG = "DevicesService";
    private final Context mContext;
    /**
     * Receives every status JSON built by doUpDeviceStatus and doUpDeviceMap; when it is null
     * those methods do nothing.
     */
    private final DevicesServiceUtil.IDevicesServiceListener devicesServiceListener;
    /**
     * Last device queried through getDevOnline; the reader uses it as the scaleMac of a
     * getDeviceStatus reply that carries none of its own.
     */
    private String wifiDevice = null;
    /**
     * Set only by closeSocket; it ends the watchdog loop, so a watchdog started again after
     * closing exits on its first check.
     */
    private boolean isClose;

    /**
     * Socket and both streams are created by socketInit and released together by close1; senders
     * write to mOUT from the caller's thread while the reader keeps its own references to the same
     * streams.
     */
    private Socket mSocket = null;
    private InputStream mIN = null;
    private OutputStream mOUT = null;
    private SocketReadThread mSocketReadThread = null;
    /**
     * Holds the login token once the server has accepted appConnect with RESULT 0, and is cleared
     * by closeSocket.
     */
    public static String APP_SOCKET_ID;
    /**
     * True after a successful login and whenever the watchdog sees a recent read; false makes the
     * watchdog's next pass tear down and reconnect.
     */
    private boolean isOnline; //连接是否正常（可能有异常）
    /**
     * Stamped by the login reply and by every read in the reader; it starts at 0, so if the first
     * connect fails the watchdog treats the link as stale on that same pass.
     */
    private long lastReadTime; //最后一次读数据的时间
    /**
     * 0 while the reader runs normally, 1 after a transpond reply with RESULT 1, 2 when
     * available() returns a negative count; a new reader resets it to 0.
     */
    private volatile int errorcode = 0;
    /**
     * Last "online" value from a getDeviceStatus reply; 1 is reported as device online, anything
     * else as offline.
     */
    private volatile int deviceOnlineResult = 0;

    /**
     * Reply slots filled by the reader from RESULT: syncGood, syncGoodRet, syncDelGood,
     * syncGoodCode, syncCustomer, syncPrint, loginMobileScale and syncLabel in this field order;
     * -1, set by the sender before each send, means no reply yet.
     */
    private volatile int socketSyncRet;
    private volatile int socketSyncResultRet;
    private volatile int socketSyncDelGoodRet;
    private volatile int socketSyncGoodCodeRet;
    private volatile int socketSyncCustomRet;
    private volatile int socketSyncPrintRet;
    private volatile int socketLoginRet;
    private volatile int socketSyncTagRet;

    /**
     * Hex characters per label packet: 680 characters carry 340 bytes of layout data.
     */
    int CMD_LEN = 680;

    /**
     * Only stores its arguments; nothing connects until startSocket is called.
     */
    public DaltaliaSocketUtil(Context context, DevicesServiceUtil.IDevicesServiceListener devicesServiceListener) {
        mContext = context;
        this.devicesServiceListener = devicesServiceListener;
    }

    /**
     * Lets a caller see why the reader stopped: 1 for a rejected transpond, 2 for a negative
     * available(), 0 otherwise.
     */
    public int getSocketErrorCode() {
        return errorcode;
    }

    /**
     * Can lag behind the real link by up to one watchdog pass of 10 s.
     */
    public boolean isOnline() {
        return isOnline;
    }

    /**
     * isClose is set before close1 so that the watchdog, when it wakes, leaves its loop instead of
     * reconnecting.
     */
    public void closeSocket() {
        isOnline = false;
        isClose = true;

        APP_SOCKET_ID = null;
        close1();
    }

    /**
     * Stops the reader first so it no longer polls the streams, then closes input, output and
     * socket; every close error is only logged and the field is still nulled, so mSocket == null
     * triggers a fresh connect.
     */
    private void close1() {
        //停掉之前的读线程
        if (mSocketReadThread != null) {
            // stopThread sets the quit flag and interrupts, which ends the reader's 50 ms sleep
            // early.
            mSocketReadThread.stopThread();
            mSocketReadThread = null;
        }

        if (mIN != null) {
            try {
                mIN.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mIN = null;
        }

        if (mOUT != null) {
            try {
                mOUT.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOUT = null;
        }

        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
    }

    /**
     * Builds a JSON object with codeId, message, scaleMac, CMD and data and hands its string to
     * the listener; for ScaleConnect the data is "1" for online and "0" for offline. A
     * JSONException is logged and nothing is sent.
     */
    public void doUpDeviceStatus(String scaleMac, int codeId, String message, String CMD, String data) {
        if (devicesServiceListener != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("codeId", codeId);
                object.put("message", message);
                object.put("scaleMac", scaleMac);
                object.put("CMD", CMD);
                object.put("data", data);
                devicesServiceListener.onUpDeviceData(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as doUpDeviceStatus without scaleMac and data; used for link-level events such as
     * ServiceConnect and SocketLive.
     */
    public void doUpDeviceMap(int codeId, String CMD, String message) {
        if (devicesServiceListener != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("codeId", codeId);
                object.put("message", message);
                object.put("CMD", CMD);

                devicesServiceListener.onUpDeviceData(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call starts a new watchdog thread; each pass reconnects if needed, judges the link by
     * the age of the last read, then sleeps 10 s until closeSocket sets isClose.
     */
    public void startSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isClose) {
                    // A missing socket or an offline flag leads to a full teardown and a new
                    // login; the int returned by socketInit is not used here.
                    if (mSocket == null || !isOnline) {
                        // close1 comes first so that streams and a reader left from an earlier
                        // attempt are released before new ones replace them.
                        close1();

                        socketInit();
                    }

                    // With a 10 s sleep and a 30 s limit, a last read at t=0 is still fine at
                    // checks at 10, 20 and 30 s and becomes stale at the check just after 30 s.
                    if (System.currentTimeMillis() - lastReadTime > 30 * 1000) {
                        LogUtils.e(TAG, "Socket读数据超时，开始重连");
                        // Clearing the flag here is what makes the next pass reconnect.
                        isOnline = false;

                        doUpDeviceMap(-1, "ServiceConnect", mContext.getString(R.string.disconnect_socket));
                    } else {
                        // The online flag comes only from how recent the last read was, which
                        // heartbeat frames keep fresh.
                        isOnline = true;
                        LogUtils.d(TAG, "Socket连接正常...");
                    }

                    try {
                        // An interrupt only logs the exception; the loop goes on and checks
                        // isClose again.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                LogUtils.e(TAG, "退出Socket连接线程");
            }
        }).start();
    }

    /**
     * Connects, logs in with the stored token and key, waits for one reply and, on acceptance,
     * starts the reader; it returns 0 on success and -1 on any failure, as every exception is
     * caught below.
     */
    private int socketInit() {
        String loginToken = (String) SPHelper.get(mContext, "loginToken", null);

        try {
            // Connection opens to the configured host on port 7820; the constructor blocks until
            // connected or failed.
            mSocket = new Socket(ScaleConstants.NETTY_SERVER_HOST, 7820);
            // The 15 s read timeout bounds the blocking login read below; when it expires, a
            // SocketTimeoutException makes the method return -1.
            mSocket.setSoTimeout(15 * 1000);
            mOUT = mSocket.getOutputStream();
            mIN = mSocket.getInputStream();

            String loginKey = (String) SPHelper.get(mContext, "loginKey", null);
            // The key sent is rebuilt from three slices of the stored key, characters 10–11, 5–12
            // and 64–85, which gives 2 + 8 + 22 = 32 characters; a stored key under 86 characters
            // makes substring throw, which ends in -1.
            loginKey = loginKey.substring(10, 12) + loginKey.substring(5, 13) + loginKey.substring(64, 86);

            String loginJson = ScaleCmdUtil.packageConnectServerCmd(loginToken, loginKey);
            if (loginJson != null) {
                // The native packer turns the JSON into a hex string, or returns the marker
                // "packageCmdError" when it fails.
                String cmd = NettyProtocolNative.doPackageCmd(loginJson);
                if (cmd != null && !cmd.equals("packageCmdError")) {
                    LogUtils.d(TAG, "netty login : " + cmd + "0D0A");
                    // Outgoing frames are hex text with "0D0A" added, so the last two bytes
                    // written are 0x0D 0x0A.
                    mOUT.write(ScaleUtil.hexStringToBytes(cmd + "0D0A"));
                    mOUT.flush();

                    byte[] buffer = new byte[256];
                    // The whole login reply is taken from this single read of at most 256 bytes;
                    // there is no second read.
                    int len = mIN.read(buffer);
                    if (len > 0) {
                        // Stamping the time here stops the watchdog from judging a fresh
                        // connection stale.
                        lastReadTime = System.currentTimeMillis();

                        // The last two bytes of the reply are dropped before parsing; a one-byte
                        // reply gives len - 2 = -1, the array allocation throws, and the method
                        // returns -1.
                        byte[] content = new byte[len - 2];
                        System.arraycopy(buffer, 0, content, 0, len - 2);
                        String json = NettyProtocolNative.doParseCmd(content);

                        LogUtils.d(TAG, "netty login : " + json);
                        if (json != null && !json.equals("parseCmdError")) {
                            JSONObject object = new JSONObject(json);
                            // Login counts only when the reply is appConnect with RESULT 0; any
                            // other reply falls through to -1.
                            if (object.getString("CMD").equals("appConnect") && object.getInt("RESULT") == 0) {
                                APP_SOCKET_ID = loginToken;
                                isOnline = true;
                                doUpDeviceMap(1, "ServiceConnect", mContext.getString(R.string.socket_online));

                                // Any earlier reader is stopped so that only one thread consumes
                                // mIN.
                                if (mSocketReadThread != null) {
                                    mSocketReadThread.stopThread();
                                    mSocketReadThread = null;
                                }

                                // The reader gets the same streams this method opened; senders
                                // keep writing through mOUT.
                                mSocketReadThread = new SocketReadThread(mIN, mOUT);
                                mSocketReadThread.start();
                                return 0;
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Fire-and-forget: the status reply arrives later through the reader, which reports it with
     * doUpDeviceStatus; when mOUT is null nothing is sent and nothing is reported.
     */
    public void getDevOnline(String wifiDevice) {
        this.wifiDevice = wifiDevice;
        String json = ScaleCmdUtil.packageDevGetStatusCmd(wifiDevice);
        if (json != null) {
            String cmd = NettyProtocolNative.doPackageCmd(json);
            if (cmd != null && !cmd.equals("packageCmdError")) {
                try {
                    LogUtils.d(TAG, "GetStatus : " + cmd + "0D0A");
                    if (mOUT != null) {
                        mOUT.write(ScaleUtil.hexStringToBytes(cmd + "0D0A"));
                        mOUT.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Background consumer of the socket: reassembles frames from hex text, answers heartbeats and
     * writes replies into the outer class's volatile fields for the polling senders.
     */
    class SocketReadThread extends Thread {
        private final InputStream IN1;
        private final OutputStream OUT1;
        /**
         * Set only by stopThread and checked once per pass of the read loop.
         */
        private boolean isQuit;

        public SocketReadThread(InputStream IN, OutputStream OUT) {
            IN1 = IN;
            OUT1 = OUT;
        }

        /**
         * interrupt wakes Thread.sleep, whose InterruptedException is caught inside run, so the
         * loop sees isQuit on its next check.
         */
        public void stopThread() {
            isQuit = true;
            this.interrupt();
        }

        @Override
        public void run() {
            LogUtils.d(TAG, "开启socket读数据线程");
            // Hex text is kept across reads, so a frame split over several reads is joined before
            // parsing.
            StringBuilder sb = new StringBuilder();
            // A new reader starts with a clean error state, so senders are not blocked by the
            // error of an earlier connection.
            errorcode = 0;
            while (!isQuit) {
                if (IN1 == null || OUT1 == null) {
                    continue;
                }
                try {
                    // Polling available() keeps the loop from blocking in read, so it can notice
                    // isQuit; only the bytes already buffered are read.
                    int len = IN1.available();
                    if (len > 0) {
                        lastReadTime = System.currentTimeMillis();
                        byte[] buffer = new byte[len];
                        IN1.read(buffer);
                        // Each byte becomes two uppercase hex characters, so every offset below
                        // counts hex characters, not bytes.
                        sb.append(ScaleUtil.bytesToHexString(buffer).toUpperCase());
                        // More than 10 characters are needed before the header and the
                        // six-character length field at offsets 4–9 can both be read.
                        while (sb.length() > 10) {
                            // "2953" marks the start of a frame; with "AB2953…" the index is 2, so
                            // the two leading characters are dropped and the search runs again.
                            int index = sb.toString().indexOf("2953");
                            if (index > 0) { //丢掉非法数据
                                sb.delete(0, index);
                                LogUtils.e(TAG, "非法数据，丢掉 ：" + index + "个");
                                continue;
                            } else if (index == 0) {
                                // The length field is the three bytes after the header, and
                                // ScaleUtil.stringToIntLen turns those six hex characters into
                                // lenh.
                                long lenh = ScaleUtil.stringToIntLen(sb.toString().substring(4, 10));
                                // A frame spans 12 + 2·lenh + 2 hex characters; for lenh = 20 that
                                // is 54, and with fewer buffered the loop breaks to wait for more
                                // data.
                                if (sb.length() >= 12 + lenh * 2 + 2) { //完整一包的长度（含结尾0D0A）
                                    String msg = sb.toString().substring(0, (int) (12 + lenh * 2 + 2));
                                    // The last four hex characters, two bytes, are cut off before
                                    // the frame goes to the native parser.
                                    String msg1 = msg.substring(0, msg.length() - 4);
                                    String json = NettyProtocolNative.doParseCmd(ScaleUtil.hexStringToBytes(msg1));
                                    LogUtils.d(TAG, "read data = " + msg1 + " json[" + json + "]");
                                    if (json != null && !json.equals("parseCmdError")) {
                                        try {
                                        JSONObject object = new JSONObject(json);
                                        //收到心跳之后，需要回复
                                        if (object.getString("CMD").equals("heartBeat")) {
                                            // The reply is packed by the native layer and ends
                                            // with "0D0A" like other outgoing frames; the listener
                                            // is then told SocketLive.
                                            String hbJson = NettyProtocolNative.doPackageCmd("{\"CMD\":\"heartBeat\"}");
                                            OUT1.write(ScaleUtil.hexStringToBytes(hbJson + "0D0A"));
                                            OUT1.flush();
                                            doUpDeviceMap(1, "SocketLive", mContext.getString(R.string.heartbeat_command));
                                        } else {
                                            // A transpond reply with RESULT 1 sets errorcode 1 and
                                            // ends this thread, so waiting senders return false
                                            // and no replies are parsed until a new reader starts.
                                            if (object.getString("CMD").equals("transpond") && object.getInt("RESULT") == 1) {
                                                errorcode = 1;
                                                return;
                                            } else if (object.getString("CMD").equals("getDeviceStatus")) {
                                                // The device named in the reply is reported; when
                                                // the reply has no scaleMac and no device was
                                                // queried, nothing is sent to the listener.
                                                deviceOnlineResult = object.getInt("online");

                                                String scaleMac = wifiDevice;
                                                if (object.has("scaleMac")) {
                                                    scaleMac = object.getString("scaleMac");
                                                }
                                                if (scaleMac != null) {
                                                    if (deviceOnlineResult == 1) { //设备在线
                                                        doUpDeviceStatus(scaleMac, 1, mContext.getString(R.string.device_online), "ScaleConnect", "1");
                                                    } else {
                                                        doUpDeviceStatus(scaleMac, 1, mContext.getString(R.string.device_offline), "ScaleConnect", "0");
                                                    }
                                                }
                                            } else if (object.getString("CMD").equals("syncGood")) {
                                                // Each remaining command only stores its RESULT for
                                                // the sender polling that field; commands not listed
                                                // here are ignored.
                                                socketSyncRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncGoodRet")) {
                                                socketSyncResultRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncDelGood")) {
                                                socketSyncDelGoodRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncGoodCode")) {
                                                socketSyncGoodCodeRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncCustomer")) {
                                                socketSyncCustomRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncPrint")) {
                                                socketSyncPrintRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("loginMobileScale")) {
                                                socketLoginRet = object.getInt("RESULT");
                                            } else if (object.getString("CMD").equals("syncLabel")) {
                                                socketSyncTagRet = object.getInt("RESULT");
                                            }
                                        }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The frame is removed even when parsing failed, so one bad
                                    // frame cannot keep the buffer from moving on.
                                    sb.delete(0, (int) (12 + lenh * 2 + 2));
                                    continue;
                                }
                            }

                            //数据不完整或没有包头，等待更多数据
                            break;
                        }
                    } else if (len == 0) {
                        // Nothing buffered: a 50 ms pause before polling again.
                        Thread.sleep(50);
                    } else {
                        // A negative count sets errorcode 2 and ends the reader.
                        errorcode = 2;
                        return;
                    }
                } catch (Exception e) {
                    // I/O errors and interrupts are logged and the loop carries on until isQuit is
                    // set.
                    e.printStackTrace();
                }

            }
            LogUtils.d(TAG, "退出socket读数据线程");
        }
    }

    /**
     * Sends the delete list once plus up to two resends; nothing is sent unless isdellist is true,
     * the RESULT is kept in socketSyncDelGoodRet without being returned, and errorcode is not
     * consulted.
     */
    public void doWifiDeleteGood(String scaleImei, String employeeId, List<Integer> delList, boolean isdellist) {
        if (!isdellist) {
            return;
        }
        String json = ScaleCmdUtil.packageSocketSyncDelGoodCmd(scaleImei, employeeId, delList, isdellist);
        if (json != null) {
            try {
                socketSyncDelGoodRet = -1;

                // Retry count trace: the post-decrement check passes at 2 and 1 and fails at 0, so
                // at most three sends, and continue jumps to that check.
                int sendCount = 2;
                do {
                    if (mOUT != null) {
                        LogUtils.d(TAG, "sync result good data = " + json);
                        mOUT.write(ScaleUtil.hexStringToBytes(json));
                        mOUT.flush();
                    }

                    int timeout = 3000; // timeout for receiving data
                    // 3000 / 500 gives six 500 ms naps, so each send waits at most 3 s for the
                    // reader to fill the field.
                    while (timeout / 500 > 0) { //500ms
                        Thread.sleep(500);
                        timeout -= 500;
                        if (socketSyncDelGoodRet != -1) {
                            break;
                        }
                    }

                    if (socketSyncDelGoodRet == -1) { //retry if receive error timeout
                        continue;
                    } else {
                        break;
                    }
                } while (sendCount-- > 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes the full goods list in batches of 25 and, where the device supports it, barcodes in
     * batches of 30, and returns false on a rejected batch, a reader error or a batch that never
     * got an answer.
     */
    public boolean doWifiSendGood(OrmliteDevices currDevice, String scaleImei, String employeeId, List<Integer> delList, int opNumber) throws Exception {
        boolean ret = true;

        OrmliteGoodDao mOrmliteGoodDao = new OrmliteGoodDao();
        // This query only decides whether a sync is needed; when it finds goods or delList has
        // entries, all goods are sent, and delList must not be null.
        List<OrmliteGood> allgoods = mOrmliteGoodDao.queryMoreTimeGoods(opNumber);
        if ((allgoods != null && allgoods.size() > 0) || delList.size() > 0) { //没有需要同步的商品，直接同步返回true，不再进行协议交互
            int GOOD_NUM_CNT = 25; //每次同步25个商品
            int yinXinXinGGCnt = 0;

            // The full list replaces the changed-goods list, and the barcode packer uses the same
            // list.
            allgoods = mOrmliteGoodDao.queryAllGoods();
            // Ceiling division: 60 goods gives 60 % 25 = 10, so 60 / 25 + 1 = 3 batches.
            int cnt = allgoods.size() % GOOD_NUM_CNT == 0 ? allgoods.size() / GOOD_NUM_CNT : allgoods.size() / GOOD_NUM_CNT + 1;
            // Barcode batches are counted only when the isYinxiaoxin flag is set and bit 0x80 of
            // the device info is on; 60 goods in batches of 30 give 2.
            if (ScaleConstants.isYinxiaoxin && (currDevice.getInfo() & 0x80) == 0x80) {
                int WIFI_GOOD_CODE_LEN = 30;
                yinXinXinGGCnt = allgoods.size() % WIFI_GOOD_CODE_LEN == 0 ? allgoods.size() / WIFI_GOOD_CODE_LEN : allgoods.size() / WIFI_GOOD_CODE_LEN + 1;
            }

            for (int i = 0; i < cnt; i++) {
                if (DevicesServiceUtil.getInstance() != null) {
                    // The progress total covers goods and barcode batches together, with i + 1 as
                    // the position within it.
                    DevicesServiceUtil.getInstance().btScaleUtils.doUpPercent(scaleImei, "syncGoodsIndex", mContext.getString(R.string.sync_products_progress), cnt + yinXinXinGGCnt, i + 1);
                }
                // Builds batch i, the slice of allgoods that holds up to 25 items.
                String json = ScaleCmdUtil.packageSocketSyncGoodCmd(scaleImei, employeeId, i, allgoods, GOOD_NUM_CNT);
                if (json != null) {
                    socketSyncRet = -1;

                    // Starting at 3, the same retry check allows up to four sends.
                    int sendCount = 3;
                    do {
                        if (mOUT != null) {
                            LogUtils.d(TAG, "sync good data = " + json);
                            mOUT.write(ScaleUtil.hexStringToBytes(json));
                            mOUT.flush();
                        }

                        int timeout = 3000; // timeout for receiving data
                        while (timeout / 500 > 0) { //500ms
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            timeout -= 500;
                            if (socketSyncRet != -1) {
                                break;
                            }
                        }

                        // A reader error makes further resends pointless, so the method returns at
                        // once.
                        if (errorcode != 0) { // not success error
                            ret = false;
                            return ret;
                        }

                        if (socketSyncRet == -1) { //retry if receive error timeout
                            continue;
                        }

                        break;
                    } while (sendCount-- > 0);

                    // sendCount below zero means every send timed out, and RESULT 1 means the
                    // batch was rejected; either stops the goods batches, but the barcode stage
                    // below still runs and ret stays false.
                    if (sendCount < 0 || socketSyncRet == 1) {
                        ret = false;
                        break;
                    }
                }
            }

            // 发完商品之后，开始发送条码
            if (ScaleConstants.isYinxiaoxin) {
                // Barcode progress carries on after the goods, at position i + cnt + 1.
                for (int i = 0; i < yinXinXinGGCnt; i++) {
                    if (DevicesServiceUtil.getInstance() != null) {
                        DevicesServiceUtil.getInstance().btScaleUtils.doUpPercent(scaleImei, "syncGoodsIndex", mContext.getString(R.string.sync_products_progress), cnt + yinXinXinGGCnt, i + cnt + 1);
                    }
                    // Batch i of the barcodes, 30 per batch, with the batch total passed along.
                    String json = ScaleCmdUtil.packageSocketSyncGoodCodeCmd(scaleImei, employeeId, i, yinXinXinGGCnt, allgoods, 30);
                    if (json != null) {
                        socketSyncGoodCodeRet = -1;

                        int sendCount = 3;
                        do {
                            if (mOUT != null) {
                                LogUtils.d(TAG, "sync good code data = " + json);
                                mOUT.write(ScaleUtil.hexStringToBytes(json));
                                mOUT.flush();
                            }

                            int timeout = 3000; // timeout for receiving data
                            while (timeout / 500 > 0) { //500ms
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                timeout -= 500;
                                if (socketSyncGoodCodeRet != -1) {
                                    break;
                                }
                            }

                            if (errorcode != 0) { // not success error
                                return false;
                            }

                            if (socketSyncGoodCodeRet == -1) { //retry if receive error timeout
                                continue;
                            }

                            break;
                        } while (sendCount-- > 0);

                        // Unlike the goods loop, a barcode failure returns false at once.
                        if (sendCount < 0 || socketSyncGoodCodeRet == 1) {
                            return false;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns true as soon as any reply arrives within three sends; the RESULT value itself is not
     * checked, and I/O or interrupt exceptions go to the caller.
     */
    public boolean doWifiSendGoodRet(String scaleImei, String employeeId) throws Exception {
        String json = ScaleCmdUtil.packageSocketSyncGoodResultCmd(scaleImei, employeeId);
        if (json != null) {
            socketSyncResultRet = -1;

            int sendCount = 2;
            do {
                if (mOUT != null) {
                    LogUtils.d(TAG, "sync result good data = " + json);
                    mOUT.write(ScaleUtil.hexStringToBytes(json));
                    mOUT.flush();
                }

                int timeout = 3000; // timeout for receiving data
                while (timeout / 500 > 0) { //500ms
                    Thread.sleep(500);
                    timeout -= 500;
                    if (socketSyncResultRet != -1) {
                        break;
                    }
                }

                if (socketSyncResultRet == -1) { //retry if receive error timeout
                    continue;
                }

                break;
            } while (sendCount-- > 0);

            // sendCount stays at 0 or above only when the loop ended by break after a reply.
            return sendCount >= 0;
        }

        return false;
    }

    /**
     * Customers are packed from the last list entry to the first, each as 16 + 20 + 36 = 72 hex
     * characters, so a 720-character packet holds ten of them.
     */
    private String packageAllcustomInfo(List<CustomerInfo> mCustomerInfos) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = mCustomerInfos.size() - 1; i >= 0; i--) {
            CustomerInfo mCustomerInfo = mCustomerInfos.get(i);
            // The id is split into eight nibbles, high one first, and each goes through
            // ScaleUtil.intToAscii before hex encoding, which gives 16 hex characters.
            sb.append(ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 28 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 24 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 20 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 16 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 12 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 8 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) >> 4 & 0x0F)
                    , (byte) ScaleUtil.intToAscii((0xffffffff & mCustomerInfo.getId()) & 0x0F)
            }));

            String customerName = "";
            if (!ScaleUtil.isStringEmpty(mCustomerInfo.getName())) {
                // The GBK-encoded name keeps at most 20 hex characters, 10 bytes.
                customerName = ScaleUtil.bytesToHexString(mCustomerInfo.getName().getBytes("GBK"));
                if (customerName.length() > 20) {
                    customerName = customerName.substring(0, 20);
                }
            }

            // Padding with "00" makes every record the same length, so records can be cut at fixed
            // offsets.
            while (customerName.length() < 20) {
                customerName += "00";
            }
            sb.append(customerName);

            String customerComment = "";
            if (!ScaleUtil.isStringEmpty(mCustomerInfo.getComment())) {
                // The comment field is fixed at 36 hex characters, 18 bytes, cut or zero-padded.
                customerComment = ScaleUtil.bytesToHexString(mCustomerInfo.getComment().getBytes("GBK"));
                if (customerComment.length() > 36) {
                    customerComment = customerComment.substring(0, 36);
                }
            }

            while (customerComment.length() < 36) {
                customerComment += "00";
            }
            sb.append(customerComment);
        }

        return sb.toString();
    }

    /**
     * Builds the scale-level customer frame, "2953" + length + body + checksum, and wraps it in a
     * transpond JSON that the native layer packs; it returns null when the checksum or the packing
     * fails.
     */
    private String packageSocketSyncCustomCmd(String scaleImei, String employeeId, String content, int index, int total) {
        // The employee field comes from the decimal string of employeeId.hashCode(), padded with
        // "20" to at least 40 hex characters; a longer one is not cut.
        String employeeHex = ScaleUtil.stringToAscii(String.valueOf(employeeId.hashCode()));
        while (employeeHex.length() < 40) {
            employeeHex += "20";
        }

        String nettyProtocolCmd = "3238" + employeeHex;
        // Total and index each get two nibbles, so only their low 8 bits are sent: 3 gives nibbles
        // 0 and 3.
        byte[] totalHex = new byte[]{(byte) ScaleUtil.intToAscii((total >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(total & 0x0F)};
        byte[] packageIndex = new byte[]{(byte) ScaleUtil.intToAscii((index >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(index & 0x0F)};

        nettyProtocolCmd = nettyProtocolCmd + ScaleUtil.bytesToHexString(totalHex) + ScaleUtil.bytesToHexString(packageIndex) + content;
        // lenH is the body's byte count plus 2; with a 40-character employee field and a full
        // 720-character slice, 4 + 40 + 4 + 4 + 720 = 772 characters give 386 + 2 = 388.
        int lenH = nettyProtocolCmd.length() / 2 + 2; //内容+CmdCode+包的总数和索引长度
        // Three nibbles of length keep only the low 12 bits of lenH.
        nettyProtocolCmd = ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((lenH >> 8) & 0x0F), (byte) ScaleUtil.intToAscii((lenH >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(lenH & 0x0F)}) + nettyProtocolCmd;

        // The checksum is taken over the length and body hex text, and the native result is read
        // as hex and appended as two nibbles.
        String CS = NettyProtocolNative.getCheckSum(nettyProtocolCmd); //计算校验码
        if (CS != null) {
            int cs = Integer.parseInt(CS, 16);
            // "2953" here is the same frame header the reader searches for in incoming data.
            nettyProtocolCmd = "2953" + nettyProtocolCmd + ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((cs >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(cs & 0x0F)});
            // The frame is sent as the data field of a transpond command addressed by scaleImei,
            // for the server to pass on.
            String json = "{"
                    + "\"CMD\":" + "\"transpond\","
                    + "\"scaleImei\":" + "\"" + scaleImei + "\","
                    + "\"data\":" + "\"" + nettyProtocolCmd + "\""
                    + "}";

            String cmd = NettyProtocolNative.doPackageCmd(json);
            if (cmd != null && !cmd.equals("packageCmdError")) {
                // The "0D0A" terminator is added after native packing, as for the login and status
                // commands.
                cmd = cmd + "0D0A";
                return cmd;
            }
        }

        return null;
    }

    /**
     * Sends all customers in 720-character packets, one at a time, and returns true only when
     * every packet is answered with RESULT 0.
     */
    public boolean doSendCustomOnWifi(String scaleImei, String employeeId, List<CustomerInfo> mCustomerInfos) {
        // A null list sends one packet whose content is "00", index 1 of 1, and succeeds only on
        // RESULT 0.
        if (mCustomerInfos == null) {  // send a single empty package
            try {
                String json = packageSocketSyncCustomCmd(scaleImei, employeeId, "00", 1, 1);
                if (json != null) {
                    socketSyncCustomRet = -1;

                    int sendCount = 2;
                    do {
                        if (mOUT != null) {
                            LogUtils.d(TAG, "sync custom info scale data = " + json);
                            mOUT.write(ScaleUtil.hexStringToBytes(json));
                            mOUT.flush();
                        }

                        int timeout = 3000; // timeout for receiving data
                        while (timeout / 500 > 0) { //500ms
                            Thread.sleep(500);
                            timeout -= 500;
                            if (socketSyncCustomRet != -1) {
                                break;
                            }
                        }

                        if (errorcode != 0) { // not success error
                            return false;
                        }

                        if (socketSyncCustomRet == -1) { //retry if receive error timeout
                            continue;
                        }

                        break;
                    } while (sendCount-- > 0);

                    if (sendCount < 0) {
                        return false;
                    }
                }

                // When packing failed, socketSyncCustomRet keeps its earlier value, and that value
                // decides the result.
                return socketSyncCustomRet == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        String allcustomStr = ""; //全部客户信息
        try {
            allcustomStr = packageAllcustomInfo(mCustomerInfos);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "全部客户信息 ： " + allcustomStr);
        // An empty list packs to an empty string, and so does an encoding error, so nothing is
        // sent and false is returned.
        if (allcustomStr.length() > 0) {
            int CMD_LEN_CUSTOM = 720;
            // Ceiling division: 25 customers × 72 = 1800 characters give 3 packets of 720, 720 and
            // 360.
            int total = allcustomStr.length() % CMD_LEN_CUSTOM > 0 ? allcustomStr.length() / CMD_LEN_CUSTOM + 1 : allcustomStr.length() / CMD_LEN_CUSTOM;
            int index = 1;
            for (int i = 0; i < total; i++) {
                if (DevicesServiceUtil.getInstance() != null) {
                    DevicesServiceUtil.getInstance().btScaleUtils.doUpPercent(scaleImei, "sendCustomIndex", mContext.getString(R.string.sync_customer_info_progress), mCustomerInfos.size(), index++);
                }

                // The last packet takes whatever is left; earlier ones take exactly 720
                // characters.
                String content = allcustomStr.length() > (i + 1) * CMD_LEN_CUSTOM ? allcustomStr.substring(i * CMD_LEN_CUSTOM, CMD_LEN_CUSTOM * (i + 1)) :
                        allcustomStr.substring(i * CMD_LEN_CUSTOM);

                String json = packageSocketSyncCustomCmd(scaleImei, employeeId, content, i + 1, total);
                LogUtils.d(TAG, "第" + (i + 1) + "包 总共:" + total + "包，内容为：" + content);

                try {
                    if (json != null) {
                        socketSyncCustomRet = -1;

                        int sendCount = 2;
                        do {
                            if (mOUT != null) {
                                LogUtils.d(TAG, "sync custom info scale data = " + json);
                                mOUT.write(ScaleUtil.hexStringToBytes(json));
                                mOUT.flush();
                            }

                            int timeout = 3000; // timeout for receiving data
                            while (timeout / 500 > 0) { //500ms
                                Thread.sleep(500);
                                timeout -= 500;
                                if (socketSyncCustomRet != -1) {
                                    break;
                                }
                            }

                            if (errorcode != 0) { // not success error
                                return false;
                            }

                            if (socketSyncCustomRet == -1) { //retry if receive error timeout
                                continue;
                            }

                            break;
                        } while (sendCount-- > 0);

                        // Every send timed out, so the whole sync fails.
                        if (sendCount < 0) {
                            return false;
                        }
                    }

                    // Any RESULT other than 0 fails the sync; a null packet leaves -1 and also
                    // fails here.
                    if (socketSyncCustomRet != 0) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Each layout entry packs to 4 + 8 + 20 + 104 = 136 hex characters, so one 680-character
     * packet holds five entries.
     */
    private String packageAllFormatInfo(List<TextViewBean> mTextViewBean) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (mTextViewBean != null) {
            for (int i = 0; i < mTextViewBean.size(); i++) {
                TextViewBean textBean = mTextViewBean.get(i);
                // The entry number goes as two nibbles, keeping its low 8 bits.
                sb.append(ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((textBean.getNumber() >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(textBean.getNumber() & 0x0F)}));
                // Location and size keep their low nibble each, followed by the check and
                // show-title flags as 1 or 0.
                sb.append(ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii(textBean.getLocation() & 0x0F), (byte) ScaleUtil.intToAscii(textBean.getSize() & 0x0F)
                        , textBean.isCheck() ? (byte) ScaleUtil.intToAscii(1) : (byte) ScaleUtil.intToAscii(0)
                        , textBean.isShowtitle() ? (byte) ScaleUtil.intToAscii(1) : (byte) ScaleUtil.intToAscii(0)}));


                // User info is read from preferences for every entry; when it is null, the shop
                // name, address and phone entries get an all-zero value.
                UserInfo mUserInfo = (UserInfo)SPHelper.getObject(mContext, "userInfo");

                String valuetitle = "";
                String textBean_text_hex = ScaleUtil.bytesToHexString(textBean.getText().getBytes("GBK"));
                // The value field depends on the entry number; numbers without a case here keep an
                // empty value, padded to zeros below.
                switch (textBean.getNumber()) {
                    case 3:
                        if (mUserInfo != null && !ScaleUtil.isStringEmpty(mUserInfo.getShopName())) {
                            valuetitle = ScaleUtil.bytesToHexString(mUserInfo.getShopName().getBytes("GBK"));
                        }
                        break;
                    case 11:
                        if(mUserInfo != null && !ScaleUtil.isStringEmpty(mUserInfo.getShopAddress())) {
                            // The address is split on spaces, the first part is dropped, and the
                            // rest is joined without spaces: "A B C" becomes "BC".
                            String []address = mUserInfo.getShopAddress().split(" ");
                            if(address.length>1) { //去掉第一段
                                StringBuilder shopaddress = new StringBuilder();
                                for(int j = 1; j < address.length; j++) {
                                    shopaddress.append(address[j]);
                                }
                                valuetitle = ScaleUtil.bytesToHexString(shopaddress.toString().getBytes("GBK"));
                            } else {
                                valuetitle = ScaleUtil.bytesToHexString(mUserInfo.getShopAddress().getBytes("GBK"));
                            }
                        }
                        break;
                    case 10:
                        if(mUserInfo != null && !ScaleUtil.isStringEmpty(mUserInfo.getShopTelephoneNo())) {
                            valuetitle = ScaleUtil.bytesToHexString(mUserInfo.getShopTelephoneNo().getBytes("GBK"));
                        }
                        break;
                    case 100:
                    case 7:
                        if(!ScaleUtil.isStringEmpty(textBean.getValue())) {
                            valuetitle = ScaleUtil.bytesToHexString(textBean.getValue().getBytes("GBK"));
                        }

                        break;
                    case 25:
                        if(!ScaleUtil.isStringEmpty(textBean.getValue())) {
                            // The value must be numeric, because Integer.parseInt throws
                            // NumberFormatException otherwise; it goes out as two nibbles, low 8
                            // bits only.
                            int value = Integer.parseInt(textBean.getValue());
                            valuetitle = ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((value >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(value & 0x0F)});
                        }
                        break;
                }

                // Label text is fixed at 20 hex characters, 10 bytes.
                if(textBean_text_hex.length() > 20) {
                    textBean_text_hex = textBean_text_hex.substring(0, 20);
                } else {
                    while(textBean_text_hex.length() < 20) {
                        textBean_text_hex += "00";
                    }
                }

                // The value field is fixed at 104 hex characters, 52 bytes.
                if(valuetitle.length() > 104) {
                    valuetitle = valuetitle.substring(0, 104);
                } else {
                    while(valuetitle.length() < 104) {
                        valuetitle += "00";
                    }
                }

                sb.append(textBean_text_hex);
                sb.append(valuetitle);
            }
        }

        return sb.toString();
    }

    /**
     * Same framing as the customer packet, but with "3239" as the command code for receipt layout
     * data.
     */
    private String packageSocketSyncPrintCmd(String scaleImei, String employeeId, String content, int index, int total) {
        String employeeHex = ScaleUtil.stringToAscii(String.valueOf(employeeId.hashCode()));
        while (employeeHex.length() < 40) {
            employeeHex += "20";
        }

        String nettyProtocolCmd = "3239" + employeeHex;

        byte[] totalHex = new byte[]{(byte) ScaleUtil.intToAscii((total >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(total & 0x0F)};
        byte[] packageIndex = new byte[]{(byte) ScaleUtil.intToAscii((index >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(index & 0x0F)};

        nettyProtocolCmd = nettyProtocolCmd + ScaleUtil.bytesToHexString(totalHex) + ScaleUtil.bytesToHexString(packageIndex) + content;
        int lenH = nettyProtocolCmd.length() / 2 + 2;
        nettyProtocolCmd = ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((lenH >> 8) & 0x0F), (byte) ScaleUtil.intToAscii((lenH >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(lenH & 0x0F)}) + nettyProtocolCmd;

        String CS = NettyProtocolNative.getCheckSum(nettyProtocolCmd);
        if (CS != null) {
            int cs = Integer.parseInt(CS, 16);
            nettyProtocolCmd = "2953" + nettyProtocolCmd + ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((cs >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(cs & 0x0F)});
            String json = "{"
                    + "\"CMD\":" + "\"transpond\","
                    + "\"scaleImei\":" + "\"" + scaleImei + "\","
                    + "\"data\":" + "\"" + nettyProtocolCmd + "\""
                    + "}";

            String cmd = NettyProtocolNative.doPackageCmd(json);
            if (cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A";
                return cmd;
            }
        }

        return null;
    }

    /**
     * Sends the receipt layout in 680-character packets; a null or empty list returns false, and
     * 12 entries × 136 = 1632 characters give three packets.
     */
    public boolean doSendFormatInfoOnWifi(String scaleImei, List<TextViewBean> mTextViewBean, String employeeId) {
        if (mTextViewBean != null) {
            String allSetPrintFormat = ""; //全部打印信息
            try {
                allSetPrintFormat = packageAllFormatInfo(mTextViewBean);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "全部打印信息 ： " + allSetPrintFormat);
            if (allSetPrintFormat.length() > 0) {
                int CMD_LEN_PRINT = 680;
                int total = allSetPrintFormat.length() % CMD_LEN_PRINT > 0 ? allSetPrintFormat.length() / CMD_LEN_PRINT + 1 : allSetPrintFormat.length() / CMD_LEN_PRINT;
                int index = 1;
                for (int i = 0; i < total; i++) {
                    if (DevicesServiceUtil.getInstance() != null) {
                        DevicesServiceUtil.getInstance().btScaleUtils.doUpPercent(scaleImei, "sendPrintIndex", mContext.getString(R.string.sync_receipt_format_progress), total, index++);
                    }

                    String content = allSetPrintFormat.length() > (i + 1) * CMD_LEN_PRINT ? allSetPrintFormat.substring(i * CMD_LEN_PRINT, CMD_LEN_PRINT * (i + 1)) :
                            allSetPrintFormat.substring(i * CMD_LEN_PRINT);

                    String json = packageSocketSyncPrintCmd(scaleImei, employeeId, content, i + 1, total);
                    LogUtils.d(TAG, "第" + (i + 1) + "包 总共:" + total + "包，内容为：" + content);

                    // The reset comes before the null check, so a packet that failed to pack
                    // leaves -1 and the RESULT check below returns false.
                    socketSyncPrintRet = -1;
                    try {
                        if (json != null) {
                            int sendCount = 2;
                            do {
                                if (mOUT != null) {
                                    LogUtils.d(TAG, "sync print format info scale data = " + json);
                                    mOUT.write(ScaleUtil.hexStringToBytes(json));
                                    mOUT.flush();
                                }

                                int timeout = 3000; // timeout for receiving data
                                while (timeout / 500 > 0) { //500ms
                                    Thread.sleep(500);
                                    timeout -= 500;
                                    if (socketSyncPrintRet != -1) {
                                        break;
                                    }
                                }

                                if (errorcode != 0) { // not success error
                                    return false;
                                }

                                if (socketSyncPrintRet == -1) { //retry if receive error timeout
                                    continue;
                                }

                                break;
                            } while (sendCount-- > 0);

                            if (sendCount < 0) {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (socketSyncPrintRet != 0) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Sends a login for the employee and returns true only when the reply RESULT is 0; after an
     * exception the last stored value of socketLoginRet decides.
     */
    public boolean doSendEmployeeLogin(String employeeId, String employeeName) { //员工上线
        String json = ScaleCmdUtil.packageSocketLoginMobileScaleCmd(mContext, employeeName, employeeId);
        if (json != null) {
            socketLoginRet = -1;
            try {
                int sendCount = 2;
                do {
                    if (mOUT != null) {
                        LogUtils.d(TAG, "login mobile scale data = " + json);
                        mOUT.write(ScaleUtil.hexStringToBytes(json));
                        mOUT.flush();
                    }

                    int timeout = 3000; // timeout for receiving data
                    while (timeout / 500 > 0) { //500ms
                        Thread.sleep(500);
                        timeout -= 500;
                        if (socketLoginRet != -1) {
                            break;
                        }
                    }

                    if (errorcode != 0) { // not success error
                        return false;
                    }

                    if (socketLoginRet == -1) { //retry if receive error timeout
                        continue;
                    }

                    break;
                } while (sendCount-- > 0);

                // All three sends timed out.
                if (sendCount < 0) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return socketLoginRet == 0;
        }

        return false;
    }

    /**
     * Packs a 40-hex-character title followed by two nibbles for each checked entry in list order;
     * the last checked entry numbered 100 gives the title, and an empty list still gives 40 zero
     * characters, so one packet is sent.
     */
    private String packageAllTagFormatInfo(List<TextViewBean> mTextViewBean) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (mTextViewBean != null) {
            String valuetitle = "";
            String itemsValue = "";
            for (int i = 0; i < mTextViewBean.size(); i++) {
                TextViewBean textBean = mTextViewBean.get(i);
                if(textBean.isCheck()) {
                    itemsValue += ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((textBean.getNumber() >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(textBean.getNumber() & 0x0F)});
                    switch (textBean.getNumber()) {
                        case 100:
                            if(!ScaleUtil.isStringEmpty(textBean.getValue())) {
                                valuetitle = ScaleUtil.bytesToHexString(textBean.getValue().getBytes("GBK"));
                            }
                            break;
                    }
                }
            }

            if(valuetitle.length() > 40) {
                valuetitle = valuetitle.substring(0, 40);
            } else {
                while(valuetitle.length() < 40) {
                    valuetitle += "00";
                }
            }
            sb.append(valuetitle);

            sb.append(itemsValue);
        }

        return sb.toString();
    }

    /**
     * Like packageAllTagFormatInfo, but the item codes are padded to at least 36 hex characters
     * (18 codes) and an extra two-nibble item id is appended.
     */
    private String packageAllTagFormatInfo1(List<TextViewBean> mTextViewBean) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (mTextViewBean != null) {
            String valuetitle = "";
            String itemsValue = "";
            String appItemId = "";
            for (int i = 0; i < mTextViewBean.size(); i++) {
                TextViewBean textBean = mTextViewBean.get(i);
                if(textBean.isCheck()) {
                    itemsValue += ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((textBean.getNumber() >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(textBean.getNumber() & 0x0F)});
                    switch (textBean.getNumber()) {
                        case 100:
                            if(!ScaleUtil.isStringEmpty(textBean.getValue())) {
                                valuetitle = ScaleUtil.bytesToHexString(textBean.getValue().getBytes("GBK"));
                            }
                            break;
                        case 6:
                            if(!ScaleUtil.isStringEmpty(textBean.getValue())) {
                                // The value must have at least three "_" parts: part 1 keeps its
                                // low 7 bits and part 2 equal to 1 sets bit 7, so "a_5_1" gives
                                // 0x85, sent as nibbles 8 and 5.
                                String []item = textBean.getValue().split("_");
                                int check = Integer.parseInt(item[2]);
                                int number = Integer.parseInt(item[1]);
                                number &= 0x7f;
                                if(check == 1) {
                                    number |= 0x80;
                                }
                                // The last checked entry numbered 6 wins; with none, appItemId
                                // stays empty and nothing is appended.
                                appItemId = ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((number >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(number & 0x0F)});
                            }
                            break;
                    }
                }
            }

            if(valuetitle.length() > 40) {
                valuetitle = valuetitle.substring(0, 40);
            } else {
                while(valuetitle.length() < 40) {
                    valuetitle += "00";
                }
            }

            while (itemsValue.length() < 36) {
                itemsValue += "00";
            }

            sb.append(valuetitle);
            sb.append(itemsValue);
            sb.append(appItemId);
        }

        return sb.toString();
    }

    /**
     * Same envelope as the customer and receipt packers, with "3241" as the label command code; it
     * returns null when the checksum or the packing fails.
     */
    public String packageSocketSyncTagFormatInfoCmd(String scaleImei, String employeeId, String content, int index, int total) {
        String employeeHex = ScaleUtil.stringToAscii(String.valueOf(employeeId.hashCode()));
        while (employeeHex.length() < 40) {
            employeeHex += "20";
        }

        String nettyProtocolCmd = "3241" + employeeHex;
        byte[] totalHex = new byte[]{(byte) ScaleUtil.intToAscii((total >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(total & 0x0F)};
        byte[] packageIndex = new byte[]{(byte) ScaleUtil.intToAscii((index >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(index & 0x0F)};

        nettyProtocolCmd = nettyProtocolCmd + ScaleUtil.bytesToHexString(totalHex) + ScaleUtil.bytesToHexString(packageIndex) + content;
        int lenH = nettyProtocolCmd.length() / 2 + 2; //内容+CmdCode+包的总数和索引长度
        nettyProtocolCmd = ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((lenH >> 8) & 0x0F), (byte) ScaleUtil.intToAscii((lenH >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(lenH & 0x0F)}) + nettyProtocolCmd;

        String CS = NettyProtocolNative.getCheckSum(nettyProtocolCmd); //计算校验码
        if (CS != null) {
            int cs = Integer.parseInt(CS, 16);
            nettyProtocolCmd = "2953" + nettyProtocolCmd + ScaleUtil.bytesToHexString(new byte[]{(byte) ScaleUtil.intToAscii((cs >> 4) & 0x0F), (byte) ScaleUtil.intToAscii(cs & 0x0F)});
            String json = "{"
                    + "\"CMD\":" + "\"transpond\","
                    + "\"scaleImei\":" + "\"" + scaleImei + "\","
                    + "\"data\":" + "\"" + nettyProtocolCmd + "\""
                    + "}";

            String cmd = NettyProtocolNative.doPackageCmd(json);
            if (cmd != null && !cmd.equals("packageCmdError")) {
                cmd = cmd + "0D0A";
                return cmd;
            }
        }

        return null;
    }

    /**
     * The isYinxiaoxin flag picks the packer, and the result goes out in CMD_LEN-sized packets;
     * since the body is a 40-character title plus two characters per checked item, it usually fits
     * in a single packet.
     */
    public boolean doSendTagFormatInfoOnWifi(String scaleImei, List<TextViewBean> mTextViewBean, String employeeId) {
        if (mTextViewBean != null) {
            String allSetPrintFormat = ""; //全部标签打印信息
            try {
                if(ScaleConstants.isYinxiaoxin) {
                    allSetPrintFormat = packageAllTagFormatInfo1(mTextViewBean);
                } else {
                    allSetPrintFormat = packageAllTagFormatInfo(mTextViewBean);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "全部标签打印信息 ： " + allSetPrintFormat);
            if (allSetPrintFormat.length() > 0) {
                int total = allSetPrintFormat.length() % CMD_LEN > 0 ? allSetPrintFormat.length() / CMD_LEN + 1 : allSetPrintFormat.length() / CMD_LEN;
                int index = 1;
                for (int i = 0; i < total; i++) {
                    if (DevicesServiceUtil.getInstance() != null) {
                        DevicesServiceUtil.getInstance().btScaleUtils.doUpPercent(scaleImei, "sendLabelPrintIndex", mContext.getString(R.string.sync_label_format_progress), total, index++);
                    }

                    String content = allSetPrintFormat.length() > (i + 1) * CMD_LEN ? allSetPrintFormat.substring(i * CMD_LEN, CMD_LEN * (i + 1)) :
                            allSetPrintFormat.substring(i * CMD_LEN);

                    String json = packageSocketSyncTagFormatInfoCmd(scaleImei, employeeId, content, i + 1, total);
                    LogUtils.d(TAG, "第" + (i + 1) + "包 总共:" + total + "包，内容为：" + content);

                    // The reset comes before the null check, so a packet that failed to pack ends
                    // in the RESULT check returning false.
                    socketSyncTagRet = -1;
                    try {
                        if (json != null) {
                            int sendCount = 2;
                            do {
                                if (mOUT != null) {
                                    LogUtils.d(TAG, "sync label print format scale data = " + json);
                                    mOUT.write(ScaleUtil.hexStringToBytes(json));
                                    mOUT.flush();
                                }

                                int timeout = 3000; // timeout for receiving data
                                while (timeout / 500 > 0) { //500ms
                                    Thread.sleep(500);
                                    timeout -= 500;
                                    if (socketSyncTagRet != -1) {
                                        break;
                                    }
                                }

                                if (errorcode != 0) { // not success error
                                    return false;
                                }

                                if (socketSyncTagRet == -1) { //retry if receive error timeout
                                    continue;
                                }

                                break;
                            } while (sendCount-- > 0);

                            if (sendCount < 0) {
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Each packet needs RESULT 0 before the next one is sent.
                    if (socketSyncTagRet != 0) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

}
