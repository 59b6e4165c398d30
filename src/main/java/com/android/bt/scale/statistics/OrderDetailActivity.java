/*
 * Shows one sales record passed in through an Intent and lets the user print it on a Bluetooth
 * printer. getLaunchIntent packs a SalesStatisticData under the key "info". init reads that record
 * back, binds the views, then fills the item list, pay type, amounts and worker label. A print tap
 * checks the printer preferences and shows loading. A worker thread then fetches guest details
 * over HTTP, posts MSG_GET_GUEST_INFO so OrderDetailHandler hides loading, and builds an
 * OrmliteOrder with detail rows for PrintUtil. doOnlineOrderRefund sends a refund request for the
 * same order number and reports the server's answer in toasts.
 */
package com.android.bt.scale.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.adapter.PerTodayAloneAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message code the print thread sends once the guest lookup has ended, whatever its outcome;
     * the handler turns it into a toGetGuestInfo call.
     */
    private static final int MSG_GET_GUEST_INFO = 4301;

    private TextView autofit_money;
    private ImageView iamge_pay_type;
    private PerTodayAloneAdapter mAdapter;
    /**
     * The record being shown and printed, set once in init from the "info" extra; showView checks
     * it for null before use.
     */
    private SalesStatisticData oldData;
    /**
     * Same instance the adapter wraps, so appending to it and then notifying the adapter is how
     * rows reach the ListView.
     */
    private List<StatisticBean> list = new ArrayList<>();
    private TextView text_pay_type, tv_money, tv_dist_money, tv_worker;
    private OrderDetailHandler mHandler;

    /**
     * Reaches the activity only through getSolid(); when that returns null the message is dropped.
     */
    static class OrderDetailHandler extends BaseHandler<OrderDetailActivity> {
        private OrderDetailHandler(OrderDetailActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderDetailActivity solid = getSolid();
            if (solid == null) return;
            switch (msg.what) {
                case MSG_GET_GUEST_INFO:
                    solid.toGetGuestInfo();
                    break;
            }
        }
    }

    /**
     * Only hides the loading indicator shown by onClick; the guest fields fetched on the print
     * thread stay there.
     */
    private void toGetGuestInfo() {
        hideLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void init() {
        mHandler = new OrderDetailHandler(this);
        // Has to run before initView and showView because showView reads oldData; getExtras()
        // relies on the Intent carrying a Bundle, as getLaunchIntent builds it.
        oldData = (SalesStatisticData) getIntent().getExtras().getSerializable("info");
        initView();
        showView();
    }

    /**
     * The "info" key here must match the key init reads back.
     */
    public static Intent getLaunchIntent(Context context, SalesStatisticData data) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", data);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void doDestroy() {
    }

    private void initView() {
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView btn_printf = findViewById(R.id.btn_printf);
        tv_worker = findViewById(R.id.tv_worker);
        autofit_money = findViewById(R.id.autofit_money);
        tv_money = findViewById(R.id.tv_money);
        tv_dist_money = findViewById(R.id.tv_dist_money);
        text_pay_type = findViewById(R.id.text_pay_type);
        iamge_pay_type = findViewById(R.id.iamge_pay_type);
        ListView listview = findViewById(R.id.listview);
        mAdapter = new PerTodayAloneAdapter(list, getContext());
        listview.setAdapter(mAdapter);
        btn_printf.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    private void showView() {
        if (oldData != null) {
            // A null or empty bean list leaves the list empty, and the adapter is still notified
            // at the end.
            if (oldData.getBeans() != null && oldData.getBeans().size() > 0) {
                list.addAll(oldData.getBeans());
            }
            //支付方式 1 微信 2 支付宝 其他 现金
            switch (oldData.getPayType()) {
                case 1:
                    text_pay_type.setText("微信支付");
                    iamge_pay_type.setBackgroundResource(R.mipmap.icon_pay_wx);
                    break;
                case 2:
                    text_pay_type.setText("支付宝支付");
                    iamge_pay_type.setBackgroundResource(R.mipmap.icon_pay_zfb);
                    break;
                // Any pay type other than 1 or 2, including 0, is shown as cash.
                default:
                    text_pay_type.setText("现金支付");
                    iamge_pay_type.setBackgroundResource(R.mipmap.icon_pay_xj);
                    break;
            }
            // Stored amounts are divided by 100 to two places before formatting, e.g. 12350
            // becomes 123.5, then gets the "¥" prefix.
            tv_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(oldData.getMoney(), 100.0, 2), "#.##"));
            tv_dist_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(oldData.getDiscountMoney(), 100.0, 2), "#.##"));
            // The closing amount uses a grouping pattern and no currency sign.
            autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(oldData.getCloseMoney(), 100.0, 2), "###,###.##"));
            // A missing isBossLogin preference counts as boss login, so the record's employee is
            // looked up by id.
            if ((boolean) SPHelper.get(getContext(), "isBossLogin", true)) {
                tv_worker.setVisibility(View.VISIBLE);
                int id = oldData.getEmployeeId();
                // Both an id of 0 and an id with no stored name fall back to the owner label.
                if (id != 0) {
                    String name = SPHelper.getEmployeeName(getContext(), id);
                    if (ScaleUtil.isStringEmpty(name))
                        tv_worker.setText("店主");
                    else
                        tv_worker.setText(name);
                } else
                    tv_worker.setText("店主");
            } else {
                // An employee login shows the logged-in employee's nickname rather than the
                // record's employee; without stored employeeInfo the label keeps its layout text.
                EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(getContext(), "employeeInfo");
                if (employeeInfo != null)
                    tv_worker.setText(employeeInfo.getNickname());
            }
        }
        // Sits outside the null check, so the adapter refresh happens even with no record.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_printf:
                // Checks run in this order: a bound printer (default false), the connection flag
                // in DevicesService, then the enabled flag (default true); the first one that
                // fails shows its toast and nothing is printed.
                if (!(boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false)) {
                    ToastUtils.showTextToast("您还没有绑定蓝牙打印机");
                } else if (!DevicesService.isPrintfOnline) {
                    ToastUtils.showTextToast("蓝牙打印机未连接");
                } else if (!(boolean) SPHelper.get(getContext(), "isUseBtPrintf", true)) {
                    ToastUtils.showTextToast("蓝牙打印机未启用");
                } else {
                    // The loading indicator is hidden later by the handler message from the print
                    // thread.
                    showLoading();
                    doPrintfOrder();
                }
                break;
        }
    }

    private void doPrintfOrder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Repeats the three onClick checks on the worker thread, since the flags can
                // change between the tap and the thread start; if any fails now, no order is built
                // and no handler message is sent.
                if ((boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false) &&
                        (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true) &&
                        DevicesService.isPrintfOnline) {
                    OrmliteOrder order = new OrmliteOrder();
                    try {
                        // The token defaults to null when none is stored and is passed as is to
                        // the URL builder.
                        String token = (String) SPHelper.get(getContext(), "loginToken", null);
                        String url = ScaleOkHttpUtils.getDaltaliaGuestById(getContext(), token, oldData.getGuestId());
                        // Synchronous execute blocks the calling thread, which is why the lookup
                        // runs inside this worker thread.
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject obj = new JSONObject(result);
                                // Only codeId 1 fills the customer phone, name and address; any
                                // other code, a failed response, a missing key or an exception
                                // leaves them unset, and printing goes on.
                                if (obj.getInt("codeId") == 1) {
                                    JSONObject object = obj.getJSONObject("dataObject");
                                    order.setCustomPhone(object.getString("phoneNumber"));
                                    order.setCustomName(object.getString("name"));
                                    order.setCustomAddress(object.getString("address"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent after the lookup whatever its result, so loading is hidden before the
                    // print call itself.
                    mHandler.sendEmptyMessage(MSG_GET_GUEST_INFO);
                    // Record fields are copied unscaled, unlike the display, which divides amounts
                    // by 100.
                    order.setEmployeeId(oldData.getEmployeeId());
                    order.setGuestId(oldData.getGuestId());
                    order.setOrderClosingPrices(oldData.getCloseMoney());
                    order.setOrderDiscount(oldData.getDiscount());
                    order.setOrderDiscountMoney(oldData.getDiscountMoney());
                    order.setOrderGoodsName(oldData.getName());
                    order.setOrderGoodsSum(oldData.getSize());
                    order.setOrderKey(oldData.getOrderNo());
                    order.setOrderTimestamp(oldData.getTime());
                    order.setOrderTotalPrices(oldData.getMoney());
                    order.setPayType(oldData.getPayType());
                    List<OrmliteOrderDetail> lists = new ArrayList<>();
                    if (oldData.getBeans() != null) {
                        // Each StatisticBean becomes one OrmliteOrderDetail, kept in the same
                        // order as the list on screen.
                        for (StatisticBean bean : oldData.getBeans()) {
                            OrmliteOrderDetail detail = new OrmliteOrderDetail();
                            detail.setGoodImg(bean.getImgurl());
                            detail.setGoodName(bean.getName());
                            detail.setGoodNumber(bean.getGoodid());
                            detail.setOrderClosePrices(bean.getClosePrice());
                            detail.setOrderGoodCount(bean.getNumber());
                            detail.setOrderGoodPrices(bean.getPrice());
                            detail.setOrderGoodUnit(bean.getNuit());
                            detail.setOrderGoodWeight(bean.getWeight());
                            detail.setOrderMoney(bean.getMoney());
                            lists.add(detail);
                        }
                    }
                    // Runs on this worker thread with the assembled order and its detail rows.
                    PrintUtil.getInstance().newPrintOrderData(0, order, lists);
                }
            }
        }).start();
    }

    /**
     * 执行订单退款
     */
    private void doOnlineOrderRefund() {
        // The request is sent asynchronously; both callbacks hide loading before showing a toast.
        String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
        // The amount sent is the record's closing amount divided by 2.
        String url = ScaleOkHttpUtils.getOnlineRefund(getContext(), loginToken, oldData.getOrderNo(), oldData.getCloseMoney() / 2L);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                // An empty body is treated as a server error.
                if (ScaleUtil.isStringEmpty(response)) {
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int codeId = jsonObject.getInt("codeId");
                    // codeId 1 means the refund succeeded; any other code shows the server's
                    // "message", and a JSON parse error falls into the catch with the generic
                    // error toast.
                    if (codeId == 1) {
                        ToastUtils.showTextToast("退款成功");
                    } else {
                        ToastUtils.showTextToast(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showTextToast("服务器异常，请稍后重试");
                }
            }
        });
    }
}
