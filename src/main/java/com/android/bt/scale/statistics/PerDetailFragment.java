/*
 * Shows per-employee sales figures as a pie chart, a list and a horizontal bar list, with a
 * waiting animation while they load. initView wires both adapters to the shared list, shows the
 * waiting layout and calls getdata. getdata fetches and parses the figures on a background thread,
 * then posts a success or failure message to PerDetailHandler. The handler calls
 * toGetDetailSucceed or toGetDetailFail, which switch between the waiting, data and no-data
 * layouts. On success the rows are filtered and sorted, the bar scale and axis labels are computed
 * from all rows, and the chart is rebuilt.
 */
package com.android.bt.scale.statistics;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.base.BaseFragment;
import com.android.bt.scale.common.base.BaseHandler;
import com.android.bt.scale.common.bean.PieChartListBean;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.widget.adapter.ChartListAdapter;
import com.android.bt.scale.widget.adapter.ColumnarAdapter;
import com.android.bt.scale.widget.uitls.Horizontallistview;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the chart's selection listener in initChart; both callbacks are empty.
 */
public class PerDetailFragment extends BaseFragment implements OnChartValueSelectedListener {
	private static final String TAG = PerDetailFragment.class.getSimpleName();
	private int timetype;
	private long startTime ;
	private long endTime ;

	private PieChart pieChart_worker;
	private ChartListAdapter mAdapter;
	private ColumnarAdapter columnarAdapter ;
	/**
	 * Backs both adapters, so it is cleared and refilled in place rather than replaced. It holds
	 * only rows that received a percent, sorted by money from largest to smallest.
	 */
	private List<PieChartListBean> list = new ArrayList<PieChartListBean>();
	/**
	 * Holds every row from the last response, including rows too small to get a percent; it is
	 * used only to find the bar scale maximum.
	 */
	private List<PieChartListBean> datalist = new ArrayList<PieChartListBean>();//数据源
	private LinearLayout lay_have;

	private LinearLayout lay_nothave;

	private LinearLayout lay_waiting;
	private AnimationDrawable animationDrawable;

	private PerDetailHandler mHandler;
	/**
	 * Message codes posted from the loading thread and dispatched in PerDetailHandler.
	 */
	private final static int MSG_GET_DATA_SUCCEED = 4401;
	private final static int MSG_GET_DATA_FAIL = 4402;
	private TextView tv_level1 ;
	private TextView tv_level2 ;
	private TextView tv_level3 ;
	private TextView tv_level4 ;
	private TextView tv_level5 ;

