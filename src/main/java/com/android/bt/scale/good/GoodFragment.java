/*
 * Shows the goods stored in the local database as a list, and lets the user search it in memory,
 * pull to refresh, open a good for editing and print all goods. Database reads and printing run on
 * worker threads. Each worker posts a message to GoodHandler, which calls toGetDataSucceed or
 * toPrintGood on the main thread, so views are only touched there. A refresh starts a sync and
 * schedules a 10-second timeout. The sync-finished broadcast, listened for only between onResume
 * and onPause, cancels that timeout and reloads the list from the database.
 */
package com.android.bt.scale.good;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PatternUtil;
import com.android.bt.scale.common.utils.PinYinUtils;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.SyncGoodData;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.servies.DevicesService;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.adapter.GoodsAdapter;
import com.android.bt.scale.widget.uitls.IMEUtil;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品界面
 */
public class GoodFragment extends BaseFragment implements View.OnClickListener, GoodsAdapter.OnItemClickListener {

    private TextView tv_edit;

    private ImageView img_add;

    private EditText edt_search;

    private GoodsAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout img_nogood;

    private static final String TAG = "GoodFragment";

    /**
     * Backing list handed to the adapter in init. It is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private ArrayList<OrmliteGood> goodViewList = new ArrayList<>();

    /**
     * Full result of the last database query. It is written on a worker thread and read on the
     * main thread by search and toGetDataSucceed, and stays null until the first load succeeds.
     */
    private ArrayList<OrmliteGood> goodList;

