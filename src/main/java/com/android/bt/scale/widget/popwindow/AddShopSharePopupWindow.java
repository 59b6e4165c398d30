/*
 * Keeps everything SharePopupWindow builds and changes only what the cancel row does.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.view.View;

import com.android.bt.scale.R;

/**
 * Share sheet for a worker's login: {@link SharePopupWindow}, whose cancel also tells the cancel
 * listener.
 */
public class AddShopSharePopupWindow extends SharePopupWindow {

    private ICancelListener mListener;

    public AddShopSharePopupWindow(Activity context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
        // setOnClickListener replaces any listener the super constructor put on cancel_ll; the
        // popup is dismissed before onCancel runs.
        getContentView().findViewById(R.id.cancel_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
    }

    /**
     * A null listener is allowed, and cancel then only dismisses.
     */
    public void setListener(ICancelListener listener) {
        mListener = listener;
    }
}
