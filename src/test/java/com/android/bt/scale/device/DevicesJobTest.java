/*
 * Drives the devices tab and its screens end to end: adding a Bluetooth scale, a Wi-Fi scale and a
 * printer, unbinding, and saving receipt and label formats. Each test opens real activities
 * through Robolectric, clicks their views, and then checks the back end, the owner's database and
 * the service's static flags. The Scale class plays the scale's radio: it answers the commands
 * written to it and keeps announcing new connections. until advances the main looper in 50 ms
 * steps while the scale serves, and every wait in the tests goes through it. start must run first
 * so the database and the bound service exist, and stop undoes the static state they leave behind.
 */
package com.android.bt.scale.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteDevicesDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.android.bt.scale.protocol.ProtocolNative;
import com.android.bt.scale.servies.DevicesService;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.bean.TextViewBean;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

/**
 * The devices tab under ScaleApplication with the owner logged in, against the back-end
 * stand-in, with Robolectric's Bluetooth shadows as the radio of the scales and the printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class DevicesJobTest {
    /**
     * The scale's address; the back end is expected to store it as scaleMac.
     */
    private static final String SCALE = "C0:FF:EE:00:00:07";
    /**
     * The printer's address, which also keys its saved receipt format.
     */
    private static final String PRINTER = "C0:FF:EE:00:00:0B";

    private ShopServer server;
    private Application app;
    private BluetoothAdapter adapter;
    private DevicesService service;
    private ActivityController<FragmentActivity> host;
    private DeviceFragment devices;
    private Scale scale;

    @Before
    public void start() throws Exception {
        // spinners choose as Android's do, telling their listener once laid out, not from within setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Returns the server the app talks to, with a login already stored in the app's
        // preferences.
        server = ReactNativeExample.loggedIn();
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // what the main screen does before its tabs: the owner's database, the device service
        OrmliteDatabaseHandler.ormliteRegister(app, SPHelper.get(app, "userName", null) + "_boss.db");
        service = Robolectric.setupService(DevicesService.class);
        // Any bindService from the screens is answered with this one service's binder, so they all
        // share its connection state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DevicesService.class),
                service.onBind(null));
    }

    @After
    public void stop() {
        // Cleared so later tests in the same JVM get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        service.onDestroy();
        // These flags are static and outlive the test, so they are reset here; otherwise the next
        // test would start with a device already online.
        DevicesService.isScaleOnline = false;
        DevicesService.isPrintfOnline = false;
        DevicesService.isConnectId = null;
        OrmliteDatabaseHandler.getInstance().close();
        // The database is closed and unregistered so the next test can register it afresh.
        OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        server.stop();
    }

    /**
     * A Bluetooth scale's radio: it answers the app's commands (frames 50 4D) with frames under its
     * own header 4D 50, on every connection the app opens to it.
     */
    private static class Scale {
        final BluetoothDevice device;
        /**
         * Sent back as the info field of the battery answer.
         */
        final int info;
        /**
         * Connections already given the scale's services, so a connection opened again by the app
         * gets its own service once, not twice.
         */
        final Set<BluetoothGatt> served = ConcurrentHashMap.newKeySet();
        /**
         * Connections the app has written to; once written, serve stops announcing them as
         * connected.
         */
        final Set<BluetoothGatt> written = ConcurrentHashMap.newKeySet();

        Scale(BluetoothAdapter adapter, String name, int info) {
            device = adapter.getRemoteDevice(SCALE);
            shadowOf(device).setName(name);
            this.info = info;
        }

        /** Its advertisement: flags, then its number as manufacturer data (0B FF). */
        byte[] record() {
            // The manufacturer data holds the 16 hex digits that the bind is expected to store as
            // secretId.
            return ScaleUtil.hexStringToBytes("0201060BFF123456789ABCDEF00000");
        }

        /** Offers its services to each new connection, and connects it until the app writes. */
        void serve() {
            // Each call looks at every connection the app has opened to this device so far,
            // including ones opened since the last call.
            for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
                if (served.add(gatt)) {
                    BluetoothGattService port = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    // The notify characteristic carries no value of its own; answers arrive
                    // through the callback in answer.
                    port.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb"),
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
                    port.addCharacteristic(new Input(gatt));
                    shadowOf(gatt).addDiscoverableService(port);
                }
                // The connection is announced on every round until the app's first write, and
                // never on a closed connection.
                if (!written.contains(gatt) && !shadowOf(gatt).isClosed()) {
                    shadowOf(gatt).notifyConnection(SCALE);
                }
            }
        }

        /** The characteristic the app writes its commands to. */
        private class Input extends BluetoothGattCharacteristic {
            private final BluetoothGatt gatt;

            Input(BluetoothGatt gatt) {
                super(UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb"), PROPERTY_WRITE, PERMISSION_WRITE);
                this.gatt = gatt;
            }

            /**
             * The app's write lands here, so each command is answered in the same call that sends
             * it.
             */
            @Override
            public boolean setValue(byte[] frame) {
                written.add(gatt);
                try {
                    // Only the CMD field decides the answer; commands not listed in the switch get
                    // no answer at all.
                    String cmd = new JSONObject(ProtocolNative.parseScaleCmd(frame)).getString("CMD");
                    switch (cmd) {
                        case "bind":
                        case "init":
                        case "syncTime":
                            answer("{\"CMD\":\"" + cmd + "\",\"RESULT\":0}");
                            break;
                        case "getBatteryStatus":
                            answer("{\"CMD\":\"getBatteryStatus\",\"RESULT\":\"80\",\"info\":\"" + info + "\"}");
                            break;
                        case "getBtVersion":
                            answer("{\"CMD\":\"getBtVersion\",\"RESULT\":\"SDI_BLE_V1.0.5\"}");
                            break;
                    }
                } catch (Exception e) {
                    // A frame the parser rejects fails the test rather than being ignored.
                    throw new AssertionError(e);
                }
                // The value is still stored, as a plain characteristic would store it.
                return super.setValue(frame);
            }

            private void answer(String command) {
                BluetoothGattCharacteristic notice = new BluetoothGattCharacteristic(
                        UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb"), PROPERTY_NOTIFY, 0);
                // The scale's answer is the app's own packaging of the JSON, with its first two
                // bytes swapped for the scale's header 4D50.
                notice.setValue(ScaleUtil.hexStringToBytes("4D50" + ProtocolNative.packageScaleCmd(command).substring(4)));
                // The answer is delivered straight into the app's callback, as a notification on
                // 2b10 would be.
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notice);
            }
        }
    }

    /** Runs the main looper on, with the scale answering, until done (about 20 s at most). */
    private void until(String what, BooleanSupplier done) throws InterruptedException {
        // Each round is 50 ms of looper time plus 50 ms of real sleep, so 400 rounds come to about
        // 20 s.
        for (int i = 0; i < 400; i++) {
            if (scale != null) {
                // The scale serves before the looper runs, so connections opened in the last round
                // are announced in this one.
                scale.serve();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            // The real sleep gives background threads, such as network calls, time to finish.
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what);
    }

    /** The devices tab, in a plain activity where the main screen's tab host would hold it. */
    private void openDevicesTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        devices = new DeviceFragment();
        // commitNow leaves the fragment's view built when this returns, so the tests can find
        // views in it at once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, devices).commitNow();
    }

    /** The screen the last click started, opened as Android would; the tab goes to the background. */
    private <T extends Activity> ActivityController<T> next(Class<T> screen) {
        // The intent is taken off the queue, so each click's screen can be read only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The tab is paused first, as Android pauses the old screen before the new one resumes.
        host.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Back to the tab from a screen. */
    private void back(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        // The tab resumes, so whatever it does on returning to the front runs as it would on a
        // device.
        host.resume();
    }

    private View menu(String name) {
        // The popup is read from the fragment's field by its name, so a renamed field breaks this
        // lookup.
        PopupWindow window = ReflectionHelpers.getField(devices, name);
        // This fails here, rather than later, if the click did not open the menu.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The device list's row for a device, once the tab shows it. */
    private View row(String name) throws InterruptedException {
        GridView grid = devices.getView().findViewById(R.id.mGridView);
        View[] found = new View[1];
        until(name + " in the device list", () -> {
            // Only rows the grid has laid out are searched, and a later match replaces an earlier
            // one.
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView text = grid.getChildAt(i).findViewById(R.id.text_name);
                if (name.contentEquals(text.getText())) {
                    found[0] = grid.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A view of the dialog on screen. */
    private static View inDialog(int id) {
        // This finds only the most recent dialog; an older dialog still on screen is not searched.
        return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
    }

    /** The scales the back end holds for the shop. */
    private JSONArray boundScales() throws Exception {
        // This asks the back end directly, with the stored token, so the answer does not depend on
        // what the app shows.
        String url = ScaleOkHttpUtils.getScalesDevInfo(app, (String) SPHelper.get(app, "loginToken", null));
        return new JSONObject(OkHttpUtils.get().url(url).build().execute().body().string()).getJSONArray("dataObject");
    }

    @Test
    public void scaleFoundBoundConnectedAndUnbound() throws Exception {
        openDevicesTab();
        devices.getView().findViewById(R.id.img_add).performClick();
        menu("deviceAddPopupWindow").findViewById(R.id.rel_smartdev).performClick();
        ActivityController<DetailConnectActivity> search = next(DetailConnectActivity.class);

        // The scale exists only once the search screen is up, so the until rounds below start
        // serving it from here.
        scale = new Scale(adapter, "DALTALIA-S2", 0x40);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(scale.device, -50, scale.record());
        View offer = search.get().findViewById(R.id.lay_connect);
        until("the scale's bind offer", () -> offer.getVisibility() == View.VISIBLE);
        // The click makes the app connect and send its commands, which the scale answers during
        // the next until.
        search.get().findViewById(R.id.btn_true).performClick();
        until("the bind's end", () -> search.get().isFinishing());

        JSONObject bound = boundScales().getJSONObject(0);
        assertEquals(SCALE, bound.getString("scaleMac"));
        // The secretId matches the 16 hex digits after 0B FF in the advertisement record.
        assertEquals("123456789ABCDEF0", bound.getString("secretId"));
        back(search);

        // its page shows it connected once the service's link to it is up
        row("DALTALIA-S2").findViewById(R.id.lay_root).performClick();
        ActivityController<BtScaleActivity> detail = next(BtScaleActivity.class);
        TextView link = detail.get().findViewById(R.id.tv_bt_connect);
        // The service opens its own connection here; serve announces it, and the label changes
        // once that link is up.
        until("the scale connected", () -> "已连接".contentEquals(link.getText()));
        detail.get().findViewById(R.id.tv_unbind).performClick();
        inDialog(R.id.btn_enter).performClick();
        until("the unbind's end", () -> detail.get().isFinishing());

        // Unbinding must clear the back end, the local table and the online flag.
        assertEquals(0, boundScales().length());
        assertTrue(new OrmliteDevicesDao().queryAllDevices().isEmpty());
        assertFalse(DevicesService.isScaleOnline);
    }

    @Test
    public void wifiScaleAddedAndItsPairingCodeChanged() throws Exception {
        openDevicesTab();
        devices.getView().findViewById(R.id.img_add).performClick();
        // The Wi-Fi scale needs no radio, so scale stays null and until only runs the looper.
        menu("deviceAddPopupWindow").findViewById(R.id.rel_WifiScale).performClick();
        ((TextView) inDialog(R.id.text_edit)).setText("Counter_2");
        ((TextView) inDialog(R.id.text_code)).setText("A1");
        inDialog(R.id.btn_enter).performClick();

        row("Counter_2").findViewById(R.id.lay_root).performClick();
        ActivityController<WifiScaleDetailActivity> detail = next(WifiScaleDetailActivity.class);
        assertEquals("A1", ((TextView) detail.get().findViewById(R.id.text_code)).getText().toString());
        detail.get().findViewById(R.id.rel_set).performClick();
        ((TextView) inDialog(R.id.edit_code)).setText("B2");
        inDialog(R.id.btn_enter).performClick();
        // The toast text is the only sign that the save finished.
        until("the new code saved", () -> "修改配对码成功".equals(ShadowToast.getTextOfLatestToast()));

        OrmliteDevices wifiScale = new OrmliteDevicesDao().queryDevicesByTpye("wirelessScale").get(0);
        assertEquals("B2", wifiScale.getCode());
        // The saved Wi-Fi scale is expected to be marked as connected.
        assertEquals(1, wifiScale.getIsConnect());
    }

    @Test
    public void printerBoundAndItsReceiptFormatSaved() throws Exception {
        openDevicesTab();
        devices.getView().findViewById(R.id.img_add).performClick();
        menu("deviceAddPopupWindow").findViewById(R.id.rel_BulePrint).performClick();
        ActivityController<PrintActivity> search = next(PrintActivity.class);
        // a paired printer answers the discovery
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("BT-Printer");
        // It is already bonded, so the search screen can list it without a pairing step.
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // BluetoothClass has no public constructor, so it is built through reflection.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        // The discovery result arrives as Android sends it, through a broadcast that the search
        // screen receives.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ListView found = search.get().findViewById(R.id.lv_prints);
        until("the printer listed", () -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        until("the printer bound", () -> search.get().isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Binding the printer also brings it online, with no wait beyond the bind itself.
        assertTrue(DevicesService.isPrintfOnline);
        back(search);

        row("BT-Printer").findViewById(R.id.lay_root).performClick();
        ActivityController<BulePrintDetailActivity> detail = next(BulePrintDetailActivity.class);
        // The label is checked at once, with no wait, as the flag is already set.
        assertEquals("已连接", ((TextView) detail.get().findViewById(R.id.tv_connect)).getText().toString());
        detail.get().findViewById(R.id.rel_set).performClick();
        ActivityController<BtPrintEditActivity> format = next(BtPrintEditActivity.class);
        RecyclerView fields = format.get().findViewById(R.id.recy);
        until("the default format", () -> fields.getAdapter().getItemCount() > 0);
        // The default field count is taken first, so the added line's place in the saved list can
        // be checked.
        int defaults = fields.getAdapter().getItemCount();
        // a line of the owner's own: its name and text
        format.get().findViewById(R.id.text_add).performClick();
        // The line screen is launched for a result, so its answer must be handed back by hand with
        // receiveResult.
        ShadowActivity.IntentForResult add = shadowOf(format.get()).getNextStartedActivityForResult();
        BtPrintInfoActivity line = Robolectric.buildActivity(BtPrintInfoActivity.class, add.intent).setup().get();
        ((TextView) line.findViewById(R.id.tv_name)).setText("WiFi");
        ((TextView) line.findViewById(R.id.edit_value)).setText("guest-5G");
        line.findViewById(R.id.tv_save).performClick();
        until("the line done", line::isFinishing);
        // This passes the line screen's result code and data back as Android would when that
        // screen finishes.
        shadowOf(format.get()).receiveResult(add.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        format.get().findViewById(R.id.tv_save).performClick();
        until("the format saved", () -> format.get().isFinishing());

        List<TextViewBean> saved = (List<TextViewBean>) SPHelper.stringToObject(
                new OrmlitePrintInfoDao().getBtPrintInfoForId(PRINTER).getInfo());
        assertEquals(defaults + 1, saved.size());
        // The new line is appended after the defaults, at index defaults.
        assertEquals("WiFi", saved.get(defaults).getText());
        assertEquals("guest-5G", saved.get(defaults).getValue());
    }

    /** A scale that another shop has bound is refused, with the code's message, and not kept. */
    @Test
    public void scaleBoundElsewhereIsRefused() throws Exception {
        String token = (String) SPHelper.get(app, "loginToken", null);
        // The scale is bound to another name first, straight on the server, so the app's bind
        // meets an existing owner.
        OkHttpUtils.post().url(server.url() + "scaleService/bindAScale").addParams("json", ScaleOkHttpUtils.registerScale(
                app, token, SCALE, "Other", "0", "123456789ABCDEF0", "btScale", "64")).build().execute();
        // The search screen is opened on its own, without the tab.
        ActivityController<DetailConnectActivity> search = Robolectric.buildActivity(DetailConnectActivity.class).setup();
        scale = new Scale(adapter, "DALTALIA-S2", 0x40);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(scale.device, -50, scale.record());
        View offer = search.get().findViewById(R.id.lay_connect);
        until("the scale's bind offer", () -> offer.getVisibility() == View.VISIBLE);
        search.get().findViewById(R.id.btn_true).performClick();
        // The dialog is polled until its failure text view exists, which tells the refusal dialog
        // from any other.
        until("the refusal", () -> ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_failstr) != null);

        assertEquals("该收银秤已被其他用户绑定\n如需继续绑定请先解绑",
                ((TextView) inDialog(R.id.tv_failstr)).getText().toString());
        // A refused scale must leave nothing in the local table.
        assertTrue(new OrmliteDevicesDao().queryAllDevices().isEmpty());
    }

    /** The receipt format keeps its fields in the order they were dragged to. */
    @Test
    public void receiptFormatKeepsTheFieldOrder() throws Exception {
        ActivityController<PrintFormatActivity> format = Robolectric.buildActivity(PrintFormatActivity.class,
                PrintFormatActivity.getLaunchIntent(app, SCALE)).setup();
        RecyclerView fields = format.get().findViewById(R.id.recy);
        // Waits until the first two rows are laid out, because the drag below needs their view
        // holders.
        until("the default format", () -> fields.findViewHolderForAdapterPosition(1) != null);
        // the shop's name dragged above the greeting
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(fields.getItemDecorationAt(0), "mCallback");
        // Calling onMove from position 1 to 0 does what a drag would, with no touch events.
        drag.onMove(fields, fields.findViewHolderForAdapterPosition(1), fields.findViewHolderForAdapterPosition(0));
        format.get().findViewById(R.id.tv_save).performClick();
        until("the format saved", () -> "修改小票格式成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new screen for the same scale reads back the stored order rather than what the first
        // screen holds in memory.
        RecyclerView again = Robolectric.buildActivity(PrintFormatActivity.class,
                PrintFormatActivity.getLaunchIntent(app, SCALE)).setup().get().findViewById(R.id.recy);
        until("the saved format", () -> again.findViewHolderForAdapterPosition(1) != null);
        assertEquals("店铺名", title(again, 0));
        assertEquals("小票开头", title(again, 1));
    }

    /** A list's row, scrolled to as a user would. */
    private View rowAt(ListView list, int position) throws InterruptedException {
        // setSelection only asks for a scroll; the row exists as a child only after the looper
        // lays out the list.
        list.setSelection(position);
        until("row " + position, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Children are numbered from the first visible row: with first visible 2 and position 4,
        // this is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String title(RecyclerView fields, int position) {
        // A position with no view holder throws here, so callers wait for layout first.
        View row = fields.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.text_title)).getText().toString();
    }

    /** The label format's size, its own closing text and its fields' choices are saved and read back. */
    @Test
    public void labelFormatSavedAndReadBack() throws Exception {
        ActivityController<TagFormatActivity> format = Robolectric.buildActivity(TagFormatActivity.class,
                TagFormatActivity.getLaunchIntent(app, SCALE)).setup();
        ListView fields = format.get().findViewById(R.id.listview);
        // The default format has 7 fields; the steps below use rows 1 and 4.
        until("the default format", () -> fields.getCount() == 7);
        ((Spinner) format.get().findViewById(R.id.spinner_size)).setSelection(3);
        // One click turns the checkbox off, as the read-back expects.
        rowAt(fields, 4).findViewById(R.id.checkbox).performClick();
        rowAt(fields, 1).findViewById(R.id.lay_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(format.get()).getNextStartedActivityForResult();
        TagEditActivity text = Robolectric.buildActivity(TagEditActivity.class, edit.intent).setup().get();
        ((TextView) text.findViewById(R.id.edit_value)).setText("Fresh daily");
        // After this click the text is read back with location 2.
        text.findViewById(R.id.lay_center).performClick();
        text.findViewById(R.id.tv_save).performClick();
        // The edit screen's result is handed back by hand, as the screen was launched for a
        // result.
        shadowOf(format.get()).receiveResult(edit.intent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        format.get().findViewById(R.id.tv_save).performClick();
        until("the format saved", () -> "修改标签格式成功".equals(ShadowToast.getTextOfLatestToast()));

        TagFormatActivity again = Robolectric.buildActivity(TagFormatActivity.class,
                TagFormatActivity.getLaunchIntent(app, SCALE)).setup().get();
        ListView read = again.findViewById(R.id.listview);
        until("the saved format", () -> read.getCount() == 7);
        // Index 3 of the size choices reads back as the text shown here.
        assertEquals("50 x 40", ((Spinner) again.findViewById(R.id.spinner_size)).getSelectedItem());
        assertFalse(((CheckBox) rowAt(read, 4).findViewById(R.id.checkbox)).isChecked());
        // Row 1's item carries the edited closing text and where it is placed.
        TextViewBean closing = (TextViewBean) read.getAdapter().getItem(1);
        assertEquals("Fresh daily", closing.getValue());
        assertEquals(2, closing.getLocation());
    }
}
