/*
 * Lets the user pick a period and hands it to an ISelectTime callback: a single year, year-month
 * or full date from a DatePicker, or a start-to-end range from a DayPickerView calendar. The
 * SegmentControlView index is stored in type, which decides which picker is visible and how the
 * confirm button formats the result. The calendar reports ranges through the DatePickerController
 * methods, which fill first and last, and clearView empties them again. setSelectTime must be
 * called before confirming, because the callback is invoked without a null check.
 */
package com.android.bt.scale.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.widget.SegmentControlView;
import com.android.bt.scale.widget.UserPicker.DatePicker;
import com.android.bt.scale.widget.lvcalendar.DatePickerController;
import com.android.bt.scale.widget.lvcalendar.DayPickerView;
import com.android.bt.scale.widget.lvcalendar.SimpleMonthAdapter;
import com.android.bt.scale.widget.uitls.ToastUtils;

import java.text.ParseException;

import org.json.JSONObject;

/**
 * 自定义时间的popwindow
 */
public class CustomTimePopwindow extends PopupWindow implements DatePickerController {

    /**
     * The first method serves the single-date modes with the segment index, the formatted text and
     * its parsed milliseconds; the second serves range mode with dotted start and end dates.
     */
    public interface ISelectTime {
        public void onCustomSelectTime(int type, String time, long lTime);

        public void onCustomSelectTime(String start, String end);
    }

    /**
     * Last confirmed single-date text and its milliseconds; if parsing fails, mils keeps its
     * previous value, which is 0 before any successful parse.
     */
    private String time;
    private long mils;
    private DayPickerView calendarView;
    private TextView text_time;
    private ISelectTime selectTime;
    private SegmentControlView segmentControlView;
    private int type;
    private DatePicker datePicker;
    /**
     * Range ends as Y年M月D日 text, ordered so first is not after last; null until a range is
     * selected and again after clearView.
     */
    private String first;
    private String last;


    public void setSelectTime(ISelectTime selectTime) {
        this.selectTime = selectTime;
    }

