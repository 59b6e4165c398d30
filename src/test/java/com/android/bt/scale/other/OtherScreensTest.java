/*
 * Drives the message screens, a Bluetooth scale, order upload and payment notifications end to end
 * under Robolectric. Each test runs against the server that ReactNativeExample.loggedIn() starts
 * before it, and stop() shuts that server down afterwards. A test seeds SPHelper preferences or
 * the device table, runs NativeStartTest's welcome(), opens MainActivity, then acts through
 * clicks, broadcasts, GATT callbacks or listener calls. The nested Scale class plays the device
 * side: it answers the commands the app writes by pushing framed replies through the app's own
 * GATT callback, so DevicesService connects, binds and syncs along its normal path. Results are
 * read from views, started activities, broadcasts, the order DAO and the server.
 */
package com.android.bt.scale.other;

import static com.android.bt.scale.welcome.NativeStartTest.await;
import static com.android.bt.scale.welcome.NativeStartTest.devicesService;
import static com.android.bt.scale.welcome.NativeStartTest.opened;
import static com.android.bt.scale.welcome.NativeStartTest.welcome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.R;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.main.PayNotificationMonitorService;
import com.android.bt.scale.my.MessageDailgActivity;
import com.android.bt.scale.my.MyShopMessageActivity;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.servies.OrderSaveUtil;
import com.android.bt.scale.welcome.NativeStartTest;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ShopServer;

