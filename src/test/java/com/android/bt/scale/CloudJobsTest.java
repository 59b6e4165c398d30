/*
 * Runs the module's cloud-mode calls against the ShopServer that ReactNativeExample.cloud starts,
 * one kind of record per test. Each test begins signed in, through start and then cloud, and ends
 * by signing out and stopping that server. Calls go through ReactNativeExample.call, which hands a
 * promise p to a module method and returns its answer. Most answers are maps whose codeId is 1
 * when the server accepts and -1 when it refuses, so the tests check both the success path and
 * each refusal.
 */
package com.android.bt.scale;

import static com.android.bt.scale.ReactNativeExample.call;
import static com.android.bt.scale.ReactNativeExample.good;
import static com.android.bt.scale.ReactNativeExample.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.ShopServer;

/** Cloud-mode jobs of the React Native version against the back-end stand-in, one test a group. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private DaltaliaScaleNative module;
    private ShopServer server;

    @Before
    public void signedIn() throws Exception {
        module = ReactNativeExample.start();
        server = ReactNativeExample.cloud(module);
    }

    @After
    public void signOut() {
        // JUnit runs @After even when a test fails, so the session is ended and the server stopped
        // either way.
        module.daltaliaUserManageLoginOut();
        server.stop();
    }

    private static int codeId(Object answer) {
        // The cast throws ClassCastException when an answer is not a map, which fails the test
        // instead of returning a wrong code.
        return ((ReadableMap) answer).getInt("codeId");
    }

    @Test
    public void goodsAreKeptByTheServer() throws Exception {
        assertEquals(1, codeId(call("addGoods", p -> module.addGoods(good("1", "Apple", "800"), p))));
        assertEquals(1, codeId(call("addGoods", p -> module.addGoods(good("2", "Pear", "650"), p))));
        // The third add has a new code and a new price but repeats the name Pear, and is refused,
        // so the server keeps good names unique within the shop.
        assertEquals(-1, codeId(call("addGoods", p -> module.addGoods(good("3", "Pear", "700"), p))));
        ReadableArray goods = ((ReadableMap) call("getGoodsArray", module::getGoodsArray)).getArray("data");
        assertEquals(2, goods.size());
        // Pear is found by name because the order in which the server lists goods is not assumed.
        // Its id is the server's goodsId string, not the code passed to good().
        String pearId = goods.getMap("Pear".equals(goods.getMap(0).getString("goodsName")) ? 0 : 1).getString("goodsId");
        assertEquals(1, codeId(call("deleteManyGoods", p -> module.deleteManyGoods(map("goodsIds", pearId), p))));
        // Deleting the same id twice gives -1 the second time, so an unknown id is reported as a
        // failure, not ignored.
        assertEquals(-1, codeId(call("deleteManyGoods", p -> module.deleteManyGoods(map("goodsIds", pearId), p))));

        // reloadGoodsWithService fetches the goods again; getting only Apple back shows that the
        // delete reached the server.
        ReadableArray reloaded = ((ReadableMap) call("reloadGoodsWithService", module::reloadGoodsWithService)).getArray("data");
        assertEquals(1, reloaded.size());
        assertEquals("Apple", reloaded.getMap(0).getString("goodsName"));
    }

    @Test
    public void uploadedOrdersMakeTheStatistics() throws Exception {
        WritableMap apple = good("1", "Apple", "800");
        // cost is set before the call, giving the good a cost price of 500 per kilogram for the
        // profit figure below.
        apple.putString("cost", "500");
        call("addGoods", p -> module.addGoods(apple, p));
        // The fourth argument is the money and the fifth the weight in grams: 1.5 kg × 800 = 1200
        // here and 0.5 kg × 800 = 400 in the next order.
        call("uploadOrder", p -> module.uploadOrder(ReactNativeExample.order("A1", "1", "Apple", "1200", "1500"), p));
        call("uploadOrder", p -> module.uploadOrder(ReactNativeExample.order("A2", "1", "Apple", "400", "500"), p));

        // 1500 g at 800 and 500 g at 800, each costing 500 a kg
        ReadableMap totals = ReactNativeExample.todaysTotals(module, 2).getMap("dataObject");
        // offline is 1200 + 400 = 1600 over 2 orders, and profit subtracts the cost of 2 kg × 500
        // = 1000, leaving 600.
        assertEquals(1600, totals.getInt("offline"));
        assertEquals(2, totals.getInt("offlineCount"));
        assertEquals(600, totals.getInt("profit"));
        long now = System.currentTimeMillis() / 1000;
        // The range reaches a day either side of now, in seconds, so both orders just uploaded
        // fall inside it; pages count from "1".
        WritableMap range = map("startTime", String.valueOf(now - 86400), "endTime", String.valueOf(now + 86400), "page", "1");
        ReadableMap perGoods = ((ReadableMap) call("getListGoodsCountWithStartTime",
                p -> module.getListGoodsCountWithStartTime(range, p))).getMap("dataObject").getArray("goodsCount").getMap(0);
        // The per-good row adds the weights, 1500 + 500 = 2000 grams, and counts the two orders as
        // 2 sales.
        assertEquals(2000, perGoods.getInt("weight"));
        assertEquals(2, perGoods.getInt("sales"));
        ReadableMap page = ((ReadableMap) call("getOrdersByStartTime", p -> module.getOrdersByStartTime(range, p))).getMap("dataObject");
        assertEquals(2, page.getArray("data").size());
        // This query differs from the one above in page "0" and startTime "0", and the server
        // refuses it with -1 instead of returning an empty page.
        assertEquals(-1, codeId(call("getOrdersByStartTime", p -> module.getOrdersByStartTime(map("startTime", "0",
                "endTime", String.valueOf(now), "page", "0"), p))));
    }

    @Test
    public void customersAreKeptByTheServer() throws Exception {
        assertEquals(1, codeId(call("addDaltaliaGuestWithInfo", p -> module.addDaltaliaGuestWithInfo(
                map("name", "Li", "phoneNumber", "13900000001"), p))));
        // The second guest has another name but the same phone number and is refused, so the phone
        // number is what keeps customers apart.
        assertEquals(-1, codeId(call("addDaltaliaGuestWithInfo", p -> module.addDaltaliaGuestWithInfo(
                map("name", "Wang", "phoneNumber", "13900000001"), p))));
        ReadableMap guest = ((ReadableMap) call("getDaltaliaGuestByPage", p -> module.getDaltaliaGuestByPage(map("page", "1"), p)))
                .getMap("dataObject").getArray("data").getMap(0);
        // The server returns id as an int, while the module's calls take it as a string, hence
        // String.valueOf.
        String id = String.valueOf(guest.getInt("id"));
        assertEquals(1, codeId(call("updateDaltaliaGuestWithInfo", p -> module.updateDaltaliaGuestWithInfo(
                map("id", id, "name", "Li Lei", "phoneNumber", "13900000001"), p))));
        assertEquals("Li Lei", ((ReadableMap) call("getDaltaliaGuestById", p -> module.getDaltaliaGuestById(map("id", id), p)))
                .getMap("dataObject").getString("name"));
        assertEquals(1, codeId(call("deleteDaltaliaGuestWithGuestId", p -> module.deleteDaltaliaGuestWithGuestId(map("id", id), p))));
        // Once the guest is deleted, looking it up gives -1, so a missing customer comes back as
        // an error answer, not an empty dataObject.
        assertEquals(-1, codeId(call("getDaltaliaGuestById", p -> module.getDaltaliaGuestById(map("id", id), p))));
    }

    @Test
    public void employeesSignInUntilDeleted() throws Exception {
        WritableMap clerk = map("username", "clerk01", "nickname", "Clerk", "gender", "1");
        assertEquals(1, codeId(call("addDaltaliaEmployeeWithInfo", p -> module.addDaltaliaEmployeeWithInfo(clerk, p))));
        // The same clerk map added a second time is refused, so usernames can't repeat in the
        // shop.
        assertEquals(-1, codeId(call("addDaltaliaEmployeeWithInfo", p -> module.addDaltaliaEmployeeWithInfo(clerk, p))));
        // The clerk signs in under the owner's phone number plus its own userId and password.
        WritableMap signIn = map("phoneNo", ReactNativeExample.PHONE, "userId", "clerk01", "password", "abc000");
        // accepted: the stand-in's answer can't be decrypted, which the app reports as a failed request
        assertTrue(((ReadableMap) call("loginEmpWithPhoneNo", p -> module.loginEmpWithPhoneNo(signIn, p))).getString("message").endsWith("200"));

        // the stand-in numbers all rows in one sequence: the owner is 1, the clerk 2
        assertEquals(-1, codeId(call("deleteDaltaliaEmployeeWithEmployeeIds", p -> module.deleteDaltaliaEmployeeWithEmployeeIds(
                map("paramEmployeeIds", "2,9"), p))));
        // "2" alone succeeds after "2,9" was refused, so the refused call left employee 2 in
        // place: one unknown id fails the whole list.
        assertEquals(1, codeId(call("deleteDaltaliaEmployeeWithEmployeeIds", p -> module.deleteDaltaliaEmployeeWithEmployeeIds(
                map("paramEmployeeIds", "2"), p))));
        // After the delete, the same sign-in gets the server's mismatch message, so a deleted
        // employee can't sign in.
        assertEquals("员工账号与密码不匹配", ((ReadableMap) call("loginEmpWithPhoneNo",
                p -> module.loginEmpWithPhoneNo(signIn, p))).getString("message"));
    }

    @Test
    public void registrationAndPasswordResetNeedTheTextedCode() throws Exception {
        String phone = "13700000002";
        assertEquals(1, codeId(call("sendRegisterCodeWithPhoneNo", p -> module.sendRegisterCodeWithPhoneNo(map("phoneNo", phone), p))));
        // A made-up code "x" is refused even though a real code was sent to this phone.
        assertEquals(-1, codeId(call("registerUserWithPhoneNo", p -> module.registerUserWithPhoneNo(
                map("phoneNo", phone, "password", "secret1", "smsCode", "x"), p))));
        // server.smsCode reads the code the server issued for this phone, the one a user would get
        // by text.
        String code = server.smsCode(phone);
        assertEquals(1, codeId(call("registerUserWithPhoneNo", p -> module.registerUserWithPhoneNo(
                map("phoneNo", phone, "password", "secret1", "smsCode", code), p))));
        // Once the phone is registered, asking for another registration code for it is refused.
        assertEquals(-1, codeId(call("sendRegisterCodeWithPhoneNo", p -> module.sendRegisterCodeWithPhoneNo(map("phoneNo", phone), p))));

        // The answer to the reset-code request is not checked; the reset that uses the code must
        // succeed instead.
        call("sendResetPasswordSmsCodeWithPhoneNo", p -> module.sendResetPasswordSmsCodeWithPhoneNo(map("phoneNo", phone), p));
        String reset = server.smsCode(phone);
        assertEquals(1, codeId(call("resetPasswordWihtPhoneNo", p -> module.resetPasswordWihtPhoneNo(
                map("phoneNo", phone, "password", "secret2", "smsCode", reset), p))));
        // After the reset, the old password secret1 gets the mismatch message, while the new one
        // is accepted below.
        assertEquals("手机号码与密码不匹配", ((ReadableMap) call("loginUserWithPhoneNo",
                p -> module.loginUserWithPhoneNo(map("phoneNo", phone, "password", "secret1"), p))).getString("message"));
        assertTrue(((ReadableMap) call("loginUserWithPhoneNo", p -> module.loginUserWithPhoneNo(
                map("phoneNo", phone, "password", "secret2"), p))).getString("message").endsWith("200"));
        // A wrong oldPassword is refused with -1 even though the account is signed in.
        assertEquals(-1, codeId(call("resetPasswordWihtOldPassword", p -> module.resetPasswordWihtOldPassword(
                map("oldPassword", "wrong", "newPassword", "secret3"), p))));
    }

    @Test
    public void scalesAreBoundToTheShop() throws Exception {
        WritableMap scale = map("scaleType", "netScale", "scaleMac", "aa:bb:cc:dd:ee:01");
        scale.putMap("scaleName", map("nike_name", "Front", "def_name", "S1"));
        assertEquals(1, codeId(call("addScale", p -> module.addScale(scale, p))));
        // Adding the same scale a second time is refused.
        assertEquals(-1, codeId(call("addScale", p -> module.addScale(scale, p))));
        // The scale was added with a lower-case MAC, and the rename and both deletes use the
        // upper-case one, so the server matches MACs without regard to case.
        WritableMap rename = map("scaleMac", "AA:BB:CC:DD:EE:01");
        rename.putMap("scaleName", map("nike_name", "Back"));
        // The rename map holds only nike_name, and the reload shows "Back", so an update needs no
        // def_name.
        assertEquals(1, codeId(call("updateDeviceWithScale", p -> module.updateDeviceWithScale(rename, p))));

        ReadableArray scales = ((ReadableMap) call("reloadDevicesWithResolver", module::reloadDevicesWithResolver)).getArray("data");
        assertEquals(1, scales.size());
        assertEquals("Back", scales.getMap(0).getString("nike_name"));
        assertEquals(1, codeId(call("deleteBtScale", p -> module.deleteBtScale(map("scaleMac", "AA:BB:CC:DD:EE:01"), p))));
        // A second delete of the same MAC gives -1, so removing a scale that isn't bound counts as
        // a failure.
        assertEquals(-1, codeId(call("deleteBtScale", p -> module.deleteBtScale(map("scaleMac", "AA:BB:CC:DD:EE:01"), p))));
    }

    /** A token the back end refuses ends a paged query and the staff query with one tokenTimeout each. */
    @Test
    public void aRefusedTokenEndsTheQueries() throws Exception {
        AtomicInteger timeouts = new AtomicInteger();
        // Only tokenTimeout broadcasts on the module's action are counted, so other broadcasts
        // sent during the calls don't change the count.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("tokenTimeout".equals(intent.getStringExtra("extraDataKey"))) {
                    timeouts.incrementAndGet();
                }
            }
        }, new IntentFilter("com.torberel.scale.react.ACTION_BROADCAST"));
        // Writing "stale" over loginToken in SPHelper's "SocBtScale_v3" store makes the next
        // requests carry a token the server refuses, without signing out.
        SPHelper.put(RuntimeEnvironment.getApplication(), "SocBtScale_v3", "loginToken", "stale");
        long now = System.currentTimeMillis() / 1000;
        module.getListGuestOrderCountWithStartTime(map("startTime", String.valueOf(now - 86400), "endTime", String.valueOf(now)),
                new ReactNativeExample.Answer());
        // Waiting for 1 before the second call ties the first timeout to the paged query and the
        // second to the staff query; Answer's own result is never read.
        ReactNativeExample.await(() -> timeouts.get() == 1);
        module.getAllEmployeeWithResolve(new ReactNativeExample.Answer());
        ReactNativeExample.await(() -> timeouts.get() == 2);
    }
}
