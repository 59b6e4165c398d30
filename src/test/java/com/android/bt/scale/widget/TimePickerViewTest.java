/*
 * Sets a YEAR_MONTH_DAY picker to 31 March 2024 at 15:30, turns its month wheel to February and
 * presses a button in its top bar. It then checks the date handed to the listener, which shows how
 * the day and the time of day are treated.
 */
package com.android.bt.scale.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.widget.wheeltime.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.GregorianCalendar;

/** The day that the statistics and paper pages receive from the day picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class TimePickerViewTest {

    @Test
    public void turningTheMonthKeepsTheDayWithinIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerView picker = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        // GregorianCalendar months count from zero, so 2 is March.
        picker.setTime(new GregorianCalendar(2024, 2, 31, 15, 30).getTime());
        final Date[] chosen = new Date[1];
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                chosen[0] = date;
            }
        });

        // The second child of the content holds the wheels, the second of which is the month, and
        // the third view of the first child is pressed to confirm; value 2 on that wheel means
        // February, so the wheel counts months from 1.
        ViewGroup content = (ViewGroup) picker.getContentView();
        ((NumberPicker) ((ViewGroup) content.getChildAt(1)).getChildAt(1)).setValue(2);
        ((ViewGroup) content.getChildAt(0)).getChildAt(2).performClick();

        // Day 31 is cut to 29, the last day of February 2024, and 15:30 is dropped, because Date
        // equality compares exact milliseconds.
        assertEquals(new GregorianCalendar(2024, 1, 29).getTime(), chosen[0]);
    }
}