/** The native version's other screens and its services, reached as the program reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class OtherScreensTest {

    /**
     * The server that loggedIn() returns; it must be stopped after every test, which stop() does
     * last.
     */
    private ShopServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // Leaves the app signed in to a running server; later steps read the loginToken stored in
        // SPHelper, so this has to run before any test body.
        server = ReactNativeExample.loggedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        // Screens and services opened through NativeStartTest are closed while the server is still
        // up.
        NativeStartTest.closeAll();
        server.stop();
    }

    @Test
    public void shopMessagesAreListedAndOpened() throws Exception {
        // a maintenance notice is waiting, stored where the screens read it (nothing in the project stores one)
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 86_400_000L));
        // The time is set 24 h ahead (86_400_000 ms), so the notice is still upcoming;
        // aPastMaintenanceNoticeIsNoLongerListed uses a time 60 s back and gets an empty list. The
        // same formatted string is later looked for in the row's text.
        SPHelper.put(app, "serverUpdateTime", time);
        // The dot at img_update_message reflects this flag here, and the end of the test checks
        // that opening the notice wrote it false.
        SPHelper.put(app, "isHaveServerMessage", true);
        welcome();
        MainActivity main = opened(MainActivity.class);
        devicesService();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Tab index 4, the fifth, holds the message row and its dot; idling the main looper runs
        // the work the tab switch posts before the dot's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dot = main.findViewById(R.id.img_update_message);
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.rel_message).performClick();
        MyShopMessageActivity messages = opened(MyShopMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        // One stored notice gives exactly one row.
        assertEquals(1, list.getChildCount());
        String notice = ((TextView) list.getChildAt(0).findViewById(R.id.text_message)).getText().toString();
        assertTrue(notice, notice.contains(time));
        // With a row present, the empty-list image stays hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.img_no_message).getVisibility());

        // Tapping the row's rellay opens MessageDailgActivity showing the same text.
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        MessageDailgActivity dialog = opened(MessageDailgActivity.class);
        assertEquals(notice, ((TextView) dialog.findViewById(R.id.tv_dailg)).getText().toString());
        // The default passed to get is true, so false here proves the flag was written false
        // rather than left unset.
        assertFalse((Boolean) SPHelper.get(app, "isHaveServerMessage", true));
    }

    /**
     * A Bluetooth scale of the "4D50" protocol over Robolectric's Bluetooth shadows: the app writes
     * its commands to this characteristic (2b11) and firmware to the OTA one (2b12); the scale
     * answers on the notice characteristic (2b10) with frames under its header 4D 50.
     */
    static class Scale extends BluetoothGattCharacteristic {
        /**
         * The same address goes into the saved device row and into getRemoteDevice, so the GATT
         * that DevicesService opens is the one on() looks up.
         */
        static final String MAC = "C0:FF:EE:00:00:02";
        /**
         * Returned as the getBtVersion (0x21) answer; a version older than the app's firmware file
         * is what brings up the update screen.
         */
        private final String firmware;
        /**
         * Replies go out on this characteristic: send() sets its value and then reports it
         * changed.
         */
        private final BluetoothGattCharacteristic notice = new BluetoothGattCharacteristic(uuid("2b10"), PROPERTY_NOTIFY, 0);
        private final BluetoothGattCharacteristic ota = new BluetoothGattCharacteristic(uuid("2b12"), PROPERTY_WRITE, PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] packet) {
                super.setValue(packet);
                // the OTA steps 03FF, 01FF and 02FF are answered; every packet's write completes
                String step = ScaleUtil.bytesToHexString(packet).toUpperCase();
                // Three OTA steps get an otaResult: 03FF answers RESULT 0x3A, 01FF answers 1 and
                // 02FF answers 2. Any other packet gets no reply.
                if (step.equals("03FF") || step.equals("01FF") || step.equals("02FF")) {
                    send("{\"CMD\":\"otaResult\",\"RESULT\":" + (step.equals("03FF") ? 0x3A : step.equals("01FF") ? 1 : 2) + "}");
                }
                // Every OTA write, whether answered or not, is then reported to the app's GATT
                // callback as completed with GATT_SUCCESS.
                shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, this, BluetoothGatt.GATT_SUCCESS);
                return true;
            }
        };
        /**
         * Set by on() from the GATT that DevicesService opened. send() and the OTA acknowledgement
         * both go through its callback, so neither can run before on() has assigned it.
         */
        private BluetoothGatt gatt;
        /** The codes of the commands that the app sent. */
        final List<Byte> heard = new CopyOnWriteArrayList<>();

        Scale(String firmware) {
            // The writable command characteristic 2b11, which the setValue below listens on.
            super(uuid("2b11"), PROPERTY_WRITE, PERMISSION_WRITE);
            this.firmware = firmware;
        }

        /**
         * Expands a 16-bit id onto the Bluetooth base UUID: "2b10" becomes
         * 00002b10-0000-1000-8000-00805f9b34fb.
         */
        static UUID uuid(String id) {
            return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
        }

        @Override
        public boolean setValue(byte[] packet) {
            // a frame's code is 0x20 + the command's number (protocol_common.h): 0x21 getBtVersion,
            // 0x22 getBatteryStatus, 0x23 bind, 0x28 syncTime, 0x2E noticeReceiveRet (a payment's result)
            if (packet.length > 2 && packet[0] == 0x50 && packet[1] == 0x4D) {
                // Only packets longer than two bytes that start 50 4D are recorded, and only the
                // codes below get a reply. Other codes are recorded but left unanswered.
                heard.add(packet[2]);
                if (packet[2] == 0x23) {
                    send("{\"CMD\":\"bind\",\"RESULT\":0}");
                } else if (packet[2] == 0x28) {
                    send("{\"CMD\":\"syncTime\",\"RESULT\":0}");
                } else if (packet[2] == 0x22) {
                    send("{\"CMD\":\"getBatteryStatus\",\"RESULT\":\"80\",\"info\":\"16\"}");
                } else if (packet[2] == 0x21) {
                    send("{\"CMD\":\"getBtVersion\",\"RESULT\":\"" + firmware + "\"}");
                } else if (packet[2] == 0x2E) {
                    send("{\"CMD\":\"noticeReceiveRet\",\"RESULT\":0}");
                }
            }
            // The packet is still stored in the characteristic as written.
            return super.setValue(packet);
        }

        /** The command as the scale frames it. */
        void send(String command) {
            // packageScaleCmd returns hex beginning with the 504D header the app writes.
            // substring(4) drops those four digits and 4D50 takes their place, so the frame reads
            // as coming from the scale.
            notice.setValue(ScaleUtil.hexStringToBytes("4D50" + ProtocolNative.packageScaleCmd(command).substring(4)));
            // The app's callback is called directly, on the thread that called send.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notice);
        }

        /**
         * The scale, bound to the shop and saved as the one to connect, powered on: the device
         * service connects it and binds to it.
         */
        static Scale on(String firmware) throws Exception {
            // The row is saved before devicesService(), so the scale is already stored, with type
            // btScale and isConnect 1, when the service starts.
            OrmliteDevices saved = new OrmliteDevices();
            saved.setType("btScale");
            saved.setMacAddress(MAC);
            saved.setName("scale");
            saved.setNumber("SN0002");
            saved.setIsConnect(1);
            new OrmliteDevicesDao().devicesAdd(saved);
            Scale scale = new Scale(firmware);
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
            devicesService();
            // Waits up to 200 × 25 ms = 5 s for the service to open a GATT to the device; the
            // shadow records every GATT it opens.
            for (int i = 0; i < 200 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
                Thread.sleep(25);
            }
            // If none appeared in time, get(0) fails with IndexOutOfBoundsException.
            scale.gatt = shadowOf(device).getBluetoothGatts().get(0);
            // Only the characteristics' UUIDs are fixed; the service itself gets a random one.
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(scale.notice);
            service.addCharacteristic(scale);
            service.addCharacteristic(scale.ota);
            // The service is made discoverable before the connection is announced, so it is
            // present when services are discovered after connecting.
            shadowOf(scale.gatt).addDiscoverableService(service);
            shadowOf(scale.gatt).notifyConnection(MAC);
            // Another 5 s for DevicesService to report the scale online; the assertion after the
            // loop fails the test if it never does.
            for (int i = 0; i < 200 && !DevicesService.isScaleOnline; i++) {
                Thread.sleep(25);
            }
            assertTrue(DevicesService.isScaleOnline);
            return scale;
        }
    }

    @Test
    public void scaleOnOlderFirmwareIsUpdatedBehindTheUpdateScreen() throws Exception {
        // The adapter is enabled before anything starts the device service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        welcome();
        opened(MainActivity.class);
        // the app's firmware file is SDI_BLE_OTA_V1.0.5.bin
        Scale.on("SDI_BLE_V1.0.3");
        // Reporting SDI_BLE_V1.0.3, older than the file, is what opens OtaUpdateActivity.
        OtaUpdateActivity ota = opened(OtaUpdateActivity.class);
        TextView progress = ota.findViewById(R.id.progress);
        // The OTA exchange runs through Scale.ota until the progress text reads 成功.
        await(() -> progress.getText().toString().equals("成功"));
        assertEquals("成功", progress.getText().toString());
        // Two seconds of main-looper time lets the screen finish itself after success, which the
        // next line checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(ota.isFinishing());
    }

    @Test
    public void scaleAsksForPaymentsAndSendsItsStoredSales() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        welcome();
        opened(MainActivity.class);
        // Here the reported version matches the app's firmware file.
        Scale scale = Scale.on("SDI_BLE_V1.0.5");

        // the customer asks to pay 12.50 online; the shop has no online payments
        scale.send("{\"CMD\":\"noticeReceive\",\"RESULT\":\"1250\",\"isCodeShow\":1}");
        // isSuppotOnlinePay is not set yet, so the payment request ends on the error screen with
        // the two texts below.
        ErrorActivity error = opened(ErrorActivity.class);
        assertEquals("订单创建失败", ((TextView) error.findViewById(R.id.text_edit)).getText().toString());
        assertEquals("您还未设置提现账号无法使用在线收款;\n请先去绑定提现账号", ((TextView) error.findViewById(R.id.tv_failstr)).getText().toString());
        // Confirming closes the error screen.
        error.findViewById(R.id.btn_sure).performClick();
        assertTrue(error.isFinishing());

        // with online payments (as sign-in stores them for a LeShua shop) the order is made on the
        // back end and its payment code shown; the cashier cancels
        SPHelper.put(app, "isSuppotOnlinePay", true);
        scale.send("{\"CMD\":\"noticeReceive\",\"RESULT\":\"1250\",\"isCodeShow\":1}");
        // With the flag on, the same request opens the payment screen, whose url lies under
        // ONLINE_PAY.
        LockScreenActivity pay = opened(LockScreenActivity.class);
        String url = pay.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(ScaleOkHttpConstants.ONLINE_PAY));
        // 1250 fen is shown as ¥12.5元.
        assertEquals("¥12.5元", ((TextView) pay.findViewById(R.id.tv_dailog_money)).getText().toString());
        assertNotNull(((ImageView) pay.findViewById(R.id.img_rqcode)).getDrawable());
        // Loading the payment page from the server shows the order was created for 1250 fen.
        String page = OkHttpUtils.get().url(url).build().execute().body().string();
        assertTrue(page, page.contains("\"orderDiscountPrice\":1250"));
        // Cancelling closes the screen and makes the app write noticeReceiveRet (0x2E) to the
        // scale.
        pay.findViewById(R.id.btn_cancal).performClick();
        assertTrue(pay.isFinishing());
        // the scale is told that nothing was paid
        scale.heard.clear();
        // heard was cleared just before, so only a 0x2E written after the cancel counts.
        await(() -> scale.heard.contains((byte) 0x2E));
        assertTrue(scale.heard.contains((byte) 0x2E));

        // back in range, the scale sends the sales that it stored: the sync screen shows until
        // they are saved as orders to upload
        scale.send("{\"CMD\":\"syncOrderData\",\"RESULT\":58}");
        // syncOrderData with RESULT 58 opens the sync screen; the sale and a second syncOrderData
        // with RESULT 53 follow.
        SyncOrderActivity sync = opened(SyncOrderActivity.class);
        scale.send(SALE);
        scale.send("{\"CMD\":\"syncOrderData\",\"RESULT\":53}");
        TextView progress = sync.findViewById(R.id.progress);
        // The progress text reaches 完成, and two seconds of looper time later the screen is
        // finishing.
        await(() -> progress.getText().toString().equals("完成"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(sync.isFinishing());
        // The one sale is stored as one unsynced order. Its total is the line's money, 500 g at
        // 2400 per kg = 1200, not the settled totalPrices of 1000.
        List<OrmliteOrder> orders = new OrmliteOrderDao().queryNeedSyncOrders();
        assertEquals(1, orders.size());
        assertEquals(1200, orders.get(0).getOrderTotalPrices());
    }

    /** A sale that the scale stored: one line of 500 g at 24.00/kg, 12.00, settled at 10.00. */
    static final String SALE = "{\"CMD\":\"sellData\",\"RESULT\":\"1\",\"allNumber\":1,\"totalPrices\":1000,\"type\":0,"
            + "\"millis\":1700000000,\"number\":3,\"prices\":2400,\"money\":1200,\"weight\":500,\"count\":0,\"unit\":0,"
            + "\"order_id\":1,\"year\":23,\"month\":11,\"data\":14,\"hour\":22,\"minute\":13,\"second\":20}";

    /** A notification of the app of the package, as the system hands it to a notification listener. */
    static StatusBarNotification notice(String packageName, String title, String text) {
        // Built on the "pay" channel; title and text are the only fields the tests vary.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "pay")
                .setContentTitle(title).setContentText(text).build();
        // Arguments in order: package and op package (both packageName), id 1, no tag, uid 0, pid
        // 0, the notification, this process's user, no group key, posted now.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void servicesSendUnsentOrdersAndSpeakPayments() throws Exception {
        welcome();
        opened(MainActivity.class);
        DevicesService service = devicesService();
        // The sale is handed over as a connected scale would hand it, though none is connected
        // here.
        new OrderSaveUtil(service).savaOrder(new ArrayList<>(List.of(SALE)));
        // ACTION_SYNC_ORDER_END is broadcast once the orders are stored, so the order key can be
        // read next.
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "DevicesService.ACTION_SYNC_ORDER_END".equals(i.getAction())));
        // The server's order list must later contain this key.
        String orderNo = new OrmliteOrderDao().queryNeedSyncOrders().get(0).getOrderKey();

        // once the owner's info is in, the main screen has the service start the sync (the info's
        // answer can't be decrypted here, so this test sends what the main screen sends then)
        app.sendBroadcast(new Intent("DevicesService.ACTION_GET_INFO"));
        String token = (String) SPHelper.get(app, "loginToken", null);
        // A one-element array lets the lambda keep the last page fetched, for the failure message.
        String[] uploaded = new String[1];
        await(() -> {
            try {
                // Asks the server for page 1, ten orders, with the owner's token. Checked
                // exceptions are rethrown as AssertionError because the lambda cannot throw them.
                uploaded[0] = OkHttpUtils.get().url(ScaleOkHttpUtils.getOrdersByPage(app, token, 1, 10)).build().execute().body().string();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return uploaded[0].contains(orderNo);
        });
        assertTrue(uploaded[0], uploaded[0].contains(orderNo));
        // Once uploaded, the order is no longer among the unsynced ones.
        await(() -> queryNeedSync().isEmpty());
        assertTrue(queryNeedSync().isEmpty());

        // a WeChat payment's notification is spoken; other apps' notifications are not read
        List<MediaPlayer> spoken = new CopyOnWriteArrayList<>();
        // Each MediaPlayer the app creates is recorded; a created player is the sign that a
        // payment was spoken.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> spoken.add(player));
        PayNotificationMonitorService monitor = Robolectric.buildService(PayNotificationMonitorService.class).create().get();
        // The same title and text from another package must create no player, so the count below
        // is exactly one.
        monitor.onNotificationPosted(notice("com.example.chat", "微信支付", "微信支付收款12.50元"));
        monitor.onNotificationPosted(notice("com.tencent.mm", "微信支付", "微信支付收款12.50元"));
        await(() -> !spoken.isEmpty());
        assertEquals(1, spoken.size());
        // The payment is also broadcast as ACTION_PAY_INFO: type 1 for WeChat, and 1250 fen from
        // "12.50元".
        Intent paid = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> PayNotificationMonitorService.ACTION_PAY_INFO.equals(i.getAction())).findFirst().get();
        assertEquals(1, paid.getIntExtra("type", 0));
        assertEquals(1250, paid.getIntExtra("money", 0));
    }

    /**
     * Wraps the checked SQLException so the query can be used inside await lambdas.
     */
    private static List<OrmliteOrder> queryNeedSync() {
        try {
            return new OrmliteOrderDao().queryNeedSyncOrders();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPastMaintenanceNoticeIsNoLongerListed() throws Exception {
        // Sixty seconds in the past: the notice is over and must not be listed.
        SPHelper.put(app, "serverUpdateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() - 60_000L)));
        welcome();
        // Opened from MainActivity through MyShopMessageActivity's own launch intent, without
        // going through the tab or its dot.
        opened(MainActivity.class).startActivity(MyShopMessageActivity.getLaunchIntent(app));
        MyShopMessageActivity messages = opened(MyShopMessageActivity.class);
        // With no items, the no-message image shows and the refresh layout is hidden.
        assertEquals(0, ((RecyclerView) messages.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.img_no_message).getVisibility());
        assertEquals(View.GONE, messages.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void paymentNoticesAreReadFromWeChatAndAlipayOnly() throws Exception {
        // Only listener calls here, with no welcome or screens; the server from start() is still
        // running.
        PayNotificationMonitorService monitor = Robolectric.buildService(PayNotificationMonitorService.class).create().get();
        // Two WeChat posts are not taken as payments: this one's text has no amount, and the next
        // one's title differs.
        monitor.onNotificationPosted(notice("com.tencent.mm", "微信支付", "微信支付到账"));
        monitor.onNotificationPosted(notice("com.tencent.mm", "微信好友", "收款12.50元"));
        monitor.onNotificationPosted(notice("com.eg.android.AlipayGphone", "支付宝通知", "支付宝成功收款3.20元"));
        List<Intent> paid = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PayNotificationMonitorService.ACTION_PAY_INFO.equals(intent.getAction())) {
                paid.add(intent);
            }
        }
        // One broadcast remains, the Alipay one: type 2, and 3.20 yuan as 320 fen.
        assertEquals(1, paid.size());
        assertEquals(2, paid.get(0).getIntExtra("type", 0));
        assertEquals(320, paid.get(0).getIntExtra("money", 0));
    }

    @Test
    public void moreOrdersThanOneUploadTakesAreAllSent() throws Exception {
        welcome();
        opened(MainActivity.class);
        DevicesService service = devicesService();
        List<String> sales = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            // Each copy gets its own order_id from 1 to 31; for i = 1 the replace leaves SALE
            // unchanged.
            sales.add(SALE.replace("\"order_id\":1", "\"order_id\":" + i));
        }
        new OrderSaveUtil(service).savaOrder(sales);
        // All 31 must be stored as unsynced before the sync is started.
        await(() -> queryNeedSync().size() == 31);
        // As in servicesSendUnsentOrdersAndSpeakPayments, this broadcast is what starts the
        // upload.
        app.sendBroadcast(new Intent("DevicesService.ACTION_GET_INFO"));
        await(() -> queryNeedSync().isEmpty());
        assertTrue(queryNeedSync().isEmpty());
        // A page of 50 holds all 31, so one request shows that every order arrived.
        String all = OkHttpUtils.get().url(ScaleOkHttpUtils.getOrdersByPage(app, (String) SPHelper.get(app, "loginToken", null), 1, 50))
                .build().execute().body().string();
        assertEquals(31, JSON.parseObject(all).getJSONObject("dataObject").getJSONArray("data").size());
    }
}
