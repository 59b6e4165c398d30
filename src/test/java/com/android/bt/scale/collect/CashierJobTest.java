/*
 * Drives the cashier screens under Robolectric against ShopServer, the owner's shop database and a
 * device service fed with scale frames by broadcast. Each test builds its own state: loggedIn for
 * the server and login, shop for the database and goods, then cashier or EasyActivity for the
 * screen. It then clicks, sends weight frames and idles the main looper before checking the
 * screen, the database, the printer socket, the media player and the server. Static singletons
 * outlive each test in the one process, so tests reset them and the @After closes the database.
 * Money is counted in fen and weight in grams.
 */
package com.android.bt.scale.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.sound.VoiceTemplate;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.common.utils.PrintUtil;
import com.android.bt.scale.servies.SyncDataService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

/**
 * The cashier: goods picked, weighed by the scale, put in the basket and paid in cash, from the
 * cashier tab (CollectFragment in MainActivity) and from its easy mode (EasyActivity); the order is
 * stored, printed, uploaded by the service's sync and its total spoken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class CashierJobTest {

    /**
     * Addresses the shadow Bluetooth adapter resolves. SCALE is also the secretId that every
     * uploaded order must carry.
     */
    private static final String SCALE = "AA:BB:CC:DD:EE:01";
    private static final String PRINTER = "AA:BB:CC:DD:EE:02";
    /**
     * Filled by the media-info provider that hearSounds installs, one clip name per source the
     * player is given, in playing order.
     */
    private final List<String> spoken = new CopyOnWriteArrayList<>();

    /** The native version keeps its settings in SPHelper's default file; the React Native tests leave theirs named. */
    @Before
    public void nativePreferences() {
        // loggedIn sets the same name, but tests that never call it, such as the easy-mode ones,
        // rely on this.
        SPHelper.SP_NAME = "SocBtScale_v3";
    }

    @After
    public void unregister() {
        // The handler is a static singleton that would outlive the test. Closing and unregistering
        // it lets the next test's shop register a database afresh. It is null when a test never
        // opened one.
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        if (handler != null) {
            handler.close();
            handler.ormliteUnRegister();
        }
    }

    @Test
    public void cashSalesAreStoredPrintedUploadedAndTheTotalSpoken() throws Exception {
        ShopServer server = ReactNativeExample.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // One good at 1250 fen, shown on screen as 12.5.
        shop(app, new OrmliteGood("", "苹果", 1, 1250, 1, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));
        // Must run before any sound plays, so that spoken receives every clip.
        hearSounds(app);
        // a bonded printer that the service connects to, and the bound scale
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be on and the printer bonded, with its address and name stored, for the
        // service to connect to it.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(PRINTER)).setBondState(BluetoothDevice.BOND_BONDED);
        SPHelper.put(app, "isHaveBtPrintf", true);
        SPHelper.put(app, "btPrintfAddress", PRINTER);
        SPHelper.put(app, "btPrintfName", "Printer");
        // Static state from earlier tests is cleared, so the printer only counts as online once
        // this service connects to it.
        SyncDataService.instance = null;
        DevicesService.isPrintfOnline = false;
        ServiceController<DevicesService> running = Robolectric.buildService(DevicesService.class).create();
        DevicesService service = running.get();
        // A bind from MainActivity to DevicesService now gets this very service's binder, so the
        // screen and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DevicesService.class), service.onBind(null));
        OrmliteDevices scale = new OrmliteDevices();
        scale.setName("Scale");
        scale.setMacAddress(SCALE);
        scale.setType("btScale");
        // Stored as connected, which is what the device name on screen is read from.
        scale.setIsConnect(1);
        new OrmliteDevicesDao().devicesAdd(scale);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(app, false)).setup();
        MainActivity main = controller.get();
        // The shortcut label shows the good once the screen has read the goods from the database.
        waitFor(() -> "苹果".equals(text(main, R.id.text_fast_one)));
        assertEquals("Scale", text(main, R.id.text_device_name));

        // voice on, with the basket's total read out (the cashier's settings)
        main.findViewById(R.id.img_collect_set).performClick();
        // The settings screen is built from the intent the click recorded, since Robolectric
        // records started activities rather than launching them.
        Activity settings = Robolectric.buildActivity(CollectSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.checkbox_start_voice).performClick();
        settings.findViewById(R.id.set_2).performClick();

        // the good picked from the goods window, 1.2 kg on the scale, into the basket
        main.findViewById(R.id.text_allFood).performClick();
        idle();
        // The goods popup's pager; its first page is a grid whose item 0 is the only good.
        ViewPager often = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.viewpager_offten);
        ((GridView) often.getChildAt(0)).performItemClick(null, 0, 0);
        idle();
        assertEquals("12.5", text(main, R.id.tv_prices));
        // A 1200 g frame from the service: 12.5 * 1.2 = 15, so the line total reads 15.
        service.broadcastOtherData(weight(1200));
        idle();
        assertEquals("15", text(main, R.id.tv_total_price));
        main.findViewById(R.id.text_leiji).performClick();
        // A second of looper time lets the basket animation end before the total is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("¥15元", text(main, R.id.text_all_money));
        // 15 is spoken as four clips: the total, ten, five, yuan.
        waitFor(() -> spoken.size() == 4);
        assertEquals(Arrays.asList("s_all_money", "s_ten", "s_5", "s_yuan"), spoken);

        // Paying prints, so the test first waits for the service to report the printer online.
        waitFor(() -> DevicesService.isPrintfOnline);
        main.findViewById(R.id.text_pay).performClick();
        waitFor(() -> "保存订单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The receipt row has price, weight and money in columns, and the good's name on its own
        // line.
        assertTrue(printed(service, "12.5      1.2       15.0").contains("苹果\n"));
        // The basket is empty again after the order is saved.
        assertEquals("¥0.00", text(main, R.id.text_all_money));

        // easy mode: 12.50 keyed in, 0.8 kg on the scale, paid at once
        main.findViewById(R.id.btn_easy).performClick();
        // Main is paused, as it would be while easy mode is on top.
        controller.pause();
        Activity easy = Robolectric.buildActivity(EasyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The keys 1, 2, point and 5 enter a price of 12.5 a kilogram.
        for (int key : new int[]{R.id.text_1, R.id.text_2, R.id.text_dian, R.id.text_5}) {
            easy.findViewById(key).performClick();
        }
        service.broadcastOtherData(weight(800));
        idle();
        // 0.8 kg at 12.50 is 10.00.
        assertEquals("10.00", text(easy, R.id.tv_money));
        easy.findViewById(R.id.text_cash).performClick();
        waitFor(() -> "收款成功".equals(ShadowToast.getTextOfLatestToast()));
        // No good was picked in easy mode, so the line is printed under its default name.
        assertTrue(printed(service, "12.5      0.8       10.0").contains("其他\n"));

        List<OrmliteOrder> orders = new OrmliteOrderDao().getAllOrder();
        // Stored in fen, in saving order: 1500 from the cashier tab, then 1000 from easy mode.
        assertEquals(2, orders.size());
        assertEquals(1500, orders.get(0).getOrderTotalPrices());
        assertEquals(1000, orders.get(1).getOrderTotalPrices());

        // the service's sync uploads them once the login info is in, as MainActivity announces it
        app.sendBroadcast(new Intent("DevicesService.ACTION_GET_INFO"));
        // The idle runs the receivers of the broadcast just sent.
        idle();
        String token = (String) SPHelper.get(app, "loginToken", null);
        JSONArray uploaded = new JSONArray();
        // Polls the first page of ten orders on the server every 100 ms, at most 50 times, until
        // both orders are there.
        for (int i = 0; i < 50 && uploaded.size() < 2; i++) {
            Thread.sleep(100);
            String answer = OkHttpUtils.get().url(ScaleOkHttpUtils.getOrdersByPage(app, token, 1, 10)).build().execute().body().string();
            uploaded = JSON.parseObject(answer).getJSONObject("dataObject").getJSONArray("data");
        }
        assertEquals(2, uploaded.size());
        for (JSONObject order : uploaded.toJavaList(JSONObject.class)) {
            JSONObject line = JSON.parseArray(order.getString("orderDetails")).getJSONObject(0);
            // Each uploaded order has one line, and that line's money equals the order fee.
            assertEquals(order.getLongValue("orderFee"), line.getLongValue("money"));
            assertEquals(SCALE, order.getString("secretId"));
            // The 1500 fen order carries the picked good's name; the other carries easy mode's
            // default name.
            assertEquals(order.getLongValue("orderFee") == 1500 ? "苹果" : "其他", line.getString("goodsName"));
        }
        // The activity, the service and the server are torn down in that order.
        controller.destroy();
        running.destroy();
        server.stop();
    }

    /**
     * Easy mode prices the wireless scale's weight by the keyed price per kilogram: the frame's
     * point places the decimals, a gram scale's weight counts in thousandths, a negative one is
     * worth nothing, and the amount is rounded half up to the fen.
     */
    @Test
    public void easyModePricesTheWeightPerKilogram() {
        Application app = RuntimeEnvironment.getApplication();
        Activity easy = easyWireless(app);
        // wight 1234 with point 3 is 1.234 kg, and 12.50 * 1.234 = 15.425, rounded half up to
        // 15.43.
        wireless(app, 1234, 3, 0);
        assertEquals("1.234", text(easy, R.id.tv_weight1));
        assertEquals("15.43", text(easy, R.id.tv_money));
        // wight 12 with point 1 is 1.2 kg, and 12.50 * 1.2 = 15.00.
        wireless(app, 12, 1, 0);
        assertEquals("15.00", text(easy, R.id.tv_money));
        // sign 1 makes the weight -0.500, and the amount shows 0.00 rather than a negative sum.
        wireless(app, 500, 3, 1);
        assertEquals("-0.500", text(easy, R.id.tv_weight1));
        assertEquals("0.00", text(easy, R.id.tv_money));

        // The unit preference is read when the screen starts, so easy mode is built again after it
        // changes.
        SPHelper.put(app, "checkboxUnit", "g");
        easy = easyWireless(app);
        // 500 in gram mode is shown without decimals but priced as 0.5 kg: 12.50 * 0.5 = 6.25.
        wireless(app, 500, 0, 0);
        assertEquals("500", text(easy, R.id.tv_weight1));
        assertEquals("6.25", text(easy, R.id.tv_money));
    }

    /** Easy mode on a wireless scale, past its start-up frame, with 12.50 keyed in. */
    private static Activity easyWireless(Application app) {
        Activity easy = Robolectric.buildActivity(EasyActivity.class, EasyActivity.getLaunchIntent(app, true, SCALE, "4660", true)).setup().get();
        // A first frame, stable and at zero, arrives before any price is keyed, so the frames sent
        // by the test are never the screen's first.
        app.sendBroadcast(new Intent("DevicesService.ACTION_WIRELESS_VALUE").setPackage(app.getPackageName())
                .putExtra("value", "{\"wight\":\"0\",\"point\":\"3\",\"stable\":\"1\",\"voltage\":\"0\",\"sign\":\"0\",\"zero\":\"1\",\"tabe\":\"0\",\"unit\":\"0\"}"));
        idle();
        // The keys 1, 2, point and 5 enter the 12.50 that the test prices with.
        for (int key : new int[]{R.id.text_1, R.id.text_2, R.id.text_dian, R.id.text_5}) {
            easy.findViewById(key).performClick();
        }
        return easy;
    }

    /** A frame of the wireless scale as WirelessScaleUtils hands it on. */
    private static void wireless(Application app, int wight, int point, int sign) {
        // Every frame is unstable, not at zero and in unit 0; only wight, point and sign vary. The
        // package keeps the broadcast inside the app.
        app.sendBroadcast(new Intent("DevicesService.ACTION_WIRELESS_VALUE").setPackage(app.getPackageName()).putExtra("value",
                "{\"wight\":\"" + wight + "\",\"point\":\"" + point + "\",\"stable\":\"0\",\"voltage\":\"0\",\"sign\":\"" + sign
                        + "\",\"zero\":\"0\",\"tabe\":\"0\",\"unit\":\"0\"}"));
        idle();
    }

    /**
     * The basket adds up goods of every unit (a price per jin shown per kilogram, pieces counted),
     * drops what is deleted in its window, and the cash order keeps each line's quantity, list
     * price, price paid per unit and money, in fen and grams.
     */
    @Test
    public void theBasketTotalsEveryUnitAndTheOrderKeepsEachLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first good is weighed and priced by the jin; the second, at 350 fen, is counted in
        // pieces.
        FragmentActivity host = cashier(app, new OrmliteGood("", "排骨", 1, 2000, 2, "", 1, 0, 0, 0, 0, 0, 0, 1, 0),
                new OrmliteGood("", "可乐", 2, 350, 5, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));

        // lay_good1 and lay_good2 are the two shortcuts that cashier stored as defGood1 and
        // defGood2.
        host.findViewById(R.id.lay_good1).performClick();
        // 2000 fen a jin shows as 40 a kilogram, two jin to the kilogram.
        assertEquals("40", text(host, R.id.tv_prices));
        // 500 g at 40 a kilogram adds 20.00 to the basket.
        basket(app, host, 500);
        host.findViewById(R.id.lay_good2).performClick();
        ((TextView) host.findViewById(R.id.edit_number)).setText("3");
        // Three pieces at 3.50 make 10.5.
        assertEquals("10.5", text(host, R.id.tv_total_price));
        // -1 sends no frame and only presses the basket button, as for a counted good. 0 then puts
        // a zero frame on the scale without a press.
        basket(app, host, -1);
        basket(app, host, 0);
        host.findViewById(R.id.lay_good1).performClick();
        // 250 g more of the first good adds 10.00.
        basket(app, host, 250);
        assertEquals("3", text(host, R.id.tv_goods_number));
        // 20 + 10.5 + 10 = 40.5 over three lines, and the weighed lines add up to 0.5 + 0.25 =
        // 0.75 kg.
        assertEquals("¥40.5元", text(host, R.id.text_all_money));
        assertEquals("累计重量0.75千克", text(host, R.id.text_cumulative));

        host.findViewById(R.id.rel_list).performClick();
        ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview_basket_food);
        // Row 2, the 250 g line, is deleted through its adapter view: 40.5 - 10 = 30.5 and 0.75 -
        // 0.25 = 0.5 kg.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.img_delete_food).performClick();
        assertEquals("2", text(host, R.id.tv_goods_number));
        assertEquals("¥30.5元", text(host, R.id.text_all_money));
        assertEquals("累计重量0.5千克", text(host, R.id.text_cumulative));

        host.findViewById(R.id.text_pay).performClick();
        waitFor(() -> "保存订单成功".equals(ShadowToast.getTextOfLatestToast()));
        OrmliteOrder order = new OrmliteOrderDao().getAllOrder().get(0);
        assertEquals("排骨 可乐", order.getOrderGoodsName());
        // 3050 fen with no discount, so the total price and the closing price match.
        assertEquals(3050, order.getOrderTotalPrices());
        assertEquals(3050, order.getOrderClosingPrices());
        assertEquals(0, order.getOrderDiscountMoney());
        assertEquals(2, order.getOrderGoodsSum());
        List<OrmliteOrderDetail> lines = new ArrayList<>(order.getOrderDetails());
        // Each line holds weight in g, count, unit, list price, price paid and money. For example,
        // 500 g at 4000 a kilogram is 2000, and three pieces at 350 is 1050.
        assertEquals(Arrays.asList(500L, 0L, 1, 4000L, 4000L, 2000L), line(lines.get(0)));
        assertEquals(Arrays.asList(0L, 3L, 5, 350L, 350L, 1050L), line(lines.get(1)));
    }

    private static List<Object> line(OrmliteOrderDetail d) {
        return Arrays.asList(d.getOrderGoodWeight(), d.getOrderGoodCount(), d.getOrderGoodUnit(), d.getOrderGoodPrices(),
                d.getOrderClosePrices(), d.getOrderMoney());
    }

    /** The scale's weight (none for a counted good), then the basket button and its animation. */
    private static void basket(Application app, Activity host, int grams) {
        // A negative value sends no frame, which is how a counted good is put in.
        if (grams >= 0) {
            app.sendBroadcast(new Intent("DevicesService.ACTION_EXTRA_DATA").setPackage(app.getPackageName()).putExtra("data", weight(grams)));
            idle();
        }
        // Zero only sets the scale back to zero, without pressing the button.
        if (grams != 0) {
            host.findViewById(R.id.text_leiji).performClick();
            // A second of looper time lets the basket animation end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Checkout with nothing in the basket and nothing on the scale is refused as the code refuses
     * it: silently, with no order, no waiting dialog and no message, on both cashier screens.
     */
    @Test
    public void anEmptyBasketIsNotCheckedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = cashier(app);
        // Both cashier screens are tried with nothing weighed and nothing picked.
        host.findViewById(R.id.text_pay).performClick();
        Activity easy = Robolectric.buildActivity(EasyActivity.class, EasyActivity.getLaunchIntent(app, false, SCALE, null, true)).setup().get();
        easy.findViewById(R.id.text_cash).performClick();
        // Gives any save on another thread time to show before the checks that there is no order,
        // no toast and no dialog.
        Thread.sleep(300);
        idle();
        assertTrue(new OrmliteOrderDao().getAllOrder().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * CollectFragment in an activity of its own (MainActivity hosts it in the app), with the owner
     * logged in, once it has read the shop's goods; the device service runs, as MainActivity starts
     * it, for the printing.
     */
    private static FragmentActivity cashier(Application app, OrmliteGood... goods) throws Exception {
        ReactNativeExample.loggedIn();
        shop(app, goods);
        // With two or more goods, the first two become the fragment's two shortcuts by name.
        if (goods.length > 1) {
            SPHelper.put(app, "defGood1", goods[0].getGoodName());
            SPHelper.put(app, "defGood2", goods[1].getGoodName());
        }
        // The service has to be running for printing before the fragment starts.
        Robolectric.setupService(DevicesService.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CollectFragment()).commitNow();
        // The shortcut label leaves its fast one text once the goods have been read.
        waitFor(() -> !"fast one".equals(text(host, R.id.text_fast_one)));
        return host;
    }

    /**
     * Amounts are read in Chinese from the clips that ship: 十五, 一千二百零五点五, 一万零五, 零点五 and
     * 一百二十 (no trailing zeros); what is no amount reads nothing.
     */
    @Test
    public void amountsAreSpokenInChineseFromClipsThatShip() throws Exception {
        // Tens are spoken without a leading one: 15 gives ten, then five.
        assertEquals(Arrays.asList("s_ten", "s_5"), VoiceTemplate.genReadableMoney("15"));
        // 1205.5 gives one thousand two hundred, one zero for the empty tens, five, point, five.
        assertEquals(Arrays.asList("s_1", "s_thousand", "s_2", "s_hundred", "s_0", "s_5", "s_dot", "s_5"),
                VoiceTemplate.genReadableMoney("1205.5"));
        // 10005 uses the ten-thousand clip and a single zero for the run of empty places.
        assertEquals(Arrays.asList("s_1", "s_ten_thousand", "s_0", "s_5"), VoiceTemplate.genReadableMoney("10005"));
        // 0.50 keeps the zero before the point and drops the trailing zero.
        assertEquals(Arrays.asList("s_0", "s_dot", "s_5"), VoiceTemplate.genReadableMoney("0.50"));
        assertEquals(Arrays.asList("s_1", "s_hundred", "s_2", "s_ten"), VoiceTemplate.genReadableMoney("120"));
        // Input that isn't a plain number, here one with a currency sign, gives an empty list.
        assertTrue(VoiceTemplate.genReadableMoney("¥15").isEmpty());

        // 98765432.01 brings in every digit, the point and the places up to ten thousand; the
        // fixed clips are added to these.
        List<String> clips = new ArrayList<>(VoiceTemplate.genReadableMoney("98765432.01"));
        clips.addAll(Arrays.asList("s_all_money", "s_yuan", "s_kg", "s_g", "s_weixin_pay", "s_zfb_pay"));
        Application app = RuntimeEnvironment.getApplication();
        for (String clip : clips) {
            // openFd throws when a clip is missing from the assets, which fails the test.
            app.getAssets().openFd("sound/" + clip + ".mp3");
        }
    }

    /** The shop's database as MainActivity opens it for the owner, with the goods the goods screens stored. */
    private static void shop(Application app, OrmliteGood... goods) {
        // The database file name is the owner's phone followed by _boss.db.
        OrmliteDatabaseHandler.ormliteRegister(app, "13800000000_boss.db");
        try {
            // goodAddList gets a copy of the goods in an ArrayList; its checked failures become
            // IllegalStateException.
            new OrmliteGoodDao().goodAddList(new ArrayList<>(Arrays.asList(goods)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A weight frame of the Bluetooth scale as BtScaleUtils hands it on, in g, stable. */
    private static String weight(int grams) {
        // RESULT carries the grams as a string; for example, weight(1200) puts "1200" in the
        // frame.
        return "{\"CMD\":\"wightData\",\"RESULT\":\"" + grams + "\",\"isStable\":1,\"isZero\":0,\"isShelling\":0,\"isAck\":\"0\"}";
    }

    /**
     * The sound clips that MediaPlayer is handed, by name: each asset's place in the package tells
     * which one it is.
     */
    private void hearSounds(Application app) throws Exception {
        // Each asset's start offset in the package tells the clips apart, so offsets map to clip
        // names.
        Map<Long, String> clips = new HashMap<>();
        for (String file : app.getAssets().list("sound")) {
            AssetFileDescriptor fd = app.getAssets().openFd("sound/" + file);
            clips.put(fd.getStartOffset(), file.replace(".mp3", ""));
            fd.close();
        }
        // A file descriptor handed to MediaPlayer is turned back into its sound/ name through its
        // offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound/" + clips.get(offset));
        // Whenever the player asks for a source's media info, the matching clip name is recorded.
        // Each clip is given 10 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String clip : clips.values()) {
                if (source.equals(DataSource.toDataSource("sound/" + clip))) {
                    spoken.add(clip);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(10, 0);
        });
    }

    /** What the printer's socket received, as the printer reads it (GBK). */
    private static String printed(DevicesService service, String expected) throws Exception {
        // The printer's socket is read by reflection from the service's private btPrintfUtils
        // field.
        BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "btPrintfUtils"), "bluetoothSocket");
        // Everything the app writes to the shadow socket's output arrives on this pipe.
        PipedInputStream paper = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drains the pipe every 50 ms, at most 100 times, about 5 s, until the expected row
        // appears in GBK. Whatever arrived is returned either way.
        for (int i = 0; i < 100 && !out.toString("GBK").contains(expected); i++) {
            while (paper.available() > 0) {
                out.write(paper.read());
            }
            Thread.sleep(50);
        }
        return out.toString("GBK");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 150 rounds of a 20 ms sleep plus 20 ms of looper time, about 3 s. Unlike
        // await it doesn't assert, so callers check afterwards.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A zero keyed after the point stays: 1 2 . 0 5 is 12.05 a kilogram. */
    @Test
    public void aZeroAfterThePointIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        Activity easy = Robolectric.buildActivity(EasyActivity.class, EasyActivity.getLaunchIntent(app, false, SCALE, null, true)).setup().get();
        // The keys are 1, 2, point, 0, 5; the zero after the point must survive to give 12.05.
        for (int key : new int[]{R.id.text_1, R.id.text_2, R.id.text_dian, R.id.text_0, R.id.text_5}) {
            easy.findViewById(key).performClick();
        }
        assertEquals("12.05", text(easy, R.id.tv_price));
    }

    /** A good whose name holds a double quote is uploaded by the sync, and the order marked synced. */
    @Test
    public void aQuoteInAGoodsNameStillUploads() throws Exception {
        ShopServer server = ReactNativeExample.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        shop(app, new OrmliteGood("", "5\"鸡蛋", 1, 1250, 1, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));
        SyncDataService.instance = null;
        DevicesService service = Robolectric.setupService(DevicesService.class);
        // One weighed line of 1000 g for 1250 fen, stamped with the current time in seconds, is
        // saved through OrderSaveUtil as the service would save it.
        new com.android.bt.scale.servies.OrderSaveUtil(service).savaOrder(new ArrayList<>(Arrays.asList(
                "{\"allNumber\":1,\"totalPrices\":1250,\"type\":0,\"millis\":" + System.currentTimeMillis() / 1000
                        + ",\"number\":1,\"prices\":1250,\"money\":1250,\"weight\":1000,\"count\":0,\"unit\":0,\"order_id\":1"
                        + ",\"year\":23,\"month\":11,\"data\":14,\"hour\":22,\"minute\":13,\"second\":20}")));
        // Waits until the order is in the database before reading its name back.
        waitFor(() -> stored().size() == 1);
        assertEquals("5\"鸡蛋", new OrmliteOrderDao().getAllOrder().get(0).getOrderGoodsName());
        // Starts the sync directly. The order counts as uploaded once its need-sync flag drops to
        // 0.
        SyncDataService.getInstance(app).onStart();
        waitFor(() -> stored().get(0).getOrderIsNeedSync() == 0);
        assertEquals(0, new OrmliteOrderDao().getAllOrder().get(0).getOrderIsNeedSync());
        SyncDataService.getInstance(app).onStop();
        server.stop();
    }

    /**
     * Turns the DAO's checked exceptions into IllegalStateException, so the call fits inside a
     * BooleanSupplier.
     */
    private static List<OrmliteOrder> stored() {
        try {
            return new OrmliteOrderDao().getAllOrder();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A receipt image whose height is not a whole number of 24-dot bands (384 x 25) is printed, not thrown on. */
    @Test
    public void anImageOfAPartBandIsPrinted() throws Exception {
        PrintUtil.initInstance(Robolectric.setupService(DevicesService.class));
        // 25 rows make one full 24-dot band plus one row. The test passes if drawing returns
        // without an exception.
        PrintUtil.getInstance().draw2PxPoint(Bitmap.createBitmap(384, 25, Bitmap.Config.ARGB_8888));
    }
}