    /**
     * Sync timeout in milliseconds, as postDelayed expects, so 10 * 1000 means 10 seconds.
     */
    private static final int GET_GOODS_TIME = 10 * 1000;
    // message
    private static final int MSG_GET_GOODS_SUCCEED = 2701;
    private static final int MSG_SYNC_GOODS_TIMEOUT = 2702;
    private static final int MSG_PRINT_GOOD = 2703;
    private GoodHandler mHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_good;
    }

    @Override
    protected void init() {
        // Must exist before a refresh, broadcast or worker thread posts to it.
        mHandler = new GoodHandler(this);

        mAdapter = new GoodsAdapter(getContext(), goodViewList);
        //设置点击监听
        mAdapter.setOnItemClickListener(this);
        //设置是否显示checkbox
        mAdapter.setShowCheckBox(false);
    }

    @Override
    protected void initView(View view) {
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        img_add = (ImageView) view.findViewById(R.id.img_add);
        ImageView imgPrintf = (ImageView) view.findViewById(R.id.img_print);
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        AutoLoadRecyclerView mRecyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.recycler_view);
        img_nogood = (LinearLayout) view.findViewById(R.id.img_nogood);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The timeout is queued before the sync starts. If the sync broadcast comes first,
                // the receiver removes it; otherwise toSyncGoodsTimeout stops the spinner and the
                // sync.
                mHandler.postDelayed(syncTimeoutRunnable, GET_GOODS_TIME);
                SyncGoodData.getInstance(getContext()).startSyncGoods();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        tv_edit.setOnClickListener(this);
        img_add.setOnClickListener(this);
        imgPrintf.setOnClickListener(this);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pull-to-refresh is turned off while a query is shown, so it only works on the
                // full list.
                if (!TextUtils.isEmpty(s)) {
                    mSwipeRefreshLayout.setEnabled(false);
                    String quaryName = s.toString().trim();
                    List<OrmliteGood> goodListSearch = new ArrayList<>();
                    // Modes are tried in order: good number, then a single letter matched against
                    // the pinyin initial, then a plain name search.
                    if (goodList == null) {
                        // Goods are not loaded yet, so nothing matches.
                    } else if (PatternUtil.isValidGoodNumber(quaryName)) {
                        //按商品编号查询，只取第一个匹配的商品
                        for (OrmliteGood good : goodList) {
                            // The break keeps only the first good with that number; typing 12
                            // shows at most one good.
                            if (good.getGoodNumber() == Integer.parseInt(quaryName)) {
                                goodListSearch.add(good);
                                break;
                            }
                        }
                    } else if (PatternUtil.isValidGoodName(quaryName) && (quaryName.length() == 1)) {
                        //1.先把商品的首字母名称截取出來
                        //2.比较首字母，如果相等这显示商品
                        for (OrmliteGood good : goodList) {
                            // Takes the first pinyin letter and compares it ignoring case, so the
                            // query "a" matches a name whose pinyin starts with "A".
                            String firstName = PinYinUtils.getPinYin(good.getGoodName()).substring(0, 1);
                            if (firstName.equalsIgnoreCase(quaryName)) {
                                goodListSearch.add(good);
                            }
                        }
                    } else {
                        //根据商品名称查询商品
                        for (OrmliteGood good : goodList) {
                            // A case-sensitive substring test on the stored name.
                            if (good.getGoodName().contains(quaryName)) {
                                goodListSearch.add(good);
                            }
                        }
                    }
                    showGoods(goodListSearch);
                } else {
                    // An emptied box re-enables refresh and restores the full list, which is empty
                    // if goodList is still null.
                    mSwipeRefreshLayout.setEnabled(true);
                    showGoods(goodList);
                }
            }
        });

        // The preference defaults to true, so the add and edit controls are hidden only when it is
        // stored as false.
        boolean isBossLogined = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        if (!isBossLogined) {
            img_add.setVisibility(View.GONE);
            tv_edit.setVisibility(View.GONE);
        }

        boolean isHaveBtPrintf = (boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false);
        boolean isUseBtPrintf = (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true);
        if (isHaveBtPrintf && isUseBtPrintf) {
            imgPrintf.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            imgPrintf.setVisibility(View.INVISIBLE);
        }
    }

    private void showGoods(List<OrmliteGood> goods) {
        goodViewList.clear();
        // Null or empty input leaves the adapter with no rows.
        if (goods != null && goods.size() > 0) {
            goodViewList.addAll(goods);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. The receiver is registered right after, so a sync that ends
        // while the fragment is paused is picked up by this reload instead.
        getGoodsData();
        getActivity().registerReceiver(mReceiver, makeBroadcastFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    private IntentFilter makeBroadcastFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SyncGoodData.ACTION_SYNC_GOOD_DATA");
        return intentFilter;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            //商品同步广播
            if ("SyncGoodData.ACTION_SYNC_GOOD_DATA".equals(action)) {
                //取消同步超时
                mHandler.removeCallbacks(syncTimeoutRunnable);
                // A broadcast can arrive without a pull-to-refresh, so the spinner is stopped only
                // if it is running.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                //获取所本地数据
                getGoodsData();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                IMEUtil.closeIME(view, getActivity());
                Intent intent = GoodListEditActivity.getLaunchIntent(getActivity());
                startActivity(intent);
                break;
            case R.id.img_add:
                IMEUtil.closeIME(view, getActivity());
                Intent mintent = GoodDataActivity.getLaunchIntent(getActivity(), 0);
                // Request code 1 pairs with onActivityResult, which reloads only when the result
                // code is also 1.
                startActivityForResult(mintent, 1);
                break;
            case R.id.img_print:
                boolean isHaveBtPrintf = (boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false);
                // Preferences and connection state are checked again here because they may have
                // changed since initView set the icon's visibility.
                if (!isHaveBtPrintf){
                    ToastUtils.showTextToast("你还没有绑定蓝牙打印机");
                    return;
                }
                boolean isUseBtPrintf = (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true);
                if (!isUseBtPrintf){
                    ToastUtils.showTextToast("蓝牙打印机已经停止使用");
                    return;
                }
                boolean isPrintfOnline = DevicesService.isPrintfOnline;
                if (!isPrintfOnline) {
                    ToastUtils.showTextToast("蓝牙打印机还未连接");
                    return;
                }
                // The dialog is closed by toPrintGood once the print worker posts MSG_PRINT_GOOD.
                showLoading();
                setLoadingDialogMessage("打印中...");
                doPrintGood();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClickListener(int position) {
        // The position indexes the filtered goodViewList, not goodList, so the good opened is the
        // one shown in that row.
        OrmliteGood good = goodViewList.get(position);
        Intent intent = GoodDataActivity.getLaunchIntent(getActivity(), good.getGoodNumber());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCheckBoxListener(int position, boolean isLongClick) {

    }

    /**
     * 从数据库获取商品
     */
    private void getGoodsData() {
        // Database work runs off the main thread. The loop polls every 100 ms until the database
        // handler exists, and an interrupt is only printed before polling resumes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //如果onCreate中数据操作库没有初始化，则等待。
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao dao = new OrmliteGoodDao();
                    // On SQLException goodList keeps its previous value, and the success message
                    // below is still sent, so the screen redraws with the old data.
                    goodList = (ArrayList<OrmliteGood>) dao.queryAllGoods();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Hands control to the main thread through GoodHandler.
                mHandler.sendEmptyMessage(MSG_GET_GOODS_SUCCEED);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1. Any other result from the launched activity leaves the list as it
        // is.
        if (requestCode == 1 && resultCode == 1) {
            //重新获取商品
            getGoodsData();
        }
    }

    /**
     * 同步商品超时
     */
    Runnable syncTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "goodFragment 同步商品超时");
            mHandler.sendEmptyMessage(MSG_SYNC_GOODS_TIMEOUT);
        }
    };

    /**
     * Sends each message code to the matching fragment method on the handler's thread.
     */
    static class GoodHandler extends BaseHandler<GoodFragment> {

        private GoodHandler(GoodFragment realSolid) {
            super(realSolid);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodFragment solid = getSolid();
            // When getSolid returns null the message is dropped and no view is touched.
            if (solid == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_GOODS_SUCCEED:
                    solid.toGetDataSucceed();
                    break;
                case MSG_SYNC_GOODS_TIMEOUT:
                    solid.toSyncGoodsTimeout();
                    break;
                case MSG_PRINT_GOOD:
                    solid.toPrintGood();
                    break;
                default:
                    break;
            }
        }
    }

    private void toGetDataSucceed() {
        // An empty or missing list shows the placeholder and hides both the list and the edit
        // button.
        if (goodList != null && goodList.size() > 0) {
            img_nogood.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
        } else {
            img_nogood.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }

        // With text in the search box, clearing it fires afterTextChanged with empty text, which
        // shows the new goodList and re-enables refresh. Each reload therefore drops the current
        // search.
        if (TextUtils.isEmpty(edt_search.getText())) {
            goodViewList.clear();
            if (goodList != null && goodList.size() > 0) {
                goodViewList.addAll(goodList);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            edt_search.setText("");
        }

        // Applied after the visibility switch above, because that branch may have shown tv_edit
        // again for a non-boss login.
        boolean isBossLogined = (boolean) SPHelper.get(getContext(), "isBossLogin", true);
        if (!isBossLogined) {
            tv_edit.setVisibility(View.GONE);
            img_add.setVisibility(View.GONE);
        }
    }

    private void toSyncGoodsTimeout() {
        //停止动画
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // Also tells the sync to stop, not only the spinner, so a late broadcast after the timeout
        // only triggers another reload.
        SyncGoodData.getInstance(getContext()).stopSyncGoods();
    }

    private void doPrintGood() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //如果onCreate中数据操作库没有初始化，则等待。
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao dao = new OrmliteGoodDao();
                    ArrayList<OrmliteGood> goodArrayList = (ArrayList<OrmliteGood>) dao.queryAllGoods();
                    // The same binding, enabled and connected checks are repeated on the worker
                    // thread. If any fails nothing is printed, but MSG_PRINT_GOOD is still sent so
                    // the dialog closes.
                    boolean isHaveBtPrintf = (boolean) SPHelper.get(getContext(), "isHaveBtPrintf", false);
                    boolean isUseBtPrintf = (boolean) SPHelper.get(getContext(), "isUseBtPrintf", true);
                    if (isHaveBtPrintf && isUseBtPrintf) {//设备绑定并且是启用状态才打印
                        boolean isPrintfOnline = DevicesService.isPrintfOnline;
                        if (isPrintfOnline) {
                            // Prints every good returned by the database, not the filtered list on
                            // screen.
                            PrintUtil.getInstance().printGoodInfo(goodArrayList);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Sent on success, on skipped printing and after an SQLException, so the loading
                // dialog never stays open from this path.
                mHandler.sendEmptyMessage(MSG_PRINT_GOOD);
            }
        }).start();
    }

    private void toPrintGood() {
        // Closes the dialog opened in onClick and clears its "printing" message.
        hideLoading();
        setLoadingDialogMessage(null);
    }
}
