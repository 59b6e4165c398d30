/*
 * Shows DefGoosBean search results as rows with a name and an image loaded through
 * PicassoImageViewUtil. The list is kept by reference, and a null list shows as empty. Rows are
 * reused through a ViewHolder stored in the view's tag, and both fields are rewritten on every
 * bind.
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

import java.util.List;

public class GoodSearchAdapter extends BaseAdapter {

    private Context context;
    private List<DefGoosBean> deviceList;

    public GoodSearchAdapter(List<DefGoosBean> deviceList, Context context) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which also keeps getView from being asked for a row.
        if (deviceList != null) {
            return deviceList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (deviceList != null) {
            // Returns null instead of throwing when the list is null.
            return deviceList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // No null check is needed here: with a null list getCount is 0, so no row is ever
        // requested.
        DefGoosBean def = deviceList.get(position);
        // Only a fresh row is inflated and looked up; a reused row takes its holder from the tag
        // set below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_def_search_good, null);
            holder = new ViewHolder();
            holder.img_good = (ImageView) convertView.findViewById(R.id.img_good);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text_name.setText(def.getName());
        // The image is requested on every bind, so a recycled row shows the current good's picture
        // and not the previous one's.
        PicassoImageViewUtil.showGoodImage(context, def.getUrl(), holder.img_good);
        return convertView;
    }

    private class ViewHolder {
        ImageView img_good;
        TextView text_name;
    }

}
