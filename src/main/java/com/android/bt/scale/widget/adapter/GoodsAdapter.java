/*
 * Binds OrmliteGood items to RecyclerView rows showing a number, name, image and unit price, in
 * one of two modes chosen by setShowCheckBox. In normal mode a row shows an edit icon, and a tap
 * reports the position through onItemClickListener. In selection mode a checkbox replaces the
 * icon; a tap toggles it and passes the position and new state to onCheckBoxListener. The box is
 * redrawn from good.isCheck, so the caller must store the reported state on the bean for it to
 * survive rebinding.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.ArrayList;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.MViewHolder> {

    private ArrayList<OrmliteGood> mDataList;
    private Context context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Highest position that has played the entry animation; -1 means none yet, so position 0
     * counts as new.
     */
    private int lastPosition = -1;
    /**
     * False by default, so rows start in normal mode with the edit icon showing.
     */
    private boolean isCheckBoxShow;

    public class MViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_serial, tv_goodname, tv_goodprice;
        private ImageView img_good, btn_edit;
        private CheckBox ckbox_good;
        private RelativeLayout rellay;

        public MViewHolder(View view) {
            super(view);
            tv_serial = (TextView) view.findViewById(R.id.tv_serial);
            tv_goodname = (TextView) view.findViewById(R.id.tv_goodname);
            tv_goodprice = (TextView) view.findViewById(R.id.tv_goodprice);
            img_good = (ImageView) view.findViewById(R.id.img_good);
            ckbox_good = (CheckBox) view.findViewById(R.id.ckbox_good);
            rellay = (RelativeLayout) view.findViewById(R.id.rellay);
            btn_edit = (ImageView) view.findViewById(R.id.btn_edit);
        }
    }

    public GoodsAdapter(Context context, ArrayList<OrmliteGood> mDataList) {
        this.mDataList = mDataList;
        this.context = context;
    }

    /**
     * Animates only positions beyond the highest seen so far. For example, with lastPosition 2,
     * position 3 animates and becomes the new mark, and position 1 does not.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            viewToAnimate.startAnimation(AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in));
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    @Override
    public void onViewDetachedFromWindow(MViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any unfinished animation on the row so it does not carry on when the holder comes
        // back.
        holder.rellay.clearAnimation();
    }

    @Override
    public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good, parent, false);
        return new MViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MViewHolder holder, final int position) {
        // With a null or empty list nothing is bound; getItemCount already reports zero then.
        if (mDataList != null && mDataList.size() > 0) {
            OrmliteGood good = mDataList.get(position);
            // Stays empty for an unknown unit code, so such a good shows no price at all.
            String goodPrice = "";
            // Unit codes 1 to 5 choose the per-kilogram, jin, liang, gram or piece suffix; any
            // other code leaves the price blank. For example, unit 2 with price 850 builds the
            // yuan sign, then 850 divided by 100.00 at scale 2 and formatted with #.##, then the
            // jin suffix.
            switch (good.getGoodUnit()) {
                case 1:
                    goodPrice = "¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100.00, 2), "#.##") + "/千克";
                    break;
                case 2:
                    goodPrice = "¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100.00, 2), "#.##") + "/斤";
                    break;
                case 3:
                    goodPrice = "¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100.00, 2), "#.##") + "/两";
                    break;
                case 4:
                    goodPrice = "¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100.00, 2), "#.##") + "/克";
                    break;
                case 5:
                    goodPrice = "¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getGoodPrices(), 100.00, 2), "#.##") + "/件";
                    break;
                default:
                    break;
            }
            holder.tv_goodname.setText(good.getGoodName());
            holder.tv_goodprice.setText(goodPrice);
            // The good number is converted to a string for display.
            holder.tv_serial.setText(String.valueOf(good.getGoodNumber()));
            // The image is requested on every bind so a recycled row never keeps another good's
            // picture.
            PicassoImageViewUtil.showGoodImage(context, good.getGoodPictureUrl(), holder.img_good);
            holder.rellay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The mode is read when the tap happens, not when the row was bound. The
                    // listener must already be set.
                    if (!isCheckBoxShow) {
                        mOnItemClickListener.onItemClickListener(position);

                    } else {
                        // The box is toggled first and then read, so the listener gets the new
                        // state. For example, tapping an unchecked box reports true.
                        holder.ckbox_good.setChecked(!holder.ckbox_good.isChecked());
                        mOnItemClickListener.onCheckBoxListener(position, holder.ckbox_good.isChecked());


                    }

                }
            });

            if (!isCheckBoxShow) {
                // In normal mode the checkbox is removed from layout and its checked state is not
                // refreshed.
                holder.ckbox_good.setVisibility(View.GONE);
                holder.btn_edit.setVisibility(View.VISIBLE);
            } else {
                holder.ckbox_good.setVisibility(View.VISIBLE);
                // Restores the saved check state on bind, since a recycled holder's box may still
                // show another good's state.
                holder.ckbox_good.setChecked(good.isCheck());
                // INVISIBLE keeps the edit icon's space, so the row layout does not shift when
                // selection mode is on.
                holder.btn_edit.setVisibility(View.INVISIBLE);

            }

        }
    }

    /**
     * Only stores the flag. Rows already on screen keep their look until they are rebound, while
     * their tap handlers follow the new mode at once.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        isCheckBoxShow = showCheckBox;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives taps from both modes: onItemClickListener in normal mode, and onCheckBoxListener
     * with the new checked state in selection mode.
     */
    public interface OnItemClickListener {

        void onCheckBoxListener(int pos, boolean isCheck);

        void onItemClickListener(int pos);
    }
}
