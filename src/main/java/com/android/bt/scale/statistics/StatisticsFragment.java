/*
 * Shows sales statistics for a chosen period: a pie chart of each good's share of revenue, a
 * sortable and filterable goods list, and online and offline totals. doGetData shows a waiting
 * view and starts a worker thread. The worker requests a summary and then per-good details over
 * HTTP, fills dataList, chartList and the four totals, and posts a numbered result to
 * StatisticsHandler. The handler drops results from superseded fetches and calls toGetDataSucceed
 * or toGetDataFail on the main thread. Period choices arrive through onClick and the time
 * callbacks; they set timetype, nowTime or the custom range, then refetch when the shown title
 * changes.
 */
package com.android.bt.scale.statistics;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.PieChartListBean;
import com.android.bt.scale.common.bean.StatisticGoodData;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.widget.adapter.ChartListAdapter;
import com.android.bt.scale.widget.adapter.DataAdapter;
import com.android.bt.scale.widget.popwindow.CustomTimePopwindow;
import com.android.bt.scale.widget.popwindow.PopupwindowUtil;
import com.android.bt.scale.widget.popwindow.SalesDatePopupwindow;
import com.android.bt.scale.widget.popwindow.StatisticsTimePopwindow;
import com.android.bt.scale.widget.popwindow.TimePopupwindow;
import com.android.bt.scale.widget.uitls.ToastUtils;
import com.android.bt.scale.widget.wheeltime.TimePickerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its own views and for the popups it builds, and it
 * receives picker and range callbacks through the interfaces it implements.
 */
public class StatisticsFragment extends BaseFragment implements View.OnClickListener, TimePopupwindow.ISelectTime, TimePickerView.OnTimeSelectListener, CustomTimePopwindow.ISelectTime {

	private static final String TAG = "StatisticsFragment";

	/**
	 * Message codes handled by StatisticsHandler. The two fetch results carry their fetch number
	 * in arg1. MSG_SEARCH_GOOD is public and carries a "checkName" string in its bundle, which
	 * toSearchGood reads.
	 */
	private static final int MSG_GET_DATA_SUCCEED = 4501;
	private static final int MSG_GET_DATA_FAIL = 4502;
	public static final int MSG_SEARCH_GOOD = 4503;

	/**
	 * Built in init, and again on the title tap if it is null, with this fragment as listener; the
	 * tv_day, tv_month, tv_year and tv_other cases in onClick dismiss it.
	 */
	private StatisticsTimePopwindow statisticsTimePopwindow;
	/**
	 * Static handler bound to the fragment through BaseHandler; handleMessage returns early when
	 * getSolid gives null.
	 */
	private StatisticsHandler mHandler;

	/**
	 * Built lazily on the filter tap from dataList, and set back to null whenever the goods are
	 * refetched or the filter is reset, so the next tap builds it again with current goods.
	 */
	private PopupwindowUtil popupwindowUtil;// 查找商品的popupwindow

	/**
	 * The rel_me, rel_year, rel_month, rel_day and rel_all cases in onClick dismiss it before
	 * acting.
	 */
	private SalesDatePopupwindow salesdatepopupwindow;//销售日期选择
	private TimePopupwindow timePopupwindow;
	/**
	 * Reports either a from–to range or a preset index through the two onCustomSelectTime
	 * overloads.
	 */
	private CustomTimePopwindow customTimePopwindow;//自定义时间

	/**
	 * Tells setpvTime which picker to build and onTimeSelect how to read the chosen date: 1 is
	 * year, 2 is year and month, 4 is a full date. onClick only ever sets these three values.
	 */
	private int pvTimeType;

	// 无数据
	private LinearLayout lay_nothave;

	// 等待界面
	private LinearLayout lay_waiting;

	// 等待动画
	private AnimationDrawable animationDrawable;

	// 有统计数据的区域
	private LinearLayout lay_have;

	// 以金额排序 升序降序 箭头
	private ImageView img_tv_by_amount;

	// 以销量排序箭头
	private ImageView img_tv_by_number;

	// 总销售量
	private TextView tv_shop_no;

	// 手机版销售额
	private TextView tv_phone_money;

	// 秤上销售额
	private TextView tv_cash_money;

	// 以金额排序
	private TextView tv_by_amount;

	// 以销量排序
	private TextView tv_by_number;

	// 筛选
	private TextView tv_screen;

	private TextView tv_edit;//管理我的商品

	// 金额
	private TextView autofit_money;

	/**
	 * Configured once in initChart; setChartData replaces its data after each successful fetch.
	 */
	private PieChart piechart_money;

	// 所有统计到的商品
	private List<StatisticGoodData> dataList = new ArrayList<>();

	// 展示的商品
	private List<StatisticGoodData> viewDataList = new ArrayList<>();

	// 图形列表数据,全部加载
	private List<PieChartListBean> chartList = new ArrayList<>();

	// 展示的图形列表数据
	private List<PieChartListBean> viewChartList = new ArrayList<>();

	/**
	 * Built in initView1 over viewDataList and viewChartList. Any change to those lists must be
	 * followed by notifyDataSetChanged on the matching adapter.
	 */
	private DataAdapter mDataAdapter;
	private ChartListAdapter mChartAdapter;

	// 线上次数
	private int onlineCount = 0;

	// 线下次数
	private int offlineCount = 0;

	// 线下数据 单位 (分)
	private long offlineData = 0;

	// 线上销售额（分）
	private long onlineData = 0;

	private boolean isSelectAmount;// 是否选择了以金额排序

    private boolean isSelectNumber;// 是否选择了以销量排序

    private boolean isSelectSrccen;// 是否选择了筛选

    /**
     * Shared by both sort keys. Switching to the other key resets it to descending, while tapping
     * the active key flips it.
     */
    private boolean isDwon;// 是否是降序

