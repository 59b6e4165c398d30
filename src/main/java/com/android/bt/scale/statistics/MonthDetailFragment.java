/*
 * Shows a sales breakdown for one period. The totals and order counts passed to initData fill the
 * summary text views, and a background thread loads per-day or per-month amounts from the server
 * into a list sorted newest first. The worker thread posts either a success message carrying a map
 * of TotalSunBean, keyed by day or month string, or a failure message to MonthDetailHandler, which
 * calls toGetDetailSucceed or toGetDetailFail. A pulled refresh first reloads the period totals
 * and counts into the shared fields, then loads the detail rows. initView renders the fields
 * initData sets and loads with its nowTime and timetype, so initData has to run before the view is
 * built.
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
import com.android.bt.scale.common.bean.TotalSunBean;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.adapter.MonthDetailAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthDetailFragment extends BaseFragment {

    public static final String TAG = "MonthDetailFragment";
    private TextView autofit_money,tv_phone_money,tv_cash_money,tv_shop_no;
    private LinearLayout lay_have, lay_waiting;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MonthDetailAdapter mAdapter;
    /**
     * Backing list owned by the adapter; it is cleared and refilled in place on each successful
     * load, so the adapter keeps the same reference.
     */
    private ArrayList<TotalSunBean> list = new ArrayList<>();
    private AnimationDrawable animationDrawable;
    /**
     * What codes for the two handler messages; the success message may carry a null obj when a
     * refresh loads totals but no detail rows.
     */
    private static final int MSG_GET_DATA_SUCCEED = 4201;
    private static final int MSG_GET_DATA_FAIL = 4202;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_detail;
    }

    @Override
    protected void init() {
        // Created here rather than in a field initializer so it exists before initView starts the
        // first load, whose worker thread posts to it.
        mHandler = new MonthDetailHandler(this);
    }

    @Override
    protected void initView(View view) {

        initView1(view);
        // Amounts are kept as whole numbers and passed to DoubleOperation.div with 100 and scale 2
        // before formatting, so an online of 123456 with an offline of 0 goes in as 1234.56; the
        // same rendering is repeated after each successful load.
        autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online+offline, 100, 2),"###,###.##"));
        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online, 100, 2),"#.##"));
        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(offline, 100, 2),"#.##"));
        int shopno = onlineCount + offlineCount;
        tv_shop_no.setText("总销售数："+shopno+"笔");

        // The waiting layout with its running frame animation stays up until the first result or
        // failure arrives.
        lay_waiting.setVisibility(View.VISIBLE);
        lay_have.setVisibility(View.GONE);
        animationDrawable.start();

        // false means only the detail list is loaded here; the totals shown are the ones given to
        // initData.
        getdata(false);
    }

    @Override
    protected void doDestroy() {
        // Every request in getdata is tagged with this fragment, so this cancels any in-flight
        // totals or detail call.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the reload check so the reload's own result is not dropped again.
        isclose = false;
        if (resultDropped) {
            resultDropped = false;
            // Passing the spinner state repeats a pulled refresh that was interrupted, so its
            // totals are reloaded too, not just the detail rows.
            getdata(mSwipeRefreshLayout.isRefreshing());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isclose = true;
    }

    /**
     * Set while paused; results that arrive then are dropped, so the waiting view and the refresh
     * spinner stay as they were until resume starts a new load.
     */
    private boolean isclose;
    /**
     * Set by either result handler when it returns early while paused; onResume uses it to start
     * one new load and then clears it.
     */
    private boolean resultDropped;

    private void initView1(View view) {

        autofit_money = (TextView)view.findViewById(R.id.autofit_money);
        tv_phone_money = (TextView)view.findViewById(R.id.tv_phone_money);
        tv_cash_money = (TextView)view.findViewById(R.id.tv_cash_money);
        tv_shop_no = (TextView)view.findViewById(R.id.tv_shop_no);

        lay_have = (LinearLayout)view.findViewById(R.id.lay_have);
        lay_waiting = (LinearLayout)view.findViewById(R.id.lay_waiting);

        ImageView imageView = (ImageView)view.findViewById(R.id.animationIV);

        imageView.setImageResource(R.drawable.anim_list); //通过 anim_list 的XML文件 来设计 动画效果

        // The drawable is taken from the ImageView after setImageResource, so it is the instance
        // actually shown; later code stops and starts this object.
        animationDrawable = (AnimationDrawable)imageView.getDrawable();


        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView)view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);


        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // true makes getdata reload the period totals before the detail rows.
                getdata(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter reads the same list object that toGetDetailSucceed clears and refills.
        mAdapter = new MonthDetailAdapter(list,getActivity());
        mRecyclerView.setAdapter(mAdapter);
    }

    private int offlineCount;//线下支付订单数
    private int onlineCount;//线上支付订单数
    /**
     * Only initData sets these, so later refreshes are always compared against the counts the
     * fragment was created with.
     */
    private int offlineCount_old,onlineCount_old;//用来判断刷新的时候是否有订单数变化
    /**
     * Amount fields, divided by 100 for display; a refresh can overwrite them from the worker
     * thread before the success message is handled.
     */
    private long offline, online;//线下线上金额
    /**
     * Stores the period's totals and counts, the period type in timetype, the anchor time used for
     * the detail request, and the start and end bounds used for the totals request; the counts are
     * also copied into the _old fields as the baseline for change detection.
     */
    public void initData(int onlineCount, int offlineCount, long online, long offline,
                         int month,long monthBeginTime,long startTime,long endTime) {
        this.onlineCount = onlineCount;
        this.offlineCount = offlineCount;
        this.online = online;
        this.offline = offline;
        this.timetype = month;

        this.nowTime = monthBeginTime;
        this.startTime = startTime;
        this.endTime = endTime;

        this.onlineCount_old = onlineCount;
        this.offlineCount_old = offlineCount;
    }
    /**
     * The listener is called from toGetDetailSucceed when a load finds order counts different from
     * the ones given to initData.
     */
    public void setOrederChanageListener(IOrederChanageListener listener) {

        this.mListener = listener;
    }

    private IOrederChanageListener mListener;

    /**
     * Period type; 2 loads per-day rows, 3 loads per-month rows, and 4 makes the totals request
     * use the call without a time range.
     */
    private int timetype;
    private long nowTime;
    private long startTime,endTime;

    /**
     * Runs on the handler's thread with the merged map, or null when a refresh had no detail
     * request; it swaps the waiting view for the list, replaces the rows, stops the spinner and
     * re-renders the totals from the fields.
     */
    private void toGetDetailSucceed(HashMap<String, TotalSunBean> multimap) {
        // While paused the whole update is skipped, including stopping the animation and spinner,
        // and onResume starts a fresh load instead.
        if(isclose){
            resultDropped = true;
            return;
        }
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        // Cleared even when the map is null or empty, so such a result leaves the list empty
        // rather than showing old rows.
        list.clear();
        if(null!=multimap && multimap.size()>0){
            Collection<TotalSunBean> collection = multimap.values();
            ArrayList<TotalSunBean> listValue = new ArrayList<TotalSunBean>(collection);
            // Values of a HashMap come back in no particular order, so they are sorted by millis
            // before being shown.
            onListTimeSort(listValue);
            list.addAll(listValue);

        }
        mAdapter.notifyDataSetChanged();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Re-rendered here because a pulled refresh may have replaced online, offline and the
        // counts on the worker thread.
        autofit_money.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online+offline, 100, 2),"###,###.##"));
        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(online, 100, 2),"#.##"));
        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(offline, 100, 2),"#.##"));
        int shopno = onlineCount + offlineCount;
        tv_shop_no.setText("总销售数："+shopno+"笔");
        // For example, initData gave 5 online and 2 offline orders and a refresh now reports 6
        // online, so the listener is told the month's orders changed.
        if( onlineCount != onlineCount_old || offlineCount != offlineCount_old) {
            //更新UI
            mListener.onMonthOrederChanage();
        }

    }

    /**
     * Unlike the success path the list is left as it was, so rows from an earlier load stay
     * visible after a failed refresh.
     */
    private void toGetDetailFail(){
        if(isclose){
            resultDropped = true;
            return;
        }
        ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
        lay_waiting.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        animationDrawable.stop();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }
    /**
     * Sorts newest first by millis: values 3, 1, 2 come out as 3, 2, 1. In the per-month case
     * millis is the month number, so month 12 sorts above month 3.
     */
    private  void onListTimeSort(List<TotalSunBean> li){

        Collections.sort(li, new Comparator<TotalSunBean>() {
            @Override
            public int compare(TotalSunBean lhs, TotalSunBean rhs) {
                // Compares explicitly rather than subtracting, so large millis values cannot
                // overflow an int difference.
                if(lhs.getMillis()>rhs.getMillis()){
                    return -1;
                }else if(lhs.getMillis()==rhs.getMillis()){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
    }
    /**
     * Marks the bean with the highest online plus offline sum with flag 1 and the one with the
     * lowest with flag 2; a map with fewer than two entries gets no flags.
     */
    private void getMapMaxAndMin(HashMap<String, TotalSunBean> multimap){

        if(multimap.size()>= 2) {
            List<TotalSunBean> listMax = new ArrayList<TotalSunBean>(multimap.values());

            // With exactly two entries of equal sum there is no distinct maximum or minimum, so
            // neither is flagged; for example, sums of 500 and 500 return here.
            if(multimap.size()== 2 && (listMax.get(0).getOnline() + listMax.get(0).getOffline() == listMax.get(1).getOnline() + listMax.get(1).getOffline())) {
                //如果长度是2，并且金额相等
                return;
            }
            TotalSunBean tmax = listMax.get(0);

            for (int i = 1; i < listMax.size(); i++) {
                TotalSunBean tmin1 = listMax.get(i);
                // Strict comparison means that among equal sums the first one in the map's
                // iteration order is the one marked.
                if (tmin1.getOffline() + tmin1.getOnline() > tmax.getOffline() + tmax.getOnline()) {
                    tmax = tmin1;
                }
            }
            tmax.setFlag(1);

            // A second copy of the values is iterated in the same order as the first, since the
            // map is not changed between them.
            List<TotalSunBean> listMin = new ArrayList<TotalSunBean>(multimap.values());

            TotalSunBean tmin = listMin.get(0);

            for (int i = 1; i < listMin.size(); i++) {
                TotalSunBean tmax1 = listMin.get(i);
                if (tmax1.getOffline() + tmax1.getOnline() < tmin.getOffline() + tmin.getOnline()) {
                    tmin = tmax1;
                }
            }
            // When all of three or more sums are equal, the same first bean is found by both loops
            // and ends with flag 2, set after flag 1.
            tmin.setFlag(2);

        }
    }

        /**
         * Runs the whole network load on a new thread and reports back only through mHandler. Any
         * exception, a null or unsuccessful detail response, or a codeId other than 1 falls
         * through to the failure message at the end.
         */
        private void getdata(final boolean getownmonth) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The anchor time from initData is divided by 1000 before it goes to the
                        // month and year URL builders.
                        long time = nowTime / 1000;
                        String token = (String) SPHelper.get(getContext(), "loginToken", null);
                        // With no stored value the user is treated as a boss login, which selects
                        // the store-wide URLs instead of the employee ones.
                        boolean isBossLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
                        String geturlall = "";

                        // Only a pulled refresh reloads the period totals; the initial load keeps
                        // the values from initData.
                        if (getownmonth) {//先刷新总额，再获取明细
                            if (isBossLogin) {
                                if(timetype == 4) {
                                    geturlall = ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), token);
                                }else{
                                    geturlall = ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), token,startTime,endTime);
                                }
                            } else {

                                if (timetype == 4) {
                                    geturlall = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), token);
                                } else {
                                    geturlall = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), token, startTime, endTime);
                                }
                            }
                            // Blocking call, allowed because this runs off the main thread; the
                            // tag lets doDestroy cancel it.
                            final Response response = OkHttpUtils.get()
                                    .tag(MonthDetailFragment.this)
                                    .url(geturlall)
                                    .build()
                                    .execute();
                            //接收到服务器返回的数据
                            if (null != response) {
                                // An unsuccessful totals response, or a codeId other than 1, is
                                // not reported; the code goes on to the detail request with the
                                // fields unchanged.
                                if (response.isSuccessful()) {
                                    String json = response.body().string();

                                    if (ScaleUtil.isStringEmpty(json)) {
                                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(json);
                                    int retId = jsonObject.getInt("codeId");

                                    if (retId == 1) {
                                        JSONObject data = jsonObject.getJSONObject("dataObject");

                                        // Each field is updated only when its key is present, so a
                                        // missing key keeps the earlier value.
                                        if(data.has("offline")){
                                            offline = data.getLong("offline");
                                        }
                                        if(data.has("online")){
                                            online = data.getLong("online");
                                        }
                                        if(data.has("offlineCount")) {
                                            offlineCount = data.getInt("offlineCount");
                                        }
                                        if(data.has("onlineCount")){
                                            onlineCount = data.getInt("onlineCount");
                                        }
                                        // A period whose reloaded online and offline totals are
                                        // both zero is reported as a failure and no detail request
                                        // is made.
                                        if(offline == 0 && online == 0){
                                            mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                                            return;
                                        }

                                    }
                                }
                            }
                        }


                        // Only types 2 and 3 choose a detail URL here; a pulled refresh on other
                        // types shows the reloaded totals with no detail rows, and an initial
                        // load on them leaves geturlall empty.
                        if (timetype == 2) {
                            //获得月的值
                            if (isBossLogin) {
                                // Per-day rows for the month that contains the anchor time.
                                geturlall = ScaleOkHttpUtils.getSalesStatisticsSumOnMonth(getActivity(), token, time);
                            } else {
                                geturlall = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnMonth(getActivity(), token, time);
                            }
                        } else if (timetype == 3) {
                            //获得年的值
                            if (isBossLogin) {
                                // Per-month rows for the year that contains the anchor time.
                                geturlall = ScaleOkHttpUtils.getSalesStatisticsSumOnYear(getActivity(), token, time);
                            } else {
                                geturlall = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnYear(getActivity(), token,time);
                            }
                        } else if (getownmonth) {
                            // No obj is attached, so toGetDetailSucceed receives null, empties the
                            // list and shows only the reloaded totals.
                            mHandler.sendEmptyMessage(MSG_GET_DATA_SUCCEED);
                            return;
                        }
                        // Reached with an empty URL only on an initial load of a type other than 2
                        // or 3.
                        if (ScaleUtil.isStringEmpty(geturlall)) {
                            mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                            return;
                        }
                        final Response response = OkHttpUtils.get()
                                .tag(MonthDetailFragment.this)
                                .url(geturlall)
                                .build()
                                .execute();

                        //接收到服务器返回的数据
                        if (null != response) {
                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                if (ScaleUtil.isStringEmpty(json)) {
                                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(json);
                                int retId = jsonObject.getInt("codeId");
                                if (retId == 1) {
                                    // getJSONArray throws when the key is missing or holds a
                                    // non-array value, and that exception ends in the failure
                                    // message.
                                    JSONArray array = jsonObject.getJSONArray("dataObject");
                                    if (null == array || array.length() <= 0) {

                                        mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                                        return;
                                    }
                                    //遍历返回数据内容
                                    HashMap<String, Long> vipOfflineMap = new HashMap<String, Long>();//线下
                                    HashMap<String, Long> vipOnlineMap = new HashMap<String, Long>();//线上
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        String daytime2;
                                        // Year results are keyed by their month field, all others
                                        // by their day field.
                                        if (timetype == 3) {
                                            daytime2 = object.getString("month");
                                        } else {
                                            daytime2 = object.getString("day");
                                        }
                                        int formPlatForm = object.getInt("fromPlatform");
                                        // fromPlatform 0 counts as offline and any other value as
                                        // online. Offline amounts are stored with put, so a later
                                        // offline entry for the same key replaces an earlier one,
                                        // while online amounts for a key are added together.
                                        if (formPlatForm == 0) {
                                            vipOfflineMap.put(daytime2, object.getLong("orderDiscountPrice"));
                                        } else {
                                            if (vipOnlineMap.containsKey(daytime2)) {
                                                vipOnlineMap.put(daytime2, vipOnlineMap.get(daytime2) + object.getLong("orderDiscountPrice"));
                                            } else {
                                                vipOnlineMap.put(daytime2, object.getLong("orderDiscountPrice"));
                                            }
                                        }

                                    }
                                    //合并俩个集合
                                    HashMap<String, TotalSunBean> multimap = new HashMap<String, TotalSunBean>();

                                    // Offline keys create the merged beans first; the online loop
                                    // below then reuses a bean with the same key or creates one.
                                    for (String key : vipOfflineMap.keySet()) {
                                        TotalSunBean tota = new TotalSunBean();
                                        if (timetype == 3) {
                                            tota.setTime(key + "月");
                                            // In year mode the key must parse as an integer month,
                                            // otherwise the NumberFormatException ends in the
                                            // failure message.
                                            tota.setMillis(Integer.parseInt(key));
                                        } else {
                                            // In day mode the key is read as yyyy-MM-dd and its
                                            // millisecond value becomes the sort key.
                                            long millis = TimeUlit.dateStrToTimeMillis(key, "yyyy-MM-dd");
                                            tota.setTime(key);
                                            tota.setMillis(millis);
                                        }

                                        tota.setOffline(vipOfflineMap.get(key));
                                        multimap.put(key, tota);
                                    }
                                    for (String key : vipOnlineMap.keySet()) {
                                        TotalSunBean total = null;
                                        // A key present in both maps ends up as one bean carrying
                                        // both the offline and the online amount; a key only
                                        // online keeps the bean's default offline value.
                                        if (multimap.containsKey(key)) {
                                            total = multimap.get(key);
                                        } else {
                                            total = new TotalSunBean();
                                        }
                                        if (timetype == 3) {
                                            total.setTime(key + "月");
                                            total.setMillis(Integer.parseInt(key));
                                        } else {
                                            long millis = TimeUlit.dateStrToTimeMillis(key, "yyyy-MM-dd");
                                            total.setTime(key);
                                            total.setMillis(millis);
                                        }

                                        total.setOnline(vipOnlineMap.get(key));
                                        multimap.put(key, total);
                                    }

                                    //计算出最大值和最小值
                                    getMapMaxAndMin(multimap);
                                    //合并完成
                                    Message msg = new Message();
                                    msg.what = MSG_GET_DATA_SUCCEED;
                                    msg.obj = multimap;

                                    // The map built on this thread is handed off in the message
                                    // and is not touched here after sending.
                                    mHandler.sendMessage(msg);

                                    return;

                                }

                            }
                        }
                    } catch (Exception e) {
                        // A parse, network or cast error is only logged here; the failure message
                        // after the catch still reaches the UI.
                        e.printStackTrace();
                    }

                    // Catch-all failure for every path that did not return after sending a
                    // message.
                    mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
                }
            }).start();

    }

    /**
     * Implemented by whoever calls setOrederChanageListener; it is invoked on the handler's thread
     * after the list and totals are updated.
     */
    interface IOrederChanageListener{
        void onMonthOrederChanage();
    }


    private MonthDetailHandler mHandler;

    /**
     * Static so that it holds no implicit reference to the fragment; the fragment is reached
     * through BaseHandler's getSolid.
     */
    static class MonthDetailHandler extends BaseHandler<MonthDetailFragment> {

        private MonthDetailHandler(MonthDetailFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final MonthDetailFragment fragment = getSolid();
            // A message that arrives when getSolid gives null is ignored.
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_GET_DATA_SUCCEED:
                    // The obj is null when a refresh loaded only totals, which toGetDetailSucceed
                    // treats as no rows.
                    HashMap<String, TotalSunBean> ms = (HashMap<String, TotalSunBean>) msg.obj;
                    fragment.toGetDetailSucceed(ms);
                    break;
                case MSG_GET_DATA_FAIL:
                    fragment.toGetDetailFail();
                    break;
                default:
                    break;
            }
        }
    }
}
