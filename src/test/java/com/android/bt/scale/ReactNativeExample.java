package com.android.bt.scale;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does React Native's part for the React Native version: starts MainApplication and MainActivity,
 * takes the DaltaliaScaleNative that the package registered, calls it with maps as the
 * JavaScript would, and prints what the promises resolve to and the broadcasts received.
 * Run: mvn -B test -Dtest=ReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    /** A promise as the JavaScript side holds it: waits for the answer, pumping the main looper. */
    static class Answer implements Promise {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done.countDown();
        }

        Object await() throws InterruptedException {
            for (int i = 0; i < 200 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return value;
        }
    }

    static Object call(String name, java.util.function.Consumer<Promise> method) throws InterruptedException {
        Answer answer = new Answer();
        method.accept(answer);
        Object value = answer.await();
        System.out.println(name + " -> " + value);
        return value;
    }

    static WritableMap good(String orderNo, String name, String price) {
        WritableMap good = Arguments.createMap();
        good.putString("orderNo", orderNo);
        good.putString("goodsName", name);
        good.putString("pricingType", "0");
        good.putString("isShortcut", "1");
        good.putString("costPrice", price);
        return good;
    }

    /** The module that the host registered, once MainActivity has started. */
    static DaltaliaScaleNative start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModule(DaltaliaScaleNative.class);
    }

    /** Local mode opens its database on the module's thread pool; the goods jobs need it. */
    static void awaitDatabase() throws InterruptedException {
        for (int i = 0; i < 200 && OrmliteDatabaseHandler.getInstance() == null; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        DaltaliaScaleNative module = start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getStringExtra("extraDataKey") + " "
                        + intent.getStringExtra("extraJsonData"));
            }
        }, new IntentFilter("com.torberel.scale.react.ACTION_BROADCAST"));

        WritableMap init = Arguments.createMap();
        init.putString("appName", "yinxiaoxin");
        init.putBoolean("isLocalMode", true);
        module.initUserManageWithAppkey(init);
        System.out.println("initUserManageWithAppkey " + init);
        call("setIsLocalMode", p -> module.setIsLocalMode(true, p));
        awaitDatabase();
        call("getLocalModeStatue", module::getLocalModeStatue);
        call("addGoods", p -> module.addGoods(good("1", "苹果", "800"), p));
        call("addGoods", p -> module.addGoods(good("2", "香蕉", "650"), p));
        call("getGoodsArray", module::getGoodsArray);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
