/*
 * The texts are read once from android:entries, the row is measured about 2.2 times the text size
 * high, one cell is drawn per text, and a finger release picks a cell by its x position. selected
 * is the only changing state: onTouchEvent sets it and onDraw reads it.
 */
package com.android.bt.scale.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bt.scale.R;

/**
 * A row of equal segments, one chosen at a time (the first at the start): the chosen one is filled,
 * the others outlined. The texts come from the layout's android:entries. A tap on another segment
 * chooses it and tells the listener its index (CustomTimePopwindow: day, month, year, custom).
 */
public class SegmentControlView extends View {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int segmentChangedIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence[] texts;
    private final int color;
    private int selected;
    private OnSegmentChangedListener listener;

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only one attribute is asked for, so index 0 is entries; a layout without entries gives
        // an empty row that draws nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        texts = entries != null ? entries : new CharSequence[0];
        color = getResources().getColor(R.color.orange);
        // 15 sp through scaledDensity, so the user's font size setting applies.
        paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At a scale of 2 the text is 30 px, so the wished height is 66 px, which resolveSize may
        // lower to the parent's limit.
        int height = resolveSize((int) (paint.getTextSize() * 2.2f), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Math.max keeps the division from using zero when there are no texts.
        float width = getWidth() / (float) Math.max(1, texts.length);
        // ascent is negative, so this puts the middle of the text's box at half the height.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(color);
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            // The -1 keeps the right and bottom edges of the outline inside the view.
            canvas.drawRect(i * width, 0, (i + 1) * width - 1, getHeight() - 1, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? Color.WHITE : color);
            canvas.drawText(texts[i].toString(), (i + 0.5f) * width, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a release outside the row chooses nothing
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() >= 0
                && event.getX() < getWidth()) {
            // x times the count over the width, truncated: in a 400 px row of 4, x 250 gives 2.
            int index = (int) (event.getX() * texts.length / getWidth());
            if (index != selected) {
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onSegmentChanged(index);
                }
            }
            // performClick runs on every release inside the row, even on the segment already
            // chosen, so the click is still reported.
            performClick();
        }
        // Returning true claims the whole gesture, so the release event reaches this view after
        // its down.
        return true;
    }
}
