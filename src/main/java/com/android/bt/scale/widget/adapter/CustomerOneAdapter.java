/*
 * Binds sales records to a RecyclerView and groups them under date headings: a record flagged by
 * isShow shows its date header, and the others hide it. Each row shows the record's name, its item
 * count and its closing amount. A tap on the data area reports the position to the listener set
 * through setOnItemClickListener. The animation helper and the detach hook follow the same pattern
 * as the customer list and are keyed on lastPosition and the row container.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;

import java.util.List;

public class CustomerOneAdapter extends RecyclerView.Adapter<CustomerOneAdapter.MViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private int lastPosition = -1;
    private List<SalesStatisticData> datalist;

    public class MViewHolder extends RecyclerView.ViewHolder {
        private TextView  text_day;
        private TextView text_order_name;
        private TextView text_times;
        private TextView text_money;
        private View view;
        private LinearLayout rellay;
        private RelativeLayout lay_data;
        private LinearLayout lay_day;
        public MViewHolder(View view) {
            super(view);
            text_day = (TextView) view.findViewById(R.id.text_day);
            text_order_name = (TextView) view.findViewById(R.id.text_order_name);
            text_money = (TextView) view.findViewById(R.id.text_money);
            text_times = (TextView) view.findViewById(R.id.text_times);
            lay_day = (LinearLayout) view.findViewById(R.id.lay_day);
            rellay = (LinearLayout) view.findViewById(R.id.rellay);
            lay_data = (RelativeLayout) view.findViewById(R.id.lay_data);
            // The field named view is the child found by the id R.id.view, not the row view passed
            // in.
            this.view = view.findViewById(R.id.view);
        }
    }

    public CustomerOneAdapter(List<SalesStatisticData> data, Context context) {
        this.datalist = data;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Animates only positions above lastPosition and then raises it, so each position animates
        // at most once while scrolling down.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        if(datalist != null){
            return datalist.size();
        }else{
            return 0;
        }
    }

    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_one, parent, false);
        MViewHolder holder = new MViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        if (datalist != null && datalist.size() > 0) {
            SalesStatisticData data = datalist.get(position);
            // A record with isShow starts a new date group and shows the date header; at position
            // 0 the view found by R.id.view is also hidden. A record without isShow hides both the
            // header and that view.
            if (data.isShow()){
                holder.lay_day.setVisibility(View.VISIBLE);
                holder.text_day.setText(data.getDate());
                if (position == 0){
                    holder.view.setVisibility(View.GONE);
                }
            }else{
                holder.lay_day.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
            }
            holder.text_order_name.setText(data.getName());
            holder.text_times.setText("共" + data.getSize() + "件商品");
            // closeMoney is divided by 100 through DoubleOperation.div with the argument 2, then
            // formatted with at most two decimals after the ¥ sign.
            holder.text_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getCloseMoney(), 100, 2), "#.##"));
            // The listener is called without a null check, so it must be set before a row can be
            // tapped. It reports the position bound here.
            holder.lay_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClickListener(position);
                }
            });
        }
    }

    /**
     * item点击事件回调
     */
    public interface OnItemClickListener {

        public void onItemClickListener(int position);

    }

    public void setOnItemClickListener(OnItemClickListener l) {

        this.mOnItemClickListener = l;

    }
}
