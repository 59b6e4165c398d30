package com.android.bt.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The React Native version's start and a goods job in local mode, through the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Local mode and its database are process-wide; the other tests start from cloud mode. */
    @After
    public void leaveLocalMode() {
        ScaleConstants.isLocalMode = false;
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        if (handler != null) {
            handler.close();
            handler.ormliteUnRegister();
        }
    }

    @Test
    public void startShowsTheSplashAndRegistersTheModuleWithBothContexts() {
        DaltaliaScaleNative module = ReactNativeExample.start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ReactApplicationContext reactContext = ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(module, reactContext.getNativeModule(DaltaliaScaleNative.class));
        assertTrue(reactContext.getCurrentActivity() instanceof MainActivity);
        assertSame(reactContext.getCurrentActivity(), DaltaliaScaleNative.mainContext);
    }

    @Test
    public void localModeGoodsRoundTrip() throws Exception {
        DaltaliaScaleNative module = ReactNativeExample.start();
        WritableMap init = Arguments.createMap();
        init.putBoolean("isLocalMode", true);
        module.initUserManageWithAppkey(init);
        ReactNativeExample.awaitDatabase();

        ReadableMap added = (ReadableMap) ReactNativeExample.call("addGoods",
                p -> module.addGoods(ReactNativeExample.good("7", "Pear", "650"), p));
        assertEquals(1, added.getInt("codeId"));
        ReadableMap twice = (ReadableMap) ReactNativeExample.call("addGoods",
                p -> module.addGoods(ReactNativeExample.good("8", "Pear", "700"), p));
        assertEquals(-1, twice.getInt("codeId"));

        ReadableArray goods = ((ReadableMap) ReactNativeExample.call("getGoodsArray", module::getGoodsArray)).getArray("data");
        assertEquals(1, goods.size());
        assertEquals("Pear", goods.getMap(0).getString("goodsName"));
        assertEquals(650, goods.getMap(0).getInt("costPrice"));
    }
}
