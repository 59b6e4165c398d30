package com.android.bt.scale.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import org.junit.After;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** N6: the goods screens, from the main screen's goods tab, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class GoodsJobTest {

    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' database threads answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The owner on the main screen's goods tab. */
    private View goodsTab() throws Exception {
        ReactNativeExample.loggedIn();
        main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), false)).setup();
        return openTab();
    }

    private View openTab() throws InterruptedException {
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        return main.get().getSupportFragmentManager().findFragmentByTag("商品").getView();
    }

    /** The screen that the activity started last, run until it has loaded. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Hands what the screen finished with back to the one that started it. */
    private static void closed(Activity from, Activity screen) throws InterruptedException {
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        settle();
    }

    private static void pickInWheel(int index) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) window.getContentView().findViewById(R.id.wv_option)).setCenterItem(index);
        window.getContentView().findViewById(R.id.btnSubmit).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_goodname)).getText().toString());
        }
        return names;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            names.add(row instanceof GoodTypeBean ? ((GoodTypeBean) row).getType() : ((DefGoosBean) row).getName());
        }
        return names;
    }

    private static String call(Request request) throws Exception {
        try (okhttp3.Response answer = new OkHttpClient().newCall(request).execute()) {
            return answer.body().string();
        }
    }

    /** The goods the stand-in holds for the shop, read as the app reads a page of them. */
    private static JSONArray backEnd() throws Exception {
        String url = ScaleOkHttpUtils.getAllGoodInfoOnPage(RuntimeEnvironment.getApplication(), "standin-token", 1, 100);
        return JSON.parseObject(call(new Request.Builder().url(url).build())).getJSONObject("dataObject").getJSONArray("data");
    }

    /** A good that the shop's other phone added: on the back end only. Returns its goodsId. */
    private static int addedElsewhere(String name, int number) throws Exception {
        Map<String, Object> good = new TreeMap<>();
        good.put("token", "standin-token");
        good.put("goodsName", name);
        good.put("orderNo", number);
        good.put("costPrice", "800");
        good.put("pricingType", 1);
        String json = ScaleOkHttpUtils.getSignNoUrlDecode(RuntimeEnvironment.getApplication(), good);
        String answer = call(new Request.Builder().url(ScaleOkHttpConstants.SERVER_IP + "goodsService/addGoods")
                .post(new FormBody.Builder().add("json", json).build()).build());
        return JSON.parseObject(answer).getJSONObject("dataObject").getIntValue("goodsId");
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
        GoodDataActivity data = opened(main, GoodDataActivity.class);
        data.findViewById(R.id.tv_def_good).performClick();
        DefGoodsActivity defs = opened(data, DefGoodsActivity.class);
        ListView values = defs.findViewById(R.id.list_good);
        String name = names(values).get(0);
        values.performItemClick(null, 0, 0);
        closed(data, defs);
        type(data, R.id.et_price, "12.5");
        data.findViewById(R.id.rel_unit).performClick();
        pickInWheel(1);
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("添加商品成功！");
        closed(main, data);
        JSONObject good = backEnd().getJSONObject(0);
        assertEquals(name, good.getString("goodsName"));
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
        awaitToast("该商品已经存在了");
        assertEquals(1, backEnd().size());
        data.finish();
        closed(main, data);

        // search, then edit: 9.9 a kilogram
        ((EditText) tab.findViewById(R.id.edt_search)).setText("zzz");
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) tab.findViewById(R.id.edt_search)).setText(name.substring(1));
        settle();
        list.getChildAt(0).findViewById(R.id.rellay).performClick();
        data = opened(main, GoodDataActivity.class);
        assertEquals("12.5", ((EditText) data.findViewById(R.id.et_price)).getText().toString());
        type(data, R.id.et_price, "9.9");
        data.findViewById(R.id.rel_unit).performClick();
        pickInWheel(0);
        data.findViewById(R.id.tv_save).performClick();
        awaitToast("修改商品成功！");
        closed(main, data);
        good = backEnd().getJSONObject(0);
        assertEquals("990", good.getString("costPrice"));
        assertEquals(1, good.getIntValue("pricingType"));
        assertEquals(990, stored().get(0).getGoodPrices());

        // delete it from the goods list's edit screen: the only one, so all of them
        tab.findViewById(R.id.tv_edit).performClick();
        GoodListEditActivity edit = opened(main, GoodListEditActivity.class);
        RecyclerView rows = edit.findViewById(R.id.recycler_view);
        rows.getChildAt(0).findViewById(R.id.rellay).performClick();
        edit.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        awaitToast("清空商品成功");
        assertTrue(edit.isFinishing());
        assertEquals(0, backEnd().size());
        assertEquals(0, stored().size());
    }
}
