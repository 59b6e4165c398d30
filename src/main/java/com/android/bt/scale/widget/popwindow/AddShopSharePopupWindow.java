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

/**
 * Share sheet for a worker's login. Both share rows go to the caller's click listener, which
 * dismisses the popup itself. Cancel closes it and tells the cancel listener.
 */
public class AddShopSharePopupWindow extends PopupWindow {

    private ICancelListener mListener;

    public AddShopSharePopupWindow(Activity context, View.OnClickListener onClickListener) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.window_add_shop_share, null);
        LinearLayout qqLl = view.findViewById(R.id.lay_qq);
        LinearLayout weixinLl = view.findViewById(R.id.lay_weixin);
        RelativeLayout cancelLl = view.findViewById(R.id.cancel_ll);
        qqLl.setOnClickListener(onClickListener);
        weixinLl.setOnClickListener(onClickListener);
        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setListener(ICancelListener listener) {
        mListener = listener;
    }

    public interface ICancelListener {
        void onCancel();
    }
}
