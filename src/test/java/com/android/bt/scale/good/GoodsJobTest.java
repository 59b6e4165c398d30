/*
 * Robolectric tests drive the goods tab of the main screen and the screens it opens, then check
 * the outcome in three places: the rows shown, the goods the ORMLite DAO stores on the phone, and
 * the goods the back end returns over HTTP. Each test starts MainActivity as a logged-in owner,
 * switches to the goods tab and waits for its list. Helpers then open whichever activity was
 * started last, hand its result back to the caller, and read rows by binding them. Background
 * threads are waited on by sleeping and idling the paused main looper in short steps, so each step
 * is a click, then await or settle, then assert.
 */
package com.android.bt.scale.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.bean.DefGoosBean;
import com.android.bt.scale.common.bean.GoodTypeBean;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.SyncGoodData;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.widget.WheelView;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The goods screens, from the main screen's goods tab, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class GoodsJobTest {

    /**
     * The main activity of the current test, set by startMain and torn down in close; a test that
     * never calls startMain leaves it null.
     */
    private ActivityController<MainActivity> main;

    /** The native version's prefs, as a new process starts with them (the React Native module's tests set others). */
    @Before
    public void prefs() {
        // Both names are static fields, so every test sets them again rather than relying on what
        // an earlier test in the same process left there.
        SPHelper.SP_NAME = "SocBtScale_v3";
        SPHelper.SP_NAME_ONLY = "SocBtScale_v3_only";
    }

    @After
    public void close() {
        // Null for a test that builds only its own screen, such as
        // defaultGoodsAreReadFromTheAsset, or that failed before startMain.
        if (main != null) {
            // Walks the activity back through pause, stop and destroy, the reverse of setup.
            main.pause().stop().destroy();
        }
    }

    /**
     * Polls up to 200 times, each round sleeping 30 ms of real time for background threads and
     * advancing the main looper by 30 ms, so it gives up after about 6 s without failing; callers
     * make their own assertions afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        // Runs anything posted after the condition turned true, so the UI reflects the change
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' database threads answer. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 30 ms with no condition to stop on, used where the expected state cannot
        // be polled, such as a search that should empty the list.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserting after the wait means a timeout fails with the toast that was actually shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The owner on the main screen, started as after the login. */
    private void startMain() throws Exception {
        // Called before the activity is built so the login state is already in place when setup
        // runs onCreate.
        ReactNativeExample.loggedIn();
        // setup drives the activity through create, start, resume and visible.
        main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), false)).setup();
    }

    /** The owner on the main screen's goods tab. */
    private View goodsTab() throws Exception {
        startMain();
        // A new owner has no goods, so openTab waits for an empty list.
        return openTab(0);
    }

    /** The goods tab, once it lists the goods stored. */
    private View openTab(int goods) throws InterruptedException {
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The tab at index 1 was selected just above; settling lets its fragment attach and its
        // database threads answer before the fragment is looked up.
        settle();
        // If no fragment carries this tag yet, findFragmentByTag returns null and getView throws a
        // NullPointerException.
        View tab = main.get().getSupportFragmentManager().findFragmentByTag("商品").getView();
        listed(tab, goods);
        return tab;
    }

    private static void listed(View screen, int goods) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Only waits; a list that never reaches the count lets the caller go on and fail at its
        // own assertions.
        await(() -> list.getAdapter().getItemCount() == goods);
    }

    /** The screen that the activity started last, run until it has loaded. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so closed can later take it with
        // getNextStartedActivity and pass it to receiveResult.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the caller started, so extras such as the good
        // to edit reach it as in the app.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        if (screen instanceof GoodDataActivity) {  // the good or the next free number is loaded
            TextView number = screen.findViewById(R.id.et_goodnumber);
            // Requiring digits means an empty field does not count as loaded.
            await(() -> number.getText().toString().matches("\\d+"));
        } else if (screen instanceof DefGoodsActivity) {
            ListView types = screen.findViewById(R.id.list_type);
            // The defaults screen counts as loaded once its type list has rows.
            await(() -> types.getCount() > 0);
        }
        return screen;
    }

    /** Hands what the screen finished with back to the one that started it. */
    private static void closed(Activity from, Activity screen) throws InterruptedException {
        // Only a finished screen has a result worth handing back.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and intent to the caller as onActivityResult, matched
        // with the request that started it; this also dequeues the intent that opened only peeked.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    private static void pickInWheel(int index) {
        // The unit picker is the latest popup window the application saw, so the click that shows
        // it must come just before.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) window.getContentView().findViewById(R.id.wv_option)).setCenterItem(index);
        // Submit applies the centred index; in these tests index 0 is sent as pricing type 1 and
        // index 1 as type 5.
        window.getContentView().findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * setText fires the field's text watchers, so input filters act as when typing, e.g. 0.295
     * becomes 0.29.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The rows the list holds, as each would show. */
    private static List<String> shown(RecyclerView list) {
        return rows(list, R.id.tv_goodname);
    }

    /**
     * Binds each adapter position into a fresh view holder instead of reading the RecyclerView's
     * children, so rows not laid out on screen are read too.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            // The adapter's own binding runs, so the text is as displayed, e.g. ¥0.29/千克 for a
            // price of 29.
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Type-list rows are GoodTypeBean and goods or search rows DefGoosBean; any other row
            // type throws ClassCastException.
            names.add(row instanceof GoodTypeBean ? ((GoodTypeBean) row).getType() : ((DefGoosBean) row).getName());
        }
        return names;
    }

    private static String call(Request request) throws Exception {
        // Runs synchronously on the test thread; try-with-resources closes the response after the
        // whole body is read as text.
        try (okhttp3.Response answer = new OkHttpClient().newCall(request).execute()) {
            return answer.body().string();
        }
    }

    /** The goods the stand-in holds for the shop, read as the app reads a page of them. */
    private static JSONArray backEnd() throws Exception {
        // The page URL the app itself builds: page 1 of up to 100 goods, more than any test
        // creates.
        String url = ScaleOkHttpUtils.getAllGoodInfoOnPage(RuntimeEnvironment.getApplication(), "standin-token", 1, 100);
        // The goods sit in dataObject.data of the JSON answer.
        return JSON.parseObject(call(new Request.Builder().url(url).build())).getJSONObject("dataObject").getJSONArray("data");
    }

    /** A good that the shop's other phone added: on the back end only. Returns its goodsId. */
    private static int addedElsewhere(String name, int number) throws Exception {
        // A TreeMap hands the fields to getSignNoUrlDecode in key order.
        Map<String, Object> good = new TreeMap<>();
        good.put("token", "standin-token");
        good.put("goodsName", name);
        good.put("orderNo", number);
        // Prices travel as strings in hundredths, so 800 is 8.00; pricing type 1 is what the first
        // unit sends.
        good.put("costPrice", "800");
        good.put("pricingType", 1);
        String json = ScaleOkHttpUtils.getSignNoUrlDecode(RuntimeEnvironment.getApplication(), good);
        // Posted as a form whose single json field holds the result of getSignNoUrlDecode.
        String answer = call(new Request.Builder().url(ScaleOkHttpConstants.SERVER_IP + "goodsService/addGoods")
                .post(new FormBody.Builder().add("json", json).build()).build());
        // The new goodsId comes back in dataObject; shopWith stores it on the phone as the good's
        // id.
        return JSON.parseObject(answer).getJSONObject("dataObject").getIntValue("goodsId");
    }

    /** The goods tab of a shop whose goods, numbered from 1, are on the back end and on the phone. */
    private View shopWith(String... names) throws Exception {
        startMain();
        for (int i = 0; i < names.length; i++) {
            int id = addedElsewhere(names[i], i + 1);
            // The phone copy gets the back end's goodsId as text, order number i + 1, price 800
            // and pricing type 1, so both sides agree.
            new OrmliteGoodDao().goodAdd(new OrmliteGood(String.valueOf(id), names[i], i + 1, 800, 1, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));
        }
        // Waits until the tab lists every good just stored.
        return openTab(names.length);
    }

    private static List<OrmliteGood> stored() throws Exception {
        return new OrmliteGoodDao().queryAllGoods();
    }

    @Test
    public void ownerAddsFromDefaultsEditsSearchesAndDeletesGoods() throws Exception {
        View tab = goodsTab();
        MainActivity main = this.main.get();

        // add: the default goods' first, 12.5 a piece
        tab.findViewById(R.id.img_add).performClick();
        // Opened from the add button there is no good yet, so the number field shows the next free
        // number.
        GoodDataActivity data = opened(main, GoodDataActivity.class);
        data.findViewById(R.id.tv_def_good).performClick();
        DefGoodsActivity defs = opened(data, DefGoodsActivity.class);
        ListView values = defs.findViewById(R.id.list_good);
        // Read before the click so later steps can check and search for the good by name.
        String name = names(values).get(0);
        // Choosing the first row finishes the defaults screen with that good, which closed then
        // hands to the data screen.
        values.performItemClick(null, 0, 0);
        closed(data, defs);
        type(data, R.id.et_price, "12.5");
        data.findViewById(R.id.rel_unit).performClick();
        // Unit index 1, which the back end later reports as pricing type 5.
        pickInWheel(1);
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("添加商品成功！");
        // The data screen finished after saving; its result reaches the main screen, whose list
        // then shows the good.
        closed(main, data);
        listed(tab, 1);
        JSONObject good = backEnd().getJSONObject(0);
        assertEquals(name, good.getString("goodsName"));
        // 12.5 is sent as 1250 hundredths.
        assertEquals("1250", good.getString("costPrice"));
        assertEquals(5, good.getIntValue("pricingType"));
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList(name), shown(list));

        // the same name again is refused before the back end is asked
        tab.findViewById(R.id.img_add).performClick();
        data = opened(main, GoodDataActivity.class);
        type(data, R.id.et_goodname, name);
        type(data, R.id.et_price, "3");
        data.findViewById(R.id.tv_save).performClick();
        // The phone's own check refuses the name, which the back end's unchanged count of one
        // confirms.
        awaitToast("该商品已经存在了");
        assertEquals(1, backEnd().size());
        // A refused save leaves the screen open, so it is finished by hand before its result is
        // handed back.
        data.finish();
        closed(main, data);

        // search, then edit: 9.9 a kilogram
        ((EditText) tab.findViewById(R.id.edt_search)).setText("zzz");
        settle();
        // A query matching nothing empties the list.
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) tab.findViewById(R.id.edt_search)).setText(name.substring(1));
        // The name without its first character is matched as a part of the name.
        settle();
        // getChildAt reads a laid-out row; clicking it opens the data screen for this good.
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        data = opened(main, GoodDataActivity.class);
        // The stored 1250 is shown back as 12.5.
        assertEquals("12.5", ((EditText) data.findViewById(R.id.et_price)).getText().toString());
        type(data, R.id.et_price, "9.9");
        data.findViewById(R.id.rel_unit).performClick();
        // Unit index 0, later reported as pricing type 1.
        pickInWheel(0);
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("修改商品成功！");
        closed(main, data);
        good = backEnd().getJSONObject(0);
        assertEquals("990", good.getString("costPrice"));
        assertEquals(1, good.getIntValue("pricingType"));
        // 9.9 is 990 hundredths on the back end and on the phone alike.
        assertEquals(990, stored().get(0).getGoodPrices());

        // delete it from the goods list's edit screen: the only one, so all of them
        tab.findViewById(R.id.tv_edit).performClick();
        GoodListEditActivity edit = opened(main, GoodListEditActivity.class);
        listed(edit.getWindow().getDecorView(), 1);
        RecyclerView rows = edit.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.rellay).performClick();
        edit.findViewById(R.id.tv_delete).performClick();
        // Deletion waits for the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        awaitToast("清空商品成功");
        // With every row chosen the clear-all toast shows and the edit screen finishes, unlike
        // deletingChosenGoodsKeepsTheOthers where it stays open.
        assertTrue(edit.isFinishing());
        assertEquals(0, backEnd().size());
        assertEquals(0, stored().size());
    }

    /** A price is typed to two decimals at most and sent and stored in fen, its unit as 1 (kg) or 5 (piece). */
    @Test
    public void priceIsCutToTwoDecimalsAndSavedInFen() throws Exception {
        View tab = goodsTab();
        tab.findViewById(R.id.img_add).performClick();
        GoodDataActivity data = opened(main.get(), GoodDataActivity.class);
        type(data, R.id.et_goodname, "梨");
        type(data, R.id.et_price, "0.295");
        settle();
        // The third decimal is dropped without rounding: 0.295 becomes 0.29, not 0.30.
        assertEquals("0.29", ((EditText) data.findViewById(R.id.et_price)).getText().toString());
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("添加商品成功！");
        closed(main.get(), data);
        listed(tab, 1);

        assertEquals("29", backEnd().getJSONObject(0).getString("costPrice"));
        // With no unit picked, the good is saved with pricing type 1.
        assertEquals(1, backEnd().getJSONObject(0).getIntValue("pricingType"));
        assertEquals(29, stored().get(0).getGoodPrices());
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("¥0.29/千克"), rows(list, R.id.tv_goodprice));
    }

    /** Digits find the first good of that number, one letter the pinyin initial, anything else a part of the name. */
    @Test
    public void searchMatchesNumberPinyinInitialOrNamePart() throws Exception {
        startMain();
        OrmliteGoodDao dao = new OrmliteGoodDao();
        String[] names = {"苹果", "菠萝", "香蕉", "Pear"};
        // Numbers 12 and 21 both contain 1, so the cases show a number query is an exact match,
        // not a prefix or part.
        int[] numbers = {1, 2, 12, 21};
        for (int i = 0; i < names.length; i++) {
            // Stored on the phone only, with ids 10 to 13 and price 500.
            dao.goodAdd(new OrmliteGood(String.valueOf(i + 10), names[i], numbers[i], 500, 1, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));
        }
        View tab = openTab(names.length);
        EditText search = tab.findViewById(R.id.edt_search);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // Each case is the query followed by the names expected in order; "B" finds 菠萝 though "ea"
        // finds Pear and "Ea" finds nothing, so one letter matches regardless of case while name
        // parts keep it.
        String[][] cases = {{"12", "香蕉"}, {"1", "苹果"}, {"p", "苹果", "Pear"}, {"B", "菠萝"}, {"ea", "Pear"}, {"Ea"}, {"蕉", "香蕉"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            settle();
            // The query is the failure message, naming the case that failed.
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), shown(list));
        }
        search.setText("");
        settle();
        // An empty query lists every good again in stored order.
        assertEquals(Arrays.asList("苹果", "菠萝", "香蕉", "Pear"), shown(list));
    }

    /** A name that only the back end holds is refused with its answer; a pull on the list brings it in. */
    @Test
    public void goodsOnlyOnTheBackEndAreRefusedThenPulledIn() throws Exception {
        View tab = shopWith("桃");
        // 梨 exists only on the back end, so the phone's check passes and the back end refuses the
        // add.
        addedElsewhere("梨", 4);
        tab.findViewById(R.id.img_add).performClick();
        GoodDataActivity data = opened(main.get(), GoodDataActivity.class);
        type(data, R.id.et_goodname, "梨");
        type(data, R.id.et_price, "6");
        data.findViewById(R.id.tv_save).performClick();
        // The toast joins the app's failure text with the back end's own message.
        awaitToast("添加商品失败! goods named 梨 already exist");
        assertFalse(data.isFinishing());
        // Nothing is stored on the phone after a refusal.
        assertEquals(1, stored().size());

        // a pull: the layout spins and, once its spinner is in place, tells its listener (the sync's
        // singleton, which keeps the first context that asked for it, made afresh as in a new process)
        ReflectionHelpers.setStaticField(SyncGoodData.class, "instance", null);
        SwipeRefreshLayout pull = tab.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) shows the spinner without calling the listener, so the listener is
        // read from the layout's mListener and called directly.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The spinner is turned off once the pull ends.
        assertFalse(pull.isRefreshing());
        assertEquals(Arrays.asList("桃", "梨"), shown(list));
        // The pulled good keeps the back end's order number 4.
        assertEquals(4, stored().get(1).getGoodNumber());
    }

    /** Rows chosen on the edit screen are deleted on the back end by their codes and marked deleted here; the rest stay. */
    @Test
    public void deletingChosenGoodsKeepsTheOthers() throws Exception {
        View tab = shopWith("桃", "李");
        tab.findViewById(R.id.tv_edit).performClick();
        GoodListEditActivity edit = opened(main.get(), GoodListEditActivity.class);
        listed(edit.getWindow().getDecorView(), 2);
        RecyclerView rows = edit.findViewById(R.id.recycler_view);
        // Only the first row, 桃, is chosen.
        rows.getChildAt(0).findViewById(R.id.rellay).performClick();
        edit.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        awaitToast("删除商品成功");
        // The toast can show before the list reloads, so the list is read after settling.
        settle();

        // With one good left the edit screen stays open.
        assertFalse(edit.isFinishing());
        assertEquals(Arrays.asList("李"), shown(rows));
        assertEquals(1, backEnd().size());
        assertEquals("李", backEnd().getJSONObject(0).getString("goodsName"));
        assertEquals(1, stored().size());
        assertEquals("李", stored().get(0).getGoodName());
    }

    /**
     * The default goods come from the asset def_goods.json when none was downloaded: types in
     * Chinese order with 其他 last, each type's goods in Chinese order, a search by pinyin initial or
     * name part; a good the shop has already is refused, another is handed back with its code and image.
     */
    @Test
    public void defaultGoodsAreReadFromTheAsset() throws Exception {
        ReactNativeExample.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        // listFiles returns null when the directory is missing, hence the empty-array fallback.
        File[] downloaded = new File(SdcardUtils.DEF_GOOD_DIR).listFiles((dir, name) -> name.startsWith("def_good"));
        for (File file : downloaded == null ? new File[0] : downloaded) {
            // A failed delete fails the test rather than letting a downloaded file be read instead
            // of the asset.
            assertTrue(file.delete());
        }
        // Built without MainActivity, this test registers the database itself, under its own name,
        // and closes and unregisters it in finally.
        OrmliteDatabaseHandler.ormliteRegister(app, "defaults.db");
        try {
            // Stored so that picking 苹果 from the defaults is refused.
            new OrmliteGoodDao().goodAdd(new OrmliteGood("1", "苹果", 1, 500, 1, "", 1, 0, 0, 0, 0, 0, 0, 1, 0));
            DefGoodsActivity defs = Robolectric.buildActivity(DefGoodsActivity.class).setup().get();
            ListView types = defs.findViewById(R.id.list_type);
            await(() -> types.getCount() > 0);
            ListView values = defs.findViewById(R.id.list_good);
            assertEquals(Arrays.asList("肉类", "蔬菜", "水果", "其他"), names(types));
            // The first type's goods are listed on start.
            assertEquals(Arrays.asList("牛肉", "猪肉"), names(values));
            // Position 2 is 水果.
            types.performItemClick(null, 2, 2);
            assertEquals(Arrays.asList("橙子", "苹果", "葡萄", "香蕉"), names(values));
            // Position 1 among the fruits is 苹果, already stored, so a toast shows and the screen
            // stays open.
            values.performItemClick(null, 1, 1);
            assertEquals("该商品已经存在了", ShadowToast.getTextOfLatestToast());
            assertFalse(defs.isFinishing());

            EditText search = defs.findViewById(R.id.edt_search);
            ListView found = defs.findViewById(R.id.list_search);
            // No settle follows, so the search filters at once on the main thread.
            search.setText("p");
            assertEquals(Arrays.asList("苹果", "葡萄"), names(found));
            search.setText("瓜");
            assertEquals(Arrays.asList("黄瓜"), names(found));
            // The single match finishes the screen with result code 2 and the good's code and
            // image URL as extras.
            found.performItemClick(null, 0, 0);
            assertTrue(defs.isFinishing());
            Intent chosen = shadowOf(defs).getResultIntent();
            assertEquals(2, shadowOf(defs).getResultCode());
            assertEquals("2003", chosen.getStringExtra("code"));
            assertEquals("https://yun.scale-host.example/images/def_goods/2003.jpg", chosen.getStringExtra("url"));
        } finally {
            OrmliteDatabaseHandler.getInstance().close();
            OrmliteDatabaseHandler.getInstance().ormliteUnRegister();
        }
    }

    /** A pull that the back end refuses (an expired login) leaves the stored goods as they were. */
    @Test
    public void aRefusedPullKeepsTheStoredGoods() throws Exception {
        shopWith("桃", "李");
        Application app = RuntimeEnvironment.getApplication();
        // A token the back end does not accept makes it refuse the pull.
        SPHelper.put(app, "loginToken", "expired");
        SyncGoodData sync = SyncGoodData.getInstance(app);
        // Stopped, then started, so the thread read next belongs to this start.
        sync.stopSyncGoods();
        sync.startSyncGoods();
        Thread thread = ReflectionHelpers.getField(sync, "syncThread");
        // Waits at most 10 s; a thread still alive afterwards fails the assert below.
        thread.join(10000);
        assertFalse(thread.isAlive());
        // Both goods stored by shopWith remain.
        assertEquals(2, stored().size());
    }

    /** An edit that could not reach the back end is sent again by the next save, not taken as unchanged. */
    @Test
    public void anEditThatCouldNotBeSentIsSentOnTheNextSave() throws Exception {
        View tab = shopWith("桃");
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        GoodDataActivity data = opened(main.get(), GoodDataActivity.class);
        type(data, R.id.et_price, "9.9");
        String server = ScaleOkHttpConstants.SERVER_IP;
        // Port 1 on the local host refuses the connection, producing the network-error toast; the
        // address is restored in finally so the retry and later tests reach the back end.
        ScaleOkHttpConstants.SERVER_IP = "http://127.0.0.1:1/";
        try {
            data.findViewById(R.id.tv_save).performClick();
            awaitToast("无法连接到服务器(^_^)请检测网络重试");
        } finally {
            ScaleOkHttpConstants.SERVER_IP = server;
        }
        // Same price, same screen: the save must still send it, as the failed attempt did not
        // count the stored price as updated.
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("修改商品成功！");
        assertEquals("990", backEnd().getJSONObject(0).getString("costPrice"));
        // The phone holds 990 only once the back end has accepted it.
        assertEquals(990, stored().get(0).getGoodPrices());
    }
}
