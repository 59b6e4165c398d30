/*
 * Lists sales records in a RecyclerView, each row showing the amount, name, item count, sale time
 * with a payment-type icon, and, in the boss view, who made the sale. onBindViewHolder fills each
 * row and sends taps to the OnItemClickListener given through setOnItemClickListener. In the boss
 * view, a touch listener saves the x of each press-down in ponit_x. The long press that follows
 * then passes that x to the listener, together with the row view and position.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.SalesStatisticData;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;

import java.util.List;

public class PerTodayDetailAdapter extends RecyclerView.Adapter<PerTodayDetailAdapter.MViewHolder>{
    private List<SalesStatisticData> datalist;
    private int lastPosition = -1;
    private OnItemClickListener mOnItemClickListener;
    private Context context;
    /**
     * X of the latest ACTION_DOWN on any row, relative to that row; one field serves all rows
     * because a long press follows its own press-down.
     */
    private float ponit_x;

    public PerTodayDetailAdapter(List<SalesStatisticData> datalist , Context context ){
        this.datalist = datalist;
        this.context = context;
    }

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
        // Stops any running animation on the row when it leaves the window, so a recycled holder
        // starts clean.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_per_today_list, parent, false);
        MViewHolder mViewHolder = new MViewHolder(view);
        return mViewHolder;
    }

    /**
     * Set this before the user can tap a row, because the click handlers call the listener without
     * checking for null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;

    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        if(datalist == null || datalist.size() <=0){
            return;
        }

        SalesStatisticData statisticData = datalist.get(position);

        // The close amount is stored as a whole number, passed through DoubleOperation.div with
        // 100 and 2, formatted with "#.##" and prefixed with the yuan sign.
        holder.tv_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(statisticData.getCloseMoney(), (double) 100,2),"#.##"));
        holder.tv_name.setText(statisticData.getName());
        holder.tv_number.setText(statisticData.getSize() + "件");
        // The stored time is in seconds; multiplying by the long literal gives milliseconds as a
        // long, so 1700000000 becomes 1700000000000 without int overflow.
        holder.tv_time.setText(TimeUlit.timeMillisToDateStr(statisticData.getTime() * 1000L,"yyyy-MM-dd HH:mm:ss"));
        // Pay type 0 shows the per_xianjing icon, and any other value shows per_phone; both
        // branches set an icon, so a recycled row never keeps the previous row's icon.
        if(statisticData.getPayType() == 0){
            Drawable drawable = context.getResources().getDrawable(R.mipmap.per_xianjing);//这里是上下左右的图片
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置图片的大小，显示位置；left,top,width,height
            // setCompoundDrawables draws with the drawable's own bounds, which is why setBounds
            // runs first; the icon goes on the left and the other three slots are cleared.
            holder.tv_time.setCompoundDrawables(drawable,null,null,null);
        }else{
            Drawable drawable = context.getResources().getDrawable(R.mipmap.per_phone);//这里是上下左右的图片
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置图片的大小，显示位置；left,top,width,height
            holder.tv_time.setCompoundDrawables(drawable,null,null,null);
        }


        // The boss flag is read from SPHelper on every bind, with true passed as the default
        // argument; the cast expects the stored value to be a Boolean.
        Boolean isBossLogin = (Boolean) SPHelper.get(context,"isBossLogin",true);
        if(isBossLogin){
            holder.tv_person.setVisibility(View.VISIBLE);
            int empid = statisticData.getEmployeeId();
            // Employee id 0, or an id for which SPHelper returns an empty name, shows the shop
            // owner label instead of a name.
            if(empid != 0){
                String user_name = SPHelper.getEmployeeName(context,empid);
                if(ScaleUtil.isStringEmpty(user_name)){
                    holder.tv_person.setText("店主");
                }else{
                    holder.tv_person.setText(user_name);
                }
            }else{
                holder.tv_person.setText("店主");
            }

        }else{
            holder.tv_person.setVisibility(View.GONE);
        }

        // The handler captures the position at bind time, so a tap reports the row's index as it
        // was when bound.
        holder.rellay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClickListener(position);
            }
        });

        // Long-press and touch handlers are attached only in the boss view, where the long press
        // needs the recorded x.
        if(isBossLogin){
            holder.rellay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemClickListener.onItemLongClickListener((int) ponit_x,view,position);
                    return true;
                }
            });

            holder.rellay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if(e.getAction()==MotionEvent.ACTION_DOWN){
                        //对于自定义控件，相对自身左上角的x坐标
                        ponit_x = e.getX();

                    }
                    // Returning false leaves the event unconsumed, so the row's click and
                    // long-click handling still run after the x is recorded.
                    return false;
                }
            });
        }
    }


    /**
     * Caches the row's views so binding does not search the layout again for each row.
     */
    public class MViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name;
        private TextView tv_number;
        private TextView tv_time;
        private TextView tv_person;
        private TextView tv_money;
        private RelativeLayout rellay;

        public MViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_person = itemView.findViewById(R.id.tv_person);
            tv_money = itemView.findViewById(R.id.tv_money);
            rellay = itemView.findViewById(R.id.rellay);
        }
    }


    /**
     * Callbacks for a tap, which gets the position, and a long press, which gets the press x
     * inside the row, the row view and the position.
     */
    public interface OnItemClickListener{
        //点击监听
        public void onItemClickListener(int position);
        //长按监听
        public void onItemLongClickListener(int x,View view,int pos);
    }



}
