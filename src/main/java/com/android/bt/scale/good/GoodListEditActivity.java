/*
 * Lets the user tick stored goods and delete them, first on the server and then in the local
 * database. getGoodsData loads every good on a worker thread into goodList, and
 * GoodListEditHandler then copies them into goodViewList, which GoodsAdapter shows with
 * checkboxes. The row checkboxes and the select-all checkbox keep delGoods matched to the ticked
 * rows and show or hide the delete button. Confirming the dialog runs deleteGoods on another
 * thread, which posts either success or an error code back through the handler. The worker threads
 * and the handler callbacks share goodList and delGoods.
 */
package com.android.bt.scale.good;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.base.BaseHandler;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.adapter.GoodsAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 商品库管理
 */
public class GoodListEditActivity extends BaseActivity implements View.OnClickListener, GoodsAdapter.OnItemClickListener {
    private static final String TAG = "GoodListEditActivity";

    /**
     * Sent by the load thread when the query ends, even if it failed, because an SQLException is
     * only logged.
     */
    private static final int MSG_GET_GOODS_SUCCEED = 2801;
    // 删除商品成功
    private static final int MSG_DELETE_GOOD_SUCCEED = 2802;
    // 删除商品失败
    private static final int MSG_DELETE_GOOD_FAIL = 2803;

    /**
     * This same list instance is given to GoodsAdapter, so it is cleared and refilled in place,
     * and each change needs notifyDataSetChanged.
     */
    private ArrayList<OrmliteGood> goodViewList = new ArrayList<>();
    // 需要删除的商品
    private ArrayList<OrmliteGood> delGoods = new ArrayList<>();
    // 所有商品
    private ArrayList<OrmliteGood> goodList;

    /**
     * Its checked state also tells deleteGoods whether to send the clear-all request or the
     * delete-selected request.
     */
    private CheckBox ckbox_all;
    /**
     * Delete button, shown only while delGoods holds at least one good.
     */
    private TextView tv_delete;

    private GoodListEditHandler mHandler;
    private GoodsAdapter mAdapter;
    /**
     * Built on the first delete tap and shown again on later taps.
     */
    private AlertDialog deleteDialog;