    public CustomTimePopwindow(Activity context) {
        View view = context.getLayoutInflater().inflate(R.layout.window_custom_time, null);
        calendarView = (DayPickerView) view.findViewById(R.id.calendar_view);
        calendarView.setController(this);
        text_time = (TextView) view.findViewById(R.id.text_time);

        TextView sure = (TextView) view.findViewById(R.id.text_sure);

        LinearLayout btnCancel = (LinearLayout) view.findViewById(R.id.btnCancel);
        segmentControlView = (SegmentControlView) view.findViewById(R.id.segmentControlView);

        // Indices 0 to 2 map to DatePicker types in reverse (0→2, 1→1, 2→0) and hide the calendar,
        // while index 3 shows the calendar instead. datePicker is assigned only further down, so
        // no segment change may be delivered during construction.
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentChangedIndex) {
                type = segmentChangedIndex;
                switch (segmentChangedIndex) {
                    case 2:
                        datePicker.setType(0);
                        datePicker.setVisibility(View.VISIBLE);
                        calendarView.setVisibility(View.GONE);
                        break;
                    case 1:
                        // 年、月
                        datePicker.setType(1);
                        datePicker.setVisibility(View.VISIBLE);
                        calendarView.setVisibility(View.GONE);
                        break;
                    case 0:
                        datePicker.setType(2);
                        datePicker.setVisibility(View.VISIBLE);
                        calendarView.setVisibility(View.GONE);
                        break;

                    case 3:
                        datePicker.setVisibility(View.GONE);
                        calendarView.setVisibility(View.VISIBLE);
                        break;
                }


            }
        });


        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // Type 2 is what segment index 0 selects, so the initial picker agrees with type's default
        // of 0.
        datePicker.setType(2);
        datePicker.setRootBackgroundColors(Color.parseColor("#FFFFFF"));//设置周围背景为白色
        datePicker.setCurtainColor(Color.parseColor("#FFFFFF"));//设置窗帘为白色
        datePicker.setTextColor(Color.parseColor("#000000"));//设置普通文本颜色为黑色
        datePicker.setSelectedItemTextColor(Color.parseColor("#fc8e2d"));//设置选中条目文本颜色为橙色
        datePicker.setIndicatorTextColor(Color.parseColor("#fc8e2d"));//设置选中指示器文本颜色为橙色


        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.mypopwindow_anim_style2);
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);//设置PopupWindow的背景

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Range mode needs both ends from onDateRangeSelected; otherwise a toast asks for
                // a period and the window stays open. formaData turns Y年M月D日 into Y.M.D before the
                // callback.
                if (type == 3) {
                    // 自定义的日期处理
                    if (ScaleUtil.isStringEmpty(first) || ScaleUtil.isStringEmpty(last)) {
                        ToastUtils.showTextToast("请选择一个时间段");
                    } else {
                        selectTime.onCustomSelectTime(formaData(first), formaData(last));
                        dismiss();
                    }

                } else {
                    // Month and day are left-padded to two digits, e.g. 3 becomes "03", to fit the
                    // MM and dd fields of the parse patterns; year-only mode ignores them.
                    String strMonth = String.valueOf(datePicker.getMonth());
                    String strDay = String.valueOf(datePicker.getDay());
                    while ((strMonth.length() < 2)) {
                        strMonth = "0" + strMonth;
                    }
                    while ((strDay.length() < 2)) {
                        strDay = "0" + strDay;
                    }

                    // type 0 keeps year, month and day, 1 keeps year and month, 2 keeps only the
                    // year. A ParseException is only printed: time still updates, mils keeps its
                    // old value, and the callback fires and the window closes anyway.
                    switch (type) {
                        case 0:
                            // 年、月、日
                            time = datePicker.getYear() + "年" + strMonth + "月" + strDay + "日";
                            try {
                                mils = TimeUlit.dateStrToTimeMillis(time, "yyyy年MM月dd日");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 1:
                            // 年、月
                            time = datePicker.getYear() + "年" + strMonth + "月";
                            try {
                                mils = TimeUlit.dateStrToTimeMillis(time, "yyyy年MM月");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // 年
                            time = datePicker.getYear() + "年";
                            try {
                                mils = TimeUlit.dateStrToTimeMillis(time, "yyyy年");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                    selectTime.onCustomSelectTime(type, time, mils);
                    dismiss();
                }


            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });


    }

    /**
     * Clears the range text, both ends and the calendar's own selection so range mode needs a
     * fresh pick; nothing happens when calendarView is null, and the DatePicker is left untouched.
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

    /**
     * Single-day taps are ignored; only a completed range changes this popup's state.
     */
    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        // 日期点击回调

    }

    /**
     * Each CalendarDay's string form is parsed as JSON with year, month and day keys; month is
     * stored one lower, so a stored 0 is written as 1月, and month and day are not padded here. If
     * any step throws, the trace is printed and first and last keep their last assignment, which
     * is the raw string forms when the JSON parse fails.
     */
    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

        first = "" + String.valueOf(selectedDays.getFirst());
        last = "" + String.valueOf(selectedDays.getLast());
        try {
            JSONObject jsonObject = new JSONObject(first);
            JSONObject jsonObject1 = new JSONObject(last);

            StringBuffer timeStart = new StringBuffer();
            StringBuffer timeEnd = new StringBuffer();
            timeStart.append(jsonObject.getInt("year")).append("年");
            timeStart.append(jsonObject.getInt("month") + 1).append("月");
            timeStart.append(jsonObject.getInt("day")).append("日");

            timeEnd.append(jsonObject1.getInt("year")).append("年");
            timeEnd.append(jsonObject1.getInt("month") + 1).append("月");
            timeEnd.append(jsonObject1.getInt("day")).append("日");

            first = timeStart.toString();
            last = timeEnd.toString();

            //对时间开始和结束重新排序

            long mil1 = TimeUlit.dateStrToTimeMillis(first, "yyyy年MM月dd日");
            long mil2 = TimeUlit.dateStrToTimeMillis(last, "yyyy年MM月dd日");

            if (mil1 > mil2) {
                first = timeEnd.toString();
                last = timeStart.toString();
            }

            text_time.setText(first + " - " + last);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将"yyyy年MM月dd日"格式的日期转换为以点分隔的格式
     */
    private String formaData(String str) {
        // Digits keep their width, so an unpadded 5月 becomes "5." rather than "05.".
        return str.replace("年", ".").replace("月", ".").replace("日", "");
    }
}
