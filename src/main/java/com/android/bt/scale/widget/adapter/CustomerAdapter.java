/*
 * Binds customers to a RecyclerView, each row showing a name, a formatted phone number and an
 * address. A tap on the row reports the position through onItemClickListener, and a tap on the
 * edit area reports it through onEditClickListener. Both go to the one listener set through
 * setOnItemClickListener. onViewDetachedFromWindow clears any animation on the row container when
 * a row leaves the window.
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
import com.torberel.scale.utils.bean.CustomerInfo;
import com.android.bt.scale.common.utils.ScaleUtil;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    /**
     * Highest position animated so far; -1 means none, so position 0 is the first to qualify.
     */
    private int lastPosition = -1;
    private List<CustomerInfo> datalist;

    public class MViewHolder extends RecyclerView.ViewHolder {
        private TextView text_name;
        private TextView text_phone;
        private TextView text_address;
        private RelativeLayout rellay;
        private LinearLayout imag1;

        public MViewHolder(View view) {
            super(view);
            text_name = (TextView) view.findViewById(R.id.text_name);
            text_address = (TextView) view.findViewById(R.id.text_address);
            text_phone = (TextView) view.findViewById(R.id.text_phone);
            rellay = (RelativeLayout) view.findViewById(R.id.rellay);
            imag1 = (LinearLayout) view.findViewById(R.id.imag1);
        }
    }

    public CustomerAdapter(List<CustomerInfo> data, Context context) {
        this.datalist = data;
    }

    /**
     * Animates only positions above lastPosition and then raises it. Each position therefore
     * animates at most once while scrolling down, and scrolling back up does not replay it.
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
        if(datalist != null){
            return datalist.size();
        }else{
            return 0;
        }
    }

    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the animation on detach keeps a running animation from carrying over when the
        // holder is reused for another row.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflating with the parent but with attachToRoot false takes the layout parameters from
        // the RecyclerView while leaving the attaching to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer, parent, false);
        MViewHolder holder = new MViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        if (datalist != null && datalist.size() > 0) {
            final CustomerInfo data = datalist.get(position);

            // A null name is skipped, so its TextView keeps whatever text it already had. A null
            // address or phone is shown as blank text.
            if (data.getName() != null){
                holder.text_name.setText(data.getName());
            }

            if (data.getAddress() != null){
                holder.text_address.setText(data.getAddress());
            } else {
                holder.text_address.setText("");
            }

            if (data.getPhoneNumber() != null){
                holder.text_phone.setText(ScaleUtil.formatPhoneNo(data.getPhoneNumber()));
            } else {
                holder.text_phone.setText("");
            }

            // Both callbacks are made without a null check, so setOnItemClickListener must be
            // called before rows can be tapped. They report the position this holder was bound at.
            holder.imag1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onEditClickListener(position);
                }
            });

            holder.rellay.setOnClickListener(new View.OnClickListener() {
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
        void onItemClickListener(int pos);
        void onEditClickListener(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

}
