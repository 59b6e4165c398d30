/*
 * startCartAnim inflates a view into this layout, works out the centres of both ends relative to
 * this layout, and lets a ValueAnimator carry the view along a quadratic Bezier curve before
 * removing it. Each call adds its own view and animator, so several flights can run at once.
 */
package com.android.bt.scale.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.bt.scale.widget.uitls.DisplayUtil;

/**
 * A layer over the cashier screen that throws a small view from a good (or the total) into the
 * basket along a curve, to show that the item was added.
 */
public class BezierAnim extends FrameLayout {

    public BezierAnim(Context context) {
        this(context, null);
    }

    public BezierAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves a view inflated from layoutId from the centre of start to the centre of end in
     * duration milliseconds, then removes it. With a picture url, start being the good's
     * ImageView, the moving view (when it is an ImageView) carries the picture start shows.
     */
    public void startCartAnim(View start, View end, int layoutId, String url, long duration) {
        // With attachToRoot false the view gets this layout's LayoutParams without being added;
        // addView puts it at the top-left, from where translation places it.
        final View moving = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        if (url != null && moving instanceof ImageView && start instanceof ImageView) {
            Drawable picture = ((ImageView) start).getDrawable();
            // A new drawable from the constant state lets the flying copy draw without sharing
            // state with the good's own drawable.
            if (picture != null && picture.getConstantState() != null) {
                ((ImageView) moving).setImageDrawable(picture.getConstantState().newDrawable());
            }
        }
        addView(moving);

        // Both ends are measured in window coordinates and shifted by this layout's position, e.g.
        // a good at window x 300 with this layout at x 20 sits at x 280 here.
        int[] origin = new int[2];
        getLocationInWindow(origin);
        final float[] from = centreOf(start, origin);
        final float[] to = centreOf(end, origin);
        // The curve rises above the higher of its two ends before it falls into the basket.
        final float[] control = {(from[0] + to[0]) / 2, Math.min(from[1], to[1]) - DisplayUtil.dip2px(getContext(), 100)};

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // t 0 gives from and t 1 gives to; at t 0.5 x is a quarter of each end plus half
                // of control, e.g. 100 and 300 with control 200 gives 25 + 100 + 75 = 200.
                float t = (float) animation.getAnimatedValue();
                float u = 1 - t;
                float x = u * u * from[0] + 2 * u * t * control[0] + t * t * to[0];
                float y = u * u * from[1] + 2 * u * t * control[1] + t * t * to[1];
                // Half the view's size is taken off so its centre follows the curve; before its
                // first layout the size is 0 and the corner follows instead.
                moving.setTranslationX(x - moving.getWidth() / 2f);
                moving.setTranslationY(y - moving.getHeight() / 2f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(moving);
            }
        });
        animator.start();
    }

    private static float[] centreOf(View view, int[] origin) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new float[]{location[0] - origin[0] + view.getWidth() / 2f, location[1] - origin[1] + view.getHeight() / 2f};
    }
}
