/*
 * Binds a list of CustomerDataInfo records into RecyclerView rows inflated from
 * item_customer_order. Each row shows a customer's name, a count of deals and a yuan amount. The
 * list is kept by reference, so the caller's later edits to it appear once the adapter is
 * notified. A tap anywhere on a row goes to the listener given to setOnItemClickListener. That
 * listener must be set before the first tap, because the click handler calls it without a null
 * check.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.CustomerDataInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;

import java.util.List;

public class CustomerOrderAdapter extends RecyclerView.Adapter<CustomerOrderAdapter.MViewHolder> {

	private List<CustomerDataInfo> datalist;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Highest adapter position that has played the entry animation. It starts at -1 so that
	 * position 0 counts as new.
	 */
	private int lastPosition = -1;
	public class MViewHolder extends RecyclerView.ViewHolder {

		private TextView text_name,text_number, text_price;
		private RelativeLayout rellay;

		public MViewHolder(View view) {
			super(view);
			text_name = view.findViewById(R.id.text_name);
			text_number = view.findViewById(R.id.text_number);
			text_price = view.findViewById(R.id.text_price);
			rellay = view.findViewById(R.id.rellay);
		}
	}

	public CustomerOrderAdapter(List<CustomerDataInfo> datalist, Context context) {
		this.datalist = datalist;

	}

	/**
	 * Plays item_bottom_in only for a position beyond any already animated, so scrolling back does
	 * not replay it. For example, with lastPosition 4, position 3 is skipped, while position 5
	 * animates and raises lastPosition to 5.
	 */
	private void setAnimation(View viewToAnimate, int position) {
		if (position > lastPosition) {
			viewToAnimate.startAnimation(AnimationUtils.loadAnimation(viewToAnimate.getContext(),R.anim.item_bottom_in));
			lastPosition = position;
		}
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty, so the RecyclerView asks for no rows.
		if (datalist != null) {
			return datalist.size();
		}
		return 0;
	}


	@Override
	public void onViewDetachedFromWindow(MViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any animation still running on the row container, so it does not carry on when the
		// holder is shown again.
		holder.rellay.clearAnimation();
	}


	@Override
	public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_order, parent, false);
		return new MViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MViewHolder holder, final int position) {
		// With a null or empty list nothing is bound; getItemCount already reports zero in that
		// case.
		if (datalist != null && datalist.size() > 0) {
			CustomerDataInfo data = datalist.get(position);
			// The stored money is divided by 100.00 at scale 2, formatted with the pattern #.##,
			// and prefixed with the yuan sign.
			holder.text_price.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(data.getMoney(), 100.00, 2), "#.##"));
			holder.text_name.setText(data.getName());
			// Wraps the deal count in a fixed Chinese label.
			holder.text_number.setText("成交" + data.getTimes() + "笔");
			holder.rellay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reports the position captured when the row was bound, not one looked up at
					// tap time.
					mOnItemClickListener.onItemClickListener(position);

				}
			});

		}
	}


	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClickListener(int position);
	}
}
