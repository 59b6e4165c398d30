/*
 * Renders GoodTypeBean categories as a list in which the entry whose isClick is true looks
 * selected. That entry gets a white background and a visible orange marker; the rest are
 * transparent with the marker hidden. The adapter keeps no selection of its own; the highlight
 * moves only when rows are rebound after the caller changes isClick on the beans. Rows are
 * recycled through a ViewHolder in the view's tag.
 */
package com.android.bt.scale.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.GoodTypeBean;

import java.util.List;

public class GoodTypeAdapter extends BaseAdapter {

    private List<GoodTypeBean> typeList;
    private Context mContext;

    public GoodTypeAdapter(List<GoodTypeBean> typeList, Context context) {
        this.typeList = typeList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (typeList != null) {
            return typeList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (typeList != null) {
            // Returns null instead of throwing when there is no list.
            return typeList.get(position);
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
        // The bean is read before the view check, so the position must lie inside the list.
        GoodTypeBean type = typeList.get(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_def_good_type, null);
            holder = new ViewHolder();
            holder.text_type = (TextView) convertView.findViewById(R.id.text_type);
            holder.lay_root = (LinearLayout) convertView.findViewById(R.id.lay_root);
            holder.view_orange = convertView.findViewById(R.id.view_orange);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text_type.setText(type.getType());

        // Both branches set the background and the marker, so a recycled row never keeps the
        // highlight of the category it showed before.
        if (type.isClick()) {
            holder.lay_root.setBackgroundResource(R.color.white);
            holder.view_orange.setVisibility(View.VISIBLE);

        } else {
            holder.lay_root.setBackgroundResource(R.color.transparent);
            // INVISIBLE keeps the marker's space in the layout, so the text does not shift between
            // selected and unselected rows.
            holder.view_orange.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView text_type;
        LinearLayout lay_root;
        View view_orange;
    }

}
