/*
 * Builds three equal-width WheelViews of integers and keeps the day wheel in step with the other
 * two. Each wheel reports back here when a drag leaves it on a new row, and a change of year or
 * month refills the day wheel. The constructor centres all three wheels on today and then runs
 * that refill once itself, because programmatic centring never reaches the listener. Callers read
 * the choice through getYear, getMonth and getDay, which unbox the centre items.
 */
package com.android.bt.scale.widget.UserPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year, month and day wheels side by side, starting on today. setType(0) shows the year alone, 1
 * the year and month, 2 all three (CustomTimePopwindow's year, month and day segments). The month
 * counts from 1, and the day wheel holds the days of the chosen month.
 */
public class DatePicker extends LinearLayout implements WheelView.OnCenterChangedListener {

    /** The first year on the wheel: the app's records start in the 2010s. */
    private static final int FIRST_YEAR = 2010;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    /**
     * Lets the colour setters reach all three wheels in one loop, whether a wheel is hidden or
     * not.
     */
    private final WheelView[] wheels;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        // The year wheel ends at the current year, and a year's index is its value minus
        // FIRST_YEAR, so 2013 sits at index 3.
        year = addWheel(FIRST_YEAR, today.get(Calendar.YEAR), "年");
        month = addWheel(1, 12, "月");
        day = addWheel(1, 31, "日");
        wheels = new WheelView[]{year, month, day};
        year.setCenterItem(today.get(Calendar.YEAR) - FIRST_YEAR);
        // Calendar.MONTH counts from 0, which is exactly the index of that month in the list 1 to
        // 12: MONTH 4 is index 4, value 5.
        month.setCenterItem(today.get(Calendar.MONTH));
        day.setCenterItem(today.get(Calendar.DAY_OF_MONTH) - 1);
        // Year and month must be centred before this call, because the refill reads them.
        onCenterChanged(month);
    }

    private WheelView addWheel(int first, int last, String indicator) {
        WheelView wheel = new WheelView(getContext());
        wheel.setData(numbers(first, last));
        wheel.setIndicator(indicator);
        wheel.setOnCenterChangedListener(this);
        // Width 0 with weight 1 splits the row equally among the visible wheels.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static List<Integer> numbers(int first, int last) {
        List<Integer> list = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            list.add(i);
        }
        return list;
    }

    /** A new year or month gives the day wheel that month's days; the 31st becomes the last. */
    @Override
    public void onCenterChanged(WheelView wheel) {
        // Moving the day wheel leaves the month length unchanged, so only year and month trigger a
        // refill; setData clamps the day index without firing the listener.
        if (wheel != day) {
            day.setData(numbers(1, TimeUlit.getDateOfMonth(getYear(), getMonth())));
        }
    }

    public void setType(int type) {
        // A GONE wheel gives up its width to the others, but getMonth and getDay still return
        // whatever that wheel holds.
        month.setVisibility(type >= 1 ? VISIBLE : GONE);
        day.setVisibility(type >= 2 ? VISIBLE : GONE);
    }

    public int getYear() {
        return (Integer) year.getCenterItem();
    }

    public int getMonth() {
        return (Integer) month.getCenterItem();
    }

    public int getDay() {
        return (Integer) day.getCenterItem();
    }

    public void setRootBackgroundColors(int color) {
        setBackgroundColor(color);
    }

    public void setCurtainColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setCurtainColor(color);
        }
    }

    public void setTextColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setTextColor(color);
        }
    }

    public void setSelectedItemTextColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setSelectedTextColor(color);
        }
    }

    public void setIndicatorTextColor(int color) {
        for (WheelView wheel : wheels) {
            wheel.setIndicatorColor(color);
        }
    }
}
