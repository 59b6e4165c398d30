/*
 * Converts dp values to pixels by multiplying by the density of the context's display metrics.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the screen in use.
 */
public class DisplayUtil {

    /**
     * Rounds to the nearest pixel, so 480dp on a 1.5 density screen is 720px.
     */
    public static int dip2px(Context context, float dipValue) {
        return Math.round(dipValue * context.getResources().getDisplayMetrics().density);
    }
}
