/*
 * Binds TextViewBean text and check state into recycled rows and forwards two row actions,
 * checkbox taps and edit taps, to one listener along with the row position.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.TextViewBean;

import java.util.List;

/**
 * One row per label field, each with a checkbox and an edit button. The adapter never changes the
 * beans itself.
 */
public class TagRuleAdapter extends BaseAdapter {

    private Context context;
    private List<TextViewBean> mDataList;
    private IEditClickListener mListener;

    public TagRuleAdapter(Context context, List<TextViewBean> dataList) {
        this.context = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.printf_item_listview, null);
            holder = new ViewHolder();
            holder.checkbox = view.findViewById(R.id.checkbox);
            holder.text_title = view.findViewById(R.id.text_title);
            holder.lay_edit = view.findViewById(R.id.lay_edit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TextViewBean viewBean = mDataList.get(i);
        // Check state is bound from the bean on every call, so unless the listener updates the
        // bean, a rebind or notifyDataSetChanged brings the old state back.
        holder.checkbox.setChecked(viewBean.isCheck());
        holder.text_title.setText(viewBean.getText());
        // A click listener is used rather than a checked-change listener, so the setChecked above
        // never fires a callback. Listeners are reattached on every bind because a recycled row
        // must report its new position i.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is read at click time, so a listener set after the rows exist still
                // hears taps.
                if (mListener != null) {
                    // Read after the click has toggled the box, so this is the new state.
                    mListener.onCheck(i, holder.checkbox.isChecked());
                }
            }
        });
        holder.lay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEdit(i);
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        CheckBox checkbox;
        TextView text_title;
        LinearLayout lay_edit;
    }

    /**
     * 设置监听，checkbox选中，编辑 监听
     */
    public void setEditClickListener(IEditClickListener l) {
        mListener = l;
    }

    /**
     * Positions are adapter positions, the same ones getItem takes.
     */
    public interface IEditClickListener {
        void onCheck(int position, boolean isCheck);

        void onEdit(int position);
    }
}
