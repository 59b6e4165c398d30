/*
 * Exports a chosen date range of sales orders to an Excel file, or prints a per-goods sales
 * summary on a Bluetooth printer. The user picks today, the last month, or a custom range; onClick
 * stores that range in start and end as "yyyy年MM月dd日" strings. Export and print each run on a
 * background thread that turns the range into second timestamps, fetches totals and then orders or
 * goods counts over HTTP, and parses the JSON. Each thread ends by posting a message to
 * ExportOrderHandler, which on the UI thread hides the loading dialog and shows the result. The
 * file path from a successful export is kept in fileUrl for the share popup.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderPrintBean;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.android.bt.scale.common.utils.AndroidShare;
import com.android.bt.scale.common.utils.ExcelOptUtils;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.SdcardUtils;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.popwindow.SharePopupWindow;
import com.android.bt.scale.widget.popwindow.TimePopupwindow;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导出交易记录
 */
public class ExportOrderActivity extends BaseActivity implements View.OnClickListener,
        TimePopupwindow.ISelectTime {

    /**
     * Popup with the share targets; onClick's lay_weixin and lay_qq cases dismiss it and share the
     * file at fileUrl.
     */
    private SharePopupWindow sharePopupWindow;
    private AndroidShare mAndroidShare;
    private TimePopupwindow timePopupwindow;
    /**
     * start_exprot is the range-picker panel and end_exprot the result panel; a finished export
     * hides the first and shows the second.
     */
    private LinearLayout tv_today_view, tv_a_month_view, tv_usertime_view, start_exprot, end_exprot, lay_export_data;

    private TextView tv_a_month, tv_usertime, tv_today;
    private TextView tv_date, tv_size, tv_path, window_quit, tv_no_export, tv_edit;
    /**
     * Dates in "yyyy年MM月dd日" form, written on the UI thread and read by the export and print
     * threads when they build their time bounds.
     */
    private String start, end;
    /**
     * Checked before each page request in the export loop; when true the thread returns without
     * posting any message, so the loading dialog stays up.
     */
    private boolean isQuit;
    private ExportOrderHandler mHandler;
    // 一次性获取订单数
    private static final int GET_ORDERS_LEN = 20;
    // 6 个月
    private static final long DIFF_MAX = 60 * 60 * 24 * 30 * 6;
    // 导出成功
    private static final int MSG_EXPORT_SUCCEED = 3201;
    // 导出失败
    private static final int MSG_EXPORT_FAIL = 3202;

    /**
     * Posted once the print thread ends, whether or not anything was printed, so the loading
     * dialog is always closed.
     */
    private static final int MSG_PRINT_ORDER = 3203;
    // 分享要用的判断保存的文件路径
    private String fileUrl;

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, ExportOrderActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_order;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected void init() {
        // Created before initView so the handler exists before any click can start a thread that
        // posts to it.
        mHandler = new ExportOrderHandler(this);
        initView();
    }

    private void initView() {
        // The activity is passed twice, so the popup's buttons can report back to this activity's
        // onClick.
        sharePopupWindow = new SharePopupWindow(this, this);
        mAndroidShare = new AndroidShare(this);
        timePopupwindow = new TimePopupwindow(this);
        // Registers this activity so a custom range picked in the popup arrives in onSelectTime.
        timePopupwindow.setSelectTime(this);

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        start_exprot = (LinearLayout) findViewById(R.id.start_exprot);
        LinearLayout button = (LinearLayout) findViewById(R.id.lay_export_button);
        LinearLayout lay_print = (LinearLayout) findViewById(R.id.lay_print);
        end_exprot = (LinearLayout) findViewById(R.id.end_exprot);
        lay_export_data = (LinearLayout) findViewById(R.id.lay_export_data);

        tv_today = ((TextView) findViewById(R.id.tv_today));
        tv_a_month = (TextView) findViewById(R.id.tv_a_month);
        tv_usertime = (TextView) findViewById(R.id.tv_usertime);

        tv_today_view = (LinearLayout) findViewById(R.id.tv_today_view);
        tv_a_month_view = (LinearLayout) findViewById(R.id.tv_a_month_view);
        tv_usertime_view = (LinearLayout) findViewById(R.id.tv_usertime_view);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_size = (TextView) findViewById(R.id.tv_size);
        tv_path = (TextView) findViewById(R.id.tv_path);
        window_quit = (TextView) findViewById(R.id.window_quit);
        tv_no_export = (TextView) findViewById(R.id.tv_no_export);
        tv_edit = (TextView) findViewById(R.id.tv_edit);

        lay_print.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_today.setOnClickListener(this);
        tv_a_month.setOnClickListener(this);
        tv_usertime.setOnClickListener(this);
        button.setOnClickListener(this);
        window_quit.setOnClickListener(this);
        tv_edit.setOnClickListener(this);

        // Starts on the picker panel; the result panel and the share button stay hidden until an
        // export finishes.
        start_exprot.setVisibility(View.VISIBLE);
        end_exprot.setVisibility(View.GONE);
        tv_edit.setVisibility(View.GONE);

        // Today is the default choice: its label is orange and its underline view is visible,
        // matching the start and end set at the end of this method.
        tv_today.setTextColor(getResources().getColor(R.color.orange));
        tv_a_month.setTextColor(getResources().getColor(R.color.messagedetail));
        tv_usertime.setTextColor(getResources().getColor(R.color.messagedetail));

        tv_today_view.setVisibility(View.VISIBLE);
        tv_a_month_view.setVisibility(View.INVISIBLE);
        tv_usertime_view.setVisibility(View.INVISIBLE);

        button.setEnabled(true);

        // Today is both start and end, so a default export covers one calendar day, 00:00:00 to
        // 23:59:59.
        String today = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy年MM月dd日");
        tv_date.setText(today);
        start = today;
        end = today;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on pause means an export loop started earlier continues unless isQuit
        // is set again later.
        isQuit = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                isQuit = false;
                break;
            case R.id.tv_today:
                // Each range tab repeats the same pattern: orange for the chosen label, the plain
                // colour for the other two, and only the chosen underline visible.
                tv_today.setTextColor(getResources().getColor(R.color.orange));
                tv_a_month.setTextColor(getResources().getColor(R.color.messagedetail));
                tv_usertime.setTextColor(getResources().getColor(R.color.messagedetail));

                tv_today_view.setVisibility(View.VISIBLE);
                tv_a_month_view.setVisibility(View.INVISIBLE);
                tv_usertime_view.setVisibility(View.INVISIBLE);
                String today = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy年MM月dd日");
                tv_date.setText(today);
                start = today;
                end = today;
                break;
            case R.id.tv_a_month:
                tv_today.setTextColor(getResources().getColor(R.color.messagedetail));
                tv_a_month.setTextColor(getResources().getColor(R.color.orange));
                tv_usertime.setTextColor(getResources().getColor(R.color.messagedetail));
                tv_today_view.setVisibility(View.INVISIBLE);
                tv_a_month_view.setVisibility(View.VISIBLE);
                tv_usertime_view.setVisibility(View.INVISIBLE);
                String today_1 = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy年MM月dd日");
                // The last-month start comes from TimeUlit.getLastMonth in the same date format,
                // so isTimeOk and the threads can parse it like the other dates.
                String lastMonth = TimeUlit.getLastMonth(System.currentTimeMillis(), "yyyy年MM月dd日");
                tv_date.setText(lastMonth + " 至 " + today_1);
                start = lastMonth;
                end = today_1;
                break;
            case R.id.tv_usertime:
                tv_today.setTextColor(getResources().getColor(R.color.messagedetail));
                tv_a_month.setTextColor(getResources().getColor(R.color.messagedetail));
                tv_usertime.setTextColor(getResources().getColor(R.color.orange));
                tv_today_view.setVisibility(View.INVISIBLE);
                tv_a_month_view.setVisibility(View.INVISIBLE);
                tv_usertime_view.setVisibility(View.VISIBLE);
                // The picker popup opens and the range falls back to today until onSelectTime
                // replaces start and end with the user's choice.
                timePopupwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                timePopupwindow.clearView();
                String today2 = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy年MM月dd日");
                tv_date.setText(today2 + " 至 " + today2);
                start = today2;
                end = today2;
                break;
            case R.id.tv_edit:
                sharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.lay_export_button:
                // The range is checked before any network work: 1 means start after end, 2 means a
                // span of 180 days or more, 0 lets the export start.
                int isOk = isTimeOk();
                if (isOk == 1) {
                    ToastUtils.showTextToast("开始日期必须少于结束日期");
                    break;
                } else if (isOk == 2) {
                    ToastUtils.showTextToast("开始日期同结束日期间隔不能超过180天");
                    break;
                }
                // The loading dialog stays until the handler gets MSG_EXPORT_SUCCEED or
                // MSG_EXPORT_FAIL.
                showLoading();
                setLoadingDialogMessage("导出中...");
                doExpoxtToExcel();
                break;
            case R.id.lay_print:
                // Three stored printer conditions must hold in turn: a printer bound, its use
                // enabled, and the service reporting it online; the first that fails shows a toast
                // and stops.
                boolean isHave = (boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false);
                if (!isHave) {
                    ToastUtils.showTextToast("你还没有绑定蓝牙打印机");
                    break;
                }
                boolean isUseBt = (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true);
                if (!isUseBt) {
                    ToastUtils.showTextToast("蓝牙打印机已经停止使用");
                    break;
                }
                if (!DevicesService.isPrintfOnline) {
                    ToastUtils.showTextToast("蓝牙打印机还未连接");
                    break;
                }
                showLoading();
                setLoadingDialogMessage("打印中...");
                doPrintOrderInfo();
                break;
            case R.id.lay_weixin:
                sharePopupWindow.dismiss();
                // Shares the file from the last successful export; the title string "交易记录" means
                // transaction records.
                mAndroidShare.shareWeChatFriend("交易记录", null, 2, null, fileUrl);
                break;
            case R.id.lay_qq:
                sharePopupWindow.dismiss();
                mAndroidShare.shareQQFriend("交易记录", null, 2, null, fileUrl);
                break;
            case R.id.window_quit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * @return int 0 时间正常  1 开始日期必须少于结束日期 2 开始日期同结束日期间隔不能超过180天
     */
    private int isTimeOk() {
        // Result code: 0 is a valid range, 1 is start after end, 2 is a span that is too long.
        int isOk = 0;
        try {
            // Both dates are parsed at midnight, so only calendar days are compared and equal
            // dates give a gap of zero.
            long startD = TimeUlit.dateStrToTimeMillis(start + " 00:00:00", "yyyy年MM月dd日 HH:mm:ss");
            long endD = TimeUlit.dateStrToTimeMillis(end + " 00:00:00", "yyyy年MM月dd日 HH:mm:ss");
            if (startD > endD) {
                isOk = 1;
                return isOk;
            }
            // Example: from the 1st of January to the 30th of June in a non-leap year is 180 days,
            // 15,552,000 seconds, which meets DIFF_MAX and returns 2; ending on the 29th of June
            // gives 179 days and passes.
            if (((endD - startD) / 1000) >= DIFF_MAX) {
                isOk = 2;
                return isOk;
            }
        } catch (ParseException e) {
            // If a date fails to parse, the method falls through and returns 0, so the range is
            // treated as valid.
            e.printStackTrace();
        }
        return isOk;
    }

    private void doPrintOrderInfo() {
        // Blocking OkHttp execute() calls run on this worker thread so the UI thread is not held
        // during the requests.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                boolean s_boss = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                // Second timestamps: start at 00:00:00 and end at 23:59:59, so a single-day range
                // spans 86,399 seconds; both stay 0 if either date fails to parse.
                long startTime = 0, endTime = 0;
                try {
                    startTime = TimeUlit.dateStrToTimeMillis(start + " 00:00:00",
                            "yyyy年MM月dd日 HH:mm:ss") / 1000;
                    endTime = TimeUlit.dateStrToTimeMillis(end + " 23:59:59",
                            "yyyy年MM月dd日 HH:mm:ss") / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long offline = 0, online = 0, offlineCount = 0, onlineCount = 0;
                List<OrderPrintBean> goods = new ArrayList<>();
                // With no login token or no parsed bounds, no request is made, goods stays empty,
                // and nothing is printed.
                if (loginToken != null && startTime != 0 && endTime != 0) {

                    String money = null;
                    // A shop-owner login and an employee login use different endpoints; the stored
                    // flag defaults to owner when absent.
                    if (s_boss) {
                        money = ScaleOkHttpUtils.getSalesStatisticsSum(getContext(), loginToken,
                                startTime, endTime);
                    } else {
                        money = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getContext(),
                                loginToken, startTime, endTime);
                    }
                    try {
                        // First request: offline and online amounts and order counts for the whole
                        // range, which the printout uses as its totals.
                        Response response = OkHttpUtils.get().url(money).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String body = response.body().string();
                            if (!ScaleUtil.isStringEmpty(body)) {
                                JSONObject result = new JSONObject(body);
                                // Only codeId 1 is read as success; any field missing from
                                // dataObject keeps its initial 0.
                                if (result.getInt("codeId") == 1) {
                                    JSONObject data = result.getJSONObject("dataObject");
                                    if (data.has("offline")) {
                                        offline = data.getLong("offline");
                                    }
                                    if (data.has("online")) {
                                        online = data.getLong("online");
                                    }
                                    if (data.has("offlineCount")) {
                                        offlineCount = data.getInt("offlineCount");
                                    }
                                    if (data.has("onlineCount")) {
                                        onlineCount = data.getInt("onlineCount");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here only leaves the totals at 0; the goods request below
                        // still runs.
                        e.printStackTrace();
                    }
                    String url = null;
                    if (s_boss) {
                        url = ScaleOkHttpUtils.getSalesStatistics(getContext(), loginToken, startTime, endTime);
                    } else {
                        url = ScaleOkHttpUtils.getEmployeeSalesStatistics(getContext(), loginToken, startTime, endTime);
                    }
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String body = response.body().string();
                            if (!ScaleUtil.isStringEmpty(body)) {
                                JSONObject result = new JSONObject(body);
                                if (result.getInt("codeId") == 1) {
                                    JSONObject object = result.getJSONObject("dataObject");
                                    // Each goodsCount entry becomes one OrderPrintBean; money,
                                    // goodsName and sales are required, while count and weight are
                                    // copied only when present.
                                    JSONArray array = object.getJSONArray("goodsCount");
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object1 = array.getJSONObject(i);
                                            OrderPrintBean bean = new OrderPrintBean();
                                            bean.setMoney(object1.getLong("money"));
                                            bean.setGoodName(object1.getString("goodsName"));
                                            bean.setTimes(object1.getInt("sales"));
                                            if (object1.has("count")) {
                                                bean.setCount(object1.getInt("count"));
                                            }
                                            if (object1.has("weight")) {
                                                bean.setWight(object1.getInt("weight"));
                                            }
                                            goods.add(bean);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        // A failure here leaves goods empty or partly filled with the entries
                        // parsed before the failure.
                        e.printStackTrace();
                    }
                }
                // The printer conditions are checked again because they may have changed while the
                // requests were running; with no goods, nothing is printed.
                if (goods.size() > 0) {
                    boolean isHave = (boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false);
                    if (isHave) {
                        boolean isUseBt = (boolean) SPHelper.get(getContext(), "isUseBtPrintf",
                                true);
                        if (isUseBt) {
                            if (DevicesService.isPrintfOnline) {
                                PrintUtil.getInstance().
                                        printOrderInfo(goods, offline, online, offlineCount,
                                                onlineCount, start, end);
                            }
                        }
                    }
                }
                // Posted on every path so the loading dialog shown by onClick is always dismissed.
                mHandler.sendEmptyMessage(MSG_PRINT_ORDER);
            }
        }).start();
    }

    /**
     * 根据所选的时间导出 Excel 默认时间是获取当天的订单导出收入列表
     */
    private void doExpoxtToExcel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Collects one SalesStatisticData per order across all pages; its size becomes the
                // record count shown after the export.
                List<SalesStatisticData> salesStatisticDatas = new ArrayList<>();
                String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                boolean is_boss = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                long startTime = 0, endTime = 0;
                try {
                    startTime = TimeUlit.dateStrToTimeMillis(start + " 00:00:00",
                            "yyyy年MM月dd日 HH:mm:ss") / 1000;
                    endTime = TimeUlit.dateStrToTimeMillis(end + " 23:59:59",
                            "yyyy年MM月dd日 HH:mm:ss") / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long offline = 0, online = 0, offlineCount = 0, onlineCount = 0;

                // Without a token or parsed bounds, the else branch posts MSG_EXPORT_FAIL with
                // arg1 1, the generic failure toast.
                if (loginToken != null && startTime != 0 && endTime != 0) {
                    String money = null;
                    if (is_boss) {
                        // Same totals request as the print thread; the values are written into the
                        // Excel file together with the order rows.
                        money = ScaleOkHttpUtils.getSalesStatisticsSum(getContext(), loginToken, startTime, endTime);
                    } else {
                        money = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getContext(),
                                loginToken, startTime, endTime);
                    }
                    try {
                        Response response = OkHttpUtils.get().url(money).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String body = response.body().string();
                            if (!ScaleUtil.isStringEmpty(body)) {
                                JSONObject result = new JSONObject(body);
                                if (result.getInt("codeId") == 1) {
                                    JSONObject data = result.getJSONObject("dataObject");
                                    if (data.has("offline")) {
                                        offline = data.getLong("offline");
                                    }
                                    if (data.has("online")) {
                                        online = data.getLong("online");
                                    }
                                    if (data.has("offlineCount")) {
                                        offlineCount = data.getInt("offlineCount");
                                    }
                                    if (data.has("onlineCount")) {
                                        onlineCount = data.getInt("onlineCount");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 先获取到订单总量
                    int currentPage = 1;
                    int pageTotal = 0;
                    do {
                        // Checked at the top of each pass, so a quit takes effect between page
                        // requests and not in the middle of one.
                        if (isQuit) {
                            return;
                        }
                        try {
                            String url = null;
                            if (is_boss) {
                                url = ScaleOkHttpUtils.getOrdersByPage(getContext(), loginToken
                                        , currentPage, startTime, endTime, GET_ORDERS_LEN);
                            } else {
                                url = ScaleOkHttpUtils.getEmployeeOrdersByPage(getContext(), loginToken
                                        , currentPage, startTime, endTime, GET_ORDERS_LEN);
                            }
                            Response response = OkHttpUtils.get().url(url).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String body = response.body().string();
                                if (!ScaleUtil.isStringEmpty(body)) {
                                    JSONObject result = new JSONObject(body);
                                    if (result.getInt("codeId") == 1) {
                                        JSONObject object = result.getJSONObject("dataObject");
                                        // pageTotal is read only from page 1; later pages do not
                                        // change the loop bound.
                                        if (currentPage == 1) {
                                            pageTotal = object.getInt("pageTotal");
                                        }
                                        JSONArray array = object.getJSONArray("data");
                                        // doOptData appends this page's orders to the shared list
                                        // in server order.
                                        doOptData(array, salesStatisticDatas);
                                        // currentPage advances only after a page with codeId 1; an
                                        // empty body leaves it unchanged, so the same page is
                                        // requested on the next pass.
                                        currentPage++;
                                    } else {
                                        // A non-1 codeId ends paging, and the export goes on with
                                        // the orders already collected.
                                        break;
                                    }
                                }
                            } else {
                                // An unsuccessful HTTP response aborts the export with arg1 1,
                                // which shows the generic failure toast.
                                Message msg = new Message();
                                msg.what = MSG_EXPORT_FAIL;
                                // 出错
                                msg.arg1 = 1;
                                mHandler.sendMessage(msg);
                                return;
                            }
                            // A 100 ms pause between page requests.
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, whether network, JSON or the sleep, aborts the export
                            // with arg1 2, which shows the connection failure toast.
                            Message msg = new Message();
                            msg.what = MSG_EXPORT_FAIL;
                            // 出错
                            msg.arg1 = 2;
                            mHandler.sendMessage(msg);
                            return;
                        }
                    } while (pageTotal >= currentPage);

                    if (!salesStatisticDatas.isEmpty()) {
                        // The file name joins the two date strings with an underscore and adds the
                        // "交易记录" suffix, so exporting the same range again uses the same name.
                        String fileName = start + "_" + end + "交易记录.xls";
                        ExcelOptUtils.exportOrderData(salesStatisticDatas, SdcardUtils.SOC_EXCEL_DIR,
                                fileName, offline, online, offlineCount, onlineCount);
                        // 记录文件保存的路径
                        fileUrl = SdcardUtils.SOC_EXCEL_DIR + "/" + fileName;
                        Message msg = new Message();
                        msg.what = MSG_EXPORT_SUCCEED;
                        msg.obj = "已保存到：\nyinchengtong/" + fileName;
                        // arg1 carries the number of exported orders, which toExportOrderSucceed
                        // shows in tv_size.
                        msg.arg1 = salesStatisticDatas.size();
                        mHandler.sendMessage(msg);
                    } else {
                        // No orders is still reported as success, with count 0 and an empty path,
                        // so the result panel shows its no-data message.
                        Message msg = new Message();
                        msg.what = MSG_EXPORT_SUCCEED;
                        msg.obj = "";
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = MSG_EXPORT_FAIL;
                    // 错误
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Turns one page of order JSON into SalesStatisticData rows with nested StatisticBean goods
     * lines, and sets the cashier name for each row; JSON errors or an unsupported charset abort
     * the whole page through the caller's catch.
     */
    private void doOptData(JSONArray array, List<SalesStatisticData> salesStatisticDatas) throws JSONException, UnsupportedEncodingException {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String orderCode = object.getString("orderNo");
                boolean isContainUser = false;
                StringBuilder builder = null;
                // A 20-character order number marks orders whose goods names are hex strings; for
                // those orders the order name is rebuilt from the decoded goods names.
                if (orderCode.length() == 20) {
                    isContainUser = true;
                    builder = new StringBuilder();
                }
                SalesStatisticData goodsInfoBean = new SalesStatisticData();
                if (object.has("discount")) {
                    goodsInfoBean.setDiscount(object.getInt("discount"));
                }
                // orderFee arrives as a string and is parsed to a long; a non-numeric value throws
                // and ends the page.
                goodsInfoBean.setMoney(Long.parseLong(object.getString("orderFee")));
                goodsInfoBean.setCloseMoney(object.getLong("orderDiscountPrice"));
                goodsInfoBean.setName(ScaleUtil.formatOrderName(object.getString("orderName")));
                goodsInfoBean.setOrderNo(object.getString("orderNo"));
                // 优惠总金额
                if (object.has("preferentialPrice")) {
                    goodsInfoBean.setDiscountMoney(object.getLong("preferentialPrice"));
                }
                try {
                    // An order whose updateTime is not a number is skipped with continue and never
                    // added to the list.
                    goodsInfoBean.setTime(Long.parseLong(object.getString("updateTime")));
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // fromPlatform arrives as a string and is stored as the pay type integer.
                goodsInfoBean.setPayType(Integer.parseInt(object.getString("fromPlatform")));
                if (object.has("employeeId")){
                    goodsInfoBean.setEmployeeId(object.getInt("employeeId"));
                }
                // orderDetails is a JSON array sent as a string, so it is parsed a second time
                // here.
                String orderDetails = object.getString("orderDetails");
                JSONArray array1 = new JSONArray(orderDetails);
                if (array1.length() > 0) {
                    List<StatisticBean> beans = new ArrayList<>();
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject statisticObject = array1.getJSONObject(j);
                        StatisticBean statisticBean = new StatisticBean();
                        statisticBean.setClosePrice(statisticObject.getInt("closePrices"));
                        statisticBean.setNumber(statisticObject.getInt("count"));
                        statisticBean.setGoodid(statisticObject.getInt("goodsId"));
                        // Each decoded name is also added to builder, followed by a space.
                        if (isContainUser) {
                            // 商品名为 GBK 编码的十六进制串
                            String goodName = new String(ScaleUtil.hexStringToBytes(statisticObject.getString("goodsName")), "GBK");
                            statisticBean.setName(goodName);
                            builder.append(goodName + " ");
                        } else {
                            statisticBean.setName(statisticObject.getString("goodsName"));
                        }
                        statisticBean.setMoney(statisticObject.getLong("money"));
                        statisticBean.setPrice(statisticObject.getInt("prices"));
                        statisticBean.setNuit(statisticObject.getInt("unit"));
                        statisticBean.setWeight(statisticObject.getInt("weight"));
                        beans.add(statisticBean);
                    }
                    // Size and beans are set only when the order has at least one detail line;
                    // otherwise both keep their defaults.
                    goodsInfoBean.setSize(beans.size());
                    goodsInfoBean.setBeans(beans);
                }

                if (isContainUser) {
                    // Example: decoded goods "A" and "B" build "A B " in builder; trim gives "A
                    // B", which goes through formatOrderName like the server name set above.
                    goodsInfoBean.setName(ScaleUtil.formatOrderName(builder.toString().trim()));
                }
                // 设置员工的信息
                boolean is_boss = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                if (is_boss){
                    // 店主登录
                    int employee_id = goodsInfoBean.getEmployeeId();
                    // An employee id of 0, or an id with no stored name, is labelled "店主" (shop
                    // owner).
                    if (employee_id != 0){
                        String employeeName = SPHelper.getEmployeeName(getContext(), employee_id);
                        if (ScaleUtil.isStringEmpty(employeeName)){
                            // 设置为店主
                            goodsInfoBean.setCashier("店主");
                        } else {
                            goodsInfoBean.setCashier(employeeName);
                        }
                    } else {
                        goodsInfoBean.setCashier("店主");
                    }
                }else {
                    // For an employee login, every order gets that employee's nickname; without a
                    // stored profile, no cashier is set.
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
                    if (employeeInfo != null){
                        goodsInfoBean.setCashier(employeeInfo.getNickname());
                    }
                }
                salesStatisticDatas.add(goodsInfoBean);
            }
        }
    }

    @Override
    public void onSelectTime(String startTime, String endTime) {
        try {
            long sataDate = TimeUlit.dateStrToTimeMillis(startTime, "yyyy.MM.dd");
            long endDate = TimeUlit.dateStrToTimeMillis(endTime, "yyyy.MM.dd");
            String start = TimeUlit.timeMillisToDateStr(sataDate, "yyyy年MM月dd日");
            String end = TimeUlit.timeMillisToDateStr(endDate, "yyyy年MM月dd日");
            tv_date.setText(start + " 至 " + end);
            this.start = start;
            this.end = end;
        } catch (ParseException e) {
            // If either date fails to parse, the label and the stored range are left as they were.
            e.printStackTrace();
        }
    }

    /**
     * Moves background results onto the UI thread; what is the message type, arg1 is a count or a
     * failure code, and obj is the path text.
     */
    static class ExportOrderHandler extends BaseHandler<ExportOrderActivity> {

        private ExportOrderHandler(ExportOrderActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            ExportOrderActivity solid = getSolid();
            // When getSolid returns null the message is dropped and no view is touched.
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_EXPORT_SUCCEED:
                    solid.toExportOrderSucceed(msg.arg1, (String) msg.obj);
                    break;
                case MSG_EXPORT_FAIL:
                    solid.toExportOrderFail(msg.arg1);
                    break;
                case MSG_PRINT_ORDER:
                    solid.toPrintEnd();
                    break;
            }
        }
    }

    /**
     * Printing has no result screen, so only the loading dialog is closed.
     */
    private void toPrintEnd() {
        hideLoading();
        setLoadingDialogMessage(null);
    }

    /**
     * Switches to the result panel; total is the number of exported orders and path is the text
     * from the success message.
     */
    private void toExportOrderSucceed(int total, String path) {
        hideLoading();
        setLoadingDialogMessage(null);
        start_exprot.setVisibility(View.GONE);
        end_exprot.setVisibility(View.VISIBLE);
        // With orders, the count, path and share button are shown; with none, only the no-export
        // notice is visible.
        if (total > 0) {
            // 有数据
            tv_edit.setVisibility(View.VISIBLE);
            lay_export_data.setVisibility(View.VISIBLE);
            tv_path.setVisibility(View.VISIBLE);
            window_quit.setVisibility(View.VISIBLE);
            tv_no_export.setVisibility(View.GONE);
            // A null path keeps the earlier tv_path text.
            if (path != null) {
                tv_path.setText(path);
            }
            tv_size.setText(String.valueOf(total));
        } else {
            lay_export_data.setVisibility(View.GONE);
            tv_path.setVisibility(View.GONE);
            window_quit.setVisibility(View.GONE);
            tv_no_export.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Code 1 is a failed request or missing login data, and code 2 is an exception during paging;
     * any other code only closes the dialog.
     */
    private void toExportOrderFail(int type) {
        hideLoading();
        setLoadingDialogMessage(null);
        if (type == 1) {
            ToastUtils.showTextToast("导出交易记录失败");
        } else if (type == 2) {
            ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
        }
    }
}