    /**
     * Opens this screen; it needs no extras.
     */
    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, GoodListEditActivity.class);
    }


    @Override
    protected void doDestroy() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_good_list_edit;
    }

    @Override
    protected void init() {
        // Must exist before getGoodsData starts, because the load thread posts to it.
        mHandler = new GoodListEditHandler(this);
        initView();
        getGoodsData();
    }

    private void initView() {
        mHandler = new GoodListEditHandler(this);
        mAdapter = new GoodsAdapter(getContext(), goodViewList);
        mAdapter.setOnItemClickListener(this);
        // Turns on the row checkboxes, which report back through onCheckBoxListener.
        mAdapter.setShowCheckBox(true);

        ckbox_all = (CheckBox) findViewById(R.id.ckbox_all);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);

        ckbox_all.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Stays hidden until a row or select-all is ticked.
        tv_delete.setVisibility(View.GONE);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        AutoLoadRecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is off, so the list loads only once, in init.
        swipeRefreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * A null or empty goodList, for example after a failed query, leaves the screen empty.
     */
    private void toGetDataSucceed() {
        goodViewList.clear();
        if (goodList != null && goodList.size() > 0) {
            goodViewList.addAll(goodList);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * After a clear-all the screen closes. Otherwise the deleted rows leave both lists, matched by
     * OrmliteGood equals, and the checkbox state is reset.
     */
    private void toDeleteGoodSucceed(Bundle bundle) {
        hideLoading();
        if (bundle != null) {
            boolean isCheckAll = bundle.getBoolean("isCheckAll");
            if (isCheckAll) {
                delGoods.clear();
                ToastUtils.showTextToast("清空商品成功");
                finish();
            } else {
                ToastUtils.showTextToast("删除商品成功");
                goodViewList.removeAll(delGoods);
                goodList.removeAll(delGoods);
                delGoods.clear();
                // delGoods is now empty, so the delete button hides, and select-all is ticked only
                // if no rows remain (0 == 0).
                initCheckbox();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * errorCode 1 covers both a failed connection and any exception in deleteGoods. 2 means the
     * local update failed, and any other value is shown as a server error.
     */
    private void toDeleteGoodFial(Bundle bundle) {
        hideLoading();
        if (bundle != null) {
            int errorCode = bundle.getInt("errorCode");

            if (errorCode == 1) {
                ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
            } else if (errorCode == 2) {
                LogUtils.e(TAG, "删除商品，操作本地数据库失败");
                ToastUtils.showTextToast("删除商品失败");
            } else {
                ToastUtils.showTextToast("服务器异常，请稍后重试");
            }
        }
    }

    /**
     * 从本地数据库中获取商品数据
     */
    private void getGoodsData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until the database handler singleton exists. An interrupt is
                // only logged, and the loop goes on.
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();
                    // The cast needs queryAllGoods to return an ArrayList at runtime.
                    goodList = (ArrayList<OrmliteGood>) goodDao.queryAllGoods();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Sent whether or not the query worked, so the screen shows whatever goodList
                // holds.
                mHandler.sendEmptyMessage(MSG_GET_GOODS_SUCCEED);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ckbox_all:
                selectAll();
                break;
            case R.id.tv_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * The custom layout is set after show(), so it replaces the content that AlertDialog installs
     * when it is first shown.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(GoodListEditActivity.this).create();
            // Outside taps don't dismiss the dialog; only its two buttons do.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();

            Window window = deleteDialog.getWindow();
            window.setContentView(R.layout.dialog_good_delete);
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setWindowAnimations(R.style.dialogstyle);

            Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
            Button btn_enter = (Button) window.findViewById(R.id.btn_enter);

            btn_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                    // The spinner is hidden in both toDeleteGoodSucceed and toDeleteGoodFial.
                    showLoading();
                    deleteGoods();
                }
            });
            btn_cancal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDialog.dismiss();
                }
            });
        } else {
            // Later taps reuse the dialog and the listeners set on the first tap.
            deleteDialog.show();
        }
    }

    /**
     * Every row takes the select-all state. delGoods is rebuilt to hold all rows when ticked and
     * none when unticked.
     */
    private void selectAll() {
        int goodNum = goodViewList.size();
        for (int i = 0; i < goodNum; i++) {
            OrmliteGood good = goodViewList.get(i);
            good.setCheck(ckbox_all.isChecked());
        }
        delGoods.clear();
        if (ckbox_all.isChecked()) {
            delGoods.addAll(goodViewList);
            tv_delete.setVisibility(View.VISIBLE);
        } else {
            tv_delete.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Row taps do nothing on this screen; only the checkboxes act.
     */
    @Override
    public void onItemClickListener(int position) {

    }

    @Override
    public void onCheckBoxListener(int position, boolean check) {
        OrmliteGood good = goodViewList.get(position);
        good.setCheck(check);

        // remove takes out the first element equal to the good.
        if (check) delGoods.add(good);
        else delGoods.remove(good);

        initCheckbox();
    }

    /**
     * 初始化checkBox
     */
    private void initCheckbox() {
        // Only counts are compared. An empty list with an empty delGoods also ticks the box.
        if (delGoods.size() == goodViewList.size()) {
            ckbox_all.setChecked(true);
        } else {
            ckbox_all.setChecked(false);
        }

        if (delGoods.size() > 0) tv_delete.setVisibility(View.VISIBLE);
        else tv_delete.setVisibility(View.GONE);
    }

    /**
     * 删除商品
     */
    private void deleteGoods() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Login token from SharedPreferences key loginToken; it is null if none was
                // stored.
                String token = (String) SPHelper.get(getContext(), "loginToken", null);

                // 1：无法连接服务器，2：本地数据库操作失败，0：服务器异常
                int errorCode = 1;
                // The select-all state, read when the thread starts, picks both the request and
                // which list is marked deleted locally.
                boolean isCheckAll = ckbox_all.isChecked();
                String url;
                if (isCheckAll) {
                    url = ScaleOkHttpUtils.deleteAllGoods(getContext(), token);
                } else {
                    url = ScaleOkHttpUtils.deleteManyGoods(getContext(), token, delGoods);
                }
                try {
                    // Runs synchronously on this worker thread, so the thread waits for the
                    // response.
                    Response response = OkHttpUtils
                            .get()
                            .url(url)
                            .build()
                            .execute();

                    // A null or unsuccessful HTTP response sets errorCode 0.
                    if (response != null && response.isSuccessful()) {
                        String data = response.body().string();
                        if (!ScaleUtil.isStringEmpty(data)) {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only codeId 1 goes on to the local update; any other value sets
                            // errorCode 0.
                            int codeId = jsonObject.getInt("codeId");
                            if (codeId == 1) {
                                boolean isSuccess;
                                OrmliteGoodDao goodDao = new OrmliteGoodDao();
                                if (isCheckAll) {
                                    // Clear-all passes the whole goodList, and a partial delete
                                    // passes delGoods. A false result sets errorCode 2.
                                    isSuccess = goodDao.updateGoodsDeleteStaut(goodList);
                                } else {
                                    isSuccess = goodDao.updateGoodsDeleteStaut(delGoods);
                                }

                                if (isSuccess) {
                                    Message message = new Message();
                                    message.what = MSG_DELETE_GOOD_SUCCEED;
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isCheckAll", isCheckAll);
                                    message.setData(bundle);
                                    mHandler.sendMessage(message);
                                    // Returning here skips the failure message below.
                                    return;
                                } else {
                                    errorCode = 2;
                                }
                            } else {
                                errorCode = 0;
                            }
                        } else {
                            errorCode = 0;
                        }
                    } else {
                        errorCode = 0;
                    }
                } catch (Exception e) {
                    // Every assignment to errorCode comes after the calls that can throw. So an
                    // exception from the network, the body, JSON parsing or the database leaves it
                    // at 1.
                    e.printStackTrace();
                }

                // Reached on every path that doesn't return above.
                Message message = new Message();
                message.what = MSG_DELETE_GOOD_FAIL;
                Bundle bundle = new Bundle();
                bundle.putInt("errorCode", errorCode);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Sends each message code to its activity method. A message is dropped when getSolid() gives
     * null.
     */
    static class GoodListEditHandler extends BaseHandler<GoodListEditActivity> {
        private GoodListEditHandler(GoodListEditActivity context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodListEditActivity activity = getSolid();
            if (activity == null) return;
            switch (msg.what) {
                case MSG_GET_GOODS_SUCCEED:     // 获取店内商品数据成功
                    activity.toGetDataSucceed();
                    break;
                case MSG_DELETE_GOOD_SUCCEED:   // 删除数据成功
                    activity.toDeleteGoodSucceed(msg.getData());
                    break;
                case MSG_DELETE_GOOD_FAIL:      // 删除数据失败
                    activity.toDeleteGoodFial(msg.getData());
                    break;
            }
        }
    }
}
