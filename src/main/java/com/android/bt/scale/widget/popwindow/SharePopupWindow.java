/*
 * Builds a full-screen popup with two share targets and a cancel area. Both targets forward to the
 * caller's listener, which tells them apart by view id. Cancel is the only control here that
 * closes the window itself.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.bt.scale.R;

public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity context, View.OnClickListener onClickListener) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.share_qq, null);
        LinearLayout qqLl = view.findViewById(R.id.lay_qq);
        LinearLayout weixinLl = view.findViewById(R.id.lay_weixin);
        RelativeLayout cancelLl = view.findViewById(R.id.cancel_ll);
        // The window does not dismiss on these two clicks, so closing it after a share is left to
        // the caller.
        qqLl.setOnClickListener(onClickListener);
        weixinLl.setOnClickListener(onClickListener);
        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // 设置宽度
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置可触
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


    public interface ICancelListener {
        void onCancel();
    }
}
