/*
 * Sets a page's status bar to a colour resource. The flag makes the window draw the bar's
 * background itself, without which setStatusBarColor has no effect.
 */
package com.android.bt.scale.widget.uitls;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar of a page.
 */
public class StatusBarUtils {

    /**
     * @param colorRes a colour resource, e.g. R.color.orange
     */
    public static void compat(Activity activity, int colorRes) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
