/*
 * Feeds a ViewPager from a list of ready-made views, adding a view to the container when the pager
 * asks for its page and removing it when the pager drops it. Because instantiateItem returns the
 * view itself as the page key, isViewFromObject is a plain identity check. A null list yields zero
 * pages.
 */
package com.android.bt.scale.widget.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> viewList;


    public MyViewPagerAdapter(List<View> list) {
        this.viewList = list;
    }

    @Override
    public int getCount() {
        if (viewList != null) {
            return viewList.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