    /**
     * Read in onResume. It stays set until toGetDataSucceed or toGetDataFail handles a fetch
     * result.
     */
    private boolean isReflush;//编辑页面删除了统计数据，重新统计

    //选择时间
    private long nowTime = System.currentTimeMillis();
	/**
	 * For 1 to 3 the worker derives the range from nowTime. For 5 it uses startTime and endTime as
	 * set by the range callbacks. For 4 the request carries no range at all.
	 */
	private int timetype = 1;//1 天 2 月 3 年 4 全部 5 自定义
	/**
	 * Title last applied. The callbacks compare a new title with the shown one and refetch only
	 * when they differ.
	 */
	private String oldTitle = "今日";
	private TextView text_statis_time;// 导航栏的日期 及选择月份
    /**
     * While it is 1, the worker posts no result. onPause also cancels the requests, so a fetch cut
     * off by pausing shows nothing until onResume fetches again.
     */
    private int closedStatus;//0:打开 1:关闭
    /**
     * Held by a worker for its whole run, so only one worker writes the shared lists and totals.
     */
    private final Object fetchLock = new Object();
    /**
     * Number of the newest fetch. Results carry it in arg1, and older ones are dropped.
     */
    private volatile int fetchSeq;

	/**
	 * Runs on the main thread, and only for the newest fetch. It resets the list to
	 * amount-descending with no filter, copies both fetched lists into the view lists and sorts
	 * them, then fills the totals. Amounts are in fen and are divided by 100 before formatting:
	 * online 12345 gives 123.45 and offline 655 gives 6.55, and the large figure is built from
	 * their sum, 13000, giving 130.
	 */
	private void toGetDataSucceed() {
		isReflush = false;//统计成功，不需要编辑界面重新刷新
        tv_edit.setVisibility(View.VISIBLE);
        isSelectAmount = true;
        isSelectNumber = false;
        isSelectSrccen = false;
        isDwon = true;
        tv_by_amount.setTextColor(Color.rgb(51, 51, 51));
        tv_by_number.setTextColor(Color.rgb(179, 179, 179));
        tv_screen.setTextColor(Color.rgb(179, 179, 179));
        img_tv_by_amount.setBackgroundResource(R.mipmap.top_bottom);
        img_tv_by_number.setBackgroundResource(R.mipmap.not_bottom_top);

        // The old popup was built over the previous goods, so dropping it makes the next filter
        // tap build one from this fetch.
        popupwindowUtil = null;
        viewDataList.clear();
        viewChartList.clear();
        if (dataList != null && dataList.size() > 0) {
            viewDataList.addAll(dataList);
            onListMoneySort(viewDataList,isDwon);
        }

        if (chartList != null && chartList.size() > 0) {
        	viewChartList.addAll(chartList);
            onListMoneySort(viewChartList);
        }

        lay_waiting.setVisibility(View.GONE);
        lay_nothave.setVisibility(View.GONE);
        lay_have.setVisibility(View.VISIBLE);
        // Stops the animation that doGetData started.
        animationDrawable.stop();
        tv_phone_money.setText("¥" + ScaleUtil.getTwoValidDecimal(
                DoubleOperation.div(onlineData, 100, 2), "#.##"));
        tv_cash_money.setText("¥" + ScaleUtil.getTwoValidDecimal(
                DoubleOperation.div(offlineData, 100, 2), "#.##"));
        // One sale count for both channels, for example 4 online plus 7 offline shows 11.
        int num = onlineCount + offlineCount;
        tv_shop_no.setText("总销售数：" + num + "笔");
        autofit_money.setText(ScaleUtil.getTwoValidDecimal(
                DoubleOperation.div(offlineData + onlineData, 100, 2), "###,###.##"));
        mDataAdapter.notifyDataSetChanged();
        mChartAdapter.notifyDataSetChanged();
        // Drawn after viewChartList is sorted, so the slices follow descending money in the same
        // order as the chart list rows.
        setChartData(viewChartList);
	}

	/**
	 * Shows the empty view for any failure of the newest fetch. The toast appears only for code 2,
	 * which the worker sets for an empty response body or for any exception, including timeouts
	 * and cancelled requests. Codes 0 and 1 cover the other failures and show the empty view
	 * without a toast.
	 */
	private void toGetDataFail(Bundle bundle) {
		isReflush = false;//统计失败，不需要编辑界面重新刷新
		tv_edit.setVisibility(View.GONE);
		lay_waiting.setVisibility(View.GONE);
		lay_nothave.setVisibility(View.VISIBLE);
		lay_have.setVisibility(View.GONE);
		animationDrawable.stop();
		if (bundle != null && bundle.getInt("code") == 2) {
			ToastUtils.showTextToast("无法连接到服务器(^_^)请检测网络重试");
		}
	}

	/**
	 * Applies a filter choice. "全部" restores the full list sorted by amount, largest first. Any
	 * other name shows only the first good whose name equals it, or an empty list when none
	 * matches. The popup is dismissed first in both cases, and a null bundle leaves the lists
	 * untouched.
	 */
	private void toSearchGood(Bundle bundle) {
		if (popupwindowUtil != null) {
            popupwindowUtil.dismiss();
        }
        if (bundle != null) {
            viewDataList.clear();
            String goodName = bundle.getString("checkName");
            if (goodName.equals("全部")) {
                isSelectAmount = true;
                isDwon = true;
                tv_by_amount.setTextColor(Color.rgb(51, 51, 51));
                tv_by_number.setTextColor(Color.rgb(179, 179, 179));
                tv_screen.setTextColor(Color.rgb(179, 179, 179));
                img_tv_by_amount.setBackgroundResource(R.mipmap.top_bottom);
                img_tv_by_number.setBackgroundResource(R.mipmap.not_bottom_top);
                if (dataList != null && dataList.size() > 0) {
                    viewDataList.addAll(dataList);
                    onListMoneySort(viewDataList,isDwon);
                }
                // When a filter was active, the popup is dropped so the next tap builds a fresh
                // one.
                if (isSelectSrccen) {
                    popupwindowUtil = null;
                }
                isSelectSrccen = false;
                isSelectNumber = false;
            } else {
                isSelectAmount = false;
                isSelectNumber = false;
                isSelectSrccen = true;
                tv_screen.setTextColor(Color.rgb(51, 51, 51));
                tv_by_amount.setTextColor(Color.rgb(179, 179, 179));
                tv_by_number.setTextColor(Color.rgb(179, 179, 179));
                img_tv_by_amount.setBackgroundResource(R.mipmap.not_bottom_top);
                img_tv_by_number.setBackgroundResource(R.mipmap.not_bottom_top);
                StatisticGoodData data = getSearchGood(goodName);
                if (data != null) {
                    viewDataList.add(data);
                }
            }
            mDataAdapter.notifyDataSetChanged();
        }
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_statistics;
	}

