package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.MessageBean;
import com.torberel.scale.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shop messages. Rows slide in from the bottom the first time each position is shown.
 */
public class ShopMessageAdapter extends RecyclerView.Adapter<ShopMessageAdapter.MViewHolder>{

    private OnItemClickListener mOnItemClickListener;
    private int lastPosition = -1;
    private ArrayList<MessageBean> mDataList;
    private Context mContext;

    public ShopMessageAdapter(Context context , ArrayList<MessageBean> datalist){
        mContext = context;
        mDataList = datalist;
    }

    /**
     * Animates only positions beyond the highest already animated, so scrolling back up does not
     * replay the animation. lastPosition is never reset.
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
        // The list passed in must not be null.
        return mDataList.size();
    }



    /**
     * Stops a half-played entry animation so a recycled row appears in place.
     */
    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        MViewHolder mViewHolder = new MViewHolder(view);
        return mViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;

    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        MessageBean messageBean = mDataList.get(position);
        // A null entry binds nothing and keeps the recycled content.
        if(messageBean != null){
            // Only type 1 rows get their type text, message and badge set here.
            if(messageBean.getMessageType() == 1){
                holder.text_type.setText("系统通知");
                holder.text_message.setText(messageBean.getMessage());
                // The badge follows one stored flag, default false, so every type 1 row shows the
                // same state.
                Boolean isHaveServerMessage = (Boolean) SPHelper.get(mContext, "isHaveServerMessage",false);
                if(isHaveServerMessage){
                    holder.img_update_message.setVisibility(View.VISIBLE);
                }else{
                    holder.img_update_message.setVisibility(View.GONE);
                }
            }

            holder.rellay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands back the whole list with the position captured at bind time.
                    mOnItemClickListener.onItemClickListener(position,mDataList);
                }
            });
            setAnimation(holder.rellay, position);
        }
    }




    public static class MViewHolder extends RecyclerView.ViewHolder{

        TextView text_type;
        TextView text_message;
        ImageView img_type;
        ImageView img_update_message;
        RelativeLayout rellay;


        public MViewHolder(View itemView) {
            super(itemView);
            text_type = itemView.findViewById(R.id.text_type);
            text_message = itemView.findViewById(R.id.text_message);
            img_type = itemView.findViewById(R.id.img_type);
            rellay = itemView.findViewById(R.id.rellay);
            img_update_message = itemView.findViewById(R.id.img_update_message);
        }
    }


    public interface OnItemClickListener{
        public void onItemClickListener(int position,List<MessageBean> mMessageList);
    }



}
