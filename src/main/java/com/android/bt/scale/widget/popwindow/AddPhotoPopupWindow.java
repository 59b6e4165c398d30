/*
 * Builds a full-width, wrap-height white popup from window_add_photo; showing and positioning it
 * is left to the caller.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.bt.scale.R;

/**
 * Take a photo or pick one from the album. Both rows go to the caller's click listener, which
 * closes the popup once the picture is back. Only cancel closes it here.
 */
public class AddPhotoPopupWindow extends PopupWindow {

    public AddPhotoPopupWindow(Activity context, View.OnClickListener onClickListener) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.window_add_photo, null);
        RelativeLayout takePhone = view.findViewById(R.id.rel_take_phone);
        RelativeLayout phone = view.findViewById(R.id.rel_phone);
        RelativeLayout cancelLl = view.findViewById(R.id.cancel_ll);
        // Both rows share one listener, whose onClick gets the tapped view; its id (rel_take_phone
        // or rel_phone) tells which choice was made.
        takePhone.setOnClickListener(onClickListener);
        phone.setOnClickListener(onClickListener);
        cancelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background set, the popup takes Back and outside touches, which
        // dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
