package com.android.bt.scale.my;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ShopServer;

/** The owner's "my" screens (staff, customers, profile, help, bank card) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ShopJobsTest {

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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the screen it started finished with back to it. */
    private static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in answers to one of the app's signed GET requests. */
    private static JSONObject ask(String url) throws Exception {
        try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    private String token() {
        return (String) SPHelper.get(app, "loginToken", null);
    }

    /** The shop's staff on the stand-in, as the app reads them once decrypted (the stand-in seals them in Base64). */
    private List<EmployeeInfo> staff() throws Exception {
        String sealed = ask(ScaleOkHttpUtils.getAllEmployeeInfo(app, token())).getString("dataObject");
        return JSON.parseArray(new String(Base64.getDecoder().decode(sealed), StandardCharsets.UTF_8), EmployeeInfo.class);
    }

    private List<CustomerInfo> customers() throws Exception {
        return ask(ScaleOkHttpUtils.getDaltaliaGuestByPage(app, token(), 1, 20)).getJSONObject("dataObject")
                .getJSONArray("data").toJavaList(CustomerInfo.class);
    }

    private static View row(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Picks Guangdong, Shenzhen, Nanshan in the address picker that the screen opened. */
    private static void pickAddress() throws InterruptedException {
        await(() -> ExcelUtil.getInstance().getDatalist().size() > 1);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = window.getContentView();
        ((ListView) view.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
        ((ListView) view.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        ((ListView) view.findViewById(R.id.lv_area)).performItemClick(null, 1, 1);
        view.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void staffAddedChangedResetAndDeleted() throws Exception {
        ActivityController<MyWorkerActivity> controller = Robolectric.buildActivity(MyWorkerActivity.class).setup();
        MyWorkerActivity list = controller.get();
        click(list, R.id.img_add);
        MyWorkerAddActivity add = next(list, MyWorkerAddActivity.class);
        click(add, R.id.tv_save);
        assertEquals("请输入员工姓名", toast());
        type(add, R.id.et_nickname, "张三");
        type(add, R.id.et_accounts, "ab1");
        click(add, R.id.tv_save);
        assertEquals("登录账号由4-12位数字和字母组成", toast());
        type(add, R.id.et_accounts, "zhang01");
        click(add, R.id.tv_save);
        await(add::isFinishing);
        assertEquals(2, shadowOf(add).getResultCode());
        List<EmployeeInfo> staff = staff();
        assertEquals("zhang01", staff.get(0).getUsername());
        assertEquals("张三", staff.get(0).getNickname());
        assertEquals(1, staff.get(0).getGender());

        // the list itself comes from the app's copy of the decrypted list, which the stand-in's
        // sealed answer can't give here (shared/PLAN.md)
        SPHelper.saveObject(app, staff, "employeeList");
        controller.pause().resume();
        row(list, 0, R.id.rellay).performClick();
        MyWorkDetailActivity detail = next(list, MyWorkDetailActivity.class);
        assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
        click(detail, R.id.btn_restet);
        await(() -> "密码重置成功！".equals(toast()));
        click(detail, R.id.btn_change);
        MyWorkerModifyActivity modify = next(detail, MyWorkerModifyActivity.class);
        type(modify, R.id.et_nickname, "李四");
        click(modify, R.id.ckbox_girl);
        click(modify, R.id.tv_save);
        await(modify::isFinishing);
        assertEquals("李四", staff().get(0).getNickname());
        assertEquals(2, staff().get(0).getGender());

        controller.pause().resume();
        assertEquals("李四", ((TextView) row(list, 0, R.id.tv_name)).getText().toString());
        click(list, R.id.tv_edit);
        row(list, 0, R.id.rellay).performClick();
        click(list, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(() -> "删除员工成功".equals(toast()));
        assertTrue(staff().isEmpty());
    }

    @Test
    public void customerAddedEditedListedAndDeleted() throws Exception {
        CustomerActivity list = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        click(list, R.id.img_add);
        CustomerDetailActivity add = next(list, CustomerDetailActivity.class);
        type(add, R.id.et_name, "王五");
        type(add, R.id.et_phone, "1391234567");
        type(add, R.id.et_address, "科技园1号");
        click(add, R.id.tv_save);
        assertEquals("请输入正确的手机号码", toast());
        type(add, R.id.et_phone, "13912345678");
        click(add, R.id.rel_where);
        pickAddress();
        click(add, R.id.tv_save);
        await(add::isFinishing);
        back(list, add);
        await(() -> "添加客户信息成功".equals(toast()) && ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        assertEquals("广东省 深圳市 南山区 科技园1号", customers().get(0).getAddress());

        row(list, 0, R.id.imag1).performClick();
        CustomerDetailActivity edit = next(list, CustomerDetailActivity.class);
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
        click(delete, R.id.lay_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        await(delete::isFinishing);
        back(list, delete);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(customers().isEmpty());
    }

    @Test
    public void profileEditedWithAddressAndPictureAndOldPasswordChecked() throws Exception {
        UserDataActivity profile = Robolectric.buildActivity(UserDataActivity.class).setup().get();
        assertEquals("138 **** 0000", text(profile, R.id.tv_phoneno));
        click(profile, R.id.tv_change);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(profile, R.id.rel_touxiang);
        PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList(photo.getPath()));
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(profile, R.id.et_nickname, "老王");
        type(profile, R.id.et_shopname, "老王水果店");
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
        type(password, R.id.et_oldpawd, "654321");
        type(password, R.id.et_newpawd, "abc123");
        type(password, R.id.et_re_newpawd, "abc123");
        click(password, R.id.btn_enter);
        await(() -> "修改密码失败：wrong password".equals(toast()));
    }

    @Test
    public void feedbackSentAndHelpPagesOpened() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_message, "秤不准");
        assertFalse(feedback.findViewById(R.id.tv_save).isEnabled());
        type(feedback, R.id.et_message, "秤的读数不准，请帮忙看看");
        click(feedback, R.id.tv_save);
        await(feedback::isFinishing);
        assertEquals("谢谢您的反馈，我们会尽快处理。", toast());

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView questions = faq.findViewById(R.id.lv_question);
        assertEquals(ScaleConstants.questions_new.length, questions.getAdapter().getCount());
        questions.performItemClick(null, 2, 2);
        QuestionActivity question = next(faq, QuestionActivity.class);
        assertEquals(View.VISIBLE, question.findViewById(R.id.question_2).getVisibility());
        assertEquals(View.GONE, question.findViewById(R.id.question_0).getVisibility());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        click(about, R.id.btn_check);
        await(() -> "当前为最新版本".equals(text(about, R.id.btn_check)));

        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        click(privacy, R.id.text_ym);
        WebActivity web = next(privacy, WebActivity.class);
        assertEquals("https://www.umeng.com/page/policy", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
