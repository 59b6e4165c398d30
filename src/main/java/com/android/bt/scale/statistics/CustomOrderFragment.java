/*
 * Shows a paged list of customer order totals for one time range, fetched from a server and opened
 * per customer on tap. initView builds the list, the pull-to-refresh control and the waiting,
 * empty and content panels, then calls loadFirst. loadFirst and loadNextPage call getData, which
 * runs the HTTP request and JSON parsing on a new thread and posts the result to
 * CustomOrderHandler. The handler calls toGetDetailSucceed or toGetDetailFail to update the list
 * and panels. dataIndex and totalPage are shared between these paths and control which page is
 * requested next. The time range comes from initData.
 */
package com.android.bt.scale.statistics;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.CustomerDataInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.LoadFinishCallBack;
import com.android.bt.scale.widget.adapter.CustomerOrderAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomOrderFragment extends BaseFragment implements CustomerOrderAdapter.OnItemClickListener {

    private CustomerOrderAdapter mAdapter;
    /**
     * Backing rows handed to the adapter in initView; only changed in place by clear and addAll,
     * each time followed by notifyDataSetChanged.
     */
    private List<CustomerDataInfo> list = new ArrayList<>();
    /**
     * 1-based number of the next page to request; loadFirst sets it to 1 and each successful page
     * adds one.
     */
    private int dataIndex = 0;
    private LinearLayout lay_nothave, lay_have, lay_waiting;
    private AnimationDrawable animationDrawable;
    /**
     * Page count from the server's pageTotal; loadFirst resets it to 0 so no next-page load starts
     * before the first response sets it.
     */
    private int totalPage;
    //请求的时间戳
    private long startTime;
    private long endTime;
    //时间列表选项的位置
    private int timetype;

    /**
     * Rows requested per page.
     */
    private static final int GET_ORDERS_LEN = 20;
    private LoadFinishCallBack mLoadFinisCallBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private CustomOrderHandler mHandler;

    private static final int MSG_GET_DETAIL_SUCCEED = 4001;
    private static final int MSG_GET_DETAIL_FAIL = 4002;

    /**
     * A dataIndex of 1 means this is a first page after loadFirst, so old rows are dropped before
     * the new ones are appended; dataIndex advances only here, so a failed page is requested again
     * with the same index.
     */
    private void toGetDetailSucceed(List<CustomerDataInfo> list) {
        lay_nothave.setVisibility(View.GONE);
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        if (dataIndex == 1) {
            this.list.clear();
        }
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Called on both the success and failure paths, so the recycler view is told the load
        // ended either way.
        mLoadFinisCallBack.loadFinish(false);
        ++dataIndex;
    }

    /**
     * Panels depend on rows already shown: a failed later page keeps the existing list visible,
     * while a failed first load shows the empty panel.
     */
    private void toGetDetailFail() {
        lay_nothave.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        animationDrawable.stop();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        mLoadFinisCallBack.loadFinish(false);
    }

    @Override
    protected void init() {
        mHandler = new CustomOrderHandler(this);
    }

    @Override
    protected void initView(View rootView) {

        AutoLoadRecyclerView recyclerView = (AutoLoadRecyclerView) rootView.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view also acts as the load-finish callback used by both result methods.
        mLoadFinisCallBack = recyclerView;
        recyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                loadNextPage();
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new CustomerOrderAdapter(list, getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        lay_nothave = rootView.findViewById(R.id.lay_nothave);
        lay_have = rootView.findViewById(R.id.lay_have);
        lay_waiting = rootView.findViewById(R.id.lay_waiting);

        ImageView animationIV = (ImageView) rootView.findViewById(R.id.animationIV);
        animationIV.setImageResource(R.drawable.anim_list);
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        // The waiting panel and its animation stay up until the first result arrives.
        lay_nothave.setVisibility(View.GONE);
        lay_waiting.setVisibility(View.VISIBLE);
        lay_have.setVisibility(View.GONE);
        animationDrawable.start();

        // Uses the timetype, startTime and endTime last given to initData; if it was never called
        // they are still 0.
        loadFirst();

    }

    private void loadFirst() {
        //全部加载
        dataIndex = 1;
        totalPage = 0;
        getData();
    }

    private void loadNextPage() {
        // With pageTotal 3, pages 1, 2 and 3 succeed and leave dataIndex at 4, so further
        // scroll-end calls fetch nothing.
        if (dataIndex <= totalPage) {
            getData();
        }
    }

    public void initData(int timetype, long startTime, long endTime) {
        this.timetype = timetype;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Network and parsing run off the calling thread; results reach the UI only through mHandler
     * messages.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The access token is read from shared preferences under "loginToken".
                    String accessToken = (String) SPHelper.get(getContext(), "loginToken", null);
                    String url = "";
                    // The request URL is built only when timetype is not 4.
                    if (timetype != 4) {
                        url = ScaleOkHttpUtils.listSolidiGuestOrderCount(getContext(), accessToken, startTime, endTime, dataIndex, GET_ORDERS_LEN);
                    }
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    // A null or unsuccessful response, an empty body or a codeId other than 1
                    // falls through to the failure message below.
                    if (response != null && response.isSuccessful()) {
                        String jsonString = response.body().string();
                        if (!ScaleUtil.isStringEmpty(jsonString)) {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int codeId = jsonObject.getInt("codeId");
                            if (codeId == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("dataObject");
                                totalPage = dataObject.getInt("pageTotal");
                                JSONArray customerArray = dataObject.getJSONArray("data");
                                // A success code with no rows is reported as a failure, so
                                // dataIndex does not advance.
                                if (customerArray.length() == 0) {
                                    //异常状态码,有时候是成功状态但是没有数据
                                    mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
                                    return;
                                }
                                List<CustomerDataInfo> list = new ArrayList<>();
                                for (int i = 0; i < customerArray.length(); i++) {
                                    // Each row is a JSON array: index 0 is times, 1 the name, 2
                                    // the id and 3 the money amount.
                                    JSONArray itemArray = customerArray.getJSONArray(i);
                                    CustomerDataInfo info = new CustomerDataInfo();
                                    info.setId(itemArray.getInt(2));
                                    info.setMoney(itemArray.getLong(3));
                                    info.setTimes(itemArray.getInt(0));
                                    info.setName(itemArray.getString(1));
                                    list.add(info);
                                }
                                // The parsed page travels to the handler in msg.obj.
                                Message msg = new Message();
                                msg.what = MSG_GET_DETAIL_SUCCEED;
                                msg.obj = list;
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached by every path that did not return early, including exceptions.
                mHandler.sendEmptyMessage(MSG_GET_DETAIL_FAIL);
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_custom_order;
    }

    @Override
    public void onItemClickListener(int position) {
        // position indexes the same list the adapter displays.
        CustomerDataInfo dataInfo = list.get(position);
        // The detail screen gets the same time range plus the customer's id and name.
        Intent intent = CustomOneActivity.getLaunchIntent(getActivity(), startTime, endTime, dataInfo.getId(), dataInfo.getName());
        startActivity(intent);
    }

    @Override
    protected void doDestroy() {

    }

    /**
     * Routes worker-thread results to the fragment; a message that arrives when getSolid returns
     * null is ignored.
     */
    static class CustomOrderHandler extends BaseHandler<CustomOrderFragment> {

        private CustomOrderHandler(CustomOrderFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomOrderFragment frag = getSolid();
            if (frag == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DETAIL_FAIL:
                    frag.toGetDetailFail();
                    break;
                case MSG_GET_DETAIL_SUCCEED:
                    // msg.obj is the list built in getData for this message code.
                    frag.toGetDetailSucceed((List<CustomerDataInfo>) msg.obj);
                    break;
            }
        }
    }
}
