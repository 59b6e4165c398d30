/*
 * Drives the calendar's adapter directly with taps and records each single-day and range callback
 * of a DatePickerController as text, in arrival order. Every tap reports its day. Every second tap
 * since the start or since clearView also reports a range. The ends of that range keep tap order,
 * not date order, and each end's text must parse as JSON carrying year, month and day.
 */
package com.android.bt.scale.widget.lvcalendar;

import static org.junit.Assert.assertEquals;

import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.widget.lvcalendar.SimpleMonthAdapter.CalendarDay;
import com.android.bt.scale.widget.lvcalendar.SimpleMonthAdapter.SelectedDays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The range that the statistics and export time windows read from the calendar, as they read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class DayPickerViewTest {

    /**
     * Strings in arrival order let one assertEquals check both the order and the content of the
     * callbacks.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void everySecondTapReportsARangeAndClearViewReopensIt() throws Exception {
        DayPickerView view = new DayPickerView(RuntimeEnvironment.getApplication(), null);
        view.setController(new DatePickerController() {
            @Override
            public int getMaxYear() {
                return 0;
            }

            @Override
            public void onDayOfMonthSelected(int year, int month, int day) {
                heard.add(year + "/" + month + "/" + day);
            }

            @Override
            public void onDateRangeSelected(SelectedDays<CalendarDay> selectedDays) {
                heard.add(read(selectedDays.getFirst()) + "-" + read(selectedDays.getLast()));
            }
        });
        SimpleMonthAdapter adapter = (SimpleMonthAdapter) view.getAdapter();
        // The first tap of a pair reports only its day, with the month passed through unchanged.
        adapter.onDayTapped(new CalendarDay(2024, 2, 20));
        // The second tap closes the pair: 2024.2.20-2024.1.28 puts the later date first, so the
        // ends are not sorted.
        adapter.onDayTapped(new CalendarDay(2024, 1, 28));
        // A third tap opens a new pair and reports only its day.
        adapter.onDayTapped(new CalendarDay(2024, 5, 1));
        // Drops the half-made pair, so 2024/5/1 is never joined to the next tap and no range
        // appears after the fifth tap.
        view.clearView();
        adapter.onDayTapped(new CalendarDay(2023, 11, 31));
        // Closes a fresh pair across the year's end, reported as 2023.11.31-2024.0.2.
        adapter.onDayTapped(new CalendarDay(2024, 0, 2));
        assertEquals(Arrays.asList("2024/2/20", "2024/1/28", "2024.2.20-2024.1.28", "2024/5/1",
                "2023/11/31", "2024/0/2", "2023.11.31-2024.0.2"), heard);
    }

    /** What TimePopupwindow and CustomTimePopwindow do with an end: its text parsed as JSON. */
    private static String read(CalendarDay day) {
        try {
            // String.valueOf gives "null" for a missing end, which is not a JSON object, so the
            // parse throws.
            JSONObject json = new JSONObject(String.valueOf(day));
            return json.getInt("year") + "." + json.getInt("month") + "." + json.getInt("day");
        } catch (Exception e) {
            // The callback declares no checked exceptions, so a parse failure is rethrown as an
            // AssertionError to fail the test.
            throw new AssertionError(e);
        }
    }
}
