/*
 * Lets the user pick a date range on a calendar and confirm it as a pair of dotted date strings.
 * The calendar calls back through DatePickerController. onDateRangeSelected formats both ends,
 * puts them in order and shows them in a header. Confirm passes both ends through formaData to the
 * ISelectTime registered with setSelectTime and closes the window. Without a full range it shows a
 * toast instead. clearView resets the range so the window can be reused.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.widget.lvcalendar.DatePickerController;
import com.android.bt.scale.widget.lvcalendar.DayPickerView;
import com.android.bt.scale.widget.lvcalendar.SimpleMonthAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;

import org.json.JSONObject;

public class TimePopupwindow extends PopupWindow implements DatePickerController {

    private DayPickerView calendarView;
    private TextView text_time;
    private ISelectTime selectTime;
    /**
     * Both ends of the range as display strings; null or empty means no full range yet, which
     * blocks confirming.
     */
    private String first;
    private String last;

    public TimePopupwindow(Activity context) {
        super();
        View view = context.getLayoutInflater().inflate(R.layout.window_time, null);
        calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setController(this);
        text_time = view.findViewById(R.id.text_time);
        TextView btSure = view.findViewById(R.id.text_sure);
        LinearLayout btnCancel = view.findViewById(R.id.btnCancel);
        setContentView(view);
        // 设置宽度
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        // 设置高度
        setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // 设置可触
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style2);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from setSelectTime must be set before the user confirms, since it
                // is called without a check.
                if (!ScaleUtil.isStringEmpty(first) && !ScaleUtil.isStringEmpty(last)) {
                    selectTime.onSelectTime(formaData(first), formaData(last));
                    dismiss();
                } else {
                    ToastUtils.showTextToast("请选择一个时间段");
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }

    public void setSelectTime(ISelectTime selectTime) {
        this.selectTime = selectTime;
    }

    /**
     * After a reset, confirming shows the toast until a new range is picked.
     */
    public void clearView() {
        if (calendarView != null) {
            text_time.setText("");
            first = null;
            last = null;
            calendarView.clearView();
        }
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // Each end's toString is parsed as JSON with year, month and day fields; if that parse
        // fails, the stack trace is printed and first and last keep the raw toString text.
        first = "" + selectedDays.getFirst();
        last = "" + selectedDays.getLast();
        try {
            JSONObject firstjson = new JSONObject(first);
            JSONObject lastjson = new JSONObject(last);
            StringBuilder fir = new StringBuilder();
            StringBuilder laa = new StringBuilder();
            fir.append(firstjson.getInt("year"));
            fir.append("年");
            // Month arrives zero-based, so 0 is written as 1.
            fir.append(firstjson.getInt("month") + 1);
            fir.append("月");
            fir.append(firstjson.getInt("day"));
            fir.append("日");

            laa.append(lastjson.getInt("year"));
            laa.append("年");
            laa.append(lastjson.getInt("month") + 1);
            laa.append("月");
            laa.append(lastjson.getInt("day"));
            laa.append("日");

            first = fir.toString();
            last = laa.toString();

            // The millisecond values serve only to order the two ends; if the later day was picked
            // first, the strings are swapped so first is never after last.
            long fil = TimeUlit.dateStrToTimeMillis(first, "yyyy年MM月dd日");
            long l = TimeUlit.dateStrToTimeMillis(last, "yyyy年MM月dd日");
            if (fil > l) {
                first = laa.toString();
                last = fir.toString();
            }

            text_time.setText(first + " - " + last);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns the display form Y年M月D日 into Y.M.D by changing the year and month markers to dots and
     * dropping the day marker; e.g. year Y, month 3, day 5 gives Y.3.5, with no zero padding.
     */
    private String formaData(String da) {

        return da.replace("年", ".").replace("月", ".").replace("日", "");

    }


    /**
     * Gets the confirmed start and end in the dotted form built by formaData, start not after end.
     */
    public interface ISelectTime {
        void onSelectTime(String first, String last);
    }
}
