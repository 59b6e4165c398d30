/*
 * Supplies one page of a grid of goods, each cell showing a picture, a name and a unit price. The
 * constructor fixes the shared list, a zero-based page index and a page size. getCount, getItem,
 * getItemId and getView all offset a cell position by mIndex * mPargerSize into that list. getView
 * sizes each inflated cell once, to a quarter of the parent's width and a third of its height, and
 * binds data only after that sizing has happened.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.DoubleOperation;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.List;

public class CartFoodAdapter extends BaseAdapter {
    private List<OrmliteGood> list;
    private Context context;
    /**
     * mIndex is the zero-based page shown and mPargerSize the number of cells per page; both are
     * set once in the constructor.
     */
    private int mIndex, mPargerSize;

    public CartFoodAdapter(Context context, List<OrmliteGood> pData, int pIndex, int pPargerSize) {
        this.list = pData;
        this.context = context;
        this.mIndex = pIndex;
        this.mPargerSize = pPargerSize;
    }

    @Override
    public int getCount() {
        // Gives a full page unless the list ends inside this page. With 30 goods and a page size
        // of 12, page 0 gives 30 > 12, so 12, while page 2 gives 30 > 36 false, so 30 - 24 = 6. A
        // list of exactly 24 on page 1 also gives 24 - 12 = 12.
        if (list != null) {
            // 判断列表数据是否大于mPagerSize
            return list.size() > (mIndex + 1) * mPargerSize ? mPargerSize : list.size() - mIndex * mPargerSize;

        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int i) {
        // Returns the position in the whole list, not within the page, so ids stay distinct across
        // pages.
        return i + mIndex * mPargerSize;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i + mIndex * mPargerSize);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.gridview_cartfood_item, null);
            holder.img_good = (ImageView) view.findViewById(R.id.img_good);
            holder.good_name = (TextView) view.findViewById(R.id.good_name);
            holder.good_price = (TextView) view.findViewById(R.id.good_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //设置条目布局
        if (viewGroup.getWidth() != 0 && viewGroup.getHeight() != 0) {
            // Sizing runs once per inflated cell, and only when the parent already has a width and
            // height and the position equals the parent's current child count.
            if (!holder.isInit && i == viewGroup.getChildCount()) {

                float linemargin = context.getResources().getDimension(R.dimen.size_4dp);
                int spanCount = 4;
                int spanCountY = 3;
                // Splits the parent into a 4-column by 3-row grid; an 800 by 600 parent gives 200
                // by 200 cells.
                int itemWidth = viewGroup.getWidth() / spanCount;
                int itemHeight = viewGroup.getHeight() / spanCountY;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
                ViewGroup.LayoutParams imgparams = holder.img_good.getLayoutParams();
                // The cast binds to linemargin before the multiply, so the margin is truncated to
                // whole pixels first; a 200-pixel cell with a 4-pixel margin gives a square image
                // of 200 - 32 = 168 pixels.
                imgparams.width = imgparams.height = itemWidth - (int) linemargin * 8;
                holder.img_good.setLayoutParams(imgparams);
                holder.isInit = true;
                view.setLayoutParams(params);
            }
        }
        // A cell that has not been sized yet is returned without its name, price or image.
        if (!holder.isInit) {
            return view;
        }

        int index = i + mIndex * mPargerSize;
        OrmliteGood good = list.get(index);

        holder.good_name.setText(good.getGoodName());

        String pr = "";

        // A zero price, or a unit code other than 1 to 5, leaves the price text empty; codes 1 to
        // 5 differ only in the unit suffix placed after the value divided by 100.
        if (good.getGoodPrices() != 0) {


            int goodUnit = good.getGoodUnit();
            if (goodUnit == 1) {
                double v = DoubleOperation.div(good.getGoodPrices(), 100, 2);
                String twoValidDecimal = ScaleUtil.getTwoValidDecimal(v, "#.##");
                pr = twoValidDecimal + "/千克";
            } else if (goodUnit == 2) {
                double v = DoubleOperation.div(good.getGoodPrices(), 100, 2);
                String twoValidDecimal = ScaleUtil.getTwoValidDecimal(v, "#.##");
                pr = twoValidDecimal + "/斤";
            } else if (goodUnit == 3) {
                double v = DoubleOperation.div(good.getGoodPrices(), 100, 2);
                String twoValidDecimal = ScaleUtil.getTwoValidDecimal(v, "#.##");
                pr = twoValidDecimal + "/两";
            } else if (goodUnit == 4) {
                double v = DoubleOperation.div(good.getGoodPrices(), 100, 2);
                String twoValidDecimal = ScaleUtil.getTwoValidDecimal(v, "#.##");
                pr = twoValidDecimal + "/克";
            } else if (goodUnit == 5) {
                double v = DoubleOperation.div(good.getGoodPrices(), 100, 2);
                String twoValidDecimal = ScaleUtil.getTwoValidDecimal(v, "#.##");
                pr = twoValidDecimal + "/件";
            }
        }
        holder.good_price.setText(pr);
        PicassoImageViewUtil.showGoodImage(context, good.getGoodPictureUrl(), holder.img_good, 180, 180);
        return view;
    }

    static class ViewHolder {
        private TextView good_name;
        private TextView good_price;
        private ImageView img_good;
        private boolean isInit;
    }
}
