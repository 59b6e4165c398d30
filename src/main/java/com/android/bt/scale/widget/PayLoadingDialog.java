/*
 * Works like the plain loading dialog, but uses a payment layout that adds an error image and a
 * cancel button. The caller registers a listener to hear about cancel clicks; the click itself
 * does not close the dialog. showError swaps the animated bar for the error image, and the next
 * show after a dismiss swaps them back, because that reset sits behind the isShow flag.
 */
package com.android.bt.scale.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bt.scale.R;

public class PayLoadingDialog extends Dialog {

    private Context context;
    private CircularBar bar;
    private TextView msg;
    private ImageView image_err;
    private static int theme = R.style.dialog;
    private boolean isShow;

    /**
     * 付款取消Button点击接口
     */
    public static interface ICancalButtonClickListener {
        void onCancal();
    }

    /**
     * Null until set, so cancel clicks before then do nothing.
     */
    private ICancalButtonClickListener mListener;

    public PayLoadingDialog(Context context) {
        super(context, theme);
        this.context = context;
        init();
        setMessage(null);
    }

    public PayLoadingDialog(Context context, String msg) {
        super(context, theme);
        this.context = context;
        init();
        setMessage(msg);
    }

    public PayLoadingDialog(Context context, int msgId) {
        super(context, theme);
        this.context = context;
        init();
        setMessage(msgId);
    }

    private void init() {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading_pay, null);
        setContentView(mView);
        setCanceledOnTouchOutside(false);
        // The back key and outside touches are ignored, so the dialog stays up until dismiss is
        // called.
        setCancelable(false);
        bar = (CircularBar) mView.findViewById(R.id.circle);
        msg = (TextView) mView.findViewById(R.id.tv_msg);
        image_err = (ImageView) mView.findViewById(R.id.image_err);
        final Button mCancalBtn = (Button) mView.findViewById(R.id.btn_cancal);
        mCancalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // later clicks.
                if (mListener != null) {
                    mListener.onCancal();
                }
            }
        });
    }

    public void setCancalButtonClickListener(ICancalButtonClickListener listener) {
        mListener = listener;
    }

    public void setMessage(String string) {
        if (string == null) {
            if (msg.getVisibility() == View.VISIBLE) {
                msg.setVisibility(View.GONE);
            }
            return;
        }

        if (msg.getVisibility() == View.GONE) {
            msg.setVisibility(View.VISIBLE);
        }
        msg.setText(string);
    }

    public void setMessage(int stringId) {
        if (msg.getVisibility() == View.GONE) {
            msg.setVisibility(View.VISIBLE);
        }
        msg.setText(stringId);
    }

    /**
     * Stops and hides the bar and shows the error image. It stays that way while the dialog is
     * shown, because show resets the views only when isShow is false.
     */
    public void showError() {
        bar.stopAnimation();
        bar.setVisibility(View.GONE);
        image_err.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        if (!isShow) {
            isShow = true;
            // Restores the bar and hides any error image left from an earlier showError.
            bar.setVisibility(View.VISIBLE);
            image_err.setVisibility(View.GONE);
            bar.startAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShow = false;

        bar.stopAnimation();
    }
}
