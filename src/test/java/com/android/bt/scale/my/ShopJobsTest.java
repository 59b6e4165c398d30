/*
 * Drives the owner's account screens end to end under Robolectric. Each test builds activities,
 * types into their fields, taps views and follows started intents from screen to screen. It then
 * checks both what the screens show and what the server from ReactNativeExample.loggedIn holds,
 * read back with requests built by ScaleOkHttpUtils. A server is taken before each test and
 * stopped after it. Taps idle the main looper so that posted work runs before the next check,
 * while results that come later are waited for with await.
 */
package com.android.bt.scale.my;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.android.bt.scale.ReactNativeExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.bean.MerchantNewInfo;
import com.android.bt.scale.common.utils.ExcelUtil;
import com.android.bt.scale.other.WebActivity;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.constants.ScaleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ShopServer;

/** The owner's "my" screens (staff, customers, profile, help, bank card) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ShopJobsTest {

    /**
     * The server of the current test, also reached directly for test-only calls (markPaid,
     * auditMerchant) and, by reflection, for the files it serves.
     */
    private ShopServer server;
    private Application app;

    @Before
    public void logIn() throws Exception {
        server = ReactNativeExample.loggedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * ShadowToast keeps the text of the latest toast shown, so a check after a step that shows no
     * toast would see an older message.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps the view and then runs everything queued on the main looper, so handler messages and UI
     * work posted by the tap are done before the caller checks anything; results that arrive later
     * still need await.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so the same helper reads EditText and Button labels too, since both
        // extend it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without idling the looper; TextWatchers on the field run during
     * setText, so enabled states that depend on the text change at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes a started intent off the shadow's record, so a started screen is followed only
        // once; if nothing was started, the intent is null and the next line fails with a
        // NullPointerException rather than an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new screen is built from the very intent it was started with, so its extras reach
        // onCreate; setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the screen it started finished with back to it. */
    private static void back(Activity to, Activity from) {
        // receiveResult matches the answer to the request by its intent, so the intent the second
        // screen was started with is passed along with the code and data it set before finishing;
        // the idle then lets the work that onActivityResult posted run.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in answers to one of the app's signed GET requests. */
    private static JSONObject ask(String url) throws Exception {
        // The body is read in full inside try-with-resources so the response is closed; a 401
        // answer of the server still carries a JSON body, so parsing does not fail on it.
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** One of the app's signed POST requests, which the stand-in must take. */
    private static void post(String path, String json) throws Exception {
        // The JSON text travels as the single form field "json", the one field the server parses a
        // POST from.
        Request request = new Request.Builder().url(ScaleOkHttpConstants.SERVER_IP + path)
                .post(new FormBody.Builder().add("json", json).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Any answer other than codeId 1 fails the test at this point, including a refused
            // sign, which the server answers with codeId -1.
            assertEquals(1, JSON.parseObject(response.body().string()).getIntValue("codeId"));
        }
    }

    private String token() {
        // Null when no login is stored; a URL built with a null token gets HTTP 401 from the
        // server.
        return (String) SPHelper.get(app, "loginToken", null);
    }

    /** The shop's staff on the stand-in, as the app reads them once decrypted (the stand-in seals them in Base64). */
    private List<EmployeeInfo> staff() throws Exception {
        String sealed = ask(ScaleOkHttpUtils.getAllEmployeeInfo(app, token())).getString("dataObject");
        // Decoded as UTF-8 so that Chinese nicknames such as 张三 come back intact.
        return JSON.parseArray(new String(Base64.getDecoder().decode(sealed), StandardCharsets.UTF_8), EmployeeInfo.class);
    }

    private List<CustomerInfo> customers() throws Exception {
        // First page of 20; no test adds more than one customer, so one page holds them all.
        return ask(ScaleOkHttpUtils.getDaltaliaGuestByPage(app, token(), 1, 20)).getJSONObject("dataObject")
                .getJSONArray("data").toJavaList(CustomerInfo.class);
    }

    private static View row(Activity activity, int position, int id) {
        // The position is scrolled to and the looper idled so that its holder is laid out;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // fail here with a NullPointerException.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Picks Guangdong, Shenzhen, Nanshan in the address picker that the screen opened. */
    private static void pickAddress() throws InterruptedException {
        // Index 1 is chosen in each list below, so the wait for more than one entry in ExcelUtil's
        // data list keeps the click from landing on a list that is not filled yet.
        await(() -> ExcelUtil.getInstance().getDatalist().size() > 1);
        // The latest popup of the application is taken to be the picker that the preceding tap
        // opened.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = window.getContentView();
        ((ListView) view.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
        ((ListView) view.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        ((ListView) view.findViewById(R.id.lv_area)).performItemClick(null, 1, 1);
        view.findViewById(R.id.btn_sure).performClick();
    }

    /**
     * Covers the staff flow: add an employee with validation, open the detail, reset the password,
     * edit the name and gender, then delete.
     */
    @Test
    public void staffAddedChangedResetAndDeleted() throws Exception {
        ActivityController<MyWorkerActivity> controller = Robolectric.buildActivity(MyWorkerActivity.class).setup();
        MyWorkerActivity list = controller.get();
        click(list, R.id.img_add);
        MyWorkerAddActivity add = next(list, MyWorkerAddActivity.class);
        // Saving with nothing typed is refused on the name, the first field checked.
        click(add, R.id.tv_save);
        assertEquals("请输入员工姓名", toast());
        type(add, R.id.et_nickname, "张三");
        // "ab1" has three characters, fewer than the 4 to 12 that the message names.
        type(add, R.id.et_accounts, "ab1");
        click(add, R.id.tv_save);
        assertEquals("登录账号由4-12位数字和字母组成", toast());
        type(add, R.id.et_accounts, "zhang01");
        click(add, R.id.tv_save);
        // The add screen finishes only after the server has taken the employee; the list screen
        // receives result code 2.
        await(add::isFinishing);
        assertEquals(2, shadowOf(add).getResultCode());
        List<EmployeeInfo> staff = staff();
        assertEquals("zhang01", staff.get(0).getUsername());
        assertEquals("张三", staff.get(0).getNickname());
        // No gender was picked on the add screen, yet the stored employee has gender 1.
        assertEquals(1, staff.get(0).getGender());

        // the list itself comes from the app's copy of the decrypted list, which the stand-in's
        // sealed answer can't give here
        SPHelper.saveObject(app, staff, "employeeList");
        // pause().resume() runs the list screen's resume path again so it can show the list just
        // stored.
        controller.pause().resume();
        row(list, 0, R.id.rellay).performClick();
        MyWorkDetailActivity detail = next(list, MyWorkDetailActivity.class);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
        // The reset is confirmed only through its toast, which comes after the server has
        // answered.
        click(detail, R.id.btn_restet);
        await(() -> "密码重置成功！".equals(toast()));
        click(detail, R.id.btn_change);
        MyWorkerModifyActivity modify = next(detail, MyWorkerModifyActivity.class);
        type(modify, R.id.et_nickname, "李四");
        // Choosing ckbox_girl shows up on the server as gender 2.
        click(modify, R.id.ckbox_girl);
        // a look at another app keeps the edits
        getInstrumentation().callActivityOnPause(modify);
        getInstrumentation().callActivityOnResume(modify);
        // The save sends the name and gender chosen before the pause, which is how the test shows
        // that the pause kept them.
        click(modify, R.id.tv_save);
        await(modify::isFinishing);
        assertEquals("李四", staff().get(0).getNickname());
        assertEquals(2, staff().get(0).getGender());

        controller.pause().resume();
        assertEquals("李四", ((TextView) row(list, 0, R.id.tv_name)).getText().toString());
        // With tv_edit on, tapping row 0 marks it for tv_delete instead of opening the detail
        // screen, as no next() follows the tap.
        click(list, R.id.tv_edit);
        row(list, 0, R.id.rellay).performClick();
        click(list, R.id.tv_delete);
        // The delete goes ahead only after btn_enter on the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(() -> "删除员工成功".equals(toast()));
        assertTrue(staff().isEmpty());
    }

    /**
     * Covers the customer flow: add with a phone check and a picked address, edit through the list
     * row, then delete through a confirmation dialog.
     */
    @Test
    public void customerAddedEditedListedAndDeleted() throws Exception {
        CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        click(list, R.id.img_add);
        CustomerDetailActivity add = next(list, CustomerDetailActivity.class);
        type(add, R.id.et_name, "王五");
        // Ten digits: the save is refused with the phone message even though no address has been
        // picked yet, so the phone is checked first.
        type(add, R.id.et_phone, "1391234567");
        type(add, R.id.et_address, "科技园1号");
        click(add, R.id.tv_save);
        assertEquals("请输入正确的手机号码", toast());
        type(add, R.id.et_phone, "13912345678");
        click(add, R.id.rel_where);
        pickAddress();
        click(add, R.id.tv_save);
        await(add::isFinishing);
        // The list learns of the new customer only through the result that back delivers.
        back(list, add);
        // Both the toast and the single adapter row are awaited, since the list is filled after
        // the result arrives.
        await(() -> "添加客户信息成功".equals(toast()) && ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        // The stored address is the picked province, city and area plus the typed street, joined
        // by single spaces.
        assertEquals("广东省 深圳市 南山区 科技园1号", customers().get(0).getAddress());

        row(list, 0, R.id.imag1).performClick();
        CustomerDetailActivity edit = next(list, CustomerDetailActivity.class);
        // The edit screen splits the stored address again: the first three parts go to tv_city and
        // the rest to et_address.
        assertEquals("广东省 深圳市 南山区", ((TextView) edit.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("科技园1号", ((TextView) edit.findViewById(R.id.et_address)).getText().toString());
        type(edit, R.id.et_name, "王六");
        click(edit, R.id.tv_save);
        await(edit::isFinishing);
        back(list, edit);
        assertEquals("王六", ((TextView) row(list, 0, R.id.text_name)).getText().toString());
        assertEquals("王六", customers().get(0).getName());

        row(list, 0, R.id.imag1).performClick();
        CustomerDetailActivity delete = next(list, CustomerDetailActivity.class);
        // lay_delete asks for confirmation; the customer goes only after btn_enter, and the screen
        // then finishes.
        click(delete, R.id.lay_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(delete::isFinishing);
        back(list, delete);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(customers().isEmpty());
    }

    /**
     * Covers the profile flow: edit the shop name, avatar, contact and address, then check that a
     * wrong old password is refused.
     */
    @Test
    public void profileEditedWithAddressAndPictureAndOldPasswordChecked() throws Exception {
        ActivityController<UserDataActivity> screen = Robolectric.buildActivity(UserDataActivity.class).setup();
        UserDataActivity profile = screen.get();
        // The owner's phone is shown with only its first three and last four digits, for example
        // 13800000000 as "138 **** 0000".
        assertEquals("138 **** 0000", text(profile, R.id.tv_phoneno));
        click(profile, R.id.tv_change);
        type(profile, R.id.et_shopname, "老王水果店");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(profile, R.id.rel_touxiang);
        // Robolectric records the permission request but never answers it, so both steps are
        // needed: the grant makes later permission checks pass, and the direct call delivers the
        // answer the screen waits for.
        PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The picker is started for a result, and its intent is kept to hand the photo back to
        // that same request.
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // Pause, then the result, then resume is the order Android uses when a screen started for
        // a result returns.
        screen.pause();
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, photo());
        screen.resume();
        // The fields are typed only once the latest dialog has closed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(profile, R.id.et_nickname, "老王");
        // A twelve-digit shop telephone is accepted here, since the save ends in the success
        // toast.
        type(profile, R.id.et_phone, "075512345678");
        type(profile, R.id.et_address, "科技园2号");
        click(profile, R.id.rel_where);
        pickAddress();
        click(profile, R.id.btn_sure);
        await(() -> "更新用户信息成功".equals(toast()));
        assertEquals("广东省 深圳市 南山区 科技园2号", text(profile, R.id.tv_address));
        JSONObject shop = JSON.parseObject(new String(Base64.getDecoder().decode(
                ask(ScaleOkHttpUtils.getUserInfo(app, token())).getString("dataObject")), StandardCharsets.UTF_8));
        assertEquals("老王水果店", shop.getString("shopName"));
        assertEquals("广东省 深圳市 南山区 科技园2号", shop.getString("shopAddress"));
        try (okhttp3.Response image = new OkHttpClient().newCall(new Request.Builder()
                .url(ScaleOkHttpConstants.IMAGE_PATH + "1/" + shop.getString("avatar")).build()).execute()) {
            assertEquals(200, image.code());
        }

        click(profile, R.id.rel_change_password);
        PasswordChangeActivity password = next(profile, PasswordChangeActivity.class);
        // "654321" is not the owner's password, so the server answers the old-password check with
        // "wrong password", which the app shows after its own prefix.
        type(password, R.id.et_oldpawd, "654321");
        type(password, R.id.et_newpawd, "abc123");
        type(password, R.id.et_re_newpawd, "abc123");
        click(password, R.id.btn_enter);
        await(() -> "修改密码失败：wrong password".equals(toast()));
    }

    /**
     * Covers feedback sending, the FAQ list and its question page, the version check, and the
     * privacy page's link.
     */
    @Test
    public void feedbackSentAndHelpPagesOpened() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_message, "秤不准");
        // A three-character message leaves save disabled, while the twelve-character one below
        // enables it.
        assertFalse(feedback.findViewById(R.id.tv_save).isEnabled());
        type(feedback, R.id.et_message, "秤的读数不准，请帮忙看看");
        click(feedback, R.id.tv_save);
        await(feedback::isFinishing);
        // The thank-you toast is checked only after the screen has finished.
        assertEquals("谢谢您的反馈，我们会尽快处理。", toast());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView questions = faq.findViewById(R.id.lv_question);
        // The list has one row per entry of ScaleConstants.questions_new.
        assertEquals(ScaleConstants.questions_new.length, questions.getAdapter().getCount());
        // Opening position 2 shows question_2 and hides question_0, so the question screen shows
        // only the chosen question.
        questions.performItemClick(null, 2, 2);
        QuestionActivity question = next(faq, QuestionActivity.class);
        assertEquals(View.VISIBLE, question.findViewById(R.id.question_2).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.question_0).getVisibility());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, R.id.btn_check);
        // The version file the server serves from the start names version "0", so the check ends
        // with the button saying the app is up to date.
        await(() -> "当前为最新版本".equals(text(about, R.id.btn_check)));

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        click(privacy, R.id.text_ym);
        WebActivity web = next(privacy, WebActivity.class);
        // The WebView shadow records the URL asked for; nothing is fetched.
        assertEquals("https://www.umeng.com/page/policy", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** A photo on the phone, as the image selector hands it back. */
    private Intent photo() throws Exception {
        // A real 40 by 40 JPEG in the cache directory, so code that decodes or uploads the path
        // finds image data.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The "select_result" extra holds a list of file paths, here just one.
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath())));
    }

    /** Confirms the date that the screen's date picker opened with (today). */
    private static void pickDate() {
        // The popup's first child is its top bar, and the bar's child at index 2 is what gets
        // clicked to confirm; the helper relies on that order of views.
        View bar = ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ((ViewGroup) bar).getChildAt(2).performClick();
    }

    /**
     * Fills every field of the merchant step with a valid value;
     * merchantFormRefusesEachBadFieldInTurn spoils one field at a time from these values, and both
     * dates take the date the picker opens with.
     */
    private static void fillMerchantForm(Activity bind) throws InterruptedException {
        type(bind, R.id.et_fullName, "老王水果批发店");
        type(bind, R.id.et_address, "科技园3号");
        type(bind, R.id.et_name, "王小明");
        type(bind, R.id.et_mobile, "13800000000");
        type(bind, R.id.et_idcard, "11010119900101123X");
        click(bind, R.id.rel_city);
        pickAddress();
        click(bind, R.id.rel_start);
        pickDate();
        click(bind, R.id.rel_end);
        pickDate();
    }

    /**
     * Covers binding a bank card: merchant form, card step, back and forth, photos, submit, then
     * reopening the stored form in edit mode.
     */
    @Test
    public void bankCardBoundStepByStep() throws Exception {
        WithDrawalsActivity wallet = Robolectric.buildActivity(WithDrawalsActivity.class).setup().get();
        // The bind-card view is looked up until it exists, since the wallet shows it only later.
        await(() -> wallet.findViewById(R.id.lay_bindcard) != null);
        click(wallet, R.id.lay_bindcard);
        BindBankCardActivity bind = next(wallet, BindBankCardActivity.class);
        fillMerchantForm(bind);
        // Next on a valid merchant form moves to the card step, whose fields exist in the same
        // activity from then on.
        click(bind, R.id.btn_next);
        type(bind, R.id.et_card_no, "6222020200112233445");
        type(bind, R.id.et_bank_name, "中国工商银行");
        // CardMessageFragment stores the record as "mchntInfo" and sends MSG_EDIT_UP_IMG, which
        // moves on to the photos.
        click(bind, R.id.btn_next);
        click(bind, R.id.btn_last);
        // Last from the photo step brings back the card step with the number typed before.
        assertEquals("6222020200112233445", text(bind, R.id.et_card_no));
        click(bind, R.id.btn_next);
        click(bind, R.id.btn_submit);
        assertEquals("请上传身份证正反面照片", toast());
        // Each side's tap starts a picker for a result, and each is answered with the same photo.
        for (int side : new int[]{R.id.img_front, R.id.img_back}) {
            click(bind, side);
            shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo());
        }
        click(bind, R.id.btn_submit);
        // Tapping the root of the dialog shown after the submit finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_root).performClick();
        assertTrue(bind.isFinishing());
        back(wallet, bind);
        assertEquals("中国工商银行", text(wallet, R.id.bank_name));
        // Only the last four digits of 6222020200112233445 stay visible.
        assertEquals("****   ****   ****   3445", text(wallet, R.id.bank_number));
        // The holder of the stored record is the name typed into et_name.
        assertEquals("王小明", ((MerchantNewInfo) SPHelper.getObject(app, "mchntInfo")).getHolder());

        // sent back for changes after a failed audit: the stored form, which keeps the edits
        ActivityController<BindBankCardActivity> again = Robolectric.buildActivity(BindBankCardActivity.class,
                BindBankCardActivity.getLaunchIntent(app, true)).setup();
        // Opened with the edit flag true, the form is read back from the stored record.
        assertEquals("王小明", text(again.get(), R.id.et_name));
        type(again.get(), R.id.et_name, "王大明");
        again.pause().resume();
        // The pause and resume do not reload the stored record over the unsaved edit.
        assertEquals("王大明", text(again.get(), R.id.et_name));
    }

    /** An online sale of the day, paid by the customer (the payment stand-in's test call). */
    private void paidOnline(String orderNo, long fen) throws Exception {
        Map<String, Object> order = new HashMap<>();
        order.put("token", token());
        order.put("orderNo", orderNo);
        order.put("orderFee", fen);
        // Fee and discount price are both the full amount, so these takings equal fen.
        order.put("orderDiscountPrice", fen);
        // The map goes through the app's own signing helper, so the server's sign check treats it
        // like any request from the app.
        post("orderService/addOrder", ScaleOkHttpUtils.getSignNoUrlDecode(app, order));
        // markPaid must report the order paid through the wechat channel.
        assertTrue(server.markPaid(orderNo, "wechat"));
    }

    private static String withdrawable() throws InterruptedException {
        // A new wallet screen is built on each call, so the amount is read fresh when it is
        // created.
        WithDrawalsActivity wallet = Robolectric.buildActivity(WithDrawalsActivity.class).setup().get();
        // The merchant name appears only once the audited merchant info has been loaded.
        await(() -> wallet.findViewById(R.id.tv_merchant_name) != null);
        assertEquals("老王水果批发店", text(wallet, R.id.tv_merchant_name));
        return text(wallet, R.id.tv_money_number);
    }

    @Test
    public void withdrawableTakingsLoseTheFeeFrom250Fen() throws Exception {
        // Seller 1, the owner, is audited before any sale, so the wallet shows the merchant from
        // the start.
        server.auditMerchant(1, JSON.parseObject("{\"merchantShortName\":\"老王水果批发店\",\"holder\":\"王小明\",\"mobile\":\"13800000000\","
                + "\"bankCardNo\":\"6222020200112233445\",\"reserve\":\"南山区,中国工商银行,深圳市,广东省\"}"));
        // With no sales, nothing can be withdrawn.
        assertEquals("0.0", withdrawable());
        paidOnline("W1", 200);
        // A single 200-fen sale comes through whole as 2.0.
        assertEquals("2.0", withdrawable());
        // The two sales together make 200 + 29800 = 30000 fen.
        paidOnline("W2", 29800);
        // 300.00 yuan less 0.004 % of the fen: 1.20
        assertEquals("298.8", withdrawable());
    }

    /**
     * Covers deleting one employee out of three, then the rest at once through select-all.
     */
    @Test
    public void staffDeletedOneThenAllTogether() throws Exception {
        for (String account : new String[]{"zhang01", "li02", "wang03"}) {
            // Three employees are posted straight to the server as the app's own request, each
            // with its account as nickname and gender 1.
            post("shopService/addEmployee", ScaleOkHttpUtils.addEmployee(app, token(), account, account, 1));
        }
        SPHelper.saveObject(app, staff(), "employeeList");
        MyWorkerActivity list = Robolectric.buildActivity(MyWorkerActivity.class).setup().get();
        // The adapter is taken once and its count is awaited, since the rows change after the
        // server answers.
        RecyclerView.Adapter<?> rows = ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
        click(list, R.id.tv_edit);
        // Row 1 is li02, the middle one of the three added.
        row(list, 1, R.id.rellay).performClick();
        click(list, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(() -> rows.getItemCount() == 2);
        // The two left keep their order of adding.
        assertEquals("zhang01,wang03", staff().get(0).getUsername() + "," + staff().get(1).getUsername());
        // The cached list is rewritten with the two that remain.
        assertEquals(2, ((List<?>) SPHelper.getObject(app, "employeeList")).size());

        // ckbox_all selects every row for the delete that follows.
        click(list, R.id.ckbox_all);
        click(list, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(() -> rows.getItemCount() == 0);
        assertTrue(staff().isEmpty());
        // Once no one is left, the cached list is removed rather than stored empty.
        assertEquals(null, SPHelper.getObject(app, "employeeList"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_noworker).getVisibility());
    }

    /**
     * Covers the new-password checks, which all refuse before any request is sent.
     */
    @Test
    public void newPasswordCheckedBeforeAnythingIsSent() throws Exception {
        PasswordChangeActivity password = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        type(password, R.id.et_oldpawd, "123456");
        type(password, R.id.et_newpawd, "abcdefg");
        // The button stays disabled while the confirmation field is empty.
        assertFalse(password.findViewById(R.id.btn_enter).isEnabled());
        type(password, R.id.et_re_newpawd, "abcdefg");
        // "abcdefg" is letters only, one kind, while the rule asks for two.
        click(password, R.id.btn_enter);
        assertEquals("密码由6-18位字母、数字、特殊字符(?@!~$^*_)其中任意两种组成", toast());
        type(password, R.id.et_newpawd, "abc123");
        // The two new entries differ only in their last character.
        type(password, R.id.et_re_newpawd, "abc124");
        click(password, R.id.btn_enter);
        assertEquals("密码不一致", toast());
        // The old password is now set equal to the new one, "abc123".
        type(password, R.id.et_oldpawd, "abc123");
        type(password, R.id.et_re_newpawd, "abc123");
        click(password, R.id.btn_enter);
        assertEquals("新的密码同旧密码一致不需要修改", toast());
        // None of the three refusals left a dialog showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Covers the merchant form's checks, one bad field at a time, and which check wins when two
     * fields are bad.
     */
    @Test
    public void merchantFormRefusesEachBadFieldInTurn() throws Exception {
        BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class).setup().get();
        fillMerchantForm(bind);
        // Each row holds the field id, a bad value, the valid value and the expected toast: "老王水果"
        // has four characters, below five; the space and the hyphen fall outside the allowed
        // characters; the phone starts with 12; the ID card has 16 characters instead of 18.
        Object[][] faults = {
                {R.id.et_fullName, "老王水果", "老王水果批发店", "商户名称长度必须在5-20之间"},
                {R.id.et_fullName, "老王 水果批发店", "老王水果批发店", "商户名称由数字、字母、中文、下划线组成"},
                {R.id.et_address, "科技园-3号", "科技园3号", "地址由数字、字母、中文、下划线组成"},
                {R.id.et_mobile, "12800000000", "13800000000", "请输入正确的手机号码"},
                {R.id.et_idcard, "1101011990010112", "11010119900101123X", "请输入正确的身份证号码"},
        };
        for (Object[] fault : faults) {
            type(bind, (int) fault[0], (String) fault[1]);
            click(bind, R.id.btn_next);
            assertEquals(fault[3], toast());
            // The valid value is restored before the next row, so each row's toast comes from its
            // own field only.
            type(bind, (int) fault[0], (String) fault[2]);
        }
        // a bad phone is named before a bad ID card
        type(bind, R.id.et_mobile, "1380000000");
        type(bind, R.id.et_idcard, "110101");
        click(bind, R.id.btn_next);
        assertEquals("请输入正确的手机号码", toast());
        // et_card_no is absent, so the form never moved on to the card step.
        assertEquals(null, bind.findViewById(R.id.et_card_no));
    }

    /** A server version newer by number (1.10.0 against 1.9.0) is offered for download. */
    @Test
    public void aboutOffersAVersionThatIsNewerByNumber() throws Exception {
        // The installed version the app compares against is set on the shadow package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        Map<String, byte[]> files = ReflectionHelpers.getField(server, "files");
        // The server reads this map under its own lock on its request threads, so the test locks
        // the server while writing.
        synchronized (server) {
            files.put("images/wireless_scale.json", ("{\"RESULT\":{\"versionName\":\"1.10.0\","
                    + "\"downloadServer\":\"http://127.0.0.1/\",\"apkFile\":\"a.apk\"}}").getBytes(StandardCharsets.UTF_8));
        }
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, R.id.btn_check);
        // Either outcome ends the wait, so a wrong comparison fails at the assert below instead of
        // waiting on.
        await(() -> text(about, R.id.btn_check).startsWith("下载") || "当前为最新版本".equals(text(about, R.id.btn_check)));
        // Read as text, "1.10.0" sorts before "1.9.0"; compared part by part, 10 is greater than
        // 9, and the newer version is offered.
        assertEquals("下载最新版本 v1.10.0", text(about, R.id.btn_check));
    }
}
