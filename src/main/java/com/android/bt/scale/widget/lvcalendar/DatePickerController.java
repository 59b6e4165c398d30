package com.android.bt.scale.widget.lvcalendar;

/**
 * What a DayPickerView reports to the screen that shows it (TimePopupwindow,
 * CustomTimePopwindow). Months count from 0, as in java.util.Calendar.
 */
public interface DatePickerController {

    /** How many years after this one the calendar runs on to; 0 ends it with this year. */
    int getMaxYear();

    /** Every tapped day. */
    void onDayOfMonthSelected(int year, int month, int day);

    /** A tap that completes a range: the first end is the day tapped before it, the last this one. */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
