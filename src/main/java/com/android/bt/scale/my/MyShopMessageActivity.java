/*
 * Lists shop messages. The only item ever produced is a server-maintenance notice, built from the
 * "serverUpdateTime" preference while that time is still in the future; otherwise the list is
 * hidden and a no-message view is shown. onResume clears the list and calls loadFirst, and
 * pull-to-refresh calls loadFirst again. Tapping an item opens MessageDailgActivity with its text
 * and, for a server notice, clears the "isHaveServerMessage" flag that drives MyFragment's red
 * dot.
 */
package com.android.bt.scale.my;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.android.bt.scale.common.bean.MessageBean;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.widget.AutoLoadRecyclerView;
import com.android.bt.scale.widget.adapter.ShopMessageAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyShopMessageActivity extends BaseActivity implements View.OnClickListener,
        ShopMessageAdapter.OnItemClickListener {

    /**
     * Backing list shared with ShopMessageAdapter; it is changed here, and each change is followed
     * by notifyDataSetChanged.
     */
    private ArrayList<MessageBean> freshNewses = new ArrayList<>();
    private ShopMessageAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Placeholder shown instead of the list when there is no notice to display.
     */
    private LinearLayout img_no_message;//暂无消息

    public static Intent getLaunchIntent(Context context) {
        Intent i = new Intent(context, MyShopMessageActivity.class);

        return i;
    }

    @Override
    protected void init() {
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新数据
        freshNewses.clear();
        mAdapter.notifyDataSetChanged();
        loadFirst();
    }

    private void initView() {
        img_no_message = findViewById(R.id.img_no_message);
        LinearLayout btn_back = findViewById(R.id.btn_back);
        TextView tv_change = findViewById(R.id.tv_change);

        btn_back.setOnClickListener(this);
        tv_change.setOnClickListener(this);

        AutoLoadRecyclerView recyclerView = findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLoadMoreListener(new AutoLoadRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // Reaching the end of the list calls loadNextPage.
                loadNextPage();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载数据
                loadFirst();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ShopMessageAdapter(MyShopMessageActivity.this, freshNewses);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    public void loadNextPage() {
    }

    public void loadFirst() {
        //服务器升级通告
        long currTime = System.currentTimeMillis();
        // The stored time is taken as having no seconds part, so ":00" is appended to match the
        // "yyyy/MM/dd HH:mm:ss" pattern.
        String updateTime = (String) SPHelper.get(getContext(), "serverUpdateTime", null);
        try {
            if (updateTime != null) {
                String temp = updateTime + ":00";
                long updateMillTime = TimeUlit.dateStrToTimeMillis(temp, "yyyy/MM/dd HH:mm:ss");
                // The notice is listed only while the current time is earlier than the maintenance
                // time; once that time has passed, the no-message view is shown.
                if (currTime < updateMillTime) {//有服务器更新的消息
                    MessageBean serverDataMessage = new MessageBean();
                    // Type 1 marks a server notice, and onItemClickListener checks for it to clear
                    // the red-dot flag.
                    serverDataMessage.setMessageType(1); //服务器消息
                    StringBuilder builder = new StringBuilder();
                    builder.append("服务器更新通知：服务器将会在");
                    builder.append(updateTime);
                    builder.append("进行升级维护，短时间内将无法查看交易记录、无法编辑商品；对您的使用带来了不便，深表歉意！");
                    serverDataMessage.setMessage(builder.toString());
                    // Cleared before adding so that repeated refreshes never list the notice
                    // twice.
                    freshNewses.clear();
                    freshNewses.add(serverDataMessage);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //展示无消息页面
                    freshNewses.clear();
                    mAdapter.notifyDataSetChanged();
                    // The whole swipe container is hidden, which also removes pull-to-refresh from
                    // view, and the placeholder is shown.
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    img_no_message.setVisibility(View.VISIBLE);
                }
            } else {
                //展示无消息页面
                freshNewses.clear();
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setVisibility(View.GONE);
                img_no_message.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            // If the stored time cannot be parsed, the list stays empty, as onResume left it, and
            // the placeholder is not shown.
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mymessage;
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onItemClickListener(int pos, List<MessageBean> list) {
        // pos indexes the list the adapter passes in, and an empty or null list ignores the click.
        if (list != null && list.size() > 0) {
            MessageBean clickItem = list.get(pos);
            if (clickItem.getMessageType() == 1) {//服务器消息
                // Clearing this flag hides the red dot the next time MyFragment resumes.
                SPHelper.put(getContext(), "isHaveServerMessage", false); //点击查看更新消息后，不再提示红点
            }
            Intent intent = new Intent(this, MessageDailgActivity.class);
            // The text goes in the "message" extra, which MessageDailgActivity reads and displays.
            intent.putExtra("message", clickItem.getMessage()); //传入消息去展示
            startActivity(intent);
        }
    }
}
