/*
 * Lists stored devices by name and reports a click on a row's layout, with that row's position, to
 * the IListItemClickListener.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;

import java.util.List;

public class CollectDeviceListAdapter extends BaseAdapter {

	private List<OrmliteDevices> mList;
	private Context context;
	/**
	 * Optional listener, set through setListItemClickListener.
	 */
	private IListItemClickListener mListener;

	public CollectDeviceListAdapter(List<OrmliteDevices> mList, Context context) {
		this.mList = mList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// mList must not be null, because size() is called on it directly.
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final OrmliteDevices data = mList.get(pos);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.window_collect_device_item, null);
			holder = new ViewHolder();
			holder.text_device_name = (TextView) convertView.findViewById(R.id.text_device_name);
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_device_name.setText(data.getName());
		// A new listener is set on each bind, so the reported position follows view recycling. If
		// no listener has been registered, the click is ignored.
		holder.lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null){
					mListener.onListItemClick(pos);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView text_device_name;
		LinearLayout lay;
	}

	public void setListItemClickListener(IListItemClickListener l) {
		this.mListener = l;
	}
	
	public interface IListItemClickListener {
		void onListItemClick(int pos);
	}
}
