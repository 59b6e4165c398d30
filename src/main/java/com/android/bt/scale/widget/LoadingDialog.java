/*
 * Shows a modal loading dialog with a progress bar from the inflated layout and an optional
 * message line. Each constructor inflates the layout first, so the message view exists before its
 * text is set. show and dismiss are paired through the isShow flag, so the bar's animation starts
 * once per showing and stops on dismissal.
 */
package com.android.bt.scale.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bt.scale.R;

public class LoadingDialog extends Dialog {

    private Context context;
    private CircularBar bar;
    private TextView msg;
    /**
     * Static and shared by every instance, so all loading dialogs use the same style.
     */
    private static int theme = R.style.dialog;
    private boolean isShow;

    public LoadingDialog(Context context) {
        super(context, theme);
        this.context = context;
        init();
        // Passing null hides the message line, leaving only the bar.
        setMessage(null);
    }

    public LoadingDialog(Context context, String msg) {
        super(context, theme);
        this.context = context;
        init();
        setMessage(msg);
    }

    public LoadingDialog(Context context, int msgId) {
        super(context, theme);
        this.context = context;
        init();
        setMessage(msgId);
    }

    private void init() {
        View mView = LayoutInflater.from(context).inflate(
                R.layout.dialog_loading, null);
        setContentView(mView);
        setCanceledOnTouchOutside(false);
        // Neither the back key nor touches outside close it, so it stays up until dismiss is
        // called.
        setCancelable(false);
        bar = (CircularBar) mView.findViewById(R.id.circle);
        msg = (TextView) mView.findViewById(R.id.tv_msg);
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

    /**
     * Unlike the String overload, this one has no hide case: any id makes the line visible.
     */
    public void setMessage(int stringId) {
        if (msg.getVisibility() == View.GONE) {
            msg.setVisibility(View.VISIBLE);
        }
        msg.setText(stringId);
    }

    @Override
    public void show() {
        super.show();
        // show may be called again while the dialog is already showing; the flag keeps the
        // animation from being started twice until dismiss clears it.
        if (!isShow) {
            isShow = true;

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
