// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.ColorTemplate (not served by
// any registry here); only the member this project calls.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** Android's holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
