/*
 * Shows every data item's name, after a fixed first entry, as a paged grid inside a popup and
 * reports the tapped name to a fragment's Handler. The constructor inflates the layout and then
 * initData builds the label list, one GridView and CashierOrderAdapter per page of MAX_SIZE
 * labels, and one dot per page. A page-change listener keeps the current page and the dots in
 * step, and a grid click combines that page with the item's position to find the label. The click
 * sends that label to the Handler and pushes the same index to every page's adapter.
 */
package com.android.bt.scale.widget.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.StatisticGoodData;
import com.android.bt.scale.widget.adapter.CashierOrderAdapter;
import com.android.bt.scale.widget.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopupwindowUtil extends PopupWindow implements CashierOrderAdapter.OnItemClickListener {

    /**
     * Labels per grid page; both the page count in initData and the page-local to list index
     * mapping in onItemClickListener depend on it.
     */
    private final int MAX_SIZE = 8;
    private Handler mFragmentHandler;
    private Context context;

    private ViewPager viewPager;
    private LinearLayout group;
    /**
     * Flat list of every label across all pages: the fixed first entry followed by each data
     * item's name, in dataList order.
     */
    private List<String> list = new ArrayList<>();
    private List<StatisticGoodData> dataList;
    private List<View> viewPagerList;
    /**
     * page is written by the page-change listener and read on a grid click; it starts at 0,
     * matching the first page the ViewPager shows.
     */
    private int totalPage, page;
    private MyViewPagerAdapter viewpagerAdapter;
    private List<CashierOrderAdapter> allAdapter;
    private ImageView[] ivPoints;

    public PopupwindowUtil(Context context, Handler mFragmentHandler, List<StatisticGoodData> dataList, int width, int height) {
        super(context);
        this.context = context;
        this.mFragmentHandler = mFragmentHandler;
        // dataList must be non-null, because initData iterates it straight away.
        this.dataList = dataList;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pupopwindow_layout, null);
        viewPager = contentView.findViewById(R.id.viewpager);
        group = contentView.findViewById(R.id.points);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(0));

        initData();
    }

    private void initData() {
        list.clear();
        list.add("全部");
        for (int i = 0; i < dataList.size(); i++) {
            list.add(dataList.get(i).getName());
        }
        // Always at least 1, since list holds the leading entry even when dataList is empty; e.g.
        // 10 names give 11 labels and ceil(11 / 8.0) = 2 pages.
        totalPage = (int) Math.ceil(list.size() * 1.0 / MAX_SIZE);

        viewPagerList = new ArrayList<>();

        allAdapter = new ArrayList<>();
        for (int i = 0; i < totalPage; i++) {
            GridView gridView = (GridView) View.inflate(context, R.layout.gridview, null);
            // Every adapter shares the same list and gets its page number and the page size.
            CashierOrderAdapter adapter = new CashierOrderAdapter(context, list, i, MAX_SIZE);
            adapter.setOnItemClickListener(this);
            gridView.setAdapter(adapter);
            viewPagerList.add(gridView);
            allAdapter.add(adapter);
        }
        viewpagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(viewpagerAdapter);

        ivPoints = new ImageView[totalPage];
        // Clearing the dot container first keeps dots from piling up if initData runs again.
        group.removeAllViews();
        for (int i = 0; i < totalPage; i++) {
            ivPoints[i] = new ImageView(context);
            //Default option
            if (i == 0) {
                ivPoints[i].setImageResource(R.mipmap.dot_focus);
            } else {
                ivPoints[i].setImageResource(R.mipmap.dot_normal);
            }
            //Set padding
            ivPoints[i].setPadding(8, 0, 8, 0);
            //Loading layout
            group.addView(ivPoints[i]);
        }

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stored so a later grid click can turn its page-local position into an index into
                // list.
                page = position;
                //Control index point image
                for (int i = 0; i < totalPage; i++) {
                    if (i == position) {
                        ivPoints[i].setImageResource(R.mipmap.dot_focus);
                    } else {
                        ivPoints[i].setImageResource(R.mipmap.dot_normal);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClickListener(int position) {
        // position is local to the current page; e.g. on page 1 (the second page) position 2 gives
        // 2 + 1 * 8 = 10, the tenth data name after the leading entry.
        int index = position + page * MAX_SIZE;
        Message message = new Message();
        // The receiving Handler tells this message apart by what and reads the label under the key
        // "checkName".
        message.what = 4503;
        Bundle data = new Bundle();
        data.putString("checkName", list.get(index));
        message.setData(data);
        mFragmentHandler.sendMessage(message);
        updateAdapter(index);
    }

    private void updateAdapter(int index) {
        // Every page's adapter gets the same global index and is refreshed, so all pages redraw
        // against one selection.
        for (CashierOrderAdapter adapter : allAdapter) {
            adapter.setIndex(index);
            adapter.notifyDataSetChanged();
        }
    }

}
