/*
 * Full-screen dimmed popup with two rows, a WiFi scale and a Bluetooth printer, both routed to one
 * caller-supplied click listener that must distinguish them by the rows' view ids.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.bt.scale.R;

public class EmmDeviceAddPopupWindow extends PopupWindow
{

    public EmmDeviceAddPopupWindow(Activity context, View.OnClickListener listener)
    {
        View view = context.getLayoutInflater().inflate(R.layout.popupwindow_emm_device_add, null);
        // These ids carry an _em suffix and come from their own layout, so the listener's id
        // checks differ from those for DeviceAddPopupWindow's rows.
        RelativeLayout rel_WifiScale = (RelativeLayout) view.findViewById(R.id.rel_WifiScale_em);
        RelativeLayout rel_BulePrint = (RelativeLayout) view.findViewById(R.id.rel_BulePrint_em);


        // 绑定WIFI设备事件
        rel_WifiScale.setOnClickListener(listener);
        // 绑定蓝牙打印机事件
        rel_BulePrint.setOnClickListener(listener);


        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x60000000);
        this.setBackgroundDrawable(dw);
        // 点击任意位置关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener()
        {
            // Any touch not taken by a row closes the window.
            public boolean onTouch(View v, MotionEvent event)
            {
                dismiss();
                return true;
            }
        });

    }


}
