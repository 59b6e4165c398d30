/*
 * Builds a popup in code: a bar with cancel and OK above a row of NumberPicker wheels, whose
 * choice depends on Type. The year and month wheels share a listener that calls keepRanges, so the
 * maxima of the day and week wheels follow the chosen month and year. OK closes the window and
 * passes getSelectedDate to the listener. setTime and setCyclic can be called before the popup is
 * shown.
 */
package com.android.bt.scale.widget.wheeltime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.widget.uitls.DisplayUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A window at the bottom of the screen with wheels for a year, a month, a day or a week, as its
 * Type says. OK hands the start of the chosen period to the listener: 1 January of the year, the
 * 1st of the month, the day at 00:00, or the first day of the week.
 */
public class TimePickerView extends PopupWindow {

    public enum Type {
        YEAR, YEAR_MONTH, YEAR_MONTH_DAY, WEEK
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * These are the year wheel's bounds, both inclusive.
     */
    private static final int START_YEAR = 1970;
    private static final int END_YEAR = 2100;

    private final Type type;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker week;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        this.type = type;
        // Every wheel is built even when its Type hides it, so setTime and keepRanges can read and
        // set all of them.
        year = wheel(context, START_YEAR, END_YEAR, "%d年");
        month = wheel(context, 1, 12, "%d月");
        day = wheel(context, 1, 31, "%d日");
        week = wheel(context, 1, 53, "第%d周");
        // Only the year and month change how many days or weeks there are, so the day and week
        // wheels need no listener.
        NumberPicker.OnValueChangeListener rangeKeeper = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                keepRanges();
            }
        };
        year.setOnValueChangedListener(rangeKeeper);
        month.setOnValueChangedListener(rangeKeeper);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(year);
        // WEEK shows the year and week wheels, and YEAR shows the year alone. YEAR_MONTH adds the
        // month, and YEAR_MONTH_DAY adds the day as well.
        if (type == Type.WEEK) {
            wheels.addView(week);
        } else if (type != Type.YEAR) {
            wheels.addView(month);
            if (type == Type.YEAR_MONTH_DAY) {
                wheels.addView(day);
            }
        }

        LinearLayout bar = new LinearLayout(context);
        bar.addView(button(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // A zero-width spacer with weight 1 pushes OK to the right edge.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(button(context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is closed before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onTimeSelect(getSelectedDate());
                }
            }
        }));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(bar);
        content.addView(wheels);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, a touch outside closes the popup, and being focusable lets it
        // take the back key.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        // Starting at today sets the wheels and their ranges before any caller does.
        setTime(new Date());
    }

    /**
     * Turns the wheels to the given date.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year.setValue(calendar.get(Calendar.YEAR));
        // Calendar counts months from 0, while the month wheel counts from 1.
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day wheel's maximum must match the new month before the day is set; otherwise a day
        // above the old maximum would not fit.
        keepRanges();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // WEEK_OF_YEAR follows the default locale's first day of the week and its minimal days in
        // week 1.
        week.setValue(calendar.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Whether the wheels wrap from their last value to their first.
     */
    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        week.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The start of the period the wheels show. A day past the end of the chosen month (31 after
     * a turn to February) becomes the month's last day.
     */
    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and all fields, so unset parts fall to their first
        // values: a YEAR pick of 2024 gives 1 January 2024 at 00:00.
        calendar.clear();
        calendar.set(Calendar.YEAR, year.getValue());
        if (type == Type.WEEK) {
            // Week 53 is cut to the year's last week when the year has only 52.
            calendar.set(Calendar.WEEK_OF_YEAR, Math.min(week.getValue(), calendar.getActualMaximum(Calendar.WEEK_OF_YEAR)));
            // In a locale where weeks start on Sunday and week 1 holds 1 January, week 1 of 2021
            // starts on Sunday 27 December 2020, so the result can fall in the previous year.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (type != Type.YEAR) {
            calendar.set(Calendar.MONTH, month.getValue() - 1);
            if (type == Type.YEAR_MONTH_DAY) {
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }
        return calendar.getTime();
    }

    /**
     * Keeps the day and week wheels within the chosen month's days and the chosen year's weeks.
     */
    private void keepRanges() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Any day of the month gives the same month length, and the week maximum depends only on
        // the year.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        week.setMaxValue(calendar.getActualMaximum(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Blocking descendant focus keeps the picker's inner text field from taking focus, so values
     * are turned rather than typed. The pattern shows 2024 on the year wheel as "2024年".
     */
    private static NumberPicker wheel(Context context, int min, int max, final String label) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(label, value);
            }
        });
        return picker;
    }

    private static TextView button(Context context, String text, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        int padding = DisplayUtil.dip2px(context, 14);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(Color.rgb(251, 149, 59));
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
