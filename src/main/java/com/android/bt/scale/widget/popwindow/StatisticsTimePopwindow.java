/*
 * Builds a full-width popup of four statistics period options and forwards every tap to the
 * caller's listener. Nothing here closes the window on a choice, so the caller handles both the
 * option and the dismissal.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;

public class StatisticsTimePopwindow extends PopupWindow {

    public StatisticsTimePopwindow(Activity context, View.OnClickListener onClickListener) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.window_statistic_time, null);
        TextView text_day = view.findViewById(R.id.tv_day);
        TextView text_month = view.findViewById(R.id.tv_month);
        TextView text_year = view.findViewById(R.id.tv_year);
        TextView text_other = view.findViewById(R.id.tv_other);
        // All four views share one listener, which tells them apart by view id (tv_day, tv_month,
        // tv_year, tv_other).
        text_day.setOnClickListener(onClickListener);
        text_month.setOnClickListener(onClickListener);
        text_year.setOnClickListener(onClickListener);
        text_other.setOnClickListener(onClickListener);

        setContentView(view);
        // 设置宽度
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置可触
        setFocusable(true);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

    }



}
