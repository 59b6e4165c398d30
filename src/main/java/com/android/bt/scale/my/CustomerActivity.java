/*
 * Shows the server's customer list in a scrolling list, loaded 20 per page, with pull-to-refresh,
 * load-more and a search box that filters locally. getCustomerData fetches a page on a background
 * thread and posts the parsed list or a failure to CustomerHandler, which runs toGetDataSucceed or
 * toGetDataFail on the main thread. Every loaded customer goes into cusList, and the filtered
 * subset goes into cusViewList, which the adapter displays. Tapping the add button or a row's edit
 * action opens CustomerDetailActivity with request code 2, and its result codes trigger a reload,
 * an in-place update or a removal. When launched with isGet set, tapping a row returns that
 * customer to the caller.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.android.bt.scale.R;
import com.android.bt.scale.collect.CollectFragment;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.PatternUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.LoadFinishCallBack;
import com.android.bt.scale.widget.adapter.CustomerAdapter;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerActivity extends BaseActivity implements View.OnClickListener, CustomerAdapter.OnItemClickListener {

    /**
     * Message codes the fetch thread posts to mHandler, one for a parsed page and one for any
     * failure.
     */
    private static final int MSG_GET_DATA_SUCCESS = 3001;
    private static final int MSG_GET_DATA_ERROR = 3002;

    /**
     * Page size sent with every request.
     */
    private static final int DATA_LEN = 20;

    /**
     * allPage holds the total page count from the last response and is written on the fetch
     * thread.
     */
    private int allPage = 1;
    /**
     * Next page to request; toGetDataSucceed advances it by one after each successful response.
     */
    private int nowPage = 1;
    /**
     * Taken from the launch extra; when true, a row tap returns the customer instead of doing
     * nothing.
     */
    private boolean isGet;

    /**
     * Every customer loaded so far, across pages, regardless of the search text.
     */
    private List<CustomerInfo> cusList = new ArrayList<>();
    /**
     * The adapter's backing list, holding the subset of cusList that matches the search; it is
     * cleared and refilled in place, never reassigned.
     */
    private List<CustomerInfo> cusViewList = new ArrayList<>();

    private CustomerAdapter mAdapter;
    private CustomerHandler mHandler;
    private LoadFinishCallBack mLoadFinisCallBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EditText edt_search;

    /**
     * nowPage is not advanced here, so the next load-more asks for the same page again.
     */
    private void toGetDataFail() {
        hideLoading();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        ToastUtils.showTextToast("获取客户数据失败！");
    }

    private void toGetDataSucceed(Message msg) {
        hideLoading();
        if(mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // 加载结束
        mLoadFinisCallBack.loadFinish(false);
        // Page 1 means a fresh load (startup, pull-to-refresh or after an add), so old results are
        // dropped before appending.
        if (nowPage == 1) {
            cusList.clear();
            cusViewList.clear();
        }

        if (msg.obj != null) {
            List<CustomerInfo> cusBs = (List<CustomerInfo>) msg.obj;

            cusList.addAll(cusBs);
            // The new page is filtered with the current search text by the same rule as the text
            // watcher. With "138", only phone numbers starting with 138 are kept; with a
            // non-numeric text, names containing it are kept.
            String str = edt_search.getText().toString().trim();
            for (CustomerInfo cus : cusBs) {
                if (TextUtils.isEmpty(edt_search.getText()) || (PatternUtil.isNumeric(str)
                        ? cus.getPhoneNumber().startsWith(str) : cus.getName().contains(str))) {
                    cusViewList.add(cus);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Advanced even when the page came back empty.
        nowPage += 1;
    }

    static class CustomerHandler extends BaseHandler<CustomerActivity> {
        private CustomerHandler(CustomerActivity target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getSolid yields no activity, the message is dropped.
            CustomerActivity activity = getSolid();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    activity.toGetDataSucceed(msg);
                    break;

                case MSG_GET_DATA_ERROR:
                    activity.toGetDataFail();
                    break;

                default:
                    break;
            }
        }
    }

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, CustomerActivity.class);
    }

    /**
     * The flag is read back in init as the "isGet" extra, defaulting to false.
     */
    public static Intent getLaunchIntent(Context context, boolean isGet) {
        Intent intent = new Intent(context, CustomerActivity.class);
        intent.putExtra("isGet", isGet);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer;
    }

    private void initView() {
        ImageView img_add = findViewById(R.id.img_add);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        edt_search = findViewById(R.id.edt_search);

        img_add.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        AutoLoadRecyclerView autoLoadRecyclerView = (AutoLoadRecyclerView) findViewById(R.id.recycler_view);

        autoLoadRecyclerView.setHasFixedSize(false);
        autoLoadRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The recycler view itself receives loadFinish(false) after each successful page.
        mLoadFinisCallBack = autoLoadRecyclerView; // 用自己设置 加载成功 或 失败
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging from page 1, which makes toGetDataSucceed clear both
                // lists.
                allPage = 1;
                nowPage = 1;
                getCustomerData(nowPage);
            }
        });

        // 加载更多
        autoLoadRecyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Only pages up to the reported total are requested. With pageTotal 3, pages 1 to
                // 3 load, then nowPage becomes 4 and further scrolling fetches nothing.
                if(allPage >= nowPage) {
                    getCustomerData(nowPage);
                }
            }
        });

        // 下拉刷新效果
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        autoLoadRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this list object, so cusViewList must be changed in place for
        // notifyDataSetChanged to show new rows.
        mAdapter = new CustomerAdapter(cusViewList, this);
        mAdapter.setOnItemClickListener(this);
        autoLoadRecyclerView.setAdapter(mAdapter);

        edt_search.addTextChangedListener(new TextWatcher(){
            //editText内容变化(搜索功能)
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Refresh is blocked while a filter is active; clearing the text turns it back
                    // on and shows all of cusList.
                    mSwipeRefreshLayout.setEnabled(false);

                    String str = s.toString().trim();
                    List<CustomerInfo> cusBs = new ArrayList<>();
                    // Digits-only text matches phone numbers by prefix; any other text matches
                    // names by substring.
                    if (PatternUtil.isNumeric(str)) {
                        for (CustomerInfo cus : cusList) {
                            if(cus.getPhoneNumber().startsWith(str)) {
                                cusBs.add(cus);
                            }
                        }
                    } else {
                        for (CustomerInfo cus : cusList) {
                            if (cus.getName().contains(str)) {
                                cusBs.add(cus);
                            }
                        }
                    }
                    showGoods(cusBs);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                    showGoods(cusList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    protected void init() {
        mHandler = new CustomerHandler(this);
        initView();
        // Read after initView, before the first fetch, so row taps behave correctly once data
        // appears.
        isGet = getIntent().getBooleanExtra("isGet", false);
        // A network type of 0 skips the first load and only shows a toast; pull-to-refresh can
        // still start a fetch later.
        if (ScaleUtil.getNetWorkType(this) == 0) {
            ToastUtils.showTextToast("请先连接网络！");
        } else {
            showLoading();
            nowPage = 1;
            getCustomerData(nowPage);
        }
    }

    /**
     * Replaces the shown rows with the given list; null or empty input leaves the view empty.
     */
    private void showGoods(List<CustomerInfo> cusBs) {
        cusViewList.clear();
        if (cusBs != null && cusBs.size() > 0) {
            cusViewList.addAll(cusBs);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The parameter shadows the field, so the page sent is the value captured at call time. The
     * result reaches the main thread only through mHandler messages.
     */
    private void getCustomerData(final int nowPage) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // The login token stored in shared preferences is passed into the request URL.
                    String token = (String) SPHelper.get(getContext(), "loginToken", null);
                    String url = ScaleOkHttpUtils.getDaltaliaGuestByPage(CustomerActivity.this, token, nowPage, DATA_LEN);

                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null && response.isSuccessful()) {
                        List<CustomerInfo> cusBs = new ArrayList<>();

                        String json = response.body().string();
                        if (!ScaleUtil.isStringEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            // A codeId other than 1 skips parsing, but the code below still posts
                            // success with an empty list.
                            if(jsonObject.getInt("codeId") == 1) {
                                String result = jsonObject.getString("dataObject");
                                JSONObject object = new JSONObject(result);
                                // Sets the limit that the load-more listener checks against
                                // nowPage.
                                allPage = object.getInt("pageTotal");

                                JSONArray array = object.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        String json_result = array.getString(i);
                                        CustomerInfo cusB = JSON.parseObject(json_result, CustomerInfo.class);
                                        cusBs.add(cusB);
                                    }
                                }
                            }

                            // Success is posted only when the body is non-empty, and the return
                            // keeps the failure message from also being sent.
                            Message msg = new Message();
                            msg.what = MSG_GET_DATA_SUCCESS;
                            msg.obj = cusBs;
                            mHandler.sendMessage(msg);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null or unsuccessful response, an empty body, or any exception
                // while fetching or parsing.
                mHandler.sendEmptyMessage(MSG_GET_DATA_ERROR);
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                IMEUtil.closeIME(view, this);
                finish();
                break;

            case R.id.img_add:
                // A null customer opens the detail screen for a new entry; its result comes back
                // under request code 2.
                startActivityForResult(CustomerDetailActivity.getLaunchIntent(this, null), 2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onEditClickListener(int position) {
        // Position indexes cusViewList, the filtered list on screen, not cusList.
        startActivityForResult(CustomerDetailActivity.getLaunchIntent(this, cusViewList.get(position)), 2);
    }

    @Override
    public void onItemClickListener(int position) {
        if (isGet) {
            // 调取数据
            CustomerInfo info = cusViewList.get(position);
            Intent intent = new Intent(this, CollectFragment.class);
            intent.putExtra("id", info.getId());
            intent.putExtra("name", info.getName());
            intent.putExtra("phone", info.getPhoneNumber());
            intent.putExtra("address", info.getAddress());
            // Result code 3 carries the chosen customer's id, name, phone and address back to the
            // caller.
            setResult(3, intent);
            finish();
        }
    }

    /**
     * Finds the first entry with the same id and copies address, name and phone into it. Both
     * lists hold the same objects, so the second call rewrites fields already set.
     */
    private void updateList(List<CustomerInfo> list, CustomerInfo customerInfo) {
        for(CustomerInfo customerInfo1 : list){
            if(customerInfo1.getId() == customerInfo.getId()) {
                customerInfo1.setAddress(customerInfo.getAddress());
                customerInfo1.setName(customerInfo.getName());
                customerInfo1.setPhoneNumber(customerInfo.getPhoneNumber());
                break;
            }
        }
    }

    /**
     * Removes the first entry whose id equals the given value, searching by id rather than by list
     * position.
     */
    private void removeList(List<CustomerInfo> list, int index) {
        CustomerInfo customerInfo = null;
        for(CustomerInfo customerInfo1 : list){
            if(customerInfo1.getId() == index){
                customerInfo = customerInfo1;
                break;
            }
        }
        list.remove(customerInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 (added) reloads from page 1 and clears the search; 3 (edited) patches the
        // entry in both lists; 4 (deleted) removes it from both.
        if (requestCode == 2) {
            switch (resultCode) {
                case 2:
                    showLoading();
                    nowPage=1;
                    allPage =1;
                    // Clearing the text runs the watcher, which re-enables refresh before the
                    // reload arrives.
                    edt_search.setText("");
                    getCustomerData(nowPage);
                    ToastUtils.showTextToast("添加客户信息成功");
                    return;

                case 3:
                    // The edited customer arrives as the serializable "info" extra and is matched
                    // by id.
                    CustomerInfo customerInfo = (CustomerInfo) data.getExtras().getSerializable("info");

                    updateList(cusViewList, customerInfo);
                    updateList(cusList, customerInfo);

                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showTextToast("修改客户信息成功");
                    return;

                case 4:
                    int id = data.getExtras().getInt("id");

                    removeList(cusViewList, id);
                    removeList(cusList, id);

                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showTextToast("删除客户信息成功");
                    return;
            }
        }
    }
}
