/*
 * Shows, on demand, a popup whose WheelView offers two price units, yuan per kilogram (元/千克) and
 * yuan per piece (元/件), and passes the centred entry to an OnWheelViewClick callback on submit. It
 * reuses the popupwindow_good_nuit layout that GoodDatePopupwindow also inflates, only with
 * different options. Each call of alertBottomWheelOption creates and shows a fresh PopupWindow,
 * and the context must be an Activity whose content view has a first child to show against.
 */
package com.android.bt.scale.widget.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.widget.WheelView;

/**
 * 选择价格单位的popwindow
 */
public class GoodUnitPopupwindow {

    public interface OnWheelViewClick {
        public void onClick(View view, String str);
    }

    /**
     * 弹出选择器
     *
     * @param context        上下文
     * @param onWheelViewClick 确定按钮回调
     */
    public static void alertBottomWheelOption(Context context, final OnWheelViewClick onWheelViewClick) {
        final PopupWindow popWnd = new PopupWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_good_nuit, null);
        TextView btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);

        final WheelView picker = (WheelView) view.findViewById(R.id.wv_option);
        String[] options={"元/千克","元/件"};
        for (int i = 0; i < options.length; i++) {
            picker.addData(options[i]);
        }
        // Index 0, 元/千克, starts centred, so an untouched wheel submits that unit.
        picker.setCenterItem(0);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first and then the callback gets the centred entry's toString
                // text.
                popWnd.dismiss();
                onWheelViewClick.onClick(v, picker.getCenterItem().toString());

            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWnd.dismiss();
            }
        });
        //点击其他地方消失
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop of ll_container is compared with the touch's y in the root view; a lift
                // above that line closes the popup. For example, with the top at 300 px, a lift at
                // y 120 dismisses and one at 450 keeps it open.
                int height=v.findViewById(R.id.ll_container).getTop();
                @SuppressLint("DrawAllocation") int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        popWnd.dismiss();
                    }
                }
                return true;
            }
        });

        popWnd.setContentView(view);
        popWnd.setOutsideTouchable(true);
        popWnd.setFocusable(true);
        ColorDrawable cd = new ColorDrawable(0x60000000);
        popWnd.setBackgroundDrawable(cd);
        popWnd.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popWnd.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popWnd.showAtLocation(((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
    }
}
