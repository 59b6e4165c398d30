/*
 * Drives the native app's start-up screens under Robolectric against a local ShopServer that setup
 * signs in as the shop owner. The static helpers share one stack of close actions, so each screen
 * or service a test opens is torn down after it, newest first. Since server answers arrive on the
 * main looper, every check that follows a click pumps that looper with await, opened or toast
 * before it asserts. Each test then walks the welcome screen to login or the main screen, the
 * login and registration forms, the shop-info form, the tabs, or logout.
 */
package com.android.bt.scale.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.account.FindPasswordActivity;
import com.android.bt.scale.account.LoginActivity;
import com.android.bt.scale.account.RegisterActivity;
import com.android.bt.scale.account.UserInfoActivity;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.collect.CollectFragment;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.device.DeviceFragment;
import com.android.bt.scale.good.GoodFragment;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.my.MyFragment;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.servies.SyncDataService;
import com.android.bt.scale.statistics.StatisticsFragment;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.ShopServer;

/** The native version's start: WelcomeActivity, sign-in and its screens, the main screen, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class NativeStartTest {

    private ShopServer server;
    private Application app;
    /** The owner's login as sign-in stores it. */
    private Map<String, ?> owner;

    @Before
    public void start() throws Exception {
        server = ReactNativeExample.loggedIn();
        app = RuntimeEnvironment.getApplication();
        // Copies the owner's stored login into a map before any test clears the preferences, so
        // the registration test can put it back later.
        owner = new HashMap<>(app.getSharedPreferences(SPHelper.SP_NAME, 0).getAll());
    }

    @After
    public void stop() {
        // Closes screens and services before the server stops, so nothing still open sends
        // requests to a server that has stopped.
        closeAll();
        server.stop();
    }

    /** What the test opened, closed last first when it ends. */
    private static final Deque<Runnable> OPEN = new ArrayDeque<>();

    /**
     * Closes the screens and services that the test opened, and drops the sync's instance, as the
     * end of the app's process would: the next test starts afresh.
     */
    public static void closeAll() {
        while (!OPEN.isEmpty()) {
            // Pops the newest entry first, so a service started after a screen is destroyed before
            // that screen closes.
            OPEN.pop().run();
        }
        // The static field outlives the closed screens, so a sync object left from one test would
        // otherwise be found by the next.
        SyncDataService.instance = null;
    }

    /** Pumps the main looper until done holds (the screens' requests answer on it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds of real time, giving background request
        // threads time to post their answers to the looper.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Runs once more after the loop ends, whether the condition held or the time ran out, so
        // tasks posted together with the answer also run. A timeout does not fail here; the
        // caller's assertion catches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of this type that is started (passing over others, such as system pages), opened. */
    public static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Each call takes the intent off the queue, so started screens of other types are
            // dropped and never reach a later call.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            } else if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                // Builds the screen from the recorded intent, so its extras are what the starting
                // screen put in, and takes it through create, start and resume.
                ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
                OPEN.push(screen::close);
                return screen.get();
            }
        }
        // Fails after 200 empty or unmatched polls, about five seconds.
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** WelcomeActivity as the app starts it: two seconds on screen, then the next screen. */
    public static Activity welcome() {
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        OPEN.push(screen::close);
        Activity welcome = screen.get();
        // Moves the paused looper's clock ahead by two seconds, which fires the welcome screen's
        // delayed step; the next assertion holds only if the screen finished within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    /** The toast that the action leads to, once the screen has its answer. */
    public static String toast(Runnable action) throws InterruptedException {
        // Clears earlier toasts, so a toast left by a previous action cannot end the wait at once.
        ShadowToast.reset();
        action.run();
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Setting the text fires the screen's text listeners, which is how the forms below turn their
     * buttons on and off.
     */
    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The device service that the main screen started, run and bound to as Android would. */
    public static DevicesService devicesService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Requires the first service the main screen started to be the device service.
        assertEquals(DevicesService.class.getName(), started.getComponent().getClassName());
        // Runs create and then a start command with flags 0 and start id 1, as Android does for
        // startService.
        ServiceController<DevicesService> controller = Robolectric.buildService(DevicesService.class, started).create().startCommand(0, 1);
        OPEN.push(controller::destroy);
        DevicesService service = controller.get();
        // Registers the service's binder, so later bindService calls for this component connect to
        // this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, DevicesService.class), service.onBind(started));
        return service;
    }

    @Test
    public void welcomeLeadsToTheMainScreenOrToLogin() throws Exception {
        welcome();
        MainActivity main = opened(MainActivity.class);
        assertTrue(main.getIntent().getBooleanExtra("isNeedLogin", false));

        SPHelper.clear(app);
        welcome();
        opened(LoginActivity.class);
    }

    @Test
    public void loginChecksTheFormThenAsksTheServer() throws Exception {
        // the owner has a clerk (new staff get the password abc000)
        String clerk = ScaleOkHttpUtils.addEmployee(app, (String) SPHelper.get(app, "loginToken", null), "clerk01", "Clerk", 1);
        // Adds the clerk on the server directly, using the owner's stored token, and checks that
        // the answer reports codeId 1.
        assertTrue(OkHttpUtils.post().url(ScaleOkHttpConstants.SERVER_IP + "shopService/addEmployee").addParams("json", clerk)
                .build().execute().body().string().contains("\"codeId\":1"));
        // With the preferences cleared the app behaves as on a first start, so welcome leads to
        // login and the privacy dialog appears.
        SPHelper.clear(app);
        welcome();
        LoginActivity login = opened(LoginActivity.class);
        // first start: the privacy notice, whose link opens Umeng's policy in WebActivity
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.text_ym).performClick();
        // The dialog's link starts WebActivity with the policy page as its url extra.
        assertEquals("https://www.umeng.com/page/policy", opened(com.android.bt.scale.other.WebActivity.class).getIntent().getStringExtra("url"));
        privacy.findViewById(R.id.btn_sure).performClick();

        type(login, R.id.et_password, "123456");
        // A password alone leaves the login button off; it needs the phone field as well.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_username, "1380000");
        // Seven digits are too short for a phone number, so the form rejects them before sign-in.
        assertEquals("请输入正确的手机号码", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.et_username, "13800000000");
        type(login, R.id.et_password, "654321");
        // A well-formed number with the wrong password gets the mismatch toast.
        assertEquals("手机号码与密码不匹配", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.et_password, "123456");
        assertEquals("服务器异常，请稍后重试", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        assertFalse(login.isFinishing());
        // The right password still ends in the server-error toast; the screen stays open and no
        // token is stored.
        assertEquals(null, SPHelper.get(app, "loginToken", null));

        // Switches to the employee login, which adds the boss-phone field.
        login.findViewById(R.id.change_login).performClick();
        type(login, R.id.et_username, "clerk01");
        type(login, R.id.et_password, "abc000");
        // Employee name and password alone leave the button off until the boss phone is filled in.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_bossphone, "138000000001");
        // Twelve digits are rejected as a boss phone; the next line gives the eleven-digit owner
        // number.
        assertEquals("请输入正确的店主手机号码", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.et_bossphone, "13800000000");
        type(login, R.id.et_password, "abc001");
        assertEquals("员工账号与密码不匹配", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.et_password, "abc000");
        assertEquals("服务器异常，请稍后重试", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerResetThePasswordAndFillInTheShop() throws Exception {
        SPHelper.clear(app);
        welcome();
        LoginActivity login = opened(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        String phone = "13700000001";
        type(register, R.id.et_phone, phone);
        // Asks the server for a code; the next line reads back the code the server issued for this
        // phone.
        assertEquals("验证码已经发送到手机，请注意查收", toast(() -> register.findViewById(R.id.btn_verification_code).performClick()));
        type(register, R.id.et_verification_code, server.smsCode(phone));
        type(register, R.id.et_password, "abc123");
        // Ticks the agreement box, without which the register button stays off.
        register.findViewById(R.id.cbox_deal).performClick();
        // registered; its sign-in answer can't be decrypted, so the screen closes back to login
        assertEquals("注册成功", toast(() -> register.findViewById(R.id.btn_sure).performClick()));
        await(register::isFinishing);
        assertTrue(register.isFinishing());

        login.findViewById(R.id.tv_passowrd_forget).performClick();
        FindPasswordActivity find = opened(FindPasswordActivity.class);
        type(find, R.id.et_phone, phone);
        assertEquals("验证码发送成功，请注意查收", toast(() -> find.findViewById(R.id.btn_verification_code).performClick()));
        type(find, R.id.et_verification_code, server.smsCode(phone));
        type(find, R.id.et_password, "abc456");
        assertEquals("重置密码成功...", toast(() -> find.findViewById(R.id.btn_sure).performClick()));
        // A successful reset closes the screen, and the login below shows that the old password no
        // longer works.
        assertTrue(find.isFinishing());
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "abc123");
        assertEquals("手机号码与密码不匹配", toast(() -> login.findViewById(R.id.btn_login).performClick()));
        type(login, R.id.et_password, "abc456");
        // The new password gets past the mismatch check to the same server-error toast as the
        // owner's login.
        assertEquals("服务器异常，请稍后重试", toast(() -> login.findViewById(R.id.btn_login).performClick()));

        // after a sign-in that it can read, registration stores the login and asks for the shop's info
        owner.forEach((key, value) -> SPHelper.put(app, key, value));
        // Puts the owner's login back first, so the shop-info form has a token to save with.
        register.startActivity(UserInfoActivity.getLaunchIntent(register));
        UserInfoActivity info = opened(UserInfoActivity.class);
        type(info, R.id.et_username, "张三");
        type(info, R.id.et_shopname, "张三 水果");
        // A space in the shop name fails the form's check before any request.
        assertEquals("店铺名称由数字、字母、中文、下划线组成", toast(() -> info.findViewById(R.id.btn_sure).performClick()));
        type(info, R.id.et_shopname, "张三水果店");
        // Fills in the shop's phone and street address.
        type(info, R.id.et_phone, "075512345678");
        type(info, R.id.et_address, "A栋101");
        info.findViewById(R.id.lay_pifa).performClick();
        info.findViewById(R.id.rl_where).performClick();
        // The region picker is a popup window; the lists are picked in order province, city, area,
        // each filling the next.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ListView) picker.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
        ((ListView) picker.findViewById(R.id.lv_city)).performItemClick(null, 0, 0);
        ((ListView) picker.findViewById(R.id.lv_area)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_sure).performClick();
        // Province position 1 with the first city and first area gives this text, joined by
        // spaces.
        assertEquals("广东省 广州市 越秀区", ((TextView) info.findViewById(R.id.tv_city)).getText().toString());
        info.findViewById(R.id.btn_sure).performClick();
        await(info::isFinishing);
        // Saving opens the main screen marked as needing no login.
        assertFalse(opened(MainActivity.class).getIntent().getBooleanExtra("isNeedLogin", true));
        // Reads the account back from the server with the stored token to check what the form
        // sent.
        String seller = OkHttpUtils.get().url(ScaleOkHttpUtils.getUserInfo(app, (String) SPHelper.get(app, "loginToken", null)))
                .build().execute().body().string();
        // the stand-in's account answer is its JSON in Base64 (see standin.SignIn)
        JSONObject shop = JSON.parseObject(new String(Base64.getDecoder().decode(JSON.parseObject(seller).getString("dataObject")),
                StandardCharsets.UTF_8));
        assertEquals("张三水果店", shop.getString("shopName"));
        // The saved address is the picked region followed by the street after one space.
        assertEquals("广东省 广州市 越秀区 A栋101", shop.getString("shopAddress"));
        // The seller type is 2 after the lay_pifa click above.
        assertEquals(2, shop.getIntValue("sellerType"));
    }

    @Test
    public void mainScreenSwitchesTabsAndRunsTheDeviceService() throws Exception {
        welcome();
        MainActivity main = opened(MainActivity.class);
        // Binds the device service here, so that the main screen's bind request connects and the
        // check at the end can see it.
        devicesService();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        String[] names = {"称重", "商品", "设备", "统计", "我的"};
        Class<?>[] screens = {CollectFragment.class, GoodFragment.class, DeviceFragment.class, StatisticsFragment.class, MyFragment.class};
        // Robolectric's TabHost keeps the tab labels but no tab strip: a tab is picked as the strip's click picks it
        for (int i = names.length - 1; i >= 0; i--) {
            // Going from the last tab down matters: TabHost ignores a change to the tab already
            // shown, so starting on tab 0 would skip its switch.
            tabs.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentByTag(names[i]).getClass());
            // Each tab's fragment is looked up by its label and must be the visible one.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(names[i]).isVisible());
        }
        // The main screen's binding to the device service is still connected after all tab
        // changes.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToLogin() throws Exception {
        welcome();
        MainActivity main = opened(MainActivity.class);
        devicesService();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Lets the fragment of the last tab attach its views before its exit row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.lay_exit).performClick();
        // The exit row asks for confirmation; logout runs only on the dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();

        LoginActivity login = opened(LoginActivity.class);
        // Logout empties all stored preferences, stops the device service and clears the database
        // handler.
        assertTrue(app.getSharedPreferences(SPHelper.SP_NAME, 0).getAll().isEmpty());
        assertEquals(DevicesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, OrmliteDatabaseHandler.getInstance());
        // the login screen closes the screens behind it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(main.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void welcomeNeedsTheBossPhoneOfAnEmployee() throws Exception {
        // Marks the stored login as an employee's; without a stored boss phone welcome sends the
        // user to login.
        SPHelper.put(app, "isBossLogin", false);
        welcome();
        opened(LoginActivity.class);
        // Once the boss phone is stored, the same login opens the main screen.
        SPHelper.put(app, "bossPhoneNo", "13800000000");
        welcome();
        opened(MainActivity.class);
    }

    @Test
    public void loginAsksForTheNetworkBeforeThePhone() throws Exception {
        SPHelper.clear(app);
        welcome();
        LoginActivity login = opened(LoginActivity.class);
        type(login, R.id.et_username, "1380000");
        type(login, R.id.et_password, "123456");
        // With no active network, the network toast comes first even though the phone number is
        // malformed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("请先连接网络^_^", toast(() -> login.findViewById(R.id.btn_login).performClick()));
    }

    @Test
    public void registrationChecksPasswordThenCodeAndNeedsTheAgreement() throws Exception {
        SPHelper.clear(app);
        welcome();
        opened(LoginActivity.class).findViewById(R.id.tv_register).performClick();
        RegisterActivity register = opened(RegisterActivity.class);
        type(register, R.id.et_phone, "13700000001");
        type(register, R.id.et_password, "abc");
        type(register, R.id.et_verification_code, "12345");
        // The register button stays off while the agreement box is unticked.
        assertFalse(register.findViewById(R.id.btn_sure).isEnabled());
        register.findViewById(R.id.cbox_deal).performClick();
        // The short password is rejected before the five-digit code is checked.
        assertEquals("密码由6-18位字母、数字、特殊字符(?@!~$^*_)其中任意两种组成",
                toast(() -> register.findViewById(R.id.btn_sure).performClick()));
        type(register, R.id.et_password, "abc123");
        // With a valid password, five digits are rejected as a six-digit code.
        assertEquals("请输入正确的6位验证码！", toast(() -> register.findViewById(R.id.btn_sure).performClick()));
        // Unticking the agreement turns the button off again.
        register.findViewById(R.id.cbox_deal).performClick();
        assertFalse(register.findViewById(R.id.btn_sure).isEnabled());
    }
}
