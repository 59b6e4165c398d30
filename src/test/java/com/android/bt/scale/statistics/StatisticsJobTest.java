/*
 * Exercises the statistics tab and the screens it opens against a logged-in server. Orders are
 * first uploaded with the signed orderService/uploadOrders call, and the figures shown are then
 * read back as text from the tab, the period screen, order details, and the worker and customer
 * views. Helpers build order JSON and timestamps, render adapter rows off-screen, and steer the
 * period popup with synthetic touches. A bonded shadow printer connects through DevicesService so
 * a reprinted receipt can be captured. Each test starts its own server; stop() destroys the
 * service, if one was made, and stops the server.
 */
package com.android.bt.scale.statistics;

import static com.android.bt.scale.ReactNativeExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.WheelView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import standin.ShopServer;

/**
 * The statistics tab (hosted in a plain FragmentActivity) and the screens it opens, with the
 * back-end stand-in computing the figures from orders uploaded as the app uploads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class StatisticsJobTest {

    /**
     * The application whose preferences hold the token and key that every upload and request signs
     * with.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer server;
    /**
     * Only printer() builds the service, so it stays null in tests that print nothing.
     */
    private ServiceController<DevicesService> service;
    /**
     * Set by tab(); details() reads the activity it started from here.
     */
    private FragmentActivity host;

    @After
    public void stop() {
        // Tests without a printer never built the service.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Orders uploaded as SyncDataService uploads them: a signed "json" field to orderService/uploadOrders. */
    public static void upload(Application app, String... orders) throws Exception {
        // The owner's current token from SPHelper, with the order objects joined into orderList.
        String json = "{\"token\":\"" + SPHelper.get(app, "loginToken", null) + "\",\"orderList\":[" + String.join(",", orders) + "]}";
        // codeId 1 is the server's answer for an accepted upload.
        assertEquals(1, post("orderService/uploadOrders", ScaleOkHttpUtils.getSignNoUrlDecode(app, json)).getInt("codeId"));
    }

    /** One order of one good, as SyncDataService writes it: money in fen, weight in g, pieces when count > 0. */
    public static String order(String orderNo, String time, int payType, String good, int money, int weight, int count) {
        // Pieces give money / count (800 / 2 = 400). By weight it is fen per kg: 1234 × 1000 / 500
        // = 2468, with integer division. Weight must be non-zero whenever count is 0.
        int price = count > 0 ? money / count : money * 1000 / weight;
        // fromPlatform carries payType: 0 shows up as cash and 1 as WeChat in the figures below.
        // unit is 5 for pieces and 0 by weight.
        return "{\"discount\":100,\"fromPlatform\":\"" + payType + "\",\"guestId\":0,\"operateType\":\"add\",\"orderDetails\":[{"
                + "\"closePrices\":" + price + ",\"count\":" + count + ",\"goodsId\":1,\"goodsImg\":\"\",\"goodsName\":\"" + good
                + "\",\"money\":" + money + ",\"prices\":" + price + ",\"unit\":" + (count > 0 ? 5 : 0) + ",\"weight\":" + weight
                + "}],\"orderDiscountPrice\":" + money + ",\"orderFee\":" + money + ",\"orderName\":\"" + good + "\",\"orderNo\":\""
                + orderNo + "\",\"orderStatus\":2,\"orderType\":1,\"preferentialPrice\":0,\"secretId\":\"\",\"sellerId\":1,\"updateTime\":\""
                + time + "\"}";
    }

    /** "yyyy-MM-dd HH:mm" as the upload carries it (yyyyMMddHHmmss); "today HH:mm" for today. */
    public static String at(String time) throws Exception {
        // "today 09:00" becomes today's date plus " 09:00", since substring(5) keeps the space.
        if (time.startsWith("today")) {
            time = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()) + time.substring(5);
        }
        // Reparsed and reformatted, so "2024-03-05 10:00" becomes "20240305100000".
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
    }

    public static JSONObject post(String path, String json) throws Exception {
        // The payload goes as the form field "json" to SERVER_IP + path, and the reply body is
        // parsed as a JSONObject.
        return new JSONObject(OkHttpUtils.post().url(ScaleOkHttpConstants.SERVER_IP + path).addParams("json", json)
                .build().execute().body().string());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        // A view the layout lacks counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The statistics tab, once its first figures (or none) are shown. */
    private View tab() throws Exception {
        // The tab is hosted in a plain FragmentActivity; commitNow attaches it at once, so getView
        // is non-null on the next line.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatisticsFragment tab = new StatisticsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View view = tab.getView();
        // Either layout becoming visible means the first load has finished, with or without
        // figures.
        await(() -> shown(view, R.id.lay_have) || shown(view, R.id.lay_nothave));
        return view;
    }

    /** The tab's "edit" opens the period's own screen. */
    private Activity details(View tab) throws Exception {
        tab.findViewById(R.id.tv_edit).performClick();
        // The started intent is taken from the host and built by hand, since Robolectric does not
        // launch started activities.
        Activity alone = Robolectric.buildActivity(AloneStatistcsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> shown(alone.getWindow().getDecorView(), R.id.lay_have));
        return alone;
    }

    /** The texts of the given views of each row of a list, row by row. */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(row(item(list, i), ids));
        }
        return rows;
    }

    /** The row that a RecyclerView's adapter makes for the item at the position. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creating and binding a holder directly yields a row without the RecyclerView being laid
        // out, so rows off-screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The same of the rows that a ListView's adapter makes. */
    private static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            rows.add(row(list.getAdapter().getView(i, null, list), ids));
        }
        return rows;
    }

    private static String row(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // The texts are joined by single spaces, with none before the first.
            texts.append(texts.length() == 0 ? "" : " ").append(text(row, id));
        }
        return texts.toString();
    }

    private View popup() {
        // Whichever popup the app showed last: the title menu, or the period window opened from
        // it.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** A bonded Bluetooth printer saved as the shop's, with the service connected to it; what it prints. */
    private InputStream printer() throws Exception {
        // The connect permission, an enabled adapter and a bonded device all come before the
        // service starts, so it can reach the printer.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // These preferences name the printer as the shop's.
        SPHelper.put(app, "isHaveBtPrintf", true);
        SPHelper.put(app, "btPrintfAddress", device.getAddress());
        SPHelper.put(app, "btPrintfName", "Printer");
        service = Robolectric.buildService(DevicesService.class).create();
        // Waits until the service reports the printer online.
        await(() -> DevicesService.isPrintfOnline);
        // The receipt test reads the printed bytes from the returned stream.
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
    }

    @Test
    public void todaysSalesPerGoodTheDayListAndAnOrderReprinted() throws Exception {
        server = ReactNativeExample.loggedIn();
        // A1 is 500 g of apples for 1234 fen paid in cash (type 0); A2 is 2 bananas for 800 fen
        // paid by WeChat (type 1).
        upload(app, order("A1", at("today 09:00"), 0, "苹果", 1234, 500, 0), order("A2", at("today 10:00"), 1, "香蕉", 800, 0, 2));

        View tab = tab();
        assertEquals("今日", text(tab, R.id.text_statis_time));
        // 12.34 + 8 = 20.34 in total, split into cash and phone payments.
        assertEquals("20.34", text(tab, R.id.autofit_money));
        assertEquals("¥12.34", text(tab, R.id.tv_cash_money));
        assertEquals("¥8", text(tab, R.id.tv_phone_money));
        assertEquals("总销售数：2笔", text(tab, R.id.tv_shop_no));
        // 500 g is shown as 0.5千克 and the 2 pieces as 2件.
        assertEquals(Arrays.asList("苹果 ¥12.34 累计0.5千克 成交1笔", "香蕉 ¥8 累计2件 成交1笔"),
                rows((ListView) tab.findViewById(R.id.listview_goods), R.id.tv_goodname, R.id.tv_money, R.id.tv_weight, R.id.tv_times));
        // the pie: each good's share of the takings, largest first, with its legend row
        PieData pie = ((PieChart) tab.findViewById(R.id.piechart_money)).getData();
        assertEquals(2, pie.getEntryCount());
        // 1234 / 2034 ≈ 0.607 and 800 / 2034 ≈ 0.393.
        assertEquals(0.607, pie.getShare(0), 0.001);
        assertEquals(Arrays.asList("苹果 60.7%", "香蕉 39.3%"), rows((ListView) tab.findViewById(R.id.listview_chart), R.id.tv_name, R.id.tv_percent));

        Activity day = details(tab);
        RecyclerView orders = day.findViewById(R.id.recycler_view);
        // Newest first: the 10:00 banana order comes before the 09:00 apple order, both by the
        // owner (店主).
        assertEquals(Arrays.asList("香蕉 ¥8 店主", "苹果 ¥12.34 店主"), rows(orders, R.id.tv_name, R.id.tv_money, R.id.tv_person));
        // Row 0 is the banana order, so its detail shows 8 paid by WeChat.
        item(orders, 0).findViewById(R.id.rellay).performClick();
        Activity order = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(day).getNextStartedActivity()).setup().get();
        assertEquals("8 微信支付 店主", text(order.getWindow().getDecorView(), R.id.autofit_money) + " "
                + text(order.getWindow().getDecorView(), R.id.text_pay_type) + " " + text(order.getWindow().getDecorView(), R.id.tv_worker));
        assertEquals(1, ((ListView) order.findViewById(R.id.listview)).getAdapter().getCount());

        // The printer is connected only once the order screen is open.
        InputStream paper = printer();
        order.findViewById(R.id.btn_printf).performClick();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Up to 100 × 50 ms = 5 s, draining every available byte each round, until the GBK text
        // holds the receipt's closing line.
        for (int i = 0; i < 100 && !printed.toString("GBK").contains("谢谢惠顾"); i++) {
            Thread.sleep(50);
            while (paper.available() > 0) {
                printed.write(paper.read());
            }
        }
        String receipt = printed.toString("GBK");
        // (?s) lets .* span newlines, so the total of 8.0 and the WeChat payment line may lie
        // anywhere after the good's line.
        assertTrue(receipt, receipt.contains("香蕉\n") && receipt.matches("(?s).*总  计： +8\\.0.*支付方式： +微信.*"));
    }

    /** Picks a period in the tab's period window: segment 0 a day, 1 a month, 2 a year, on the date wheels. */
    private void pick(View tab, int segment, int year, int month, int day) {
        // Segment 0 is a day, 1 a month and 2 a year; the date wheels take offsets, not values.
        View window = periodWindow(tab, segment);
        ViewGroup wheels = window.findViewById(R.id.datePicker);
        ((WheelView) wheels.getChildAt(0)).setCenterItem(year - 2010);
        ((WheelView) wheels.getChildAt(1)).setCenterItem(month - 1);
        ((WheelView) wheels.getChildAt(2)).setCenterItem(day - 1);
        // The wheels hold years from 2010, so 2024 is item 14, March is item 2 and day 5 is item
        // 4.
        window.findViewById(R.id.text_sure).performClick();
    }

    /** Picks a range of days (months from 1) in the period window's calendar, by tapping them. */
    private void pickRange(View tab, int year, int month, int... days) {
        // Segment 3 is the range calendar.
        View window = periodWindow(tab, 3);
        ListView calendar = window.findViewById(R.id.calendar_view);
        // One adapter row per month from 2010-01: 2024-03 is row (14 × 12) + 2 = 170.
        View view = calendar.getAdapter().getView((year - 2010) * 12 + month - 1, null, calendar);
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Laid out 700 px wide, so each of the 7 weekday columns is 100 px.
        view.layout(0, 0, 700, view.getMeasuredHeight());
        // A calendar row is 40 dp, converted to pixels.
        float row = 40 * app.getResources().getDisplayMetrics().density;
        Calendar first = Calendar.getInstance();
        first.set(year, month - 1, 1);
        for (int day : days) {
            // slot counts cells from the Sunday before the 1st. 2024-03-01 is a Friday, so slot =
            // 5 + day − 1: day 20 is slot 24, column 3, week 3.
            int slot = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
            // x is the middle of the column (3.5 × 100 = 350 for day 20); y is the middle of the
            // week's row, counted 2 rows down from the top.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (slot % 7 + 0.5f) * 100, (slot / 7 + 2.5f) * row, 0));
        }
        // Confirming applies the range; the tests tap the later day first and still get it from
        // the earlier day.
        window.findViewById(R.id.text_sure).performClick();
    }

    private View periodWindow(View tab, int segment) {
        tab.findViewById(R.id.rel_titile).performClick();
        popup().findViewById(R.id.tv_other).performClick();
        // Idling shows the period window before popup() fetches it.
        shadowOf(Looper.getMainLooper()).idle();
        View window = popup();
        View segments = window.findViewById(R.id.segmentControlView);
        // Taps the middle of the segment-th quarter of the control: segment 1 on a 400 px control
        // lands at x = 150.
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (segment + 0.5f) * segments.getWidth() / 4, 5, 0));
        return window;
    }

    private void awaitFigures(View tab, String title) throws Exception {
        // Waits for both the new title and the figures layout, so figures from the period before
        // are not read.
        await(() -> text(tab, R.id.text_statis_time).equals(title) && shown(tab, R.id.lay_have));
    }

    @Test
    public void aPickedDayMonthYearOrRangeCoversJustThatPeriod() throws Exception {
        server = ReactNativeExample.loggedIn();
        // Boundary orders: M3 at 00:30 on the 6th, M6 at 23:30 on 02-29, M4 on 04-01 and M5 a year
        // earlier.
        upload(app, order("M1", at("2024-03-05 10:00"), 0, "苹果", 1234, 500, 0), order("M2", at("2024-03-20 10:00"), 1, "香蕉", 800, 0, 2),
                order("M3", at("2024-03-06 00:30"), 0, "苹果", 600, 250, 0), order("M4", at("2024-04-01 10:00"), 0, "苹果", 500, 200, 0),
                order("M5", at("2023-03-10 10:00"), 0, "苹果", 700, 300, 0), order("M6", at("2024-02-29 23:30"), 0, "苹果", 900, 400, 0));
        View tab = tab();

        pick(tab, 0, 2024, 3, 5);
        awaitFigures(tab, "2024年03月05日");
        // Only M1 falls on 03-05: M3 and M6 lie just outside that day.
        assertEquals("12.34 总销售数：1笔", text(tab, R.id.autofit_money) + " " + text(tab, R.id.tv_shop_no));

        pick(tab, 1, 2024, 3, 5);
        awaitFigures(tab, "2024年03月");
        // March is M1 + M2 + M3: 1234 + 800 + 600 = 2634, i.e. 26.34 from 3 orders.
        assertEquals("26.34 总销售数：3笔", text(tab, R.id.autofit_money) + " " + text(tab, R.id.tv_shop_no));
        RecyclerView days = details(tab).findViewById(R.id.recycler_view);
        // Days are listed newest first, with the lowest (¥6) and highest (¥12.34) days marked.
        assertEquals(Arrays.asList("2024-03-20 ¥8", "2024-03-06 ¥6 最低", "2024-03-05 ¥12.34 最高"), shownRows(days));

        pick(tab, 2, 2024, 3, 5);
        awaitFigures(tab, "2024年");
        // The year 2024 adds M4 (500) and M6 (900): 2634 + 1400 = 4034, i.e. 40.34 from 5 orders.
        // M5, in 2023, is left out.
        assertEquals("40.34 总销售数：5笔", text(tab, R.id.autofit_money) + " " + text(tab, R.id.tv_shop_no));
        RecyclerView months = details(tab).findViewById(R.id.recycler_view);
        // Months run newest first: April ¥5 is lowest, March ¥26.34 is highest and February ¥9 is
        // unmarked.
        assertEquals(Arrays.asList("4月 ¥5 最低", "3月 ¥26.34 最高", "2月 ¥9"), shownRows(months));

        pickRange(tab, 2024, 3, 20, 6);
        awaitFigures(tab, "2024.3.6 - 2024.3.20");
        // 6 to 20 March holds M3 and M2: 600 + 800 = 1400, i.e. 14 from 2 orders; M1 on the 5th is
        // outside.
        assertEquals("14 总销售数：2笔", text(tab, R.id.autofit_money) + " " + text(tab, R.id.tv_shop_no));
    }

    /** A day's or month's row: its time, takings and, where shown, its highest or lowest mark. */
    private static List<String> shownRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            // The flag text is added only when tv_flag is visible.
            rows.add(text(row, R.id.tv_time) + " " + text(row, R.id.tv_money) + (shown(row, R.id.tv_flag) ? " " + text(row, R.id.tv_flag) : ""));
        }
        return rows;
    }

    @Test
    public void theWorkersAndCustomersOfThePeriod() throws Exception {
        server = ReactNativeExample.loggedIn();
        String token = (String) SPHelper.get(app, "loginToken", null);
        String key = (String) SPHelper.get(app, "loginKey", null);
        UserInfo owner = (UserInfo) SPHelper.getObject(app, "userInfo");
        owner.setSellerType(2); // the shops whose statistics have customers
        SPHelper.saveObject(app, owner, "userInfo");
        CustomerInfo guest = new CustomerInfo();
        guest.setName("王五");
        // The new guest's id is taken from the reply so the orders below can name it.
        String guestId = post("shopService/addDaltaliaGuest", ScaleOkHttpUtils.addDaltaliaGuest(app, token, guest))
                .getJSONObject("dataObject").getString("id");
        // The employee 小李 is added under the owner's shop with phone 13900000002.
        post("shopService/addEmployee", ScaleOkHttpUtils.addEmployee(app, token, "13900000002", "小李", 1));
        // The owner sells W1 (3000, to the guest) and W2 (1000, no guest).
        upload(app, order("W1", at("today 09:00"), 0, "苹果", 3000, 500, 0).replace("\"guestId\":0", "\"guestId\":" + guestId),
                order("W2", at("today 10:00"), 1, "香蕉", 1000, 0, 2));
        // the worker signs in on a scale of their own (their password as the app sends it) and sells
        JSONObject login = new JSONObject(OkHttpUtils.get().url(ScaleOkHttpUtils.employeelogin("13800000000", "13900000002",
                "9aacb9144f271214f78e26123d9a1b5f")).build().execute().body().string());
        // dataObject is Base64-encoded JSON holding the employee's token and key.
        JSONObject clerk = new JSONObject(new String(Base64.decode(login.getString("dataObject"), 0), "UTF-8"));
        // Swapping the stored token and key makes upload sign W3 as the employee; both are
        // restored right after.
        SPHelper.put(app, "loginToken", clerk.getString("token"));
        SPHelper.put(app, "loginKey", clerk.getString("key"));
        upload(app, order("W3", at("today 11:00"), 0, "苹果", 1000, 200, 0).replace("\"guestId\":0", "\"guestId\":" + guestId));
        SPHelper.put(app, "loginToken", token);
        SPHelper.put(app, "loginKey", key);

        // Today's period screen, opened from the tab.
        Activity alone = details(tab());
        View period = alone.getWindow().getDecorView();
        period.findViewById(R.id.rel_titile).performClick();
        popup().findViewById(R.id.tv_worker).performClick();
        await(() -> shown(period, R.id.lay_have) && shown(period, R.id.listview_worker));
        assertEquals("员工统计", text(period, R.id.text_type));
        // The owner, listed by phone number, sold 3000 + 1000 = 4000 and 小李 sold 1000: 80% and 20%
        // of 5000.
        assertEquals(Arrays.asList("13800000000 80%", "小李 20%"), rows((ListView) period.findViewById(R.id.listview_worker), R.id.tv_name, R.id.tv_percent));
        assertEquals(0.8, ((PieChart) period.findViewById(R.id.pieChart_worker)).getData().getShare(0), 0.001);

        period.findViewById(R.id.rel_titile).performClick();
        popup().findViewById(R.id.tv_custom).performClick();
        // The customer view fills the same screen, so its list is awaited before it is read.
        await(() -> period.findViewById(R.id.recycler_view) != null && shown(period, R.id.lay_have));
        assertEquals("客户统计", text(period, R.id.text_type));
        RecyclerView customers = period.findViewById(R.id.recycler_view);
        // 王五 has W1 and W3: 2 orders, 3000 + 1000 = 4000 fen, shown as ¥40.
        assertEquals(Arrays.asList("王五 成交2笔 ¥40"), rows(customers, R.id.text_name, R.id.text_number, R.id.text_price));
        item(customers, 0).findViewById(R.id.rellay).performClick();
        Activity one = Robolectric.buildActivity(CustomOneActivity.class,
                shadowOf(alone).getNextStartedActivity()).setup().get();
        RecyclerView orders = one.findViewById(R.id.recycler_view);
        // The customer's own screen loads its orders after opening.
        await(() -> orders.getAdapter().getItemCount() == 2);
        assertEquals("明细(王五)", text(one.getWindow().getDecorView(), R.id.text_title));
        // Newest first: W3 (¥10, 11:00) comes before W1 (¥30, 09:00).
        assertEquals(Arrays.asList("苹果 ¥10", "苹果 ¥30"), rows(orders, R.id.text_order_name, R.id.text_money));
    }
}
