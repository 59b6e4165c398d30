/*
 * Fills a ListView with StatisticGoodData rows, one per good. Each row shows a picture, the name,
 * sub text, the times value and a yuan amount. Every row is disabled, so the list gives no click
 * or selection feedback. getView builds each row from scratch instead of reusing the view handed
 * in.
 */
package com.android.bt.scale.widget.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.bean.StatisticGoodData;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.List;

public class DataAdapter extends BaseAdapter {

    private Context context;
    private List<StatisticGoodData> datalist;

    public DataAdapter(List<StatisticGoodData> datalist, Context context) {
        this.datalist = datalist;
        this.context = context;
    }

    public int getCount() {
        // The list is read directly here, so it must be non-null when the adapter is attached.
        return datalist.size();
    }

    public Object getItem(int position) {
        return datalist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes each row unclickable and unselectable; the list
        // serves only as a display.
        return false;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;
        StatisticGoodData good = datalist.get(position);

        // A new item_data_new row is inflated on every call, whatever view was passed in, so no
        // state from an earlier good can leak into this one.
        view = View.inflate(context, R.layout.item_data_new, null);
        holder = new ViewHolder();
        holder.img_good = (ImageView) view.findViewById(R.id.img_good);
        holder.tv_goodname = (TextView) view.findViewById(R.id.tv_goodname);
        holder.tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
        holder.tv_times = (TextView) view.findViewById(R.id.tv_times);

        //显示商品图片
        PicassoImageViewUtil.showGoodImage(context, good.getImgUrl(), holder.img_good);
        holder.tv_goodname.setText(good.getName());
        holder.tv_weight.setText(good.getSubText());
        holder.tv_times.setText(good.getTimes());
        // Money is divided by 100.00 at scale 2 and formatted with ###,###.## so that thousands
        // are grouped, unlike the #.## pattern used in the other adapters.
        holder.tv_money.setText("¥" + ScaleUtil.getTwoValidDecimal(DoubleOperation.div(good.getMoney(), 100.00, 2), "###,###.##"));

        view.setTag(holder);
        return view;
    }


    private class ViewHolder {
        private TextView tv_goodname, tv_money, tv_times, tv_weight;
        private ImageView img_good;
    }
}
