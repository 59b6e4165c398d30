// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (not served by any
// registry here); only the members this project calls. The stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
