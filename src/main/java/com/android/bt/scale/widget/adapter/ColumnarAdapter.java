/*
 * Draws a bar-chart list: each row shows an entry's name and a PPColumn that is given the entry's
 * money and a shared maximum set through setMax.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.PieChartListBean;
import com.android.bt.scale.widget.uitls.PPColumn;

import java.util.List;

public class ColumnarAdapter extends BaseAdapter {
	private List<PieChartListBean> datalist;
	private Context context;
	/**
	 * Shared maximum passed to every bar. It is 0 until setMax is called, so setMax should be
	 * called before rows are bound.
	 */
	private long maxvalue;

	public ColumnarAdapter(Context context, List<PieChartListBean> data){
		this.context = context;
		this.datalist = data;
	}
	
	public void setMax(long max){
		this.maxvalue = max;
	}
	@Override
	public int getCount() {
		if(datalist == null){
			return 0;
		}
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化布局 
		PieChartListBean item = datalist.get(position);
		// A new row is inflated on every call; convertView is not reused.
		convertView = View.inflate(context, R.layout.item, null);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);

		PPColumn img_progressbar = (PPColumn) convertView.findViewById(R.id.jiuyuan_column);

		img_progressbar.setData(item.getMoney(), maxvalue);

		tv_name.setText(item.getName());
		return convertView;
	}

}
