/*
 * Shows employees with an avatar, nickname and username, plus either an edit icon or a checkbox
 * depending on isShowCheckbox. onBindViewHolder loads the avatar through Picasso or resets it to
 * the default picture, then sets the texts and the mode's visibilities. Row taps go to the
 * OnItemClickListener: in checkbox mode a tap flips the box and reports its new state, otherwise
 * it reports a plain click. setIsShowCheckbox only changes the field, so callers refresh the
 * adapter after switching modes.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.android.bt.scale.widget.RoundImageView;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopWorkerListAdapter extends RecyclerView.Adapter<ShopWorkerListAdapter.MViewHolder>{

    private OnItemClickListener mOnItemClickListener;
    /**
     * Highest position animated so far; -1 lets position 0 animate on the first call.
     */
    private int lastPosition = -1;
    private List<EmployeeInfo> mDataList;
    /**
     * Selection mode: true shows checkboxes and makes taps toggle them, false shows the edit icon
     * and makes taps plain clicks.
     */
    private boolean isShowCheckbox;
    private Context context;



    public ShopWorkerListAdapter(Context context , List<EmployeeInfo> mDataList){
        this.mDataList = mDataList;
        this.context = context;
    }

    private void setAnimation(View viewToAnimate, int position) {

        // Animates only rows beyond the highest one animated so far, so scrolling back up does not
        // replay the effect.
        if (position > lastPosition) {

            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);

            viewToAnimate.startAnimation(animation);

            lastPosition = position;

        }

    }


    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        if(mDataList != null){
            return mDataList.size();
        }

        return 0;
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myworker, parent, false);
        MViewHolder mViewHolder = new MViewHolder(view);
        return mViewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        // Set this before the user can tap a row, because the tap handler calls it without
        // checking for null.
        mOnItemClickListener = onItemClickListener;

    }

    @Override
    public void onBindViewHolder(MViewHolder holder, final int position) {
        // With a null or empty list the bind does nothing; otherwise RecyclerView binds only
        // counted positions, so the get stays in range.
        if(mDataList != null && mDataList.size() >0){

            EmployeeInfo employeeInfo = mDataList.get(position);
            // An empty avatar makes no image request, and the view shows the default picture.
            // The URL is IMAGE_PATH + sellerId + "/" + avatar, so seller 42 with "a.png"
            // gives IMAGE_PATH + "42/a.png".
            if(!ScaleUtil.isStringEmpty(employeeInfo.getAvatar())){
                String url = ScaleOkHttpConstants.IMAGE_PATH + employeeInfo.getSellerId() + "/" + employeeInfo.getAvatar();

                PicassoImageViewUtil.showNetImage(context,url,holder.img_touxiang, R.mipmap.def_touxiang);
            }else{
                // A load still pending from this row's earlier bind would otherwise land here.
                Picasso.get().cancelRequest(holder.img_touxiang);
                holder.img_touxiang.setImageResource(R.mipmap.def_touxiang);
            }

            holder.tv_name.setText(employeeInfo.getNickname());
            holder.tv_username.setText(employeeInfo.getUsername());
            // The checkbox shows the bean's isCheck() on every bind, so a tapped state survives a
            // rebind only if the listener writes it back.
            holder.ckbox_worder.setChecked(employeeInfo.isCheck());

            if(isShowCheckbox){
                holder.ckbox_worder.setVisibility(View.VISIBLE);
                // In checkbox mode the edit icon turns INVISIBLE and keeps its space; otherwise
                // the checkbox is GONE and takes none.
                holder.btn_edit.setVisibility(View.INVISIBLE);
            }else{
                holder.ckbox_worder.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.VISIBLE);
            }

            holder.rellay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is read when the row is tapped, not when it was bound, so a tap
                    // follows the current mode even before the row is rebound.
                    if(isShowCheckbox){

                        // The box is toggled first and then read, so the listener gets the state
                        // the box now shows.
                        holder.ckbox_worder.setChecked(!holder.ckbox_worder.isChecked());
                        mOnItemClickListener.onCheckBoxListener(position,holder.ckbox_worder.isChecked());
                    }else{
                        mOnItemClickListener.onItemClickListener(position);
                    }

                }
            });
        }
    }




    public class MViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name;
        private TextView tv_username;
        private RoundImageView img_touxiang;
        private ImageView btn_edit;
        private CheckBox ckbox_worder;
        private RelativeLayout rellay;

        public MViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_username = itemView.findViewById(R.id.tv_username);
            img_touxiang = itemView.findViewById(R.id.img_touxiang);
            ckbox_worder = itemView.findViewById(R.id.ckbox_worder);
            rellay = itemView.findViewById(R.id.rellay);
            btn_edit = itemView.findViewById(R.id.btn_edit);
        }
    }


    /**
     * Callbacks for a plain tap outside checkbox mode and for a checkbox toggle with its new
     * state.
     */
    public interface OnItemClickListener{
        //点击监听
        public void onItemClickListener(int position);
        //checkbox click
        public void onCheckBoxListener(int position,boolean isChecked);
    }

    public void setIsShowCheckbox(boolean isChecked){
        // Only stores the flag; visible rows change their visibilities on their next bind.
        isShowCheckbox = isChecked;
    }



}
