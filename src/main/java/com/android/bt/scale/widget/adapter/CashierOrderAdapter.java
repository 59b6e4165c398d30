/*
 * Shows one page of order names in a grid and highlights the entry whose whole-list position
 * equals the index given to setIndex. Paging matches the other paged adapters: a page index and a
 * page size fixed in the constructor offset every position into the shared string list. Clicking a
 * cell recolours that cell at once and forwards its position within the page to the registered
 * listener.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;

import java.util.List;

public class CashierOrderAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    private int mIndex, mPargerSize;
    /**
     * Whole-list position of the highlighted order. It starts at 0, so the first entry of page 0
     * is highlighted until setIndex is called.
     */
    private int index;

    public class ViewHolder {
        private TextView order_name;
        private LinearLayout lay_view;
    }

    public CashierOrderAdapter(Context context, List<String> pData, int pIndex, int pPargerSize) {
        this.list = pData;
        this.context = context;
        this.mIndex = pIndex;
        this.mPargerSize = pPargerSize;
    }

    @Override
    public int getCount() {
        if (list != null) {
            // 判断列表数据是否大于mPagerSize
            return list.size() > (mIndex + 1) * mPargerSize ? mPargerSize : list.size() - mIndex * mPargerSize;

        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        return i + mIndex * mPargerSize;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i + mIndex * mPargerSize);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.gridview_order_item, null);
            holder.lay_view = (LinearLayout) view.findViewById(R.id.lay_view);
            holder.order_name = (TextView) view.findViewById(R.id.order_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This local shadows the field, so the comparison below uses this.index to reach the
        // selection.
        final int index = i + mIndex * mPargerSize;

        holder.order_name.setText(list.get(index));

        final ViewHolder finalHolder = holder;
        // onClick calls the listener without a null check, so setOnItemClickListener must be
        // called before any cell can be clicked. It passes i, the position within the page, not
        // the whole-list index.
        holder.lay_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalHolder.lay_view.setBackgroundResource(R.drawable.dialog_ord);
                finalHolder.order_name.setTextColor(Color.WHITE);
                mOnItemClickListener.onItemClickListener(i);
            }
        });

        // Every bind repaints the cell from the selection, so a recycled view never keeps the
        // highlight of the order it showed before.
        if (index == this.index) {
            finalHolder.lay_view.setBackgroundResource(R.drawable.dialog_ord);
            finalHolder.order_name.setTextColor(Color.WHITE);

        } else {
            finalHolder.lay_view.setBackgroundResource(R.drawable.dialog_tr);
            finalHolder.order_name.setTextColor(Color.rgb(0x1e, 0x22, 0x3a));
        }
        return view;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * item点击事件回调
     */
    public interface OnItemClickListener {

        public void onItemClickListener(int position);

    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {

        this.mOnItemClickListener = mOnItemClickListener;

    }

}
