/*
 * Shows one statistics period's sales: a header with online, offline and combined money plus the
 * order count, above a paged, pull-to-refresh list of orders. The header starts from the values
 * given to initData. A background thread then downloads order pages of twenty, refetching the
 * period totals first on refresh, and posts each outcome to DayDetailHandler, which applies it on
 * the main thread. dataIndex and totalPage carry the paging state between loadFirst, loadNextPage
 * and the success callback. A long press opens a delete popup; confirming sends a signed delete
 * request and, when the server accepts it, removes the row, subtracts its amount from the header
 * and tells the registered IOrederChanageListener, which is also told when a reload changes the
 * order counts.
 */
package com.android.bt.scale.statistics;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.LoadFinishCallBack;
import com.android.bt.scale.widget.adapter.PerTodayDetailAdapter;
import com.android.bt.scale.widget.popwindow.OrderDeleteWindow;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the row click listener for PerTodayDetailAdapter and the confirm listener for the
 * delete popup, so taps, long presses and deletions all come back into this fragment's state.
 */
public class DayDetailFragment extends BaseFragment implements PerTodayDetailAdapter.OnItemClickListener, OrderDeleteWindow.IOrderDeleteListener {

    public static final String TAG = "DayDetailFragment";

    /**
     * What codes that the loader thread posts to mHandler; the success message carries the parsed
     * page as msg.obj, and the failure message carries nothing.
     */
    private static final int MSG_GET_DETAIL_SUCCEED = 4101;
    private static final int MSG_GET_DETAIL_FAIL = 4102;

    /**
     * Page size sent with every order request; the server's pageTotal says how many pages of this
     * size exist.
     */
    private static final int GET_ORDERS_LEN = 20;

    /**
     * One-based number of the next page to request. loadFirst resets it to 1 and only a successful
     * page load advances it, so a failed load retries the same page.
     */
    private int dataIndex = 0;
    /**
     * Page count taken from the last order response; it is 0 from loadFirst until a page arrives,
     * which keeps loadNextPage from requesting anything early.
     */
    private int totalPage;

    private boolean isclose;

    private DayDetailHandler mHandler;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadFinishCallBack mLoadFinisCallBack;
    private PerTodayDetailAdapter mAdapter;

    private List<SalesStatisticData> list = new ArrayList<>();

    private LinearLayout lay_waiting;
    private LinearLayout lay_have;

    private TextView autofit_money;
    private AnimationDrawable animationDrawable;
    private TextView tv_phone_money;
    private TextView tv_cash_money;
    private TextView tv_shop_no;

    private OrderDeleteWindow orderDeleteWindow;
    private SalesStatisticData deleteData;//待删除的销售数据

    //传递过来的数据
    private int onlineCount;
    /**
     * Money fields hold hundredths, since the header divides them by 100 before showing them; pay
     * type 0 is booked as offline and any other pay type as online.
     */
    private int offlineCount;
    private long online;
    private long offline;
    /**
     * A timetype of 4 makes every request use the endpoints without startTime and endTime; any
     * other value sends the range.
     */
    private int timetype;
    private long startTime;
    private long endTime;