	@Override
	protected void init() {
		mHandler = new StatisticsHandler(this);
		salesdatepopupwindow = new SalesDatePopupwindow(getActivity(),this);
        timePopupwindow = new TimePopupwindow(getActivity());
        timePopupwindow.setSelectTime(this);
        customTimePopwindow = new CustomTimePopwindow(getActivity());
        customTimePopwindow.setSelectTime(this);
        statisticsTimePopwindow = new StatisticsTimePopwindow(getActivity(),this);
	}

	@Override
	protected void doDestroy() {
	}

	@Override
	protected void initView(View v) {
		LinearLayout rel_titile = v.findViewById(R.id.rel_titile);
		text_statis_time = v.findViewById(R.id.text_statis_time);
		tv_edit = v.findViewById(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		rel_titile.setOnClickListener(this);
		initView1(v);
		initChart();
		text_statis_time.setText(oldTitle);
		//进入页面没网，直接弹出提示
		if (ScaleUtil.getNetWorkType(getActivity()) > 0) {
			doGetData();
		} else {
			ToastUtils.showTextToast("请先连接网络^_^");
			lay_nothave.setVisibility(View.VISIBLE);
			lay_have.setVisibility(View.GONE);
			lay_waiting.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	}

	/**
	 * Looks up the views and attaches the adapters to the view lists. The AnimationDrawable taken
	 * from anim_list is kept so that doGetData and the result handlers can start and stop it.
	 */
	private void initView1(View v) {
		lay_nothave = v.findViewById(R.id.lay_nothave);
		lay_have = v.findViewById(R.id.lay_have);
		lay_waiting = v.findViewById(R.id.lay_waiting);
		ImageView ml_waiting = v.findViewById(R.id.animationIV);
		img_tv_by_amount = v.findViewById(R.id.img_tv_by_amount);
		img_tv_by_number = v.findViewById(R.id.img_tv_by_number);
		tv_shop_no = v.findViewById(R.id.tv_shop_no);
		tv_phone_money = v.findViewById(R.id.tv_phone_money);
		tv_cash_money = v.findViewById(R.id.tv_cash_money);
		tv_by_amount = v.findViewById(R.id.tv_by_amount);
		tv_by_number = v.findViewById(R.id.tv_by_number);
		tv_screen = v.findViewById(R.id.tv_screen);
		autofit_money = v.findViewById(R.id.autofit_money);
		piechart_money = v.findViewById(R.id.piechart_money);

		ListView listView_chart = v.findViewById(R.id.listview_chart);
		ListView listView_goods = v.findViewById(R.id.listview_goods);
		mChartAdapter = new ChartListAdapter(viewChartList, getActivity());
		listView_chart.setAdapter(mChartAdapter);
		mDataAdapter = new DataAdapter(viewDataList, getActivity());
		listView_goods.setAdapter(mDataAdapter);

		tv_by_amount.setOnClickListener(this);
		tv_by_number.setOnClickListener(this);
		tv_screen.setOnClickListener(this);

		ml_waiting.setImageResource(R.drawable.anim_list);
        animationDrawable = (AnimationDrawable) ml_waiting.getDrawable();
	}

	/**
	 * One-time chart setup. Values are shown as percentages, with a 40% hole and an equally sized
	 * transparent circle. Rotation and tap highlighting are off and the legend is disabled. The Y
	 * animation runs once, here.
	 */
	private void initChart() {
		piechart_money.setUsePercentValues(true);
		piechart_money.setDescription("");
		piechart_money.setExtraOffsets(0, 0, 0, 0);
		piechart_money.setDragDecelerationFrictionCoef(0.95f);
		piechart_money.setDrawHoleEnabled(true);
		piechart_money.setTransparentCircleColor(Color.TRANSPARENT);
		piechart_money.setTransparentCircleAlpha(60);
		piechart_money.setHoleRadius(40f);
		piechart_money.setTransparentCircleRadius(40f);
		piechart_money.setDrawCenterText(true);
		piechart_money.setRotationAngle(0);
		piechart_money.setRotationEnabled(false);
		piechart_money.setHighlightPerTapEnabled(false);
		piechart_money.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = piechart_money.getLegend();
		l.setEnabled(false);
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(100);
		l.setYEntrySpace(0);
		l.setYOffset(0);
	}

	/**
	 * Builds one unlabeled slice per bean from its percent string, which the worker formats to one
	 * decimal. Colors are the first min(slices, COLORS.length) constants followed by holo blue.
	 * For example, 3 slices get 3 constant colors, and the appended blue is not reached. Value
	 * labels are off. A null or empty list leaves the chart untouched.
	 */
	private void setChartData(List<PieChartListBean> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		ArrayList<PieEntry> yVals1 = new ArrayList<>();
		int colorSize = list.size();
		// Caps the color count at the size of the constant palette, so indexing COLORS below stays
		// in range.
		if (list.size() > ScaleConstants.COLORS.length) {
			colorSize = ScaleConstants.COLORS.length;
		}
		for (int i = 0; i < list.size(); i++) {
			yVals1.add(new PieEntry(Float.parseFloat(list.get(i).getPercent()), ""));
		}
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(10f);
		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < colorSize; i++) {
			colors.add(ScaleConstants.COLORS[i]);
		}
		colors.add(ColorTemplate.getHoloBlue());
		dataSet.setColors(colors);
		PieData data = new PieData(dataSet);
		data.setDrawValues(false);
		data.setValueFormatter(new PercentFormatter());
		piechart_money.setData(data);
		piechart_money.highlightValues(null);
		piechart_money.invalidate();
	}

	/**
	 * Chart beans are always sorted descending by money. Collections.sort is stable, so beans with
	 * equal money keep their fetched order.
	 */
	private void onListMoneySort(List<PieChartListBean> list) {
		if (list == null || list.size() == 0)
			return;
		Collections.sort(list, new Comparator<PieChartListBean>() {
			// 按金额降序排列
			public int compare(PieChartListBean a, PieChartListBean b) {
				if (a.getMoney() > b.getMoney())
					return -1;
				else if (a.getMoney() == b.getMoney())
					return 0;
				else
					return 1;
			}
		});
	}

	/**
	 * Goods sorted by money: isDwon true puts the largest first and false the smallest. For
	 * example, 300, 100, 200 becomes 300, 200, 100 or 100, 200, 300. Equal amounts keep their
	 * order.
	 */
	private void onListMoneySort(List<StatisticGoodData> list, final boolean isDwon) {
		if (list == null || list.size() == 0)
			return;
		Collections.sort(list, new Comparator<StatisticGoodData>() {
			// 按金额排序
			public int compare(StatisticGoodData a, StatisticGoodData b) {
				if (isDwon) {
					if (a.getMoney() > b.getMoney())
						return -1;
					else if (a.getMoney() == b.getMoney())
						return 0;
					else
						return 1;
				} else {
					if (a.getMoney() > b.getMoney())
						return 1;
					else if (a.getMoney() == b.getMoney())
						return 0;
					else
						return -1;
				}
			}
		});
	}

	/**
	 * Same rule as the money sort, applied to the sales count.
	 */
	private void onListSalesSort(List<StatisticGoodData> list, final boolean isDwon) {
        if (list == null || list.size() == 0)
            return;
        Collections.sort(list, new Comparator<StatisticGoodData>() {
            // 按销量排序
            public int compare(StatisticGoodData a, StatisticGoodData b) {
                if (isDwon) {
                    if (a.getSales() > b.getSales())
                        return -1;
                    else if (a.getSales() == b.getSales())
                        return 0;
                    else
                        return 1;
                } else {
                    if (a.getSales() > b.getSales())
                        return 1;
                    else if (a.getSales() == b.getSales())
                        return 0;
                    else
                        return -1;
                }
            }
        });
    }

	/**
	 * Linear scan of dataList for an exact name match; returns the first hit, or null when the
	 * list is empty or nothing matches.
	 */
	private StatisticGoodData getSearchGood(String goodName) {
		if (dataList == null || dataList.size() <= 0) {
			return null;
		}
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getName().equals(goodName)) {
				return dataList.get(i);
			}
		}
		return null;
	}

	/**
	 * Put on every statistics request, so that onPause and doGetData can cancel them all with one
	 * cancelTag call.
	 */
	private static final String STATISTICS_TAG = "StatisticsFragment";

	@Override
	public void onResume() {
		super.onResume();
        closedStatus = 0;
        // Set by onActivityResult when the detail screen reports a change, or by onPause when a
        // fetch was cut off.
        if(isReflush){
			doGetData();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    	OkHttpUtils.getInstance().cancelTag(STATISTICS_TAG);
        closedStatus = 1;
        // A fetch cut off here runs again on resume.
        if (lay_waiting.getVisibility() == View.VISIBLE) {
            isReflush = true;
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2) {
			if(resultCode == 2) {
				isReflush = true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Closes the date menu and opens the time popup.
			case R.id.rel_me:
				salesdatepopupwindow.dismiss();
				timePopupwindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
				timePopupwindow.clearView();
				break;
			case R.id.rel_year:
				salesdatepopupwindow.dismiss();
				// The picker type decides both the wheel layout and, in onTimeSelect, the
				// timetype.
				pvTimeType = 1;
				setpvTime(v);
				break;
			case R.id.rel_month:
				salesdatepopupwindow.dismiss();
				pvTimeType = 2;
				setpvTime(v);
				break;
			case R.id.rel_day:
				salesdatepopupwindow.dismiss();
				pvTimeType = 4;
				setpvTime(v);
				break;
			case R.id.rel_all://总计
				salesdatepopupwindow.dismiss();
				// Refetches only when "全部" is not already shown, so repeating the choice sends no
				// request.
				if (!text_statis_time.getText().toString().equals("全部")) {
					oldTitle = "全部";
					text_statis_time.setText("全部");
					timetype = 4;
					doGetData();
				}

				break;

		case R.id.rel_titile:
			if (getActivity() != null) {
				// Recreated if missing, so the title tap always has a popup to show.
				if (statisticsTimePopwindow == null) {
					statisticsTimePopwindow = new StatisticsTimePopwindow(getActivity(),this);
				}
				statisticsTimePopwindow.showAsDropDown(v,0, 5);
			}

			break;
			case R.id.tv_day:
				statisticsTimePopwindow.dismiss();
				// The preset periods reset nowTime to the present, so the worker computes the
				// current day, month or year.
				nowTime = System.currentTimeMillis();
				timetype = 1;
				oldTitle = "今日";
				text_statis_time.setText(oldTitle);
				doGetData();
				break;
			case R.id.tv_month:
				statisticsTimePopwindow.dismiss();
				nowTime = System.currentTimeMillis();
				timetype = 2;
				oldTitle = "本月";
				text_statis_time.setText("本月");
				doGetData();
				break;
			case R.id.tv_year:
				statisticsTimePopwindow.dismiss();
				nowTime = System.currentTimeMillis();
				timetype = 3;
				oldTitle = "本年";
				text_statis_time.setText("本年");
				doGetData();
				break;
			case R.id.tv_other:
				// Clears the previous entry before the range popup is shown.
				statisticsTimePopwindow.dismiss();
				customTimePopwindow.clearView();
				customTimePopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.tv_edit:
				// Opens the detail screen only when there were sales. It passes the totals, the
				// period and the range; its result comes back to onActivityResult under request
				// code 2.
				if(offlineCount > 0 || onlineCount > 0) {
					startActivityForResult(AloneStatistcsActivity.getLaunchIntent(getContext(),onlineCount,offlineCount,onlineData,offlineData,timetype,startTime,endTime,nowTime),2);
				}
				break;
			case R.id.tv_by_amount:
			// A tap on the active key flips the direction; a tap on an inactive key makes it
			// active, descending.
			if(isSelectAmount) {
				if(isDwon) {
					isDwon = false;
					img_tv_by_amount.setBackgroundResource(R.mipmap.bottom_top);
					onListMoneySort(viewDataList,isDwon);
					mDataAdapter.notifyDataSetChanged();
				} else {
					isDwon = true;
					img_tv_by_amount.setBackgroundResource(R.mipmap.top_bottom);
					onListMoneySort(viewDataList,isDwon);
					mDataAdapter.notifyDataSetChanged();
				}
			} else {
				isSelectAmount = true;
				isDwon = true;
				tv_by_amount.setTextColor(Color.rgb(51, 51, 51));
				tv_by_number.setTextColor(Color.rgb(179, 179, 179));
				tv_screen.setTextColor(Color.rgb(179, 179, 179));
				img_tv_by_amount.setBackgroundResource(R.mipmap.top_bottom);
				img_tv_by_number.setBackgroundResource(R.mipmap.not_bottom_top);
				// Leaving the filter restores the full goods list before sorting.
				if(isSelectSrccen) {
					viewDataList.clear();
					if (dataList != null && dataList.size() > 0) {
						viewDataList.addAll(dataList);
					}
					popupwindowUtil = null;
				}
				isSelectSrccen = false;
				isSelectNumber = false;
				// Sorts whether or not a filter was active; a one-good filtered list simply stays
				// as it is.
				onListMoneySort(viewDataList,isDwon);

				mDataAdapter.notifyDataSetChanged();
			}
				break;

			case R.id.tv_by_number:
				if(isSelectNumber) {
					if(isDwon) {
						isDwon = false;
						img_tv_by_number.setBackgroundResource(R.mipmap.bottom_top);
						onListSalesSort(viewDataList,isDwon);
						mDataAdapter.notifyDataSetChanged();
					} else {
						isDwon = true;
						img_tv_by_number.setBackgroundResource(R.mipmap.top_bottom);
						onListSalesSort(viewDataList,isDwon);
						mDataAdapter.notifyDataSetChanged();
					}
				} else {
					isSelectNumber = true;
					isDwon = true;
					tv_by_number.setTextColor(Color.rgb(51, 51, 51));
					tv_by_amount.setTextColor(Color.rgb(179, 179, 179));
					tv_screen.setTextColor(Color.rgb(179, 179, 179));
					img_tv_by_amount.setBackgroundResource(R.mipmap.not_bottom_top);
					img_tv_by_number.setBackgroundResource(R.mipmap.top_bottom);
					if(isSelectSrccen) {
						viewDataList.clear();
						if (dataList != null && dataList.size() > 0) {
							viewDataList.addAll(dataList);
						}
						popupwindowUtil = null;
					}
					isSelectSrccen = false;
					isSelectAmount = false;
					onListSalesSort(viewDataList, isDwon);

					mDataAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_screen:
				// The popup is placed just below tv_screen, at full screen width.
				int[] loc = new int[2];
				tv_screen.getLocationInWindow(loc);
				if (popupwindowUtil == null) {
					// The space below the button, capped at 500. For example, screen height 1920
					// with the button top at 600 and height 80 gives 1240, which is capped to 500.
					int hei = ScaleUtil.getScreenHeight(getContext()) - loc[1] - tv_screen.getHeight();
					if (hei > 500) {
						hei = 500;
					}
					popupwindowUtil = new PopupwindowUtil(getActivity(), mHandler, dataList,
									ScaleUtil.getScreenWidth(getContext()), hei);
					// Dismisses the popup when its content loses focus.
					popupwindowUtil.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener(){
						@Override
						public void onFocusChange(View arg0, boolean arg1) {
							if (!arg1) {
								popupwindowUtil.dismiss();
							}
						}
					});
				}
				// Made focusable before showing, so the popup can take focus.
				popupwindowUtil.setFocusable(true);
				popupwindowUtil.showAtLocation(tv_screen, 0, 0, loc[1] + tv_screen.getHeight());
				popupwindowUtil.update();
			break;
		}
	}
	/**
	 * For custom ranges these hold seconds (the millisecond values are divided by 1000). For
	 * periods 1 to 3 the worker sets them from TimeUlit. Both are also passed to the detail
	 * screen.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Builds a new picker on each call for the current pvTimeType, with wheels that do not wrap,
	 * and registers this fragment for onTimeSelect.
	 */
	private void setpvTime(View v) {
		TimePickerView pvTime = null;
		switch (pvTimeType) {
		case 1:
			pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR);
			break;
		case 2:
			pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH);
			break;
		case 3:
			pvTime = new TimePickerView(getActivity(), TimePickerView.Type.WEEK);
			break;
		case 4:
			pvTime = new TimePickerView(getActivity(), TimePickerView.Type.YEAR_MONTH_DAY);
			break;
		}

		pvTime.setCyclic(false);
		pvTime.setOnTimeSelectListener(this);
		pvTime.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onTimeSelect(Date date) {
		nowTime = date.getTime();
		SimpleDateFormat format = null;
		String tiem = "";
		switch (pvTimeType) {
		case 1:
			format = new SimpleDateFormat("yyyy年");
			timetype = 3;
			tiem = format.format(date);
			break;
		case 2:
			format = new SimpleDateFormat("yyyy年MM月");
			timetype = 2;
			tiem = format.format(date);
			break;
		case 3:
			break;
		case 4:
			format = new SimpleDateFormat("yyyy年MM月dd日");
			timetype = 1;
			tiem = format.format(date);
			break;
		}

		if (!text_statis_time.getText().toString().equals(tiem)) {
			oldTitle = tiem;
			text_statis_time.setText(tiem);
			doGetData();
		}

	}

	@Override
	public void onSelectTime(String startTime, String endTime) {
		String freeTime = startTime+" - "+endTime;
		timetype = 5;
		nowTime = 0;
		try {
			this.startTime = TimeUlit.dateStrToTimeMillis(startTime+" 00:00:00","yyyy.MM.dd HH:mm:ss") / 1000;
			this.endTime = TimeUlit.dateStrToTimeMillis(endTime+" 23:59:59","yyyy.MM.dd HH:mm:ss") / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		if (!text_statis_time.getText().toString().equals(freeTime)) {
			oldTitle = freeTime;
			text_statis_time.setText(freeTime);
			doGetData();
		}
	}

	@Override
	public void onCustomSelectTime(String startTime, String endTime) {
		String freeTime = startTime+" - "+endTime;
		timetype = 5;
		nowTime = 0;
		try {
			this.startTime = TimeUlit.dateStrToTimeMillis(startTime+" 00:00:00","yyyy.MM.dd HH:mm:ss") / 1000;
			this.endTime = TimeUlit.dateStrToTimeMillis(endTime+" 23:59:59","yyyy.MM.dd HH:mm:ss") / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		if (!text_statis_time.getText().toString().equals(freeTime)) {
			oldTitle = freeTime;
			text_statis_time.setText(freeTime);
			doGetData();
		}
	}

	@Override
	public void onCustomSelectTime(int index, String str,long time) {
		timetype = index + 1;
		nowTime = time;
		if (!text_statis_time.getText().toString().equals(str)) {
			oldTitle = str;
			text_statis_time.setText(str);
			doGetData();
		}

	}

	/**
	 * Switches to the waiting view, cancels any tagged requests still running, takes the next
	 * fetch number and starts a worker for it.
	 */
	private void doGetData() {
		tv_edit.setVisibility(View.GONE);
		lay_waiting.setVisibility(View.VISIBLE);
		lay_have.setVisibility(View.GONE);
		lay_nothave.setVisibility(View.GONE);
		animationDrawable.start();
		// Older requests are cut off, and their results no longer count.
		OkHttpUtils.getInstance().cancelTag(STATISTICS_TAG);
		// The number is taken on the calling thread before the worker starts. Every message the
		// worker posts carries it and is checked against the newest number.
		final int seq = ++fetchSeq;
		// The worker writes dataList, chartList and the four totals directly, one worker at a
		// time. The UI reads them only after MSG_GET_DATA_SUCCEED of the newest fetch, when
		// toGetDataSucceed copies them into the view lists.
		new Thread(){
			@Override
			public void run() {
				// A superseded worker may still hold the lock, so this one waits for it. Example:
				// while fetch 5 runs, fetches 6 and 7 start. Worker 6 then exits on this check,
				// worker 7 runs after 5 finishes, and fetch 5's message is dropped by the handler.
				synchronized (fetchLock) {
				if (seq != fetchSeq) {
					return;
				}
				// Cleared before each fetch, so a failed or empty fetch never shows goods or
				// totals from the previous period.
				dataList.clear();
				chartList.clear();
				offlineData = 0;
				onlineData = 0;
				offlineCount = 0;
				onlineCount = 0;
				int code = 0;
				String data = "";
				try {
					// Periods 1 to 3 get their range from nowTime. Periods 4 and 5 keep the
					// current startTime and endTime.
					switch (timetype) {
						case 1:
							endTime = TimeUlit.getDateEndTime(nowTime);
							startTime = TimeUlit.getDateStartTime(nowTime);
							break;
						case 2:
							endTime = TimeUlit.getMonthEndTime(nowTime);
							startTime = TimeUlit.getMonthStartTime(nowTime);
							break;
						case 3:
							endTime = TimeUlit.getYearEndTime(nowTime);
							startTime = TimeUlit.getYearStartTime(nowTime);
							break;
						default:
							break;
					}
					// The token and the role come from preferences. When isBossLogin is not stored
					// it counts as true, and the boss endpoints are used.
					String loginToken = (String) SPHelper.get(getContext(),"loginToken",null);
					if ((Boolean) SPHelper.get(getContext(),"isBossLogin",true)) {
						String url;
						if(timetype == 4) {
							url = ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), loginToken);
						} else {
							url = ScaleOkHttpUtils.getSalesStatisticsSum(getActivity(), loginToken, startTime, endTime);
						}

						// Used below to look up each good's image by name.
						OrmliteGoodDao dao = new OrmliteGoodDao();
						Response response = OkHttpUtils.get().url(url).tag(STATISTICS_TAG).build().execute();
						// Preset before parsing. Each later failure branch sets code and data for
						// the final fail message.
						code = 1;
						data = "服务器异常，请稍后重试";
						if (response != null && response.isSuccessful()) {
							String result = response.body().string();
							if (!ScaleUtil.isStringEmpty(result)) {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("codeId") == 1) {
									jsonObject = jsonObject.getJSONObject("dataObject");
									if(jsonObject.has("offline")) {
										offlineData = jsonObject.getLong("offline");
									}
									if(jsonObject.has("online")) {
										onlineData = jsonObject.getLong("online");
									}
									if(jsonObject.has("offlineCount")) {
										offlineCount = jsonObject.getInt("offlineCount");
									}
									if(jsonObject.has("onlineCount")) {
										onlineCount = jsonObject.getInt("onlineCount");
									}

									// Both totals at zero count as no data: it posts code 1 and
									// returns without making the detail request.
									if(offlineData == 0 && onlineData == 0) {
										// 没数据
										Message message = new Message();
										message.what = MSG_GET_DATA_FAIL;
										Bundle bundle = new Bundle();
										bundle.putString("error", "没有数据");
										bundle.putInt("code", 1);
										message.setData(bundle);
										message.arg1 = seq;
										if (closedStatus != 1) {
											mHandler.sendMessage(message);
										}
										// Returning here skips the fail message at the end;
										// leaving the synchronized block releases the lock.
										return;
									} else {
										// 有数据
										String dataurl;
										if(timetype == 4) {
											dataurl = ScaleOkHttpUtils.getSalesStatistics(getActivity(), loginToken);
										} else {
											dataurl = ScaleOkHttpUtils.getSalesStatistics(getActivity(), loginToken, startTime, endTime);
										}

										response = OkHttpUtils.get().url(dataurl).tag(STATISTICS_TAG).build().execute();
										if (response != null && response.isSuccessful()) {
											result = response.body().string();
											if (!ScaleUtil.isStringEmpty(result)) {
												jsonObject = new JSONObject(result);
												code = 1;
												int codeid = jsonObject.getInt("codeId");
												if (codeid == 1) {
													jsonObject = jsonObject.getJSONObject("dataObject");
													// One entry per good. Each entry yields a list item,
													// and possibly a chart bean.
													JSONArray jsonArray = jsonObject.getJSONArray("goodsCount");
													if (jsonArray.length() > 0) {
														for (int i = 0; i < jsonArray.length(); i++) {
															jsonObject = jsonArray.getJSONObject(i);
															StatisticGoodData data2 = new StatisticGoodData();
															PieChartListBean bean = new PieChartListBean();
															data2.setMoney(jsonObject.getLong("money"));
															data2.setName(jsonObject.getString("goodsName"));
															data2.setSales(jsonObject.getInt("sales"));
															// Read again into a local variable to build the
															// "成交…笔" text.
															int sales = jsonObject.getInt("sales");
															int count = 0;
															int weight = 0;
															if(jsonObject.has("count")) {
																count = jsonObject.getInt("count");
															}
															if(jsonObject.has("weight")) {
																weight = jsonObject.getInt("weight");
															}

															data2.setTimes("成交" + sales + "笔");
															// The summary line depends on which totals are
															// present. With weight and count 3 it reads
															// "累计<weight>千克 3件"; with only count 3, "累计3件"; with
															// neither, just "累计".
															String stringBuilder = "累计";
															if(weight > 0) {
																if(count > 0) {
																	stringBuilder = "累计" + ScaleUtil.formatWeightValue(weight) + "千克 " + count + "件";
																} else {
																	stringBuilder = "累计" + ScaleUtil.formatWeightValue(weight) + "千克";
																}
															} else if(count > 0) {
																stringBuilder = "累计" + count + "件";
															}

															data2.setSubText(stringBuilder);
															//获取图片
															String goodImg = dao.queryGoodImgOnName(jsonObject.getString("goodsName"));
															if(goodImg == null) {
																int defIndex = ScaleUtil.findDefGoodIndex(jsonObject.getString("goodsName"));
																if(defIndex >= 0) {
																	goodImg = "def_" + defIndex + ".png";
																}
															}
															data2.setImgUrl(goodImg);
															dataList.add(data2);
															bean.setMoney(jsonObject.getLong("money"));
															bean.setName(jsonObject.getString("goodsName"));
															// Share of the combined total, to five places. For
															// example, money 2500 of 10000 gives 0.25, stored as
															// percent 25 to one decimal. Money 5 of 10000 gives
															// 0.0005, below 0.001, so that good is listed but
															// gets no slice.
															Double a = DoubleOperation.div(jsonObject.getLong("money"), onlineData+offlineData, 5);
															if (a.compareTo(0.001) >= 0) {
																bean.setPercent(ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(DoubleOperation.mul(a, 100), 1), "#.#"));
																chartList.add(bean);
															}
														}
														// Success is posted only after every entry is
														// parsed.
														if (closedStatus != 1) {
															mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DATA_SUCCEED, seq, 0));
														}
														return;
													} else {
														// An empty goods array, or a codeId other than 1,
														// ends with code 1 and "没有数据".
														data = "没有数据";
													}
												} else {
													data = "没有数据";
												}
											} else {
												// 代表数据 数据转换异常
												code = 2;
											}
										} else {
											if (response != null) {
												LogUtils.d(TAG, "获取数据 code = " + response.code());
											}
											code = 0;
											data = "";
										}
									}
								} else {
									code = 0;
									data = "";
								}
							} else {
								code = 2;
							}
						} else {
							// 代表数据请求失败
							code = 0;
							data = "";
						}
					} else {
						// Employee branch: the same steps and parsing as the boss branch, built
						// from the employee URL helpers.
						String url;
						if(timetype == 4){
							url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), loginToken);
						} else {
							url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSum(getActivity(), loginToken, startTime, endTime);
						}

						OrmliteGoodDao dao = new OrmliteGoodDao();
						Response response = OkHttpUtils.get().url(url).tag(STATISTICS_TAG).build().execute();
						code = 1;
						data = "服务器异常，请稍后重试";
						if (response != null && response.isSuccessful()) {
							String result = response.body().string();
							if (!ScaleUtil.isStringEmpty(result)) {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("codeId") == 1) {
									jsonObject = jsonObject.getJSONObject("dataObject");
									if(jsonObject.has("offline")) {
										offlineData = jsonObject.getLong("offline");
									}
									if(jsonObject.has("online")) {
										onlineData = jsonObject.getLong("online");
									}
									if(jsonObject.has("offlineCount")) {
										offlineCount = jsonObject.getInt("offlineCount");
									}
									if(jsonObject.has("onlineCount")) {
										onlineCount = jsonObject.getInt("onlineCount");
									}

									// No sales in the period: code 1 and no detail request.
									if(offlineData == 0 && onlineData == 0) {
										// 没数据
										Message message = new Message();
										message.what = MSG_GET_DATA_FAIL;
										Bundle bundle = new Bundle();
										bundle.putString("error", "没有数据");
										bundle.putInt("code", 1);
										message.setData(bundle);
										message.arg1 = seq;
										if (closedStatus != 1) {
											mHandler.sendMessage(message);
										}
										return;
									} else {
										// 有数据
										String dataurl;
										if(timetype == 4) {
											dataurl = ScaleOkHttpUtils.getEmployeeSalesStatistics(getActivity(), loginToken);
										} else {
											dataurl = ScaleOkHttpUtils.getEmployeeSalesStatistics(getActivity(), loginToken, startTime, endTime);
										}
										response = OkHttpUtils.get().url(dataurl).tag(STATISTICS_TAG).build().execute();
										if (response != null && response.isSuccessful()) {
											result = response.body().string();
											if (!ScaleUtil.isStringEmpty(result)) {
												jsonObject = new JSONObject(result);
												code = 1;
												int codeid = jsonObject.getInt("codeId");
												if (codeid == 1) {
													jsonObject = jsonObject.getJSONObject("dataObject");
													JSONArray jsonArray = jsonObject.getJSONArray("goodsCount");
													if (jsonArray.length() > 0) {
														for (int i = 0; i < jsonArray.length(); i++) {
															jsonObject = jsonArray.getJSONObject(i);
															StatisticGoodData data2 = new StatisticGoodData();
															PieChartListBean bean = new PieChartListBean();
															data2.setMoney(jsonObject.getLong("money"));
															data2.setName(jsonObject.getString("goodsName"));
															data2.setSales(jsonObject.getInt("sales"));
															int sales = jsonObject.getInt("sales");
															int count = 0;
															int weight = 0;
															if(jsonObject.has("count")) {
																count = jsonObject.getInt("count");
															}
															if(jsonObject.has("weight")) {
																weight = jsonObject.getInt("weight");
															}

															data2.setTimes("成交" + sales + "笔");
															String stringBuilder = "累计";
															if(weight > 0) {
																if(count > 0) {
																	stringBuilder = "累计" + ScaleUtil.formatWeightValue(weight) + "千克 " + count + "件";
																} else {
																	stringBuilder = "累计" + ScaleUtil.formatWeightValue(weight) + "千克";
																}
															} else if(count > 0) {
																stringBuilder = "累计" + count + "件";
															}

															data2.setSubText(stringBuilder);
															//获取图片
															String goodImg = dao.queryGoodImgOnName(jsonObject.getString("goodsName"));
															if(goodImg == null) {
																int defIndex = ScaleUtil.findDefGoodIndex(jsonObject.getString("goodsName"));
																if(defIndex >= 0) {
																	goodImg = "def_" + defIndex + ".png";
																}
															}
															data2.setImgUrl(goodImg);
															dataList.add(data2);
															bean.setMoney(jsonObject.getLong("money"));
															bean.setName(jsonObject.getString("goodsName"));
															// Same share rule as the boss branch: below 0.001 of
															// the total, a good gets no slice.
															Double a = DoubleOperation.div(jsonObject.getLong("money"), onlineData+offlineData, 5);
															if (a.compareTo(0.001) >= 0) {
																bean.setPercent(ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(DoubleOperation.mul(a, 100), 1), "#.#"));
																chartList.add(bean);
															}
														}
														if (closedStatus != 1) {
															mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_DATA_SUCCEED, seq, 0));
														}
														return;
													} else {
														data = "没有数据";
													}
												} else {
													data = "没有数据";
												}
											} else {
												// 代表数据 数据转换异常
												code = 2;
											}
										} else {
											if (response != null) {
												LogUtils.d(TAG, "获取数据 code = " + response.code());
											}
											code = 0;
											data = "";
										}
									}
								} else {
									code = 0;
									data = "";
								}
							} else {
								code = 2;
							}
						} else {
							// 代表数据请求失败
							code = 0;
							data = "";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = 2;
					data = "网络请求超时";
				}
				// Reached by every path that has not returned already, carrying the last code and
				// data that were set.
				Message message = new Message();
				message.what = MSG_GET_DATA_FAIL;
				Bundle bundle = new Bundle();
				bundle.putString("error", data);
				bundle.putInt("code", code);
				message.setData(bundle);
				message.arg1 = seq;
				if (closedStatus != 1) {
					mHandler.sendMessage(message);
				}
				}
			}
		}.start();
	}

	/**
	 * Runs result handling on the main thread. A fetch result is applied only when its arg1 equals
	 * the fragment's current fetchSeq. For example, a late result from fetch 5 arriving after
	 * fetch 6 has started is ignored.
	 */
	static class StatisticsHandler extends BaseHandler<StatisticsFragment> {

		private StatisticsHandler(StatisticsFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			StatisticsFragment solid = getSolid();
			if (solid == null) {
				return;
			}
			switch (msg.what) {
				case MSG_SEARCH_GOOD:
					// Filter choices are not numbered, so they are applied whenever they arrive.
					solid.toSearchGood(msg.getData());
					break;
				case MSG_GET_DATA_SUCCEED:
					if (msg.arg1 == solid.fetchSeq) {
						solid.toGetDataSucceed();
					}
					break;
				case MSG_GET_DATA_FAIL:
					if (msg.arg1 == solid.fetchSeq) {
						solid.toGetDataFail(msg.getData());
					}
					break;
				default:
					break;
			}
		}
	}
}
