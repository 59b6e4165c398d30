/*
 * Draws one orange bar whose height setData sets from a value and a maximum.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.bt.scale.R;

/**
 * One column of the sales column chart (ColumnarAdapter): a solid bar standing on the bottom edge,
 * as tall a share of the view as value is of max.
 */
public class PPColumn extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float share;

    public PPColumn(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.orange));
    }

    public void setData(long value, long max) {
        // The share is value over max, kept between 0 and 1: value 30 and max 120 give 0.25, and a
        // max of 0 or less gives no bar.
        share = max > 0 ? Math.max(0f, Math.min(1f, (float) value / max)) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar takes the middle half of the width, and its top sits at (1 - share) of the
        // height, which is 75% of the way down for 0.25.
        canvas.drawRect(getWidth() / 4f, getHeight() * (1 - share), getWidth() * 3 / 4f, getHeight(), paint);
    }
}
