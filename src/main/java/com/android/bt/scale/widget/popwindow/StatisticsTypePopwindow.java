/*
 * Builds a full-width popup of statistics category options and forwards taps to the caller's
 * listener. The option count depends on the signed-in user: the stored user info is read once when
 * the window is built. A seller type of 2 shows a third option and its divider.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;

public class StatisticsTypePopwindow extends PopupWindow {

    public StatisticsTypePopwindow(Activity context, View.OnClickListener onClickListener) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.window_statistic_type, null);
        TextView text_good = view.findViewById(R.id.tv_good);
        TextView text_woker = view.findViewById(R.id.tv_worker);
        TextView text_custom = view.findViewById(R.id.tv_custom);
        View line = view.findViewById(R.id.view);
        // The stored object under "userInfo" must be present, since getSellerType is called
        // without a null check; any seller type other than 2 leaves the third option and divider
        // with the layout's own visibility.
        UserInfo userInfo = (UserInfo) SPHelper.getObject(context, "userInfo");
        if (userInfo.getSellerType() == 2) {
            line.setVisibility(View.VISIBLE);
            text_custom.setVisibility(View.VISIBLE);
        }
        text_good.setOnClickListener(onClickListener);
        text_woker.setOnClickListener(onClickListener);
        // Attached whatever the seller type is; whether this option can be tapped depends on the
        // visibility set above or in the layout.
        text_custom.setOnClickListener(onClickListener);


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


}
