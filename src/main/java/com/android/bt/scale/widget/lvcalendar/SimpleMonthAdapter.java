/*
 * Maps list positions to months, with position 0 being January of FIRST_YEAR, and draws each month
 * as a MonthView that also turns taps into days. A tapped day goes to onDayTapped, which updates
 * the shared SelectedDays and calls notifyDataSetChanged so every visible month redraws its
 * highlights. MonthView reads the range straight from the outer adapter, and days are compared
 * through CalendarDay.key.
 */
package com.android.bt.scale.widget.lvcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bt.scale.R;

import java.util.Calendar;

/**
 * The months of DayPickerView, one calendar a row, from January of FIRST_YEAR to December of the
 * controller's last year. It keeps the chosen range: a tap with no range open starts one, the next
 * tap closes it and reports it.
 */
public class SimpleMonthAdapter extends BaseAdapter {

    /** The first year shown: the app's records start in the 2010s. */
    private static final int FIRST_YEAR = 2010;
    private final Context context;
    private final DatePickerController controller;
    private final int months;
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) + controller.getMaxYear();
        // Fixed when the adapter is built: a lastYear of 2012 gives (2012 - 2010 + 1) * 12 = 36
        // months.
        months = (lastYear - FIRST_YEAR + 1) * 12;
    }

    @Override
    public int getCount() {
        return months;
    }

    @Override
    public CalendarDay getItem(int position) {
        // Position 25 gives year 2010 + 25 / 12 = 2012, month 25 % 12 = 1 (February) and day 1.
        return new CalendarDay(FIRST_YEAR + position / 12, position % 12, 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view gets the new month and a relayout, because a month spans four to six
        // week rows and so changes height.
        MonthView view = convertView != null ? (MonthView) convertView : new MonthView(context);
        view.month = getItem(position);
        view.requestLayout();
        view.invalidate();
        return view;
    }

    int thisMonthPosition() {
        Calendar today = Calendar.getInstance();
        // The inverse of getItem, so getItem at this position is the 1st of today's month.
        return (today.get(Calendar.YEAR) - FIRST_YEAR) * 12 + today.get(Calendar.MONTH);
    }

    void onDayTapped(CalendarDay day) {
        controller.onDayOfMonthSelected(day.year, day.month, day.day);
        // If no range is open, or the last one is closed, the tap starts over with this day as the
        // only end.
        if (selectedDays.getFirst() == null || selectedDays.getLast() != null) {
            selectedDays.setFirst(day);
            selectedDays.setLast(null);
        } else {
            // The last end may be earlier than the first; the drawing uses the min and max of the
            // keys, so tap order does not change the highlight.
            selectedDays.setLast(day);
            // The controller gets the adapter's own SelectedDays object, which the next tap
            // changes in place.
            controller.onDateRangeSelected(selectedDays);
        }
        notifyDataSetChanged();
    }

    void clearSelection() {
        selectedDays.setFirst(null);
        selectedDays.setLast(null);
        notifyDataSetChanged();
    }

    /** One day; its text is JSON with year, month (from 0) and day, which the windows read. */
    public static class CalendarDay {
        public final int year;
        public final int month;
        public final int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        int key() {
            // Days up to 31 fit under 32, so keys are unique and grow with the date: 2012, month
            // 1, day 29 gives (24144 + 1) * 32 + 29 = 772669.
            return (year * 12 + month) * 32 + day;
        }

        @Override
        public String toString() {
            return "{\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + "}";
        }
    }

    /** The two ends of a range, in the order they were tapped; last is null while it is open. */
    public static class SelectedDays<K> {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }

    /**
     * One month: its title, the weekday letters and a row a week (Sunday first). The ends of the
     * range are orange discs, the days between them a pale band.
     */
    private class MonthView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float rowHeight;
        private final int orange;
        CalendarDay month;

        MonthView(Context context) {
            super(context);
            rowHeight = 40 * getResources().getDisplayMetrics().density;
            orange = getResources().getColor(R.color.orange);
            paint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        /** Sunday-first column of the 1st, and the month's day count. */
        private int[] layout() {
            Calendar c = Calendar.getInstance();
            // clear drops the current time fields, so only the year, month and day set next count.
            c.clear();
            c.set(month.year, month.month, 1);
            // DAY_OF_WEEK counts from SUNDAY = 1, so subtracting gives 0 for Sunday up to 6 for
            // Saturday; getActualMaximum gives 28 to 31, leap years included.
            return new int[]{c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY,
                    c.getActualMaximum(Calendar.DAY_OF_MONTH)};
        }

        private int weeks() {
            int[] l = layout();
            // This is the ceiling of cells used over 7: a 31-day month starting on Saturday needs
            // (6 + 31 + 6) / 7 = 6 weeks, and a 28-day February starting on Sunday needs (0 + 28 +
            // 6) / 7 = 4.
            return (l[0] + l[1] + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    (int) (rowHeight * (2 + weeks())));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = getWidth() / 7f;
            float baseline = (rowHeight - paint.ascent() - paint.descent()) / 2;
            paint.setColor(Color.BLACK);
            canvas.drawText(month.year + "年" + (month.month + 1) + "月", getWidth() / 2f, baseline, paint);
            paint.setColor(Color.GRAY);
            for (int i = 0; i < 7; i++) {
                canvas.drawText("日一二三四五六".substring(i, i + 1), (i + 0.5f) * cell, rowHeight + baseline, paint);
            }
            CalendarDay first = selectedDays.getFirst();
            // While the range is open, last falls back to first, so that single day draws as an
            // end and nothing lies between.
            CalendarDay last = selectedDays.getLast() != null ? selectedDays.getLast() : first;
            int[] l = layout();
            for (int d = 1; d <= l[1]; d++) {
                int slot = l[0] + d - 1;
                float x = (slot % 7 + 0.5f) * cell;
                // For a month whose 1st falls on Wednesday (3), day 10 is slot 12: column 5, week
                // 1, drawn from rowHeight * 3.
                float top = rowHeight * (2 + slot / 7);
                int key = new CalendarDay(month.year, month.month, d).key();
                boolean isEnd = first != null && (key == first.key() || key == last.key());
                boolean between = first != null && key > Math.min(first.key(), last.key())
                        && key < Math.max(first.key(), last.key());
                if (isEnd) {
                    paint.setColor(orange);
                    canvas.drawCircle(x, top + rowHeight / 2, rowHeight * 0.45f, paint);
                } else if (between) {
                    // Keeps orange's RGB and replaces its alpha with 0x33 for the pale band.
                    paint.setColor(orange & 0x00FFFFFF | 0x33000000);
                    canvas.drawRect(x - cell / 2, top + rowHeight * 0.05f, x + cell / 2, top + rowHeight * 0.95f, paint);
                }
                paint.setColor(isEnd ? Color.WHITE : Color.BLACK);
                canvas.drawText(String.valueOf(d), x, top + baseline, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_UP picks a day; returning true for every event, ACTION_DOWN included, is
            // what makes the UP arrive here.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int row = (int) (event.getY() / rowHeight) - 2;
                int column = (int) (event.getX() * 7 / getWidth());
                int[] l = layout();
                // Reverses the drawing layout: with the 1st on Wednesday, row 1 and column 5 give
                // 7 + 5 - 3 + 1 = 10.
                int d = row * 7 + column - l[0] + 1;
                // Taps on the headers, or on the blank cells before the 1st or after the last day,
                // do nothing.
                if (row >= 0 && column >= 0 && column < 7 && d >= 1 && d <= l[1]) {
                    onDayTapped(new CalendarDay(month.year, month.month, d));
                }
            }
            return true;
        }
    }
}
