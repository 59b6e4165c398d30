/*
 * Lists the legend of a pie chart. Each row tints a colour swatch with the ScaleConstants.COLORS
 * entry at the same position and shows the entry's name and percentage. Rows are display-only,
 * because isEnabled returns false for every position.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.PieChartListBean;
import com.torberel.scale.utils.constants.ScaleConstants;

import java.util.List;

public class ChartListAdapter extends BaseAdapter {

	private List<PieChartListBean> chartlist;
	private Context context;

	public ChartListAdapter(List<PieChartListBean> list,Context context) {
		this.chartlist=list;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// Caps the row count at the number of colours, because getView indexes COLORS by position;
		// with 10 entries and 8 colours, only the first 8 rows appear.
		if(chartlist.size()>ScaleConstants.COLORS.length){
			return ScaleConstants.COLORS.length;
		}
		return chartlist.size();
	}

	@Override
	public Object getItem(int pos) {
		return chartlist.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final PieChartListBean data = chartlist.get(pos);
		ViewHolder holder;
		
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_listchart, null);
			holder = new ViewHolder();
			holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.img_color.setColorFilter(ScaleConstants.COLORS[pos]);
		holder.tv_name.setText(data.getName());
		// The percent value is shown as it is, with a percent sign appended.
		holder.tv_percent.setText(data.getPercent()+"%");
		
		return convertView;
	}

	private class ViewHolder{
		
		ImageView img_color;
		TextView tv_name,tv_percent;
		
	}
}
