/*
 * Shows sales statistics for one period and lets the user switch between goods, employee and
 * customer views inside one fragment container. The period and totals arrive as intent extras
 * built by getLaunchIntent; init reads them once and passes them into each newly created fragment.
 * index records the view on screen, so reselecting that view is ignored. The day and month
 * fragments report order changes through listener callbacks, which make both back paths return
 * result code 2 to the caller.
 */
package com.android.bt.scale.statistics;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseActivity;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.widget.popwindow.StatisticsTypePopwindow;

public class AloneStatistcsActivity extends BaseActivity implements View.OnClickListener, DayDetailFragment.IOrederChanageListener, MonthDetailFragment.IOrederChanageListener {

    private TextView text_type;
    private FragmentManager fragmentManager;
    /**
     * 0 is the goods view, 1 the employee view and 2 the customer view; init starts at 0.
     */
    private int index;

    //订单有改动时关闭需返回结果
    private boolean isDeleteFlag;

    private int onlineCount;
    private int offlineCount;
    private long online;
    private long offline;

    private int timetype;

    private long startTime;
    private long endTime;
    private long nowTime;

    private StatisticsTypePopwindow statisticsTypePopwindow;

    /**
     * The extra keys must match those read in init; selectType is stored under "timetype".
     */
    public static Intent getLaunchIntent(Context context, int onlineCount, int offlineCount, long online, long offline, int selectType, long startTime, long endTime, long nowTime) {
        Intent intent = new Intent(context, AloneStatistcsActivity.class);
        intent.putExtra("onlineCount", onlineCount);
        intent.putExtra("offlineCount", offlineCount);
        intent.putExtra("offline", offline);
        intent.putExtra("online", online);
        intent.putExtra("timetype", selectType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("nowTime", nowTime);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alonestatistcs;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        // Missing extras read as 0. For timetype, 0 falls to the month fragment branch in
        // showFristFragment.
        onlineCount = intent.getIntExtra("onlineCount", 0);
        offlineCount = intent.getIntExtra("offlineCount", 0);
        timetype = intent.getIntExtra("timetype", 0);
        startTime = intent.getLongExtra("startTime", 0);
        endTime = intent.getLongExtra("endTime", 0);
        offline = intent.getLongExtra("offline", 0);
        online = intent.getLongExtra("online", 0);
        nowTime = intent.getLongExtra("nowTime", 0);

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        LinearLayout rel_titile = (LinearLayout) findViewById(R.id.rel_titile);
        text_type = (TextView) findViewById(R.id.text_type);
        ImageView image_down = (ImageView) findViewById(R.id.image_down);

        // The title dropdown is enabled only when the stored "isBossLogin" flag is true, and the
        // flag defaults to true when absent. Otherwise the arrow is hidden and the title takes no
        // clicks, so the view stays on goods.
        boolean isLogin = (boolean) SPHelper.get(getContext(), "isBossLogin", true);

        if (isLogin) {
            rel_titile.setOnClickListener(this);
            image_down.setVisibility(View.VISIBLE);
        } else {
            image_down.setVisibility(View.GONE);
        }
        btn_back.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        index = 0;
        showFristFragment();
    }

    @Override
    protected void doDestroy() {

    }

    private void showFristFragment() {
        // timetype 1, 4 or 5 shows the day detail fragment. Any other value, including 0, shows
        // the month fragment, which also gets nowTime.
        if (timetype == 1 || timetype == 4 || timetype == 5) {
            DayDetailFragment fragment = new DayDetailFragment();
            fragment.initData(onlineCount, offlineCount, online, offline, timetype, startTime, endTime);
            fragment.setOrederChanageListener(this);
            replaceFragment(fragment);
        } else {
            MonthDetailFragment monthDetailFragment = new MonthDetailFragment();
            monthDetailFragment.initData(onlineCount, offlineCount, online, offline, timetype, nowTime, startTime, endTime);
            monthDetailFragment.setOrederChanageListener(this);
            replaceFragment(monthDetailFragment);
        }
    }

    private void showPreFragment() {
        PerDetailFragment perDetailFragment = new PerDetailFragment();
        perDetailFragment.initData(timetype, startTime, endTime);
        replaceFragment(perDetailFragment);
    }

    private void showCumFragment() {
        CustomOrderFragment customOrderFragment = new CustomOrderFragment();
        customOrderFragment.initData(timetype, startTime, endTime);
        replaceFragment(customOrderFragment);
    }

    /**
     * Replaces whatever sits in the fragment_type container with a freshly built fragment, so each
     * switch starts that view from its init data.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_type, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (isDeleteFlag) {
                    setResult(2);
                }
                finish();
                break;
            case R.id.rel_titile:
                // The popup gets this activity as its click listener, so its tv_worker, tv_good
                // and tv_custom items come back to this onClick. statisticsTypePopwindow is
                // assigned here before any of those cases can run.
                statisticsTypePopwindow = new StatisticsTypePopwindow(this, this);
                statisticsTypePopwindow.showAsDropDown(v, 0, 5);
                break;
            case R.id.tv_worker:
                statisticsTypePopwindow.dismiss();
                // Choosing the view already on screen only closes the popup.
                if (index == 1) {
                    return;
                }
                index = 1;
                text_type.setText("员工统计");
                showPreFragment();
                break;
            case R.id.tv_good:
                statisticsTypePopwindow.dismiss();
                if (index == 0) {
                    return;
                }
                index = 0;
                text_type.setText("商品统计");
                showFristFragment();
                break;
            case R.id.tv_custom:
                statisticsTypePopwindow.dismiss();
                if (index == 2) {
                    return;
                }
                index = 2;
                text_type.setText("客户统计");
                showCumFragment();
                break;
        }
    }

    @Override
    public void onOrederChanage() {
        // Both fragments' change callbacks set the same flag, and nothing clears it while the
        // activity lives.
        isDeleteFlag = true;
    }

    @Override
    public void onMonthOrederChanage() {
        isDeleteFlag = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as the back button, returning result 2 when orders
        // changed. Returning false after finish skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDeleteFlag) {
                setResult(2);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

}
