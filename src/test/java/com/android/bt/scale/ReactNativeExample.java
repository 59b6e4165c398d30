/*
 * Plays the JavaScript side against the React Native module: it starts the host, calls module
 * methods with bridge maps and a waiting promise, and prints the answers and the local broadcasts.
 * The static helpers are shared with the native tests: loggedIn prepares ShopServer, the stored
 * login and Wi-Fi, while await, cloud and todaysTotals poll the main looper because the module
 * answers from other threads. A run goes through local mode first, then signs out, switches to
 * cloud mode and uploads one order. It always signs out and stops the server at the end.
 */
package com.android.bt.scale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.squareup.picasso.PicassoProvider;
import com.torberel.scale.device.DevicesServiceUtil;
import com.daltalia.bleconnect.DaltaliaBleUitl;
import com.torberel.scale.device.SyncDataService;
import com.torberel.scale.net.NetUtils;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

/**
 * Does React Native's part for the React Native version: starts MainApplication and MainActivity,
 * takes the DaltaliaScaleNative that the package registered, calls it with maps as the
 * JavaScript would, and prints what the promises resolve to and the broadcasts received: first in
 * local mode, then in cloud mode against the back-end stand-in (standin.ShopServer).
 * Run: mvn -B test -Dtest=ReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    /** A promise as the JavaScript side holds it: waits for the answer, pumping the main looper. */
    static class Answer implements Promise {
        /**
         * Counted down once by resolve; await waits on it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile, because resolve may run on a module thread while await reads the value on the
         * test thread.
         */
        private volatile Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done.countDown();
        }

        Object await() throws InterruptedException {
            // Waits up to 200 times for 50 ms, about 10 s, idling the main looper between waits so
            // that answers posted there get delivered. If nothing resolved by then, null is
            // returned.
            for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return value;
        }
    }

    /**
     * Takes the module method as a consumer, so any method whose last parameter is the promise is
     * called the same way, e.g. p -> module.addGoods(map, p).
     */
    static Object call(String name, java.util.function.Consumer<Promise> method) throws InterruptedException {
        Answer answer = new Answer();
        method.accept(answer);
        Object value = answer.await();
        System.out.println(name + " -> " + value);
        return value;
    }

    /**
     * Every field is a string, as in the maps the JavaScript sends; the price goes in costPrice.
     */
    static WritableMap good(String orderNo, String name, String price) {
        WritableMap good = Arguments.createMap();
        good.putString("orderNo", orderNo);
        good.putString("goodsName", name);
        good.putString("pricingType", "0");
        good.putString("isShortcut", "1");
        good.putString("costPrice", price);
        return good;
    }

    /** The stand-in's owner account, password as the app sends it (MD5 of "123456"), and its session. */
    static final String PHONE = "13800000000";
    static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";
    static final String TOKEN = "standin-token";
    /**
     * Twelve characters repeated eight times give a 96-character key.
     */
    static final String KEY = "standin-key-".repeat(8);

    static WritableMap map(String... pairs) {
        WritableMap map = Arguments.createMap();
        // Arguments alternate key then value. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            map.putString(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A sale of one weighed good: money in fen, weight in g. */
    static WritableMap order(String orderNo, String goodNumber, String name, String money, String weight) {
        WritableMap order = map("orderNo", orderNo, "updateTime", "20240101120000", "fromPlatform", "0",
                "orderFee", money, "orderDiscountPrice", money);
        WritableArray lines = Arguments.createArray();
        // prices is the money per kilogram, integer-divided. For example, 1350 fen for 1500 g
        // gives 1350 * 1000 / 1500 = 900. A weight of 0 throws ArithmeticException.
        lines.pushMap(map("goodsId", goodNumber, "goodsName", name, "unit", "1", "money", money, "weight", weight,
                "prices", String.valueOf(Long.parseLong(money) * 1000 / Long.parseLong(weight))));
        order.putArray("orderDetails", lines);
        return order;
    }

    /**
     * The module that the host registered, once MainActivity has started. Robolectric starts a new
     * application for each test but keeps the process, so the module's singletons (which would keep
     * the first test's context, database and Bluetooth adapter) start afresh first, as in a new
     * process.
     */
    static DaltaliaScaleNative start() {
        try {
            // Each class's static instance field is cleared by reflection. If a class has no such
            // field, the start ends in IllegalStateException.
            for (Class<?> type : new Class<?>[]{NetUtils.class, DevicesServiceUtil.class, DaltaliaBleUitl.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // This singleton's field is visible here, so it is reset directly.
        SyncDataService.instance = null;
        // setup takes MainActivity through create, start and resume before the host's module is
        // looked up.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(DaltaliaScaleNative.class);
    }

    /**
     * Runs the main looper, where the screens' threads hand back their answers, until done holds
     * (5 s at most), once more, and checks that it holds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of an idle plus a 20 ms sleep, which is the 5 s of the comment
        // above.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers whatever the final round posted; the assertion then fails the
        // test if done still doesn't hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Local mode opens its database on the module's thread pool; the goods jobs need it. */
    static void awaitDatabase() throws InterruptedException {
        // Checks 200 times, 10 ms apart, about 2 s in all, and returns either way without
        // asserting.
        for (int i = 0; i < 200 && OrmliteDatabaseHandler.getInstance() == null; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Android creates the manifest's content providers as the app starts; Robolectric doesn't, so
     * Picasso's (which hands Picasso.get() its context) is set up here.
     */
    static void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.android.bt.scale.com.squareup.picasso");
    }

    /**
     * The back-end stand-in on a free port, with the app's server settings pointing at it; the
     * owner's login stored where the app keeps it after signing in (the stand-in's sign-in answers
     * can't be decrypted here), and a connected Wi-Fi network. Both versions' screens and modules
     * read these. The preferences files are named as a new process names them (the React Native
     * module's start names others, for the whole JVM).
     */
    public static ShopServer loggedIn() throws Exception {
        // Both names are set before any preference is read or written, since SPHelper picks its
        // files from these static fields.
        SPHelper.SP_NAME = "SocBtScale_v3";
        SPHelper.SP_NAME_ONLY = "SocBtScale_v3_only";
        picasso();
        // Port 0 lets the server take a free port; its goods come from the app's default goods
        // asset.
        ShopServer server = new ShopServer(0, PHONE, PASSWORD, TOKEN, KEY, Paths.get("src/main/assets/def_goods.json"));
        // Every server address below is built from this base URL, so all of them reach the one
        // ShopServer.
        String base = server.url();
        ScaleOkHttpConstants.SERVER_IP = base;
        ScaleOkHttpConstants.IMAGE_PATH = base + "images/";
        ScaleOkHttpConstants.WELCOME_IMAGE_PATH = base + "systemImages/";
        ScaleOkHttpConstants.CHECK_APP_VERSION_URL = base + "images/wireless_scale.json";
        ScaleOkHttpConstants.CHECK_DEF_GOOD_VERSION_URL = base + "images/def_good_version.json";
        ScaleOkHttpConstants.PAY_IMAGE_PATH = base + "images/vendor-pay";
        ScaleOkHttpConstants.ONLINE_PAY = base + "pay?json=";
        // The netty host is pointed at the loopback address.
        ScaleConstants.NETTY_SERVER_HOST = "127.0.0.1";

        Application app = RuntimeEnvironment.getApplication();
        // The file is named here rather than through SP_NAME, so the login lands in this file
        // whatever SP_NAME holds later.
        String prefs = "SocBtScale_v3"; // cloud mode's, as initUserManageWithAppkey picks them
        UserInfo owner = new UserInfo();
        owner.setSellerId(1);
        owner.setPhoneNo(PHONE);
        // Keys and values alternate. loginID reaches put as an Integer and isBossLogin as a
        // Boolean, while userInfo is the owner turned into a string by SPHelper.
        Object[] login = {"userName", PHONE, "usepassword", PASSWORD, "loginToken", TOKEN, "loginKey", KEY,
                "loginID", 1, "isBossLogin", true, "userInfo", SPHelper.objectToString(owner)};
        for (int i = 0; i < login.length; i += 2) {
            SPHelper.put(app, prefs, (String) login[i], login[i + 1]);
        }
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the private mTypeName field is set to WIFI directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The connectivity shadow now reports this network as the active one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        return server;
    }

    /**
     * Cloud mode against the back-end stand-in on a free port: the module's server setting points
     * at it and the owner is logged in (see loggedIn), and the module starts in cloud mode. Returns
     * once the app's start after login has run: it ends with the Bluetooth check, which reports
     * onBtPermissionError here.
     */
    static ShopServer cloud(DaltaliaScaleNative module) throws Exception {
        ShopServer server = loggedIn();
        // The module is pointed at the same base URL before it starts in cloud mode.
        module.setTargetServerIp(server.url());
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch started = new CountDownLatch(1);
        // The receiver is registered before initUserManageWithAppkey, so the onBtPermissionError
        // broadcast that ends the start can't be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("onBtPermissionError".equals(intent.getStringExtra("extraDataKey"))) {
                    started.countDown();
                }
            }
        }, new IntentFilter("com.torberel.scale.react.ACTION_BROADCAST"));
        WritableMap init = Arguments.createMap();
        init.putBoolean("isLocalMode", false);
        module.initUserManageWithAppkey(init);
        // Waits up to 300 times for 50 ms, about 15 s, idling the main looper so the start's
        // posted steps run. It returns even if the broadcast never arrives.
        for (int i = 0; i < 300 && !started.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server;
    }

    /** The totals of today, once the app's sync thread (every 5 s) has uploaded the stored orders. */
    static ReadableMap todaysTotals(DaltaliaScaleNative module, int orders) throws Exception {
        // Time is in seconds. The range runs from one day (86400 s) before now to one day after.
        long now = System.currentTimeMillis() / 1000;
        WritableMap range = map("startTime", String.valueOf(now - 86400), "endTime", String.valueOf(now + 86400));
        // Asks again every 500 ms until offlineCount reaches orders or the 31st answer (i == 30)
        // has come. The last totals are printed and returned either way.
        for (int i = 0; ; i++) {
            Answer answer = new Answer();
            module.getAllOrderCountWithStartTime(range, answer);
            ReadableMap totals = (ReadableMap) answer.await();
            if (totals.getMap("dataObject").getInt("offlineCount") >= orders || i == 30) {
                System.out.println("getAllOrderCountWithStartTime -> " + totals);
                return totals;
            }
            Thread.sleep(500);
        }
    }

    @Test
    public void run() throws Exception {
        DaltaliaScaleNative module = start();
        // Prints every broadcast the module sends on its action, for the whole run.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getStringExtra("extraDataKey") + " "
                        + intent.getStringExtra("extraJsonData"));
            }
        }, new IntentFilter("com.torberel.scale.react.ACTION_BROADCAST"));

        WritableMap init = Arguments.createMap();
        init.putString("appName", "yinxiaoxin");
        // Local mode comes first, with the appName and isLocalMode that the JavaScript passes at
        // start.
        init.putBoolean("isLocalMode", true);
        module.initUserManageWithAppkey(init);
        System.out.println("initUserManageWithAppkey " + init);
        call("setIsLocalMode", p -> module.setIsLocalMode(true, p));
        // The goods calls below need the database that local mode opens on another thread.
        awaitDatabase();
        call("getLocalModeStatue", module::getLocalModeStatue);
        call("addGoods", p -> module.addGoods(good("1", "苹果", "800"), p));
        call("addGoods", p -> module.addGoods(good("2", "香蕉", "650"), p));
        call("getGoodsArray", module::getGoodsArray);
        // Lets the main-looper work left by the local-mode calls finish before signing out.
        shadowOf(Looper.getMainLooper()).idle();

        // cloud mode: the JavaScript signs out of local mode; the login of the stand-in is stored
        module.daltaliaUserManageLoginOut();
        // cloud stores the login, points the module at the server and returns once the start has
        // ended.
        ShopServer server = cloud(module);
        try {
            WritableMap pear = good("3", "梨", "900");
            pear.putString("cost", "500");
            call("addGoods", p -> module.addGoods(pear, p));
            call("getGoodsArray", module::getGoodsArray);
            // One sale of 1500 g of good 3 for 1350 fen, so its prices value works out to 900 per
            // kilogram.
            call("uploadOrder", p -> module.uploadOrder(order("A0001", "3", "梨", "1350", "1500"), p));
            // Returns once today's offline count reaches 1, that is, once the sync thread has
            // uploaded the order.
            todaysTotals(module, 1);
        } finally {
            // Done in finally, so the sign-out and the server stop happen even when a call fails.
            module.daltaliaUserManageLoginOut();
            server.stop();
        }
    }
}
