package com.android.bt.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.daltalia.bleconnect.DaltaliaBleUitl;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.NetUtils;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The React Native version's start and its jobs in local mode, through the host stand-in. */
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

    @Before
    public void startAsANewProcess() throws Exception {
        newProcess();
    }

    /**
     * The module's singletons live as long as the process, which here holds every test, and keep
     * the first test's context and database: this makes them again at the next start, as a new
     * process would.
     */
    static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[] {NetUtils.class, DevicesServiceUtil.class, DaltaliaBleUitl.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    static DaltaliaScaleNative startInLocalMode() throws Exception {
        DaltaliaScaleNative module = ReactNativeExample.start();
        WritableMap init = Arguments.createMap();
        init.putBoolean("isLocalMode", true);
        module.initUserManageWithAppkey(init);
        ReactNativeExample.awaitDatabase();
        return module;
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
        DaltaliaScaleNative module = startInLocalMode();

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

    /** Stock movements find their good by the code that getGoodsArray hands out, not the row id. */
    @Test
    public void stockMovesFindTheGoodByItsCode() throws Exception {
        DaltaliaScaleNative module = startInLocalMode();
        ReactNativeExample.call("addGoods", p -> module.addGoods(ReactNativeExample.good("4", "白菜", "300"), p));
        WritableMap in = Arguments.createMap();
        in.putString("goodsId", "4");
        in.putString("goodsName", "白菜");
        in.putString("unit", "0");
        in.putString("inOrOut", "1");
        in.putString("amount", "5000");
        in.putString("recordDate", "1700000000");
        in.putString("recordPrice", "300");
        ReadableMap added = (ReadableMap) ReactNativeExample.call("updateGoodsStoreInfo", p -> module.updateGoodsStoreInfo(in, p));
        assertEquals(1, added.getInt("codeId"));
        assertEquals(5000, stock(module));

        WritableMap record = Arguments.createMap();
        record.putString("id", "1");
        ReactNativeExample.call("deleteGoodsStoreInfo", p -> module.deleteGoodsStoreInfo(record, p));
        assertEquals(0, stock(module));
    }

    private static int stock(DaltaliaScaleNative module) throws Exception {
        ReadableMap goods = (ReadableMap) ReactNativeExample.call("getGoodsArray", module::getGoodsArray);
        return goods.getArray("data").getMap(0).getInt("storeQuantity");
    }

    @Test
    public void cityDataIsTheAddressTable() throws Exception {
        DaltaliaScaleNative module = ReactNativeExample.start();
        String csv = ((ReadableMap) ReactNativeExample.call("getCityData", module::getCityData)).getString("data");
        String[] rows = csv.split("\n");
        assertEquals(16, rows.length);
        assertEquals("所属层级,名称,所属省市区代码,下一级代码", rows[0]);
        assertEquals("3,南山区,440300,440305", rows[12]);
    }

    @Test
    public void defaultGoodsInEnglish() throws Exception {
        ReadableMap fruit = firstDefaultGoodsType();
        assertEquals("Fruit", fruit.getString("type"));
        assertEquals("Apple", fruit.getArray("value").getMap(0).getString("name"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void defaultGoodsInChinese() throws Exception {
        ReadableMap fruit = firstDefaultGoodsType();
        assertEquals("水果", fruit.getString("type"));
        assertEquals("苹果", fruit.getArray("value").getMap(0).getString("name"));
    }

    /** The local library's first type; its pictures are the app's own assets. */
    private static ReadableMap firstDefaultGoodsType() throws Exception {
        DaltaliaScaleNative module = startInLocalMode();
        ReadableMap library = ((ReadableMap) ReactNativeExample.call("getDefGoodsJson", module::getDefGoodsJson)).getMap("data");
        assertEquals("asset:/def_goods/", library.getString("url"));
        return library.getArray("data").getMap(0);
    }
}
