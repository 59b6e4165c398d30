/*
 * Binds each StatisticBean in the list to a recycled item_per_today_alone row; list positions
 * double as item ids.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.bean.StatisticBean;

import java.util.List;

/**
 * The goods of one order: name, price, quantity and money. Unit 5 is sold by the piece and shows
 * the count; other units show the weight in kilograms. Amounts are in cents.
 */
public class PerTodayAloneAdapter extends BaseAdapter {
    private List<StatisticBean> datalist;
    private Context context;

    public PerTodayAloneAdapter(List<StatisticBean> datalist, Context context) {
        this.datalist = datalist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; its four text views are
        // looked up once and kept in the view's tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_per_today_alone, null);
            holder = new ViewHolder();
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_price = view.findViewById(R.id.tv_price);
            holder.tv_number = view.findViewById(R.id.tv_number);
            holder.tv_money = view.findViewById(R.id.tv_money);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        StatisticBean bean = datalist.get(i);
        holder.tv_name.setText(bean.getName());
        // Price and money go through DoubleOperation.div by 100.0 at two places, so 1250 becomes
        // 12.5 before getTwoValidDecimal formats it with "#.##".
        holder.tv_price.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getClosePrice(), 100.0, 2), "#.##"));
        // The test looks at getNuit alone, so every other value, including unknown ones, takes the
        // weight branch.
        if (bean.getNuit() == 5) {
            holder.tv_number.setText(bean.getNumber() + "件");
        } else {
            // Weight is divided by 1000.0 at three places, so 1500 becomes 1.5 before formatting
            // and the kg suffix.
            holder.tv_number.setText(ScaleUtil.getThreeValidDecimal(DoubleOperation.div(bean.getWeight(), 1000.0, 3)) + "kg");
        }
        holder.tv_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(bean.getMoney(), 100.0, 2), "#.##"));
        return view;
    }

    /**
     * Holds the row's views so that rebinding skips findViewById.
     */
    static class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_number;
        TextView tv_money;
    }
}