    //初始订单数，用于判断订单是否有变化
    private int onlineCount_old;
    private int offlineCount_old;
    /**
     * Set through setOrederChanageListener and called after a successful delete and after a reload
     * whose counts differ from the ones first passed in.
     */
    private IOrederChanageListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_day_detail;
    }

    @Override
    protected void init() {
        // The handler is created here, before initView runs, because initView starts the first
        // load, which posts its result to mHandler.
        mHandler = new DayDetailHandler(this);
    }

    /**
     * Fills the header from the initData values at once, shows the waiting layout with its
     * animation, and starts loading page 1 without refetching totals; the waiting layout stays
     * until the first result or failure arrives.
     */
    @Override
    protected void initView(View view) {
        //初始化布局
        initView1(view);

        //填充统计数据
        autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online + offline, 100, 2), "###,###.##"));
        // Each money value goes through DoubleOperation.div with divisor 100 and scale 2, e.g.
        // online 12345 becomes 123.45 before ScaleUtil formats it.
        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online, 100, 2), "#.##"));
        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(offline, 100, 2), "#.##"));
        tv_shop_no.setText("总销售数：" + (onlineCount + offlineCount) + "笔");

        lay_waiting.setVisibility(View.VISIBLE);
        lay_have.setVisibility(View.GONE);
        animationDrawable.start();

        loadFirst(false);
    }

    @Override
    protected void doDestroy() {
        // Cancels the OkHttp requests registered under this fragment as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isclose = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isclose = true;
    }

    /**
     * Call before the view is built, because initView shows these values. The counts are also
     * copied into the _old fields so that later reloads can tell whether the number of orders
     * changed.
     */
    public void initData(int orderCount, int muteOrderCount, long money, long muteMoney, int timetype, long startTime, long endTime) {
        this.onlineCount = orderCount;
        this.offlineCount = muteOrderCount;
        this.online = money;
        this.offline = muteMoney;
        this.timetype = timetype;
        this.startTime = startTime;
        this.endTime = endTime;

        this.onlineCount_old = orderCount;
        this.offlineCount_old = muteOrderCount;
    }

    //初始化布局
    private void initView1(View view) {
        autofit_money = (TextView) view.findViewById(R.id.autofit_money);
        tv_phone_money = (TextView) view.findViewById(R.id.tv_phone_money);
        tv_cash_money = (TextView) view.findViewById(R.id.tv_cash_money);
        tv_shop_no = (TextView) view.findViewById(R.id.tv_shop_no);
        //内容页面
        lay_have = (LinearLayout) view.findViewById(R.id.lay_have);
        //等待页面
        lay_waiting = (LinearLayout) view.findViewById(R.id.lay_waiting);
        ImageView animationIV = (ImageView) view.findViewById(R.id.animationIV);
        animationIV.setImageResource(R.drawable.anim_list);
        // The cast works only if anim_list, set just above, is an animation-list drawable.
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();

        //订单列表
        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The recycler view doubles as the LoadFinishCallBack; both load outcomes call
        // loadFinish(false) on it, so the list is always told that the load it triggered has
        // ended.
        mLoadFinisCallBack = mRecyclerView;
        mRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Reaching the end of the list asks for the next page; loadNextPage ignores the
                // request once the last page has been loaded.
                loadNextPage();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads from page 1 and refetches the period totals first.
                loadFirst(true);
            }
        });
        // 设置下拉时圆圈的颜色，可以设置多个，每隔颜色值代表旋转一周
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new PerTodayDetailAdapter(list, getActivity());
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(this);
        // One popup is created here and reused for every long press.
        orderDeleteWindow = new OrderDeleteWindow(getActivity(), this);
    }

    @Override
    public void onItemClickListener(int position) {
        // position indexes the same list object the adapter displays, so it maps directly to the
        // tapped order.
        SalesStatisticData data = list.get(position);
        startActivity(OrderDetailActivity.getLaunchIntent(getActivity(), data));
    }

    /**
     * Stores the pressed order in deleteData for onDelete and anchors the delete popup to the row,
     * moving it above the row when the row sits near the bottom of the screen.
     */
    @Override
    public void onItemLongClickListener(int width, View view, int position) {
        //显示一个可供删除的开关
        //获取view在窗口中的位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        //当前item距离屏幕底部的高度不大于item的高度时，弹出框显示在item上方
        int isBottomShow = -20;
        deleteData = list.get(position);
        // location[1] is the row's top in the window. If the space from there to the screen bottom
        // is no more than the row height, the popup is raised by the row height plus the popup
        // height, less 20. Example: screen 1920, top 1800, row 150 gives 120 <= 150, so the offset
        // is -(150 + popup height) + 20. Otherwise -20 makes the popup overlap the row's bottom by
        // 20 pixels.
        if ((ScaleUtil.getScreenHeight(getActivity()) - location[1]) <= view.getHeight()) {
            isBottomShow = -(view.getHeight() + orderDeleteWindow.getContentView().getHeight()) + 20;
        }
        orderDeleteWindow.showAsDropDown(view, width, isBottomShow);
    }

    @Override
    public void onDelete() {
        // Runs when the user confirms in the popup; it acts on the order stored by the last long
        // press.
        doDeleteOrderData();
    }

    //删除单条订单详情
    private void doDeleteOrderData() {
        // Does nothing until a row has been long-pressed. Without a saved login token it shows a
        // failure toast and sends no request.
        if (deleteData != null) {
            String loginToken = (String) SPHelper.get(getActivity(), "loginToken", null);
            if (loginToken == null) {
                ToastUtils.showTextToast("删除订单失败");
                return;
            }
            // The loading indicator covers the request, and both callbacks hide it.
            showLoading();
            String url = ScaleOkHttpConstants.SERVER_IP + "orderService/uploadManualAccount";
            String json = packageDeleteOrderJsonParams(loginToken, deleteData);
            OkHttpUtils.post()
                    .url(url)
                    .addParams("json", json)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
                            hideLoading();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            hideLoading();
                            if (!ScaleUtil.isStringEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getInt("codeId") == 1) {
                                        // codeId 1 means the delete was accepted. The row is
                                        // dropped and its closeMoney is taken off the matching
                                        // side: pay type 0 lowers offline money and count, any
                                        // other type lowers online. Example: offline 5000 minus an
                                        // order of 1200 leaves 3800, which the header divides into
                                        // 38.
                                        list.remove(deleteData);
                                        mAdapter.notifyDataSetChanged();
                                        //刷新头部数据
                                        if (deleteData.getPayType() == 0) {
                                            //线下支付方式
                                            offline = offline - deleteData.getCloseMoney();
                                            offlineCount = offlineCount - 1;
                                        } else {
                                            //线上支付方式
                                            online = online - deleteData.getCloseMoney();
                                            onlineCount = onlineCount - 1;
                                        }
                                        //刷新头部数据
                                        autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online + offline, 100, 2), "###,###.##"));
                                        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online, 100, 2), "#.##"));
                                        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(offline, 100, 2), "#.##"));
                                        int count = onlineCount + offlineCount;
                                        tv_shop_no.setText("总销售数：" + count + "笔");
                                        //刷新上级数据
                                        mListener.onOrederChanage();
                                    } else {
                                        // Any other codeId shows the server's message; the return
                                        // below skips the generic error toast.
                                        ToastUtils.showTextToast(jsonObject.getString("message"));
                                    }
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached on an empty body or on any exception thrown while parsing
                            // the reply or updating the header.
                            ToastUtils.showTextToast("服务器异常，请稍后重试");
                        }
                    });
        }
    }

    /**
     * Builds the delete payload by hand: a token, an orderList holding a single delete entry for
     * the order number, and sellerId only when a saved UserInfo exists. The shape is
     * {"token":"…","orderList":[{"operateType":"delete","orderNo":"…"}],"sellerId":…}. The string
     * is passed through ScaleOkHttpUtils.getSignNoUrlDecode, and that result is posted as the json
     * parameter.
     */
    private String packageDeleteOrderJsonParams(String loginToken, SalesStatisticData deleteData) {
        UserInfo userInfo = (UserInfo) SPHelper.getObject(getActivity(), "userInfo");
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"token\":\"").append(loginToken).append("\"");
        builder.append(",\"orderList\":[");
        builder.append("{");
        builder.append("\"operateType\":\"").append("delete").append("\"");
        builder.append(",\"orderNo\":\"").append(deleteData.getOrderNo()).append("\"");
        builder.append("}");
        builder.append("]");
        if (userInfo != null) {
            builder.append(",\"sellerId\":").append(userInfo.getSellerId());
        }
        builder.append("}");
        return ScaleOkHttpUtils.getSignNoUrlDecode(getActivity(), builder.toString());
    }

    /**
     * Resets paging to page 1 and clears totalPage, which blocks loadNextPage until this load
     * succeeds; the shown list is cleared only when the page 1 result arrives.
     */
    private void loadFirst(boolean isReFresh) {
        dataIndex = 1;
        totalPage = 0;
        getData(isReFresh);
    }

    private void loadNextPage() {
        // Example: with pageTotal 3, after pages 1, 2 and 3 succeed, dataIndex is 4; 4 <= 3 fails,
        // so no further request is made.
        if (dataIndex <= totalPage) {
            getData(false);
        }
    }

    /**
     * isAllData为true时先查询销售总额，再分页查询订单
     */
    private void getData(final boolean isAllData) {
        //获得最新数据，这里在开启一个线程去请求回掉
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking requests run on a new thread, and results reach the views only through
                // mHandler messages handled on the main thread. Any unsuccessful order response,
                // empty body, codeId other than 1, or exception ends in the failure message.
                try {
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    //获取登录的保存信息
                    boolean isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                    // The saved login flag, true when never saved, chooses boss or employee
                    // endpoints, and timetype 4 chooses the overload without a time range; the
                    // order request below is chosen the same way.
                    if (isAllData) {
                        String url = isBossLogin ?
                                timetype == 4 ? ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), loginToken) : ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), loginToken, startTime, endTime) :
                                timetype == 4 ? ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), loginToken) : ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), loginToken, startTime, endTime);
                        Response response = OkHttpUtils
                                .get()
                                .tag(this)
                                .url(url)
                                .build()
                                .execute();
                        // If the totals request fails or returns a codeId other than 1, loading
                        // still goes on to the order page and the header keeps its previous
                        // values; a missing key likewise keeps its old value.
                        if (response != null && response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            if (ScaleUtil.isStringEmpty(jsonStr)) {
                                mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getInt("codeId") == 1) {
                                JSONObject data = jsonObject.getJSONObject("dataObject");
                                if (data.has("offline"))
                                    offline = data.getLong("offline");
                                if (data.has("online"))
                                    online = data.getLong("online");
                                if (data.has("offlineCount"))
                                    offlineCount = data.getInt("offlineCount");
                                if (data.has("onlineCount"))
                                    onlineCount = data.getInt("onlineCount");
                                // Both money totals at 0 are treated as nothing to show: the
                                // failure message is sent and no order page is requested.
                                if (offline == 0 && online == 0) {
                                    mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                                    return;
                                }
                            }
                        }
                    }

                    String url = isBossLogin ?
                            timetype == 4 ? ScaleOkHttpUtils.getOrdersByPage(getActivity(), loginToken, dataIndex, GET_ORDERS_LEN) : ScaleOkHttpUtils.getOrdersByPage(getActivity(), loginToken, dataIndex, startTime, endTime, GET_ORDERS_LEN) :
                            timetype == 4 ? ScaleOkHttpUtils.getEmployeeOrdersByPage(getActivity(), loginToken, dataIndex, GET_ORDERS_LEN) : ScaleOkHttpUtils.getEmployeeOrdersByPage(getActivity(), loginToken, dataIndex, startTime, endTime, GET_ORDERS_LEN);
                    // Looks up a stored image for each goods name while the page is parsed.
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();
                    List<SalesStatisticData> orderList = new ArrayList<>();
                    Response response = OkHttpUtils
                            .get()
                            .tag(this)
                            .url(url)
                            .build()
                            .execute();
                    if (response != null && response.isSuccessful()) {
                        String jsonStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(jsonStr)) {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getInt("codeId") == 1) {
                                JSONObject data = jsonObject.getJSONObject("dataObject");
                                // totalPage is refreshed from every page, so loadNextPage follows
                                // the server's latest count.
                                totalPage = data.getInt("pageTotal");
                                JSONArray array = data.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject1 = array.getJSONObject(i);
                                        StringBuilder builder = null;
                                        boolean islong = false;
                                        // An order number of exactly 20 characters switches on the
                                        // hex goods-name decoding below and a builder that
                                        // collects the decoded names.
                                        if (jsonObject1.getString("orderNo").length() == 20) {
                                            builder = new StringBuilder();
                                            islong = true;
                                        }

                                        SalesStatisticData salesStatisticData = new SalesStatisticData();
                                        if (jsonObject1.has("discount"))
                                            salesStatisticData.setDiscount(jsonObject1.getInt("discount"));
                                        // orderFee arrives as a string; a non-numeric value throws
                                        // to the outer catch and fails the whole page, while a bad
                                        // updateTime below skips only that one order.
                                        long fee = Long.parseLong(jsonObject1.getString("orderFee"));
                                        salesStatisticData.setMoney(fee);
                                        long orderDiscountPrice = jsonObject1.getLong("orderDiscountPrice");
                                        // closeMoney comes from orderDiscountPrice, and it is the
                                        // amount taken off the header when this order is deleted.
                                        salesStatisticData.setCloseMoney(orderDiscountPrice);
                                        String name = ScaleUtil.formatOrderName(jsonObject1.getString("orderName"));
                                        salesStatisticData.setName(name);
                                        salesStatisticData.setOrderNo(jsonObject1.getString("orderNo"));
                                        //优惠金额
                                        if (jsonObject1.has("preferentialPrice"))
                                            salesStatisticData.setDiscountMoney(jsonObject1.getLong("preferentialPrice"));
                                        try {
                                            salesStatisticData.setTime(Long.parseLong(jsonObject1.getString("updateTime")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            continue;
                                        }
                                        // fromPlatform becomes the pay type; the delete path books
                                        // type 0 as offline and every other type as online.
                                        salesStatisticData.setPayType(Integer.parseInt(jsonObject1.getString("fromPlatform")));

                                        if (jsonObject1.has("employeeId"))
                                            salesStatisticData.setEmployeeId(jsonObject1.getInt("employeeId"));
                                        if (jsonObject1.has("guestId"))
                                            salesStatisticData.setGuestId(jsonObject1.getInt("guestId"));

                                        // orderDetails is a JSON array stored as a string, so it
                                        // is parsed a second time; an empty array leaves the order
                                        // with no goods list and no size set.
                                        String dataStr = jsonObject1.getString("orderDetails");
                                        JSONArray jsonArray = new JSONArray(dataStr);
                                        if (jsonArray.length() > 0) {
                                            List<StatisticBean> goodsList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                                StatisticBean statisticsBean = new StatisticBean();
                                                statisticsBean.setClosePrice(jsonObject2.getInt("closePrices"));
                                                statisticsBean.setNumber(jsonObject2.getInt("count"));
                                                if (jsonObject2.has("goodsId"))
                                                    statisticsBean.setGoodid(jsonObject2.getInt("goodsId"));
                                                //订单号长度为20时，商品名称是GBK编码的16进制字符串
                                                if (islong) {
                                                    String goodName = new String(ScaleUtil.hexStringToBytes(jsonObject2.getString("goodsName")), "GBK");
                                                    statisticsBean.setName(goodName);
                                                    builder.append(goodName + " ");
                                                } else {
                                                    statisticsBean.setName(jsonObject2.getString("goodsName"));
                                                }
                                                statisticsBean.setMoney(jsonObject2.getLong("money"));
                                                statisticsBean.setPrice(jsonObject2.getInt("prices"));
                                                statisticsBean.setNuit(jsonObject2.getInt("unit"));
                                                statisticsBean.setWeight(jsonObject2.getInt("weight"));
                                                if (jsonObject2.has("goodsName")) {
                                                    String goodName = jsonObject2.getString("goodsName");
                                                    if (islong)
                                                        goodName = new String(ScaleUtil.hexStringToBytes(jsonObject2.getString("goodsName")), "GBK");

                                                    // A stored image for the name is used first;
                                                    // otherwise ScaleUtil.findDefGoodIndex gives a
                                                    // default index, e.g. 3 yields def_3.png, and a
                                                    // negative index leaves the image null.
                                                    String imgUrl = goodDao.queryGoodImgOnName(goodName);
                                                    if (imgUrl == null) {
                                                        //找相对应的图片
                                                        int defImgIndex = ScaleUtil.findDefGoodIndex(goodName);
                                                        if (defImgIndex >= 0)
                                                            imgUrl = "def_" + defImgIndex + ".png";
                                                    }
                                                    statisticsBean.setImgurl(imgUrl);
                                                }
                                                goodsList.add(statisticsBean);
                                            }
                                            salesStatisticData.setSize(goodsList.size());
                                            salesStatisticData.setBeans(goodsList);
                                        }
                                        //当name是16进制的时候，如果有多个商品，需要把商品之间加入空格，便于查询
                                        if (islong)
                                            salesStatisticData.setName(ScaleUtil.formatOrderName(builder.toString().trim()));
                                        orderList.add(salesStatisticData);
                                    }
                                }

                                // Success is posted even when the data array is empty, so an empty
                                // page still advances dataIndex and ends the waiting view.
                                Message msg = new Message();
                                msg.what = MSG_GET_DETAIL_SUCCEED;
                                msg.obj = orderList;
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached by every path that did not return earlier, including exceptions caught
                // above.
                mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
            }
        }).start();
    }

    /**
     * Runs the loader thread's messages on the handler's thread and calls into the fragment
     * returned by getSolid; when that is null the message is dropped.
     */
    static class DayDetailHandler extends BaseHandler<DayDetailFragment> {

        private DayDetailHandler(DayDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DayDetailFragment fragment = getSolid();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DETAIL_SUCCEED:
                    fragment.toGetDetailSucceed((List<SalesStatisticData>) msg.obj);
                    break;
                case MSG_GET_DETAIL_FAIL:
                    fragment.toGetDetailFail();
                    break;
            }
        }
    }

    private void toGetDetailSucceed(List<SalesStatisticData> list) {
        // Results that arrive after the view is gone are discarded without touching dataIndex or the views.
        if (getView() == null)
            return;

        // A dataIndex of 1 means this is the first page of a fresh load, so the old rows are
        // cleared and the page replaces them instead of being appended.
        if (dataIndex == 1)
            this.list.clear();
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mLoadFinisCallBack.loadFinish(false);
        // dataIndex is advanced only here, so the next loadNextPage asks for the following page.
        dataIndex++;
        //刷新头部数据
        autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online + offline, 100, 2), "###,###.##"));
        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online, 100, 2), "#.##"));
        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(offline, 100, 2), "#.##"));
        int count = onlineCount + offlineCount;
        tv_shop_no.setText("总销售数：" + count + "笔");

        // The _old counts are set only in initData, so every later successful load notifies the
        // listener again while the counts differ from those first values.
        if (onlineCount != onlineCount_old || offlineCount != offlineCount_old) {
            //订单数有变化，刷新上级数据
            mListener.onOrederChanage();
        }
    }

    /**
     * On failure the rows and dataIndex are kept, and the waiting layout is swapped for the
     * content so the screen does not stay on the animation; the refresh spinner and the list's
     * load state are also ended.
     */
    private void toGetDetailFail() {
        if (getView() == null)
            return;

        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mLoadFinisCallBack.loadFinish(false);
    }

    public void setOrederChanageListener(IOrederChanageListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Callback for the parent screen, fired when deletions or reloads change the orders shown
     * here.
     */
    interface IOrederChanageListener {
        public void onOrederChanage();
    }
}
