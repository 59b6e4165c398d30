/*
 * Draws a list of objects as text rows around a fixed middle band and turns touch drags into index
 * changes. Drag state is a centre index plus a pixel offset. Each move adds to the offset, and
 * each time the offset passes half a row it steps the index and takes a row off the offset.
 * Release or cancel drops the offset and calls the listener only if the index differs from where
 * the gesture started; setData and setCenterItem move the index silently.
 */
package com.android.bt.scale.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bt.scale.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of options: five rows show and the middle one is the chosen one, on a curtain band with
 * an optional indicator (a unit such as "年") beside it. Dragging turns it a row at a time; on
 * release it settles on the middle row and tells the listener if that row changed.
 * GoodDatePopupwindow and GoodUnitPopupwindow fill it with addData and read getCenterItem;
 * UserPicker.DatePicker turns three of them.
 */
public class WheelView extends View {

    public interface OnCenterChangedListener {
        void onCenterChanged(WheelView wheel);
    }

    private static final int ROWS = 5;
    private final List<Object> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int center;
    /**
     * Centre index at ACTION_DOWN; on release it is compared with the new centre to decide whether
     * to notify.
     */
    private int centerAtDown;
    /** How far the rows are dragged off their places, in pixels, downwards positive. */
    private float offset;
    private float lastY;
    private int textColor = Color.GRAY;
    private int selectedTextColor;
    private int curtainColor = 0x11000000;
    private int indicatorColor;
    private String indicator;
    private OnCenterChangedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTextColor = indicatorColor = getResources().getColor(R.color.orange);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addData(Object item) {
        data.add(item);
        invalidate();
    }

    /** Replaces the options, keeping the middle row where it still exists. */
    public void setData(List<?> items) {
        data.clear();
        data.addAll(items);
        setCenterItem(center);
    }

    public void setCenterItem(int index) {
        // Clamps the index into 0..size-1; with no data, min gives -1 and max lifts it back to 0.
        center = Math.max(0, Math.min(index, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public Object getCenterItem() {
        return data.isEmpty() ? null : data.get(center);
    }

    public void setOnCenterChangedListener(OnCenterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setIndicator(String text) {
        indicator = text;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    private float rowHeight() {
        // Only sizing uses this; drawing and touch use the actual height over ROWS, so an exact
        // height from the layout stretches or squeezes the rows.
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of twice the text size: 18sp at scaled density 3 gives 54 px text,
        // 108 px rows and a 540 px height.
        int height = resolveSize((int) (rowHeight() * ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / (float) ROWS;
        float mid = getHeight() / 2f;
        paint.setColor(curtainColor);
        canvas.drawRect(0, mid - row / 2, getWidth(), mid + row / 2, paint);
        // Offset that puts the vertical middle of the glyphs, rather than the baseline, on a row's
        // centre y.
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < data.size(); i++) {
            // For a height of 540 (row 108, mid 270), the item after the centre sits at 378, or at
            // 408 while dragged 30 px down.
            float y = mid + (i - center) * row + offset;
            if (y > -row && y < getHeight() + row) {
                paint.setColor(i == center ? selectedTextColor : textColor);
                canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y + baseline, paint);
            }
        }
        if (indicator != null && !data.isEmpty()) {
            paint.setColor(indicatorColor);
            // With centred text alignment, (width + text width) / 2 is the right edge of the
            // centre item. Adding 0.6 of the indicator width puts the indicator's centre there,
            // leaving a gap of a tenth of its width. For width 200, text 40 and indicator 20, x =
            // 120 + 12 = 132.
            float x = (getWidth() + paint.measureText(String.valueOf(getCenterItem()))) / 2
                    + paint.measureText(indicator) * 0.6f;
            canvas.drawText(indicator, x, mid + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = getHeight() / (float) ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                centerAtDown = center;
                // Keeps a scrolling parent from taking over the vertical drag for the rest of this
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items. With 108 px rows, an offset of 60 passes 54,
                // so the centre steps back one and the offset becomes -48; a fast move can step
                // several rows in one event.
                while (offset > row / 2 && center > 0) {
                    center--;
                    offset -= row;
                }
                while (offset < -row / 2 && center < data.size() - 1) {
                    center++;
                    offset += row;
                }
                // At the first or last item, the rows cannot be pulled past the end.
                if ((center == 0 && offset > 0) || (center == data.size() - 1 && offset < 0)) {
                    offset = 0;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // A drag that wanders away and comes back to the same row reports nothing.
                if (center != centerAtDown && listener != null) {
                    listener.onCenterChanged(this);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
