/*
 * Lists one customer's orders for a time range, fetched page by page from the server and shown in
 * a recycler view with pull-to-refresh and load-more. init reads the customer id, name and range
 * from the intent and loads page 1. A refresh restarts at page 1, and reaching the end of the list
 * requests the next page while pages remain. getData runs the request and JSON parsing on a new
 * thread and posts the built list or a failure through CustomOneHandler. The handler's code
 * updates the shared list, the adapter and the page counter, and tapping a row opens that order's
 * detail screen.
 */
package com.android.bt.scale.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.bean.StatisticBean;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.LoadFinishCallBack;
import com.android.bt.scale.widget.adapter.CustomerOneAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomOneActivity extends BaseActivity implements CustomerOneAdapter.OnItemClickListener {

    /**
     * Backing list shared with the adapter. Only the handler's result methods change it, and row
     * clicks index into it.
     */
    private List<SalesStatisticData> list = new ArrayList<>();
    private CustomerOneAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadFinishCallBack mLoadFinisCallBack;
    private CustomOneHandler mHandler;

    /**
     * Page size sent with every request.
     */
    private static final int GET_ORDERS_LEN = 20; //每次拉取的数据数。
    private static final int MSG_GET_DETAIL_SUCCEED = 3901; //查询客户明细接口成功
    private static final int MSG_GET_DETAIL_FAIL = 3902;//查询客户明细接口失败

    private long startTime;//开始时间
    private long endTime;//结束时间
    private int id;//客户id

    /**
     * 1-based number of the page to request next. loadFristData sets it to 1, and it advances only
     * after a successful page.
     */
    private int dataIndex = 0;
    /**
     * Filled from pageTotal in each response. It is 0 after a reset, so no next page is fetched
     * until page 1 has answered.
     */
    private int totalPage;//总页数
    private String name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_one;
    }

    @Override
    protected void init() {
        mHandler = new CustomOneHandler(this);

        // Missing extras read as 0 or null; the name only affects the title.
        id = getIntent().getIntExtra("id", 0);
        startTime = getIntent().getLongExtra("startTime",0);
        endTime = getIntent().getLongExtra("endTime",0);
        name = getIntent().getStringExtra("name");
        initView();

        showLoading();
        loadFristData();
    }

    /**
     * Dates that already have a header in the current listing. The list is cleared only when
     * reloading from page 1, so a day that spans two pages still gets a single header.
     */
    private List<String> dateList = new ArrayList<>();

    private void initView() {
        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        TextView text_title = (TextView) findViewById(R.id.text_title);

        // Without a name, the layout's own title text stays.
        if (!ScaleUtil.isStringEmpty(name)){
            text_title.setText("明细" + "("+name+")");
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AutoLoadRecyclerView recyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view itself is the load-finish callback, and it is told after every
        // response.
        mLoadFinisCallBack = recyclerView;
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFristData();
            }
        });

        recyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CustomerOneAdapter(list, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }
    /**
     * getSolid returns the activity or null; when it is null the message is dropped, so a result
     * that arrives after the activity is gone does nothing.
     */
    static class CustomOneHandler extends BaseHandler<CustomOneActivity>{

        private CustomOneHandler( CustomOneActivity solid) {
            super(solid);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomOneActivity solid = getSolid();
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DETAIL_SUCCEED:
                    // The worker thread puts a List<SalesStatisticData> in obj for this code, so
                    // the unchecked cast holds.
                    List<SalesStatisticData> salesStatisticDatas = (List<SalesStatisticData>) msg.obj;
                    solid.toGetDetailSucceed(salesStatisticDatas);
                    break;
                case MSG_GET_DETAIL_FAIL:
                    solid.toGetDetailFail();
                    break;
            }
        }
    }

    //查询客户明细接口成功
    private void toGetDetailSucceed(List<SalesStatisticData> salesStatisticDatas) {
        // For page 1 the old rows are cleared before appending, so a refresh replaces rows instead
        // of duplicating them. Example with pageTotal 3: page 1 succeeds and dataIndex becomes 2.
        // Two load-mores then fetch pages 2 and 3, leaving dataIndex at 4, after which
        // loadNextPage fetches nothing.
        hideLoading();
        if (dataIndex == 1) {
            list.clear();
        }
        if (salesStatisticDatas != null && salesStatisticDatas.size() > 0) {
            list.addAll(salesStatisticDatas);
        }
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadFinisCallBack.loadFinish(false);
        // 本页加载成功，下次拉取下一页
        dataIndex++;
    }

    //查询客户明细接口失败
    private void toGetDetailFail() {
        // Leaves list and dataIndex as they are, so the same page is requested again on the next
        // load-more or refresh.
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadFinisCallBack.loadFinish(false);
    }

    /**
     * 获取第一页数据
     */
    private void loadFristData() {
        // Resetting totalPage to 0 also keeps loadNextPage from fetching until the first page
        // returns its pageTotal.
        dateList.clear();
        dataIndex = 1;
        totalPage = 0;
        getData();
    }

    /**
     * 获取下一页数据
     */
    private void loadNextPage() {
        // dataIndex is the page not yet loaded, so fetching continues while it is at most
        // totalPage.
        if (dataIndex <= totalPage) {
            getData();
        }
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The stored login token and the current dataIndex are read on this worker
                    // thread when the URL is built.
                    String loginToken = (String) SPHelper.get(getContext(), "loginToken", null);

                    String url = ScaleOkHttpUtils.listSolidiGuestOrder(getContext(), loginToken, startTime, endTime, dataIndex, GET_ORDERS_LEN,id);

                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                    List<SalesStatisticData> beanList = new ArrayList<>();
                    Response response = OkHttpUtils
                            .get()
                            .url(url)
                            .build().execute();

                    if (response != null && response.isSuccessful()) {
                        String body = response.body().string();
                        if (!ScaleUtil.isStringEmpty(body)) {
                            JSONObject jsonObject = new JSONObject(body);
                            // codeId 1 marks a successful answer; anything else falls through to
                            // the failure message.
                            if (jsonObject.getInt("codeId") == 1) {
                                JSONObject dateObject = jsonObject.getJSONObject("dataObject");
                                totalPage = dateObject.getInt("pageTotal");
                                JSONArray jsonArray = dateObject.getJSONArray("data");
                                // An empty page is reported as a failure, which leaves dataIndex
                                // unchanged.
                                if (jsonArray.length() <= 0) {
                                    mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                                    return;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject detailObject = jsonArray.getJSONObject(i);

                                    boolean isCard = false;

                                    StringBuilder goodNameBuilder = null;
                                    String orderNo = detailObject.getString("orderNo");
                                    // A 20-character order number marks a card order. Its goods
                                    // names arrive hex-encoded, and its display name is rebuilt
                                    // from those names after the details loop.
                                    if (orderNo.length() == 20) {
                                        isCard = true;
                                        goodNameBuilder = new StringBuilder();
                                    }

                                    SalesStatisticData bean = new SalesStatisticData();

                                    if (detailObject.has("discount")){
                                        bean.setDiscount(detailObject.getInt("discount"));
                                    }
                                    // orderFee arrives as a string and is parsed to long;
                                    // orderDiscountPrice and the optional fields are read as
                                    // numbers.
                                    bean.setMoney(Long.parseLong(detailObject.getString("orderFee")));
                                    bean.setCloseMoney(detailObject.getLong("orderDiscountPrice"));
                                    bean.setName(ScaleUtil.formatOrderName(detailObject.getString("orderName")));
                                    bean.setOrderNo(detailObject.getString("orderNo"));
                                    if (detailObject.has("preferentialPrice")){
                                        bean.setDiscountMoney(detailObject.getLong("preferentialPrice"));
                                    }
                                    try {
                                        // updateTime is in seconds, so it is multiplied by 1000
                                        // for the millisecond date format. The first order of each
                                        // day in this listing gets setShow(true) and later ones
                                        // get false. If the time is missing or not a number, the
                                        // whole order is skipped.
                                        String str = detailObject.getString("updateTime");
                                        long time = Long.parseLong(str);
                                        String date = TimeUlit.timeMillisToDateStr(time * 1000, "yyyy年MM月dd日");
                                        if (dateList.contains(date)) {
                                            bean.setShow(false);
                                        } else {
                                            dateList.add(date);
                                            bean.setShow(true);
                                        }
                                        bean.setDate(date);
                                        bean.setTime(time);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    // fromPlatform is parsed from a string and stored as the pay
                                    // type.
                                    bean.setPayType(Integer.parseInt(detailObject.getString("fromPlatform")));
                                    if (detailObject.has("employeeId")){
                                        bean.setEmployeeId(detailObject.getInt("employeeId"));
                                    }
                                    if (detailObject.has("guestId")){
                                        bean.setGuestId(detailObject.getInt("guestId"));
                                    }
                                    // orderDetails is read as text and parsed as a JSON array.
                                    // With no entries, the order keeps no bean list or size.
                                    String orderList = detailObject.getString("orderDetails");
                                    JSONArray orderArray = new JSONArray(orderList);
                                    if (orderArray.length() > 0) {
                                        List<StatisticBean> orderBeanList = new ArrayList<>();
                                        for (int j = 0; j < orderArray.length(); j++) {
                                            JSONObject object = orderArray.getJSONObject(j);
                                            StatisticBean orderBean = new StatisticBean();
                                            orderBean.setClosePrice(object.getInt("closePrices"));
                                            orderBean.setNumber(object.getInt("count"));
                                            orderBean.setGoodid(object.getInt("goodsId"));

                                            if (isCard) {
                                                // Card goods names are hex strings of GBK bytes. The
                                                // decoded name also goes into the builder used for
                                                // the order name.
                                                String name = new String(ScaleUtil.hexStringToBytes(object.getString("goodsName")), "GBK");
                                                orderBean.setName(name);
                                                goodNameBuilder.append(name + " ");
                                            } else {
                                                orderBean.setName(object.getString("goodsName"));
                                            }
                                            orderBean.setMoney(object.getLong("money"));
                                            orderBean.setPrice(object.getInt("prices"));
                                            orderBean.setNuit(object.getInt("unit"));
                                            orderBean.setWeight(object.getInt("weight"));

                                            // The image is looked up by goods name in the local
                                            // goods table. If none is stored, a built-in default
                                            // index for that name gives "def_<index>.png" (index 3
                                            // gives "def_3.png"); otherwise imgurl stays null.
                                            if (object.has("goodsName")) {
                                                String goodsNameObj;
                                                if (isCard) {
                                                    goodsNameObj = new String(ScaleUtil.hexStringToBytes(object.getString("goodsName")), "GBK");
                                                } else {
                                                    goodsNameObj = object.getString("goodsName");
                                                }

                                                String imgurl = ormliteGoodDao.queryGoodImgOnName(goodsNameObj);
                                                if (imgurl == null) {
                                                    int index = ScaleUtil.findDefGoodIndex(goodsNameObj);
                                                    if (index >= 0) {
                                                        imgurl = "def_" + index + ".png";
                                                    }
                                                }
                                                orderBean.setImgurl(imgurl);
                                            }


                                            orderBeanList.add(orderBean);
                                        }
                                        bean.setSize(orderBeanList.size());
                                        bean.setBeans(orderBeanList);
                                    }

                                    if (isCard) {
                                        // For card orders, the server orderName set above is
                                        // replaced by the decoded goods names joined by spaces,
                                        // formatted the same way.
                                        bean.setName(ScaleUtil.formatOrderName(goodNameBuilder.toString().trim()));
                                    }
                                    beanList.add(bean);
                                }
                                // The whole page goes to the handler in one message, and the
                                // worker does not touch the bean list afterwards.
                                Message message = new Message();
                                message.obj = beanList;
                                message.what = MSG_GET_DETAIL_SUCCEED;
                                mHandler.sendMessage(message);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parsing, network or decoding error drops the whole page.
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
            }
        }).start();
    }


    @Override
    protected void doDestroy() {

    }

    @Override
    public void onItemClickListener(int position) {
        // The tapped row's bean is handed to the detail screen through its launch intent.
        startActivity(OrderDetailActivity.getLaunchIntent(this, list.get(position)));
    }

    /**
     * The extra keys must match those read in init.
     */
    public static Intent getLaunchIntent(Context context, long startTime, long endTime, int id,String name) {
        Intent intent = new Intent(context, CustomOneActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("id",id);
        intent.putExtra("name",name);
        return intent;
    }
}