	@Override
	protected void doDestroy() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_per_detail ;
	}

	@Override
	protected void init() {
		mHandler = new PerDetailHandler(this);
	}

	@Override
	protected void initView(View baseView) {
		tv_level1 = (TextView) baseView.findViewById(R.id.tv_level1);
		tv_level2 = (TextView) baseView.findViewById(R.id.tv_level2);
		tv_level3 = (TextView) baseView.findViewById(R.id.tv_level3);
		tv_level4 = (TextView) baseView.findViewById(R.id.tv_level4);
		tv_level5 = (TextView) baseView.findViewById(R.id.tv_level5);
		pieChart_worker = (PieChart)
				baseView.findViewById(R.id.pieChart_worker);
		ListView listview_worker = (ListView) baseView.findViewById(R.id.listview_worker);
		// Both adapters get the same list instance, so refilling list and notifying each adapter
		// updates the list view and the bar view together.
		mAdapter = new ChartListAdapter(list, getActivity());
		listview_worker.setAdapter(mAdapter);

		Horizontallistview columnar_listview = (Horizontallistview) baseView.findViewById(R.id.columnar_listview);
		columnarAdapter = new ColumnarAdapter(getActivity(),list) ;
		columnar_listview.setAdapter(columnarAdapter);
		columnarAdapter.notifyDataSetChanged();

		lay_nothave = (LinearLayout) baseView.findViewById(R.id.lay_nothave);
		lay_have = (LinearLayout) baseView.findViewById(R.id.lay_have);
		lay_waiting = (LinearLayout) baseView.findViewById(R.id.lay_waiting);
		ImageView animationIV =  (ImageView) baseView.findViewById(R.id.animationIV);
		animationIV.setImageResource(R.drawable.anim_list);
		animationDrawable =(AnimationDrawable) animationIV.getDrawable() ;

		initChart();

		//初始化控件
		lay_waiting.setVisibility(View.VISIBLE);
		lay_have.setVisibility(View.GONE);
		lay_nothave.setVisibility(View.GONE);

		// Runs until toGetDetailSucceed or toGetDetailFail stops it.
		animationDrawable.start();

		// Loading starts as soon as the views exist, so timetype, startTime and endTime must
		// already be set through initData.
		getdata();

	}

	private void initChart() {
		pieChart_worker.setUsePercentValues(true);
		pieChart_worker.setDescription("");
		pieChart_worker.setExtraOffsets(5, 5, 5, 5);
		pieChart_worker.setDragDecelerationFrictionCoef(0.95f);
		pieChart_worker.setDrawHoleEnabled(true);
		pieChart_worker.setHoleColor(Color.WHITE);
		pieChart_worker.setTransparentCircleColor(Color.TRANSPARENT);
		pieChart_worker.setTransparentCircleAlpha(60);
		pieChart_worker.setHoleRadius(40f);
		pieChart_worker.setTransparentCircleRadius(40f);
		pieChart_worker.setDrawCenterText(true);
		pieChart_worker.setRotationAngle(0);
		pieChart_worker.setRotationEnabled(false);
		pieChart_worker.setOnChartValueSelectedListener(this);
		// Taps do not highlight slices.
		pieChart_worker.setHighlightPerTapEnabled(false);

		// The animation is started before any data is set.
		pieChart_worker.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = pieChart_worker.getLegend();
		l.setEnabled(false);
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(100f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
	}

	private void setChartData(List<PieChartListBean> list) {
		// An empty list leaves the chart untouched, so any earlier data stays shown.
		if (list == null||list.size() == 0) return;
		ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
		int size = list.size();
		// size caps how many palette colours are taken; an entry is still added for every row.
		if(list.size()>ScaleConstants.COLORS.length){
			size = ScaleConstants.COLORS.length ;
		}

		for (int i = 0; i < list.size(); i++) {
			// Each slice value is the already-computed percent string, so only rows whose percent
			// is set may be passed. The empty label keeps slices unlabelled.
			yVals1.add(new PieEntry(Float.parseFloat(list.get(i).getPercent()), ""));
		}
		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(2f);
		dataSet.setSelectionShift(10f);

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			colors.add(ScaleConstants.COLORS[i]);
		}
		// Holo blue follows the palette colours, and the chart reuses this colour list from its
		// start when entries outnumber it.
		colors.add(ColorTemplate.getHoloBlue());
		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);
		// Slice values are not drawn, so the percent formatter matters only if drawing is turned
		// back on.
		data.setDrawValues(false);
		data.setValueFormatter(new PercentFormatter());
		pieChart_worker.setData(data);

		// undo all highlights
		pieChart_worker.highlightValues(null);

		pieChart_worker.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Stores the period for the request. timetype 4 requests without a range, and any other value
	 * sends startTime and endTime. The loading thread reads these fields, so they must be set
	 * before it runs.
	 */
	public void initData(int timetype,long startTime,long endTime ){
		this.timetype = timetype;
		this.startTime = startTime ;
		this.endTime = endTime;
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {


	}
	/**
	 * Needs a non-empty list, because it reads the first element after sorting the passed list in
	 * place, largest first. It picks a bar maximum that is a multiple of 500 above the top amount,
	 * passes it to the bar adapter and writes five axis labels.
	 */
	private void getMaxValue(List<PieChartListBean> list){
		onListSalesSort(list,true);
		long max = list.get(0).getMoney() ;
		int level = 10 ;
		// Rounds up to the next multiple of 500 strictly above max: 1200 gives 1500, and 1000 also
		// gives 1500.
		long max2 = ((max/500)+1)*500 ;
		long f = max2/level ;
		long f2 = max2-max ;
		// If the headroom is no more than a tenth of max2, the scale grows. For max 1400, max2 is
		// 1500, f is 150 and f2 is 100, so 500 is added, giving 2000. When f is 500 or more, f
		// rounded down to a multiple of 500 is added instead.
		if(f>=f2){
			if(f<500){
				max2=max2+500 ;
			}else {
				max2=max2+(f/500)*500 ;
			}
		}
		columnarAdapter.setMax(max2);
		// Labels mark fifths of max2 in hundreds. Because max2 is a multiple of 500, level5 is
		// five times level1; for max2 2000 the labels read 4, 8, 12, 16 and 20.
		long level1 = (max2/500) ;
		long level2 = (level1*2) ;
		long level3 = (level1*3) ;
		long level4 = (level1*4) ;
		long level5 = max2/100 ;
		tv_level1.setText(String.valueOf(level1));
		tv_level2.setText(String.valueOf(level2));
		tv_level3.setText(String.valueOf(level3));
		tv_level4.setText(String.valueOf(level4));
		tv_level5.setText(String.valueOf(level5));
	}
	/**
	 *  排序
	 * @param list
	 * @param isDwon
	 */
	private void onListSalesSort(List<PieChartListBean> list, final boolean isDwon) {

		if (list == null || list.size() == 0)
			return;

		// Sorts by money only, descending when isDwon is true and ascending otherwise.
		// Collections.sort is stable, so rows with equal money keep their order.
		Collections.sort(list, new Comparator<PieChartListBean>() {
			@Override
			public int compare(PieChartListBean tpsales, PieChartListBean t1sales) {
				if (isDwon)
				{
					if (tpsales.getMoney() > t1sales.getMoney())
					{
						return -1;
					}
					else if (tpsales.getMoney() == t1sales.getMoney())
					{
						return 0;
					}
					else
					{
						return 1;
					}
				} else
				{
					if (tpsales.getMoney() > t1sales.getMoney())
					{
						return 1;
					}
					else if (tpsales.getMoney() == t1sales.getMoney())
					{
						return 0;
					} else
					{
						return -1;
					}
				}
			}

		});

	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 *
	 * 获取员工统计数据
	 */
	private void getdata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The token is read from shared preferences under loginToken, with null as the
					// default.
					String token = (String) SPHelper.get(getContext(), "loginToken", null);
					String url ;
					if(timetype==4) {
						url = ScaleOkHttpUtils.getEmployeeStatisticsSum(getActivity(),token);
					}else{
						url = ScaleOkHttpUtils.getEmployeeStatisticsSum(getActivity(),token,
								startTime,endTime);
					}
					// This is a synchronous request, which is why getdata runs it on its own
					// thread.
					Response response= OkHttpUtils.get().url(url).build().execute();
					if(response != null && response.isSuccessful()) {
						String data = response.body().string();
						// An empty body counts as a failure, not as an empty result.
						if (ScaleUtil.isStringEmpty(data)) {
							mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
							return;
						}
						JSONObject jsonObject = new JSONObject(data);
						List<PieChartListBean> list_chartDate = new ArrayList<PieChartListBean>();
						int codeID = jsonObject.getInt("codeId");
						// Any codeId other than 1 still posts success with an empty list, which
						// shows the no-data layout.
						if (codeID == 1) {
							JSONArray arr = jsonObject.getJSONArray("dataObject");
							if (arr != null && arr.length() > 0) {
								long totle = 0 ;
								for (int i = 0; i < arr.length(); i++) {
									PieChartListBean dateMeBeans = new PieChartListBean();
									JSONObject object = arr.getJSONObject(i);
									String nickname = object.getString("nickname");
									long money = object.getLong("orderDiscountPrice");
									totle = totle + money ;
									dateMeBeans.setName(nickname);
									dateMeBeans.setMoney(money);
									list_chartDate.add(dateMeBeans);
								}

								for(int i = 0 ; i < list_chartDate.size();i++){
									PieChartListBean pn = list_chartDate.get(i);
									// Computes the row's share of the total to five decimals; for
									// example, 250 of 1000 gives 0.25, which becomes 25 and is
									// then formatted to one decimal.
									double value = DoubleOperation.div(pn.getMoney(), totle, 5);
									Double d = 0.001 ;
									Double d1 = Double.valueOf(value);
									int aa = d1.compareTo(d) ;
									String tv = "";
									// Only shares above 0.001 get a percent. A row of 1 out of
									// 1000 gives exactly 0.001, so it gets no percent and is left
									// out of the chart and both adapters, though datalist still
									// counts it.
									if (aa > 0) {
										tv =ScaleUtil.getTwoValidDecimal(ScaleUtil.formatDouble(DoubleOperation.mul(value, 100),1),"#.#");
										pn.setPercent(tv);
									}
								}
							}
						}
						Message m = new Message();
						m.what = MSG_GET_DATA_SUCCEED;
						m.obj = list_chartDate ;
						mHandler.sendMessage(m);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on an unsuccessful response or on any exception, including JSON parse
				// errors.
				mHandler.sendEmptyMessage(MSG_GET_DATA_FAIL);
			}
		}).start();
	}
	private void toGetDetailSucceed(List<PieChartListBean> data){
		lay_waiting.setVisibility(View.GONE);
		animationDrawable.stop();
		list.clear();
		datalist.clear();
		if (data != null && data.size() > 0) {
			lay_nothave.setVisibility(View.GONE);
			lay_have.setVisibility(View.VISIBLE);
			// Copies into list only the rows that have a percent.
			for (int i = 0; i < data.size(); i++) {
				if(data.get(i).getPercent()!=null) {
					list.add(data.get(i));
				}
			}
			datalist.addAll(data);
			// list is sorted here for the adapters and the chart, while getMaxValue sorts datalist
			// separately.
			onListSalesSort(list, true);
			getMaxValue(datalist);
			mAdapter.notifyDataSetChanged();
			columnarAdapter.notifyDataSetChanged();
			setChartData(list);
		} else {
			lay_nothave.setVisibility(View.VISIBLE);
			lay_have.setVisibility(View.GONE);
		}
	}
	/**
	 * Treats failure like an empty result: it shows the no-data layout and stops the waiting
	 * animation.
	 */
	private void toGetDetailFail(){
		lay_waiting.setVisibility(View.GONE);
		lay_nothave.setVisibility(View.VISIBLE);
		lay_have.setVisibility(View.GONE);
		animationDrawable.stop();
	}

	/**
	 * Receives the loading thread's messages and calls the fragment's update methods.
	 */
	static class PerDetailHandler extends BaseHandler<PerDetailFragment>{

		private PerDetailHandler(PerDetailFragment host) {
			super(host);
		}

		@Override
		public void handleMessage(Message msg) {
			// getSolid supplies the host fragment; when it returns null, the message is dropped.
			PerDetailFragment fragment = getSolid();
			if(fragment == null){
				return;
			}
			switch (msg.what){
				case MSG_GET_DATA_SUCCEED:
					fragment.toGetDetailSucceed((List<PieChartListBean>)msg.obj);
					break;
				case MSG_GET_DATA_FAIL:
					fragment.toGetDetailFail();
					break;

			}
		}
	}
}
