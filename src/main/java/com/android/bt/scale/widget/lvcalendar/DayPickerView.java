/*
 * Wraps a ListView around a SimpleMonthAdapter, which is built only in setController and holds the
 * range state.
 */
package com.android.bt.scale.widget.lvcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A scrolling list of month calendars that opens on this month. One tap picks the first end of a
 * range, the next one the last end; the controller hears of both (see DatePickerController).
 */
public class DayPickerView extends ListView {

    private SimpleMonthAdapter adapter;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no divider, the months stack directly on one another.
        setDivider(null);
    }

    public void setController(DatePickerController controller) {
        adapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(adapter);
        // Scrolls to the current month, whose position is the years since FIRST_YEAR times 12 plus
        // the month.
        setSelection(adapter.thisMonthPosition());
    }

    /** Drops the chosen days, so the next tap starts a new range. */
    public void clearView() {
        // Needs setController first; before that call the adapter is null.
        adapter.clearSelection();
    }
}
