/*
 * Shows DefGoosBean goods as rows with a name and an image loaded through PicassoImageViewUtil.
 * Unlike the other adapters here, it owns its list. setData copies the given items into an
 * internal ArrayList and redraws, and getDataList hands out that same internal list. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.android.bt.scale.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.DefGoosBean;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodValueAdapter extends BaseAdapter {

    public final static String TAG = "DeviceListAdapter";


    private Context mContext;

    /**
     * Created once and afterwards only cleared or filled, so it is never null.
     */
    private List<DefGoosBean> deviceList = new ArrayList<>();

    public GoodValueAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        if (deviceList != null) {
            return deviceList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (deviceList != null) {
            return deviceList.get(position);
        }
        return null;
    }

    /**
     * Clears first so that old and new items never mix. A null or empty argument leaves the list
     * empty, and notifyDataSetChanged runs either way. For example, calling setData(null) after
     * three items leaves zero rows.
     */
    public void setData(List<DefGoosBean> list) {
        deviceList.clear();
        if (list != null && !list.isEmpty()) {
            deviceList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live internal list, not a copy. Edits made through it change what the adapter
     * shows, but appear only after notifyDataSetChanged.
     */
    public List<DefGoosBean> getDataList() {
        return deviceList;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        DefGoosBean goods = deviceList.get(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_def_good, null);
            holder = new ViewHolder();
            holder.img_good = (ImageView) convertView.findViewById(R.id.img_good);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and image are both set on every bind, so a reused row carries nothing from the good
        // it showed before.
        holder.text_name.setText(goods.getName());
        PicassoImageViewUtil.showGoodImage(mContext, goods.getUrl(), holder.img_good);
        return convertView;
    }

    private class ViewHolder {
        ImageView img_good;
        TextView text_name;
    }

}
