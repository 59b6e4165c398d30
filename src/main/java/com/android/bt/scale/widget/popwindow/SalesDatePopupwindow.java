/*
 * Builds a full-width popup of five sales-period rows plus back and confirm buttons. Row taps go
 * straight to the caller's listener, which tells the rows apart by view id. Back, confirm and any
 * touch that reaches the root view only close the window.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;

public class SalesDatePopupwindow extends PopupWindow {


    public SalesDatePopupwindow(Activity context,  View.OnClickListener listener ) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.popupwindow_sales_date, null);
        RelativeLayout relAll = view.findViewById(R.id.rel_all);
        RelativeLayout relDay = view.findViewById(R.id.rel_day);
        RelativeLayout relMonth = view.findViewById(R.id.rel_month);
        RelativeLayout relYear = view.findViewById(R.id.rel_year);
        RelativeLayout relMe = view.findViewById(R.id.rel_me);
        TextView textBack = view.findViewById(R.id.text_back);
        TextView textSure = view.findViewById(R.id.text_sure);
        // These five clicks do not close the window, so a row can be picked before confirming; the
        // window itself keeps no record of which row was chosen.
        relAll.setOnClickListener(listener);
        relDay.setOnClickListener(listener);
        relMonth.setOnClickListener(listener);
        relYear.setOnClickListener(listener);
        relMe.setOnClickListener(listener);
        textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Confirm only closes the window, just like back; each picked row was already reported to
        // the caller's listener when it was tapped.
        textSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // 设置宽度
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置可触
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style2);
        // Touches not taken by a clickable child reach the root view and close the window;
        // returning true consumes them.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        setBackgroundDrawable(new ColorDrawable(0x00000000));

    }


}
