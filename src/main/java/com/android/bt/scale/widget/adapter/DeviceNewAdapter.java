/*
 * Lists saved OrmliteDevices entries with a name, an icon picked from the device type string, and
 * a sync marker. Rows are recycled through a ViewHolder kept in the view's tag. Because isEnabled
 * is false for every row, the ListView's own item click never fires. Taps are handled only by the
 * lay_root click handler, which forwards the position to the listener from setListener. That
 * listener must be set before a row is tapped, since the handler calls it without a check.
 */
package com.android.bt.scale.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;

import java.util.List;

public class DeviceNewAdapter extends BaseAdapter {

    /**
     * 设备连接
     */
    private List<OrmliteDevices> datalist;

    private Context context;

    private IonItemOnClickListener listener;


    public DeviceNewAdapter(List<OrmliteDevices> datalist, Context context) {
        this.datalist = datalist;
        this.context = context;
    }


    @Override
    public int getCount() {
        if (datalist != null) {
            return datalist.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list was given.
        if (datalist != null) {
            return datalist.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns off the ListView's own item click and highlight, leaving lay_root's handler as the
        // only tap path.
        return false;
    }


    public void setListener(IonItemOnClickListener listener) {
        this.listener = listener;
    }

    public interface IonItemOnClickListener {
        void onItemClick(int pos);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;
        // The device is read before the view check, so the position must lie inside the list.
        OrmliteDevices device = datalist.get(position);
        if (view == null) {

            view = View.inflate(context, R.layout.item_device_new, null);

            holder = new ViewHolder();
            holder.img_device = (ImageView) view.findViewById(R.id.img_device);
            holder.text_name = view.findViewById(R.id.text_name);
            holder.lay_sync = view.findViewById(R.id.lay_sync);
            holder.lay_root = view.findViewById(R.id.lay_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Replaced on each bind so a recycled row reports its current position.
        holder.lay_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.text_name.setText(device.getName());

        // A String switch compares with equals, so the type must be non-null. A type outside the
        // three cases leaves the icon's background untouched, so a recycled row keeps the previous
        // device's icon.
        switch (device.getType()) {

            case "zBtprintf":
                holder.img_device.setBackgroundResource(R.mipmap.icon_print_pop);
                break;
            case "btScale":
                holder.img_device.setBackgroundResource(R.mipmap.icon_scale1_pop);
                break;
            case "wirelessScale":
                holder.img_device.setBackgroundResource(R.mipmap.wifi_scale_yes_pop);
                break;
        }

        // Only a btScale device can show the sync marker, and only while isNew is true. Every
        // other case sets it to GONE, so a recycled row never keeps an earlier device's marker.
        if(device.getType().equals("btScale")){

        if(device.isNew()){
            holder.lay_sync.setVisibility(View.VISIBLE);
        }else {
            holder.lay_sync.setVisibility(View.GONE);
        }
        }else {
            holder.lay_sync.setVisibility(View.GONE);
        }
        return view;
    }


    private class ViewHolder {
        private ImageView img_device;

        private TextView text_name;
        private LinearLayout lay_sync;
        private RelativeLayout lay_root;

    }

}
