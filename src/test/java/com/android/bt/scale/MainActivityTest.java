/*
 * Starts MainActivity through ReactNativeExample and drives DaltaliaScaleNative in local mode,
 * where goods, stock and scales live in the device's ORMLite database. startInLocalMode switches
 * the module to local mode and waits for the database before any call is made. After every test,
 * leaveLocalMode undoes local mode, the scale connection and the database handler. For the
 * Bluetooth tests, connect adds and connects a scale over Robolectric's shadows, Scale answers the
 * app's writes as a scale does, and scaleEvent polls the ScaleBtValue broadcasts the module sends
 * toward JavaScript.
 */
package com.android.bt.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.bt.scale.protocol.ProtocolNative;
import com.daltalia.bleconnect.BleConnectUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.daltalia.bleconnect.utils.ScaleUtil;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The React Native version's start and its jobs in local mode, through the host stand-in, with
 * Robolectric's Bluetooth shadows as the radio of a scale.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Local mode, its database and a connected scale are process-wide; the other tests start from
     * cloud mode.
     */
    @After
    public void leaveLocalMode() {
        // This runs after tests that never connected a scale or opened the database too, so each
        // step must cope with nothing to undo.
        DevicesServiceUtil.getInstance().asyncDisConnectDevice();
        // isLocalMode is a process-wide static, so leaving it true would put the next test class
        // into local mode.
        ScaleConstants.isLocalMode = false;
        OrmliteDatabaseHandler handler = OrmliteDatabaseHandler.getInstance();
        // getInstance can return null when no test opened the database, hence the check before
        // close and ormliteUnRegister.
        if (handler != null) {
            handler.close();
            handler.ormliteUnRegister();
        }
    }

    private static DaltaliaScaleNative startInLocalMode() throws Exception {
        DaltaliaScaleNative module = ReactNativeExample.start();
        WritableMap init = Arguments.createMap();
        init.putBoolean("isLocalMode", true);
        // initUserManageWithAppkey reads isLocalMode from the map. awaitDatabase then holds the
        // test until the database is ready, so no call runs before it.
        module.initUserManageWithAppkey(init);
        ReactNativeExample.awaitDatabase();
        return module;
    }

    @Test
    public void startShowsTheSplashAndRegistersTheModuleWithBothContexts() {
        DaltaliaScaleNative module = ReactNativeExample.start();
        // start leaves a splash dialog showing, checked through ShadowDialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The React context is reached through MainApplication's host to prove the module
        // registered there is the same instance start returned.
        ReactApplicationContext reactContext = ((MainApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(module, reactContext.getNativeModule(DaltaliaScaleNative.class));
        assertTrue(reactContext.getCurrentActivity() instanceof MainActivity);
        // The static mainContext must be the very activity the React context holds.
        assertSame(reactContext.getCurrentActivity(), DaltaliaScaleNative.mainContext);
    }

    @Test
    public void localModeGoodsRoundTrip() throws Exception {
        DaltaliaScaleNative module = startInLocalMode();

        ReadableMap added = (ReadableMap) ReactNativeExample.call("addGoods",
                p -> module.addGoods(ReactNativeExample.good("7", "Pear", "650"), p));
        assertEquals(1, added.getInt("codeId"));
        // The second Pear is refused despite its new code, so local mode keeps the same one-name
        // rule as the cloud test.
        ReadableMap twice = (ReadableMap) ReactNativeExample.call("addGoods",
                p -> module.addGoods(ReactNativeExample.good("8", "Pear", "700"), p));
        assertEquals(-1, twice.getInt("codeId"));

        ReadableArray goods = ((ReadableMap) ReactNativeExample.call("getGoodsArray", module::getGoodsArray)).getArray("data");
        assertEquals(1, goods.size());
        assertEquals("Pear", goods.getMap(0).getString("goodsName"));
        // costPrice is the third argument of good(), 650, returned as an int.
        assertEquals(650, goods.getMap(0).getInt("costPrice"));
    }

    /** Stock movements find their good by the code that getGoodsArray hands out, not the row id. */
    @Test
    public void stockMovesFindTheGoodByItsCode() throws Exception {
        DaltaliaScaleNative module = startInLocalMode();
        // Code "4" is passed as goodsId to the stock move below; the test's point is that the move
        // finds the good by that code.
        ReactNativeExample.call("addGoods", p -> module.addGoods(ReactNativeExample.good("4", "白菜", "300"), p));
        WritableMap in = Arguments.createMap();
        // Every value is a string, as JavaScript sends them, and the module parses the numbers
        // itself.
        in.putString("goodsId", "4");
        in.putString("goodsName", "白菜");
        in.putString("unit", "0");
        in.putString("inOrOut", "1");
        in.putString("amount", "5000");
        in.putString("recordDate", "1700000000");
        in.putString("recordPrice", "300");
        ReadableMap added = (ReadableMap) ReactNativeExample.call("updateGoodsStoreInfo", p -> module.updateGoodsStoreInfo(in, p));
        assertEquals(1, added.getInt("codeId"));
        // A stock-in of 5000 raises storeQuantity from 0 to 5000.
        assertEquals(5000, stock(module));

        WritableMap record = Arguments.createMap();
        // "1" is the generated id of the only inventory row in this fresh database; deleting it
        // brings the stock back to 0.
        record.putString("id", "1");
        ReactNativeExample.call("deleteGoodsStoreInfo", p -> module.deleteGoodsStoreInfo(record, p));
        assertEquals(0, stock(module));
    }

    private static int stock(DaltaliaScaleNative module) throws Exception {
        ReadableMap goods = (ReadableMap) ReactNativeExample.call("getGoodsArray", module::getGoodsArray);
        // Reads only the first good, which is enough while the test has added just one.
        return goods.getArray("data").getMap(0).getInt("storeQuantity");
    }

    @Test
    public void cityDataIsTheAddressTable() throws Exception {
        DaltaliaScaleNative module = ReactNativeExample.start();
        // getCityData returns the whole table as one CSV string.
        String csv = ((ReadableMap) ReactNativeExample.call("getCityData", module::getCityData)).getString("data");
        String[] rows = csv.split("\n");
        // Sixteen lines: the header and 15 data rows. Row 12 is a level-3 entry whose parent code
        // is 440300 and whose own code is 440305, in the header's column order.
        assertEquals(16, rows.length);
        assertEquals("所属层级,名称,所属省市区代码,下一级代码", rows[0]);
        assertEquals("3,南山区,440300,440305", rows[12]);
    }

    @Test
    public void defaultGoodsInEnglish() throws Exception {
        // With no qualifiers Robolectric runs in its default English locale, so the library comes
        // back in English.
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
        // url is "asset:/def_goods/", so the default goods' pictures load from the app's own
        // assets.
        assertEquals("asset:/def_goods/", library.getString("url"));
        return library.getArray("data").getMap(0);
    }

    /**
     * The same MAC is used for addScale, connectDevice and getRemoteDevice, so all three name one
     * device.
     */
    private static final String SCALE = "C0:FF:EE:00:00:01";

    /**
     * A Bluetooth scale of the "4D50" protocol at the given firmware: the characteristic the app
     * writes to. It answers the app's bind and version queries on the notice characteristic.
     */
    private static class Scale extends BluetoothGattCharacteristic {
        /**
         * firmware is sent back as the RESULT of the version query.
         */
        private final String firmware;
        /**
         * connect sets gatt once the app has opened its connection; send needs it, so the scale
         * can only answer after that.
         */
        private BluetoothGatt gatt;

        Scale(String firmware) {
            // The characteristic carries SEND_UUID and the write property, so the app writes into
            // this object and setValue sees every packet.
            super(UUID.fromString(BleConnectUtil.SEND_UUID), PROPERTY_WRITE, PERMISSION_WRITE);
            this.firmware = firmware;
        }

        @Override
        public boolean setValue(byte[] packet) {
            // a frame's first packet: header 50 4D, then its command's code (0x20 + its number)
            if (packet.length > 2 && packet[0] == 0x50 && packet[1] == 0x4D) {
                // packet[2] names the command. The scale answers 0x24 with a bind RESULT of 0 and
                // 0x21 with the firmware string; any other command gets no answer.
                if (packet[2] == 0x24) {
                    send("{\"CMD\":\"bindlocal\",\"RESULT\":0}");
                } else if (packet[2] == 0x21) {
                    send("{\"CMD\":\"getBtVersion\",\"RESULT\":\"" + firmware + "\"}");
                }
            }
            // The answer has already been sent, on this thread, before the superclass stores the
            // value and returns its usual result.
            return super.setValue(packet);
        }

        /** The app's own frame of the command under the scale's header 4D 50. */
        void send(String command) {
            BluetoothGattCharacteristic notice = new BluetoothGattCharacteristic(
                    UUID.fromString(BleConnectUtil.NOTICE_UUID), PROPERTY_NOTIFY, 0);
            // packageScaleCmd builds the app's own frame of the command. Its first four hex
            // digits, the header, are replaced by "4D50", the scale's header, so the app takes the
            // frame as one from the scale.
            notice.setValue(ScaleUtil.hexStringToBytes("4D50" + ProtocolNative.packageScaleCmd(command).substring(4)));
            // The app's GATT callback gets the frame directly, the way a notification arrives, on
            // the calling thread.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notice);
        }
    }

    /**
     * A copy-on-write list lets scaleEvent loop over the events while the receiver adds more, with
     * no ConcurrentModificationException.
     */
    private final List<JSONObject> scaleEvents = new CopyOnWriteArrayList<>();

    /** Binds the scale in local mode and connects it as the JavaScript does, over the Bluetooth shadows. */
    private Scale connect(String firmware) throws Exception {
        DaltaliaScaleNative module = startInLocalMode();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ScaleBtValue".equals(intent.getStringExtra("extraDataKey"))) {
                    try {
                        // Bad JSON fails the test through an AssertionError instead of being
                        // dropped silently.
                        scaleEvents.add(new JSONObject(intent.getStringExtra("extraJsonData")));
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }, new IntentFilter("com.torberel.scale.react.ACTION_BROADCAST"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabling the adapter and granting BT_PERMISSION let the module get past its Bluetooth
        // checks so that connectDevice starts a scan.
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DevicesServiceUtil.BT_PERMISSION);
        WritableMap scale = Arguments.createMap();
        scale.putString("scaleType", "btScale");
        scale.putString("scaleMac", SCALE);
        scale.putMap("scaleName", Arguments.createMap());
        scale.putString("secretId", "");
        scale.putString("protocolFlag", "0");
        ReactNativeExample.call("addScale", p -> module.addScale(scale, p));
        WritableMap connect = Arguments.createMap();
        connect.putString("scaleMac", SCALE);
        connect.putBoolean("isFind", false);
        module.connectDevice(connect);

        // it advertises its id, key and kind (0x10: the "4D50" protocol) as manufacturer data,
        // then its transmit power
        BluetoothDevice device = adapter.getRemoteDevice(SCALE);
        byte[] record = {2, 1, 6, 11, (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, 8, 0x10, 0, 2, 0x0A, 0};
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The scan starts off the test thread, so this waits up to 100 × 20 ms = 2 s for a scan
        // callback before handing over the advertisement with an RSSI of -50.
        for (int i = 0; i < 100 && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(20);
        }
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
        }
        // The same 2 s wait, this time for the app to open a GATT once it has seen the
        // advertisement.
        for (int i = 0; i < 100 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Scale stand = new Scale(firmware);
        // The scale answers through the first GATT the app opened for the device.
        stand.gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(stand);
        shadowOf(stand.gatt).addDiscoverableService(service);
        // the app takes the connection once it holds the gatt; it binds as soon as it has the services
        for (int i = 0; i < 50 && shadowOf(stand.gatt).getLatestWrittenBytes() == null; i++) {
            // The connection notice is repeated every 100 ms, up to 50 times, until the app writes
            // its first bytes, so a notice sent before the app holds the gatt is not the only one.
            shadowOf(stand.gatt).notifyConnection(SCALE);
            Thread.sleep(100);
        }
        return stand;
    }

    /** The first ScaleBtValue event with this CMD, waiting while the app works; meanwhile runs between looks. */
    private JSONObject scaleEvent(String cmd, Runnable meanwhile) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Each round first drains the main looper so queued broadcasts reach the receiver,
            // then looks for the event, and runs meanwhile only if it is not there yet. The wait
            // ends after 100 rounds of 100 ms.
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject event : scaleEvents) {
                if (cmd.equals(event.getString("CMD"))) {
                    return event;
                }
            }
            meanwhile.run();
            Thread.sleep(100);
        }
        // The failure lists every event seen, to show what the app sent in its place.
        throw new AssertionError("no " + cmd + " event in " + scaleEvents);
    }

    @Test
    public void scaleOnOlderFirmwareIsUpdatedFromTheAppsFile() throws Exception {
        connect("SDI_BLE_V1.0.3");
        // No meanwhile action is needed: the version answer of an older firmware is enough to
        // start the update, which reports codeId 1.
        assertEquals(1, scaleEvent("otaStart", () -> { }).getInt("codeId"));
    }

    @Test
    public void weightEventCarriesTheReading() throws Exception {
        Scale scale = connect("SDI_BLE_V1.0.5");
        // The weight frame is sent again on every round until the event appears, so a frame that
        // reaches the app too early is not the only chance.
        JSONObject weight = scaleEvent("btWightData", () -> scale.send(
                "{\"CMD\":\"wightData\",\"RESULT\":\"2500\",\"unit\":0,\"point\":3,\"isStable\":1,\"isZero\":0,\"isShelling\":0}"))
                .getJSONObject("data");
        // The event reshapes the frame: RESULT "2500" becomes the int weight, isStable becomes
        // stable, isZero becomes zero and isShelling becomes tabe, while point and unit pass
        // through.
        assertEquals(2500, weight.getInt("weight"));
        assertEquals(3, weight.getInt("point"));
        assertEquals(1, weight.getInt("stable"));
        assertEquals(0, weight.getInt("unit"));
        assertEquals(0, weight.getInt("zero"));
        assertEquals(0, weight.getInt("tabe"));
    }
}
