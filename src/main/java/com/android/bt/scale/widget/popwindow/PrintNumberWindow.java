/*
 * Shows a full-width popup with three text options and reports the tapped one through
 * IWindowOnClickListener. The window registers itself as click handler for all three views.
 * onClick maps the view id to the matching callback and then closes the window.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;

public class PrintNumberWindow extends PopupWindow implements View.OnClickListener {

    private IWindowOnClickListener mListener;

    /**
     * listener must be non-null, because onClick calls it without a check.
     */
    public PrintNumberWindow(Activity context,IWindowOnClickListener listener) {
        super();
        mListener = listener;
        View view = context.getLayoutInflater().inflate(R.layout.window_print_number, null);
        TextView textOther = view.findViewById(R.id.text_other);
        TextView textSpace = view.findViewById(R.id.text_space);
        TextView textDivie = view.findViewById(R.id.text_divie);
        textOther.setOnClickListener(this);
        textSpace.setOnClickListener(this);
        textDivie.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // Each callback runs before dismiss, so the listener acts while the window is still
        // showing; an id other than the three registered views does nothing.
        switch (v.getId()){
            case R.id.text_divie:
                mListener.onDivie();
                dismiss();
                break;
            case R.id.text_other:
                mListener.onOther();
                dismiss();
                break;
            case R.id.text_space:
                mListener.onSpace();
                dismiss();
                break;
        }
    }


    /**
     * One callback per option; each tap fires exactly one of them and the window then closes.
     */
    public interface IWindowOnClickListener {
        void onDivie();

        void onOther();

        void onSpace();
    }
}
