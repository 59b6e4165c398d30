/*
 * Popup that lists OrmliteDevices entries at full width and content height, with a transparent
 * background and the AnimTools animation. setData replaces the rows. A row click reported by the
 * adapter reaches onListItemClick, which passes the position to an optional listener and then
 * closes the window.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.widget.adapter.CollectDeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollectDeviceWindow extends PopupWindow implements CollectDeviceListAdapter.IListItemClickListener {

    /**
     * Handed to the adapter at construction, so setData changes this instance in place.
     */
    private List<OrmliteDevices> mlist = new ArrayList<>();
    private CollectDeviceListAdapter collectDeviceListAdapter;
    private OnDeviceItemClickListener mOnDeviceItemClickListener;

    public CollectDeviceWindow(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.window_collect_device, null);
        ListView listView = contentView.findViewById(R.id.listview_device);
        collectDeviceListAdapter = new CollectDeviceListAdapter(mlist, context);
        collectDeviceListAdapter.setListItemClickListener(this);
        listView.setAdapter(collectDeviceListAdapter);
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input while shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * The listener is optional: with none set, a click only dismisses the window. The position is
     * the adapter row index, so it follows the order of the list last given to setData.
     */
    @Override
    public void onListItemClick(int position) {
        if (mOnDeviceItemClickListener != null) {
            mOnDeviceItemClickListener.onDeviceItemClickListener(position);
        }
        dismiss();
    }

    public void setItemClickListener(OnDeviceItemClickListener mOnDeviceItemClickListener) {
        this.mOnDeviceItemClickListener = mOnDeviceItemClickListener;
    }

    /**
     * Null or empty input leaves no rows; the adapter is refreshed in both cases.
     */
    public void setData(List<OrmliteDevices> devices) {
        mlist.clear();
        if (devices != null && !devices.isEmpty()) {
            mlist.addAll(devices);
        }
        collectDeviceListAdapter.notifyDataSetChanged();
    }

    public interface OnDeviceItemClickListener {
        void onDeviceItemClickListener(int position);
    }
}
