/*
 * Lists print options with a checkbox and an edit button, reporting checkbox taps and edit taps to
 * an IEditClickListener by position. The adapter never writes the new check state back into the
 * bean. The listener must store it, or a rebind restores the old state from isCheck(). getDataList
 * returns the very list being shown, so callers can read back what they stored.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.TextViewBean;

import java.util.List;

public class PrintRuleAdapter extends RecyclerView.Adapter<PrintRuleAdapter.ViewHolder> {

    private List<TextViewBean> mDataList;
    /**
     * Optional; taps are ignored while it is null, and the handlers read it at tap time, so
     * setting it later still applies to rows already bound.
     */
    private IEditClickListener mListener;

    public PrintRuleAdapter(Context mContext, List<TextViewBean> dataList) {
        this.mDataList = dataList;
    }

    /**
     * 子项Item的布局
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.printf_item_listview, viewGroup, false);
        return new ViewHolder(view);
    }
    /**
     * 绑定item
     * @param viewHolder
     * @param i
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final TextViewBean viewBean = mDataList.get(i);

        // Check state and title are set on every bind because the holder may still carry another
        // option's values.
        viewHolder.checkbox.setChecked(viewBean.isCheck());
        viewHolder.text_title.setText(viewBean.getText());

//      编号为7的行不显示编辑按钮，且不可取消勾选
        if(viewBean.getNumber() == 7){
            viewHolder.lay_edit.setVisibility(View.GONE);
            viewHolder.checkbox.setEnabled(false);
        }else{
            // Restores the edit button and enables the checkbox, both of which a recycled holder
            // may have lost while showing option 7.
            viewHolder.lay_edit.setVisibility(View.VISIBLE);
            viewHolder.checkbox.setEnabled(true);
        }

//      选中的单选框
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    // isChecked is read after the click has already toggled the box, so the
                    // listener gets the new state.
                    mListener.onCheck(i,viewHolder.checkbox.isChecked());
                }
            }
        });

        viewHolder.lay_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onEdit(i);
                }
            }
        });
    }

    /**
     * item数
     * @return
     */
    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    public List<TextViewBean> getDataList() {
        // Returns the adapter's own list, not a copy, so edits to it change what is displayed once
        // the adapter is notified.
        return mDataList;
    }



    class ViewHolder extends RecyclerView.ViewHolder{
        CheckBox checkbox;
        TextView text_title;
        LinearLayout lay_edit;

        ViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
            text_title = itemView.findViewById(R.id.text_title);
            lay_edit = itemView.findViewById(R.id.lay_edit);
        }
    }

    /**
     * 设置监听，checkbox选中，编辑 监听
     * @param l
     */
    public void setEditClickListener(IEditClickListener l){
        mListener = l;
    }

    public interface IEditClickListener{
        void onCheck(int position,boolean isCheck);
        void onEdit(int position);
    }
}
