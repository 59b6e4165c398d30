/*
 * Backs a list of Bluetooth devices, showing each device's name and showing a logo only when the
 * device's major class equals PRINT_TYPE. getView inflates a new item_print row on every call and
 * fills it through a ViewHolder. A null list gives zero items, and getItem then returns null. Item
 * ids are simply the positions.
 */
package com.android.bt.scale.widget.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;

import java.util.List;

public class PrintListAdapter extends BaseAdapter{

    /**
     * Compared with BluetoothClass.getMajorDeviceClass() of each device to decide whether the logo
     * stays visible.
     */
    private final int PRINT_TYPE = 1536; //打印机 蓝牙类型
    private List<BluetoothDevice> deviceList;
    private Context context;
    public PrintListAdapter(List<BluetoothDevice> deviceList, Context context){
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        if(deviceList != null){
            return deviceList.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if(deviceList != null){
            return deviceList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BluetoothDevice device = deviceList.get(position);
        view = View.inflate(context, R.layout.item_print,null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tv_print_name = (TextView) view.findViewById(R.id.tv_print_name);
        viewHolder.img_logn = (ImageView) view.findViewById(R.id.img_logn);

        int deviceType = device.getBluetoothClass().getMajorDeviceClass();
        // INVISIBLE rather than GONE keeps the logo's space, so names line up whether or not the
        // logo shows; each row is freshly inflated, so the logo starts visible every time.
        if(deviceType != PRINT_TYPE){
            viewHolder.img_logn.setVisibility(View.INVISIBLE);
        }
        viewHolder.tv_print_name.setText(device.getName());

        return view;
    }

    private class ViewHolder{
        private TextView tv_print_name;
        private ImageView img_logn;
    }
}
