/*
 * Shows one row per TotalSunBean in a RecyclerView, each with a time label, offline and online
 * amounts, their sum as a yuan total, and an optional highest or lowest badge. onCreateViewHolder
 * inflates item_per_month, and MViewHolder looks up the row views once. onBindViewHolder then
 * fills those views from the bean at the bound position. The adapter keeps the list it was given
 * rather than a copy, so changes to that list appear only after the caller notifies the adapter.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.TotalSunBean;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;

import java.util.List;

public class MonthDetailAdapter extends RecyclerView.Adapter<MonthDetailAdapter.MViewHolder>{
    public static final String TAG = "PerTodayDetailAdapter";
    private List<TotalSunBean> datalist;
    /**
     * Highest position animated so far; -1 means none yet, so position 0 qualifies on the first
     * call.
     */
    private int lastPosition = -1;

    public MonthDetailAdapter(List<TotalSunBean> datalist , Context context ){
        this.datalist = datalist;
    }

    /**
     * Plays the bottom-in animation only for positions beyond lastPosition, then raises
     * lastPosition, so after rows 0 to 5 have played, scrolling back over them replays nothing.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public int getItemCount() {
        // Counts rows straight from the constructor's list, so that list must not be null.
        return datalist.size();
    }



    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation left on the row when it leaves the window, so a recycled view does
        // not start its next bind mid-animation.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_per_month, parent, false);
        MViewHolder mViewHolder = new MViewHolder(view);
        return mViewHolder;
    }


    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        // Guards an empty list; otherwise RecyclerView only binds positions below getItemCount, so
        // the get below stays in range.
        if(datalist == null || datalist.size() <=0){
            return;
        }

        TotalSunBean totalSunBean = datalist.get(position);
        holder.tv_time.setText(totalSunBean.getTime());

        // Amounts are stored as whole numbers, passed through DoubleOperation.div with 100 and 2,
        // then formatted with the "#.##" pattern, which drops trailing zeros.
        holder.tv_offline.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(totalSunBean.getOffline(), (double) 100,2),"#.##"));
        holder.tv_online.setText(ScaleUtil.getTwoValidDecimal(DoubleOperation.div(totalSunBean.getOnline(), (double) 100,2),"#.##"));

        // The total adds offline and online before dividing, so offline 1200 and online 50 go
        // through one call with 1250 rather than two separately rounded halves.
        holder.tv_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div((totalSunBean.getOffline() + totalSunBean.getOnline()), (double) 100,2),"#.##"));

        // Flag 0 hides the badge; for flags 1 and 2 the background, text and white text color are
        // all set again, so a recycled holder does not keep the previous row's badge style.
        if(totalSunBean.getFlag() != 0){
            holder.tv_flag.setVisibility(View.VISIBLE);
            if(totalSunBean.getFlag() ==1){ //最高零售额
                holder.tv_flag.setBackgroundResource(R.drawable.dialog_ord_red);
                holder.tv_flag.setText("最高");
                holder.tv_flag.setTextColor(Color.rgb(255,255,255));
            }else if(totalSunBean.getFlag() ==2){ //最低零售额
                holder.tv_flag.setBackgroundResource(R.drawable.dialog_gard_blue);
                holder.tv_flag.setText("最低");
                holder.tv_flag.setTextColor(Color.rgb(255,255,255));
            }
        }else{
            holder.tv_flag.setVisibility(View.GONE);
        }

    }




    /**
     * Caches the row's views so binding does not search the layout again for each row.
     */
    public class MViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_offline;
        private TextView tv_online;
        private TextView tv_money;
        private TextView tv_time;
        private TextView tv_flag;
        private LinearLayout rellay;

        public MViewHolder(View itemView) {
            super(itemView);
            tv_offline = itemView.findViewById(R.id.tv_offline);
            tv_online = itemView.findViewById(R.id.tv_online);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_flag = itemView.findViewById(R.id.tv_flag);
            rellay = itemView.findViewById(R.id.rellay);
        }
    }


    public interface OnItemClickListener{
        public void onItemClickListener(int position);
    }



}
