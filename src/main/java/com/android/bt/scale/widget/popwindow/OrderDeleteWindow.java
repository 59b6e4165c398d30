/*
 * Small wrap-content popup with a transparent background that offers a single delete action for an
 * order. Tapping text_clean calls the listener's onDelete and then closes the window; a touch
 * reaching the root view outside that button closes it without deleting.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;

/**
 * 删除订单的PopWindow
 */
public class OrderDeleteWindow extends PopupWindow implements View.OnClickListener {
    private IOrderDeleteListener mListener;

    public interface IOrderDeleteListener{
        public void onDelete();
    }

    /**
     * listener must be non-null, since onClick calls it without a check.
     */
    public OrderDeleteWindow(Activity context,IOrderDeleteListener listener){
        this.mListener=listener;
        View view = context.getLayoutInflater().inflate(R.layout.window_order_delete, null);

        TextView textClear=(TextView)view. findViewById(R.id.text_clean);
        textClear.setOnClickListener(this);


        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimTools);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        // onDelete runs before dismiss, so the listener acts while the window is still showing.
        if(v.getId()==R.id.text_clean){
            mListener.onDelete();
            dismiss();
        }
    }
}
