/*
 * Lists the goods collected in a basket. Each row shows a picture, a name, the unit price times
 * the quantity, a line total and a delete area. A click on the delete area is forwarded with the
 * row position to the IDeleteClickListener set through setDeleteClickListener.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.List;

public class CollectBasketListAdapter extends BaseAdapter {

	private List<OrderGoodData> mList;
	private Context context;
	private IDeleteClickListener mListener; 

	public CollectBasketListAdapter(List<OrderGoodData> mList, Context context) {
		this.mList = mList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final OrderGoodData data = mList.get(pos);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.window_collect_basket_item, null);
			holder = new ViewHolder();
			holder.img_good = (ImageView) convertView.findViewById(R.id.img_good);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.img_delete_food = (RelativeLayout) convertView.findViewById(R.id.img_delete_food);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PicassoImageViewUtil.showGoodImage(context, data.getImgUrl(), holder.img_good);
		holder.tv_name.setText(data.getName());
		// Unit code 4 shows the weight with the gram suffix and up to three decimals, and code 5
		// shows the item count. Every other code shows the weight with the kilogram suffix.
		if (data.getUnit() == 4){
			holder.tv_price.setText("\u00A5" + ScaleUtil.getTwoValidDecimal(data.getPrice(), "#.##") + "*" + ScaleUtil.getTwoValidDecimal(data.getWeight(), "#.###")
					+ "克");
		}else if (data.getUnit() == 5){
			holder.tv_price.setText("\u00A5" + ScaleUtil.getTwoValidDecimal(data.getPrice(), "#.##") + "*" +  data.getNumber()
					+ "件");
		} else {
			holder.tv_price.setText("\u00A5" + ScaleUtil.getTwoValidDecimal(data.getPrice(), "#.##") + "*" + ScaleUtil.getTwoValidDecimal(data.getWeight(), "#.###")
					+ "千克");
		}

		// The line total is formatted with at most two decimals and the yuan suffix.
		holder.tv_money.setText(ScaleUtil.getTwoValidDecimal(data.getMoney(), "#.##") + "元");

		// The listener is called without a null check, so setDeleteClickListener must be called
		// before a delete area can be clicked. A new listener is attached on every bind, so the
		// position it reports matches the row now shown.
		holder.img_delete_food.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onDelete(pos);
			}
		});

		return convertView;
	}

	private class ViewHolder {

		ImageView img_good;
		RelativeLayout img_delete_food;
		TextView tv_name, tv_price, tv_money;

	}

	public void setDeleteClickListener(IDeleteClickListener l) {
		mListener = l;
	}
	public interface IDeleteClickListener {
		void onDelete(int pos);
	}
}
