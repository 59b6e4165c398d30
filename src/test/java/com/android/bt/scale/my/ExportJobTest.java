/*
 * Drives the order-export screen against a running ShopServer and checks the spreadsheet it writes
 * by reading it back with jxl. The setup logs in, mounts shadow external storage and points it at
 * the parent of SdcardUtils.SOC_EXCEL_DIR, so the file lands where the test can open it. Each test
 * first uploads orders through the shared upload helper and then calls export, which opens the
 * screen, picks a period, starts the export and waits for the end panel. The assertions check
 * three things: the count and path shown on screen, the cell text of each sheet as flattened by
 * rows, and, in the first test, the share intent.
 */
package com.android.bt.scale.my;

import static com.android.bt.scale.ReactNativeExample.await;
import static com.android.bt.scale.statistics.StatisticsJobTest.at;
import static com.android.bt.scale.statistics.StatisticsJobTest.order;
import static com.android.bt.scale.statistics.StatisticsJobTest.text;
import static com.android.bt.scale.statistics.StatisticsJobTest.upload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.android.bt.scale.R;
import com.android.bt.scale.ReactNativeExample;
import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.TimeUlit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import standin.ShopServer;

/** A period's orders, from the back-end stand-in, written to an .xls file that jxl reads back, and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class ExportJobTest {

    /**
     * Robolectric's application object; upload and the export screen's launch intent both use it,
     * so they share its preferences and storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer server;

    /** The owner logged in, on a phone with its storage mounted, where MainActivity has made the app's folders. */
    @Before
    public void start() throws Exception {
        // loggedIn leaves a login token in the app's preferences and hands back the server, which
        // stop shuts down after each test.
        server = ReactNativeExample.loggedIn();
        // The storage must read as mounted, and its directory must be set, before init runs, so
        // that the folders are created inside the shadow storage and not somewhere the test never
        // looks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's folder is fixed when SdcardUtils first loads, as in one run of the app
        ShadowEnvironment.setExternalStorageDirectory(new File(SdcardUtils.SOC_EXCEL_DIR).getParentFile().toPath());
        SdcardUtils.init();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Exports the chosen period (tv_today or tv_a_month) and waits for the outcome. */
    private Activity export(int period) throws Exception {
        // setup takes the screen through create, start and resume, so its views exist before the
        // clicks.
        Activity screen = Robolectric.buildActivity(ExportOrderActivity.class, ExportOrderActivity.getLaunchIntent(app)).setup().get();
        screen.findViewById(period).performClick();
        screen.findViewById(R.id.lay_export_button).performClick();
        // The end panel only turns visible once the export has finished, so the file is complete
        // when this returns.
        await(() -> screen.findViewById(R.id.end_exprot).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** A sheet's rows, each its cells' contents joined by " | ". */
    private static List<String> rows(Sheet sheet) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder();
            for (Cell cell : sheet.getRow(r)) {
                // The separator goes in only once the row already has text, and an empty cell in
                // the middle still adds its separator, which is why a blank weight reads as "4 |
                // | 2".
                row.append(row.length() == 0 ? "" : " | ").append(cell.getContents());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void todaysOrdersWrittenToASheetAndShared() throws Exception {
        // The sheets below expect the fifth argument back in fen (1234 reads as 12.34) and the
        // sixth as grams (500 reads as 0.5 kg). A third argument of 0 shows as cash and 1 as
        // mobile payment.
        upload(app, order("A1", at("today 09:00"), 0, "苹果", 1234, 500, 0), order("A2", at("today 10:00"), 1, "香蕉", 800, 0, 2));

        Activity screen = export(R.id.tv_today);
        String today = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy年MM月dd日");
        // For the today period the start and end dates are the same day, so it appears twice in
        // the file name.
        String name = today + "_" + today + "交易记录.xls";
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.tv_size));
        // The path line drops the storage root and shows only the app folder and the file name.
        assertEquals("已保存到：\nyinchengtong/" + name, text(screen.getWindow().getDecorView(), R.id.tv_path));

        File file = new File(SdcardUtils.SOC_EXCEL_DIR, name);
        Workbook book = Workbook.getWorkbook(file);
        // The sheet's trade time is this date followed by the order's clock time, so the date is
        // computed at run time rather than written into the test.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        // The summary sums the two amounts (12.34 + 8 = 20.34) and splits them by payment type.
        // The order rows come newest first, so A2 at 10:00 comes before A1 at 09:00.
        assertEquals(Arrays.asList("销售总金额： | 20.34元", "总销售笔数： | 2笔", "现金收款： | 12.34元", "移动支付收款： | 8元",
                "订单编号 | 总金额(元) | 优惠金额(元) | 实际金额(元) | 交易日期 | 收银员 | 支付类型 | 商品数量",
                "A2 | 8 | 0 | 8 | " + day + " 10:00:00 | 店主 | 微信 | 1",
                "A1 | 12.34 | 0 | 12.34 | " + day + " 09:00:00 | 店主 | 现金 | 1"), rows(book.getSheet(0)));
        // The unit price is derived from the amount: 12.34 / 0.5 kg = 24.68 for the weighed item
        // and 8 / 2 pieces = 4 for the counted one. The unused weight or count cell stays empty.
        assertEquals(Arrays.asList("订单编号 | 商品名称 | 单价(元) | 重量(千克) | 数量(件) | 金额(元)",
                "A2 | 香蕉 | 4 |  | 2 | 8", "A1 | 苹果 | 24.68 | 0.5 |  | 12.34"), rows(book.getSheet(1)));

        // shared to WeChat (installed) from the share window
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package must be installed before the share window opens, because the share intent is
        // addressed to that package.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        screen.findViewById(R.id.tv_edit).performClick();
        // The share choices live in the most recent popup window, not in the screen's own view
        // tree.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lay_weixin).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        Uri sheet = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is decoded before comparing, because the file name's Chinese characters
        // are percent-encoded in the URI.
        assertEquals("content://daltalia.bt.scale/external/yinchengtong/" + name, Uri.decode(sheet.toString()));
    }

    /** A month's orders come a page (20) at a time; all of them reach the sheet, and none from before the month. */
    @Test
    public void aMonthsOrdersAreFetchedPageByPage() throws Exception {
        List<String> orders = new ArrayList<>();
        SimpleDateFormat uploadTime = new SimpleDateFormat("yyyyMMddHHmmss");
        // Makes 26 orders, B0 to B25. With i days back and a fixed 08:00, every order up to B24
        // falls inside the month.
        for (int i = 0; i <= 25; i++) {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 8);
            // B25 alone goes 40 days back, so it must be left out of the export.
            day.add(Calendar.DAY_OF_MONTH, i == 25 ? -40 : -i);
            // Amounts of 100 + i fen make the orders tell apart once summed. For i = 0..24 the
            // total is 2500 + 300 = 2800 fen.
            orders.add(order("B" + i, uploadTime.format(day.getTime()), 0, "苹果", 100 + i, 500, 0));
        }
        upload(app, orders.toArray(new String[0]));

        Activity screen = export(R.id.tv_a_month);
        // 25 orders is more than a page of 20, so this count only comes out right if the second
        // page is fetched too.
        assertEquals("25", text(screen.getWindow().getDecorView(), R.id.tv_size));
        // The file name depends on the month's start date, so it is read off the path line rather
        // than rebuilt.
        String name = text(screen.getWindow().getDecorView(), R.id.tv_path).substring("已保存到：\nyinchengtong/".length());
        Sheet sheet = Workbook.getWorkbook(new File(SdcardUtils.SOC_EXCEL_DIR, name)).getSheet(0);
        // The sheet has 4 summary rows, then one header row, then one row per order: 4 + 1 + 25 =
        // 30.
        assertEquals(4 + 1 + 25, sheet.getRows());
        assertEquals("销售总金额： | 28元", rows(sheet).get(0));
        // Rows run newest first, so the last row, index 4 + 25 = 29, holds B24, the oldest order
        // inside the month.
        assertEquals("B24", sheet.getCell(0, 4 + 25).getContents());
    }
}
