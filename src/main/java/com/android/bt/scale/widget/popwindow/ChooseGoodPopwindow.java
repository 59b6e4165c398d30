/*
 * Shows a popup with three paged grids of OrmliteGood items, one grid for each of oftenList,
 * weightList and numberList, with at most twelve goods on each grid page. The constructor stores
 * the lists and the size and calls initView, then fills each tab's ViewPager; this order is needed
 * because the fill methods use view fields that only initView sets. A tap on a grid cell turns the
 * page-relative position into a list index using that tab's current-page field, which the pager's
 * page listener keeps up to date. The chosen good is then sent to the activity's Handler as a
 * Message with what 1101.
 */
package com.android.bt.scale.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.widget.adapter.CartFoodAdapter;
import com.android.bt.scale.widget.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseGoodPopwindow extends PopupWindow {

    private Context context;
    private Handler activityHandler;
    private List<OrmliteGood> oftenList;
    private List<OrmliteGood> weightList;
    private List<OrmliteGood> numberList;
    private ViewPager viewpager_offten;
    private ViewPager viewpager_number;
    private TextView tv_changyong;
    private TextView tv_weight;
    private TextView tv_number;
    private RelativeLayout rel_offten;
    private RelativeLayout rel_weight;
    private RelativeLayout rel_number;
    /**
     * Page size. Each grid page holds this many goods, and the same value turns a page number back
     * into a list offset in the item click handlers.
     */
    private final int MAX_SIZE = 12;
    private int totalPage_offten;
    /**
     * Index of the page shown in the offten pager. Its page listener writes it and item clicks
     * read it; it starts at 0, matching the pager's first page.
     */
    private int offtenPage;
    /**
     * Width and height are applied unchanged to the popup through setWidth and setHeight in
     * initView.
     */
    private int height;
    private int width;
    private ImageView[] ivPoints_offten;
    private LinearLayout points_offten;
    private LinearLayout points_number;
    /**
     * Dot indicators for the number pager, one per page, in page order; dot 0 starts focused.
     */
    private ImageView[] ivPoints_number;
    private int totalPage_number;
    /**
     * Index of the page shown in the number pager, updated by its page listener and used to offset
     * item clicks.
     */
    private int numberPage;

    private ViewPager viewpager_weight;
    private LinearLayout points_weight;
    /**
     * Dot indicators for the weight pager, one per page, so dot i stands for page i.
     */
    private ImageView[] ivPoints_weight;
    private int totalPage_weight;
    /**
     * Index of the page shown in the weight pager, updated by its page listener and used to offset
     * item clicks.
     */
    private int weightPage;

    /**
     * Any of the three lists may be null; each fill method swaps a null list for an empty one,
     * which yields zero pages for that tab.
     */
    public ChooseGoodPopwindow(Context context, Handler activityHandler, int width, int height, List<OrmliteGood> weightList, List<OrmliteGood> numberList, List<OrmliteGood> oftenList) {
        super(context);
        this.context = context;
        this.activityHandler = activityHandler;
        this.weightList = weightList;
        this.numberList = numberList;
        this.oftenList = oftenList;
        this.width = width;
        this.height = height;
        // Must run first: initOftenData, initWeightData and initNumberData all dereference pager
        // and dot-container fields that are assigned here.
        initView();
        initOftenData();
        initWeightData();
        initNumberData();
    }

    /**
     * Inflates the layout, looks up the tab headers, containers, pagers and dot containers, and
     * wires the header clicks. In the starting state the first header is selected with white text
     * and the other two are unselected.
     */
    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.window_add_food, null);
        tv_changyong = (TextView) contentView.findViewById(R.id.tv_changyong);
        tv_changyong.setSelected(true);
        tv_changyong.setTextColor(Color.rgb(255, 255, 255));
        tv_weight = (TextView) contentView.findViewById(R.id.tv_weight);
        tv_weight.setSelected(false);
        tv_weight.setTextColor(Color.rgb(251, 149, 59));
        tv_number = (TextView) contentView.findViewById(R.id.tv_number);
        tv_number.setSelected(false);
        tv_number.setTextColor(Color.rgb(251, 149, 59));
        rel_offten = (RelativeLayout) contentView.findViewById(R.id.rel_offten);
        rel_weight = (RelativeLayout) contentView.findViewById(R.id.rel_weight);
        rel_number = (RelativeLayout) contentView.findViewById(R.id.rel_number);
        viewpager_offten = (ViewPager) contentView.findViewById(R.id.viewpager_offten);
        viewpager_number = (ViewPager) contentView.findViewById(R.id.viewpager_number);
        points_offten = (LinearLayout) contentView.findViewById(R.id.points_offten);
        points_number = (LinearLayout) contentView.findViewById(R.id.points_number);
        viewpager_weight = (ViewPager) contentView.findViewById(R.id.viewpager_weight);
        points_weight = (LinearLayout) contentView.findViewById(R.id.points_weight);

        // Each header click shows only its own container, sets the other two to GONE, and makes
        // its own header the only selected one with white text. The three listeners differ only in
        // which tab they pick, so adding a tab means updating every listener.
        tv_changyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_offten.setVisibility(View.VISIBLE);
                rel_weight.setVisibility(View.GONE);
                rel_number.setVisibility(View.GONE);
                tv_changyong.setSelected(true);
                tv_changyong.setTextColor(Color.rgb(255, 255, 255));
                tv_weight.setSelected(false);
                tv_weight.setTextColor(Color.rgb(251, 149, 59));
                tv_number.setSelected(false);
                tv_number.setTextColor(Color.rgb(251, 149, 59));
            }
        });

        tv_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_offten.setVisibility(View.GONE);
                rel_weight.setVisibility(View.VISIBLE);
                rel_number.setVisibility(View.GONE);
                tv_changyong.setSelected(false);
                tv_changyong.setTextColor(Color.rgb(251, 149, 59));
                tv_weight.setSelected(true);
                tv_weight.setTextColor(Color.rgb(255, 255, 255));
                tv_number.setSelected(false);
                tv_number.setTextColor(Color.rgb(251, 149, 59));
            }
        });
        tv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_offten.setVisibility(View.GONE);
                rel_weight.setVisibility(View.GONE);
                rel_number.setVisibility(View.VISIBLE);
                tv_changyong.setSelected(false);
                tv_changyong.setTextColor(Color.rgb(251, 149, 59));
                tv_weight.setSelected(false);
                tv_number.setSelected(true);
                tv_number.setTextColor(Color.rgb(255, 255, 255));
                tv_weight.setTextColor(Color.rgb(251, 149, 59));
            }
        });
        // The popup takes the width and height given to the constructor rather than measuring its
        // content.
        setContentView(contentView);
        setWidth(this.width);
        setHeight(this.height);
        setAnimationStyle(R.style.AnimTools);
        // An alpha of zero in this ARGB value makes the popup background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0x0000000));
    }

    private void initOftenData() {
        if (oftenList == null) {
            oftenList = new ArrayList<>();
        }
        // Multiplying by 1.0 makes the division floating-point, so ceil rounds up. For example, 25
        // goods give ceil(2.083) = 3 pages (12, 12, 1), 24 give 2, and an empty list gives 0
        // pages, leaving the pager with no grids.
        totalPage_offten = (int) Math.ceil(oftenList.size() * 1.0 / MAX_SIZE);
        List<View> viewPagerList = new ArrayList<View>();
        List<CartFoodAdapter> cartFoodAdapterList = new ArrayList<>();
        for (int i = 0; i < totalPage_offten; i++) {
            GridView gv = (GridView) View.inflate(context, R.layout.gridviewfood, null);
            // Each page's adapter receives the whole list together with its page index and the
            // page size, not a sliced sublist.
            CartFoodAdapter cartFoodAdapter = new CartFoodAdapter(context, oftenList, i, MAX_SIZE);
            gv.setAdapter(cartFoodAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid positions restart at 0 on every page, so the page offset is added back:
                    // position 4 while page 2 is shown gives 4 + 2 * 12 = 28. The page comes from
                    // offtenPage, not from the tapped grid, so this relies on the page listener
                    // having recorded the visible page.
                    int index = position + offtenPage * MAX_SIZE;
                    OrmliteGood ormliteGood = oftenList.get(index);
                    Message msg = new Message();
                    msg.what = 1101;
                    msg.obj = ormliteGood;
                    // The good travels in obj. All three tabs send the same what value of 1101, so
                    // the receiver cannot tell from the message which tab the good came from.
                    activityHandler.sendMessage(msg);
                }
            });
            viewPagerList.add(gv);
            cartFoodAdapterList.add(cartFoodAdapter);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewpager_offten.setAdapter(myViewPagerAdapter);
        ivPoints_offten = new ImageView[totalPage_offten];
        // The container is emptied before use, and the dot array is sized to the page count, so
        // zero pages give an empty array.
        points_offten.removeAllViews();
        // Track the current page so item clicks map to the right good
        viewpager_offten.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                offtenPage = position;
            }
        });
    }

    private void initNumberData() {
        if (numberList == null) {
            numberList = new ArrayList<>();
        }
        // Same paging rule as the offten tab: ceil(size / 12), so 13 goods give 2 pages and an
        // empty list gives none.
        totalPage_number = (int) Math.ceil(numberList.size() * 1.0 / MAX_SIZE);
        List<View> viewPagerList = new ArrayList<View>();
        List<CartFoodAdapter> cartFoodAdapterList = new ArrayList<>();
        for (int i = 0; i < totalPage_number; i++) {
            GridView gv = (GridView) View.inflate(context, R.layout.gridviewfood, null);
            CartFoodAdapter cartFoodAdapter = new CartFoodAdapter(context, numberList, i, MAX_SIZE);
            gv.setAdapter(cartFoodAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adds the number pager's current page offset: position 0 on page 1 maps to
                    // list index 12.
                    int index = position + numberPage * MAX_SIZE;
                    OrmliteGood ormliteGood = numberList.get(index);
                    Message msg = new Message();
                    msg.what = 1101;
                    msg.obj = ormliteGood;
                    activityHandler.sendMessage(msg);
                }
            });
            viewPagerList.add(gv);
            cartFoodAdapterList.add(cartFoodAdapter);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewpager_number.setAdapter(myViewPagerAdapter);
        ivPoints_number = new ImageView[totalPage_number];
        points_number.removeAllViews();
        // Builds one dot per page and adds them in page order so dot i matches page i. The first
        // dot is focused, the rest are normal, and each has 8 px padding on all sides.
        for (int i = 0; i < totalPage_number; i++) {
            ivPoints_number[i] = new ImageView(context);
            if (i == 0) {
                ivPoints_number[i].setImageResource(R.mipmap.dot_focus);
            } else {
                ivPoints_number[i].setImageResource(R.mipmap.dot_normal);
            }
            ivPoints_number[i].setPadding(8, 8, 8, 8);
            points_number.addView(ivPoints_number[i]);
        }
        // On a page change, records the page for item clicks and moves the focus image so that
        // only the dot at that position is focused.
        viewpager_number.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                numberPage = position;
                for (int i = 0; i < totalPage_number; i++) {
                    if (i == position) {
                        ivPoints_number[i].setImageResource(R.mipmap.dot_focus);
                    } else {
                        ivPoints_number[i].setImageResource(R.mipmap.dot_normal);
                    }
                }
            }
        });
    }

    private void initWeightData() {
        if (weightList == null) {
            weightList = new ArrayList<>();
        }
        // Page count for the weight tab, computed the same way as for the other tabs; an empty
        // list creates no grids and no dots.
        totalPage_weight = (int) Math.ceil(weightList.size() * 1.0 / MAX_SIZE);
        List<View> viewPagerList = new ArrayList<View>();
        List<CartFoodAdapter> cartFoodAdapterList = new ArrayList<>();
        for (int i = 0; i < totalPage_weight; i++) {
            GridView gv = (GridView) View.inflate(context, R.layout.gridviewfood, null);
            CartFoodAdapter cartFoodAdapter = new CartFoodAdapter(context, weightList, i, MAX_SIZE);
            gv.setAdapter(cartFoodAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adds the weight pager's current page offset to the grid position before
                    // reading weightList.
                    int index = position + weightPage * MAX_SIZE;
                    OrmliteGood ormliteGood = weightList.get(index);
                    Message msg = new Message();
                    msg.what = 1101;
                    msg.obj = ormliteGood;
                    activityHandler.sendMessage(msg);
                }
            });
            viewPagerList.add(gv);
            cartFoodAdapterList.add(cartFoodAdapter);
        }
        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(viewPagerList);
        viewpager_weight.setAdapter(myViewPagerAdapter);
        ivPoints_weight = new ImageView[totalPage_weight];
        points_weight.removeAllViews();
        for (int i = 0; i < totalPage_weight; i++) {
            ivPoints_weight[i] = new ImageView(context);
            if (i == 0) {
                ivPoints_weight[i].setImageResource(R.mipmap.dot_focus);
            } else {
                ivPoints_weight[i].setImageResource(R.mipmap.dot_normal);
            }
            ivPoints_weight[i].setPadding(8, 8, 8, 8);
            points_weight.addView(ivPoints_weight[i]);
        }
        // Keeps weightPage and the focused dot in step with the visible page; every other dot is
        // reset to normal.
        viewpager_weight.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                weightPage = position;
                for (int i = 0; i < totalPage_weight; i++) {
                    if (i == position) {
                        ivPoints_weight[i].setImageResource(R.mipmap.dot_focus);
                    } else {
                        ivPoints_weight[i].setImageResource(R.mipmap.dot_normal);
                    }
                }
            }
        });
    }

}
