/*
 * Draws a grey rounded track, an orange fill over its left part and the rounded percentage in the
 * middle. setMax and setProgress store a value and ask for a redraw. Progress is clamped against
 * the max in force when it is set, so set the max first.
 */
package com.android.bt.scale.widget.roundprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.bt.scale.widget.uitls.DisplayUtil;

/**
 * A rounded bar that fills from the left in proportion to progress / max and shows the percentage
 * in its middle, as the app's update download shows.
 */
public class RxTextRoundProgressBar extends View {

    /**
     * The paint and rectangle are reused on every draw, so onDraw allocates nothing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100F;
    private float progress;

    public RxTextRoundProgressBar(Context context) {
        this(context, null);
    }

    public RxTextRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtil.dip2px(context, 14));
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /**
     * Progress is kept between 0 and max.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0F, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius gives the bar fully round ends.
        float radius = getHeight() / 2f;
        // A max of 0 or less gives an empty bar and "0%" instead of dividing by it.
        float fraction = max > 0 ? progress / max : 0F;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.rgb(230, 230, 230));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The same rectangle is cut to the filled width: progress 30 of max 120 fills a quarter of
        // the width.
        rect.right = getWidth() * fraction;
        paint.setColor(Color.rgb(251, 149, 59));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.DKGRAY);
        // Ascent is negative, so this baseline puts the middle of the text on the middle of the
        // view.
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        // Math.round of 37.5 shows "38%".
        canvas.drawText(Math.round(fraction * 100) + "%", getWidth() / 2f, baseline, paint);
    }
}
