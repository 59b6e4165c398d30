/*
 * Checks TimeUlit's period bounds, in Unix seconds, against dates parsed with its own helper in
 * the default time zone.
 */
package com.torberel.scale.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The period bounds that the statistics queries take, in seconds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUlitTest {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static long seconds(String date) throws Exception {
        // The parser returns milliseconds while the bound getters return seconds, hence the
        // division by 1000.
        return TimeUlit.dateStrToTimeMillis(date, FORMAT) / 1000;
    }

    @Test
    public void monthAndYearBoundsCoverTheWholePeriod() throws Exception {
        // A mid-afternoon time on the last day of January checks that the bounds ignore the time
        // of day and roll over into February.
        long jan31 = TimeUlit.dateStrToTimeMillis("2024-01-31 15:20:00", FORMAT);
        assertEquals(seconds("2024-01-01 00:00:00"), TimeUlit.getMonthStartTime(jan31));
        // End bounds are the start of the next period, not its last second, so 2024-01-31 ends at
        // 2024-02-01 00:00.
        assertEquals(seconds("2024-02-01 00:00:00"), TimeUlit.getMonthEndTime(jan31));
        assertEquals(seconds("2025-01-01 00:00:00"), TimeUlit.getYearEndTime(jan31));
        assertEquals(seconds("2024-02-01 00:00:00"), TimeUlit.getDateEndTime(jan31));
        // Months here count from 1: February 2024, a leap year, has 29 days.
        assertEquals(29, TimeUlit.getDateOfMonth(2024, 2));
        // Formats the month's last day as MM.dd, so February 2023 gives 02.28.
        assertEquals("02.28", TimeUlit.getMonthEnd(TimeUlit.dateStrToTimeMillis("2023-02-10 08:00:00", FORMAT)));
    }
}
