/*
 * Converts between epoch milliseconds and formatted date strings in the default time zone, and
 * derives calendar periods from them. Shift helpers move a timestamp by a day, week, month or year
 * and format the result. Boundary helpers format the start of a day, week, month or year, parse it
 * back, and return epoch seconds; each end bound is the start of the following period. Weeks run
 * Monday to Sunday. The count helpers return how much of a period has elapsed when it contains the
 * present, and its full length otherwise.
 */
package com.android.bt.scale.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUlit {


    /**
     * Builds a new SimpleDateFormat on every call, so callers share no formatter state; an invalid
     * pattern throws IllegalArgumentException.
     */
    public static String timeMillisToDateStr(long timeMillis, String fmt) {
        String time = null;
        Date date = new Date(timeMillis);
        SimpleDateFormat format = new SimpleDateFormat(fmt);
        time = format.format(date);
        return time;
    }


    /**
     * A null string yields 0 instead of throwing, and text that does not match fmt throws
     * ParseException. DateFormat.parse reads from the start of the string and may leave trailing
     * text unread.
     */
    public static long dateStrToTimeMillis(String dateStr, String fmt) throws ParseException {
        if(dateStr == null)
            return 0;
        //注意：SimpleDateFormat构造函数的样式与dateStr的样式必须相符
        SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
        Date date = dateFormat.parse(dateStr);

        return date.getTime();
    }

    /**
     * Parses the two-digit month text, so the result is 1 to 12 rather than Calendar's 0-based
     * month.
     */
    public static int getMonthOnTimeMillis(long timeMillis) {
        return Integer.parseInt(timeMillisToDateStr(timeMillis, "MM"));
    }


    public static int getYearOnTimeMillis(long timeMillis) {
        return Integer.parseInt(timeMillisToDateStr(timeMillis, "yyyy"));
    }

    public static int getDateOnTimeMillis(long timeMillis) {
        return Integer.parseInt(timeMillisToDateStr(timeMillis, "dd"));
    }

    /**
     * True only when dateTimeMillis falls on the calendar day exactly seven days after
     * weekTimeMillis. Both days are compared as yyyy-MM-dd strings, so the time of day does not
     * matter.
     */
    public static boolean isOneWeek(long weekTimeMillis, long dateTimeMillis) {

        String dateTime = timeMillisToDateStr(dateTimeMillis, "yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(weekTimeMillis));
        calendar.add(Calendar.DATE, 7);

        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime1 = myFmt.format(calendar.getTime());

        if(dateTime.equals(dateTime1))
            return true;

        return false;
    }


    /**
     * Adding to DAY_OF_MONTH carries into the next month or year, so the last day of a month
     * becomes the first of the next; the pattern keeps the time of day.
     */
    public static String getNextDate(long timeMillis) {

        String date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));

        calendar.add(Calendar.DAY_OF_MONTH, +1);
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = myFmt.format(calendar.getTime());

        return date;
    }




    public static String getNextDate(long timeMillis, String fmt) {

        String date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));

        calendar.add(Calendar.DAY_OF_MONTH, +1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        date = myFmt.format(calendar.getTime());

        return date;
    }

    /**
     * Subtracting a day borrows from the month, so the first of a month becomes the last day of
     * the previous month.
     */
    public static String getLastDate(long timeMillis , String fmt) {

        String date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        date = myFmt.format(calendar.getTime());

        return date;
    }


    /**
     * Returns yesterday at 23:59:59 in epoch milliseconds. On the first of a month the day
     * argument becomes 0, which the lenient Calendar turns into the last day of the previous
     * month. The millisecond field is not set, so it keeps the current time's value.
     */
    public static long getLastDateTime() {

        String date = null;
        Calendar calendar = Calendar.getInstance();

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) -1, 23, 59, 59);
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = myFmt.format(calendar.getTime());

        return calendar.getTime().getTime();
    }



    /**
     * Calendar.add clamps the day, so the 31st moved into a 30-day month lands on the 30th.
     */
    public static String getNextMonth(long timeMillis) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.MONTH, +1);
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        month = myFmt.format(calendar.getTime());

        return month;
    }

    public static String getNextMonth(long timeMillis, String fmt) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.MONTH, +1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        month = myFmt.format(calendar.getTime());

        return month;
    }

    public static String getLastMonth(long timeMillis, String fmt) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        month = myFmt.format(calendar.getTime());

        return month;
    }


    /**
     * A leap day moved by one year lands on the 28th of February; getLastYear behaves the same
     * way.
     */
    public static String getNextYear(long timeMillis, String fmt) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.YEAR, +1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        month = myFmt.format(calendar.getTime());

        return month;
    }


    public static String getLastYear(long timeMillis, String fmt) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.YEAR, -1);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        month = myFmt.format(calendar.getTime());

        return month;
    }

    public static String getNextWeek(long timeMillis, String fmt) {

        String week = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.DATE, +7);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        week = myFmt.format(calendar.getTime());

        return week;
    }

    public static String getLastWeek(long timeMillis, String fmt) {

        String month = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.setTime(new Date(timeMillis));
        calendar.add(Calendar.DATE, -7);
        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        month = myFmt.format(calendar.getTime());

        return month;
    }



    public static int getDatesCountEveryWeek(long curTime, long timeMillis)
    {
        int result = 7;

        long current = System.currentTimeMillis();

        // True when curTime < now <= timeMillis, i.e. the week range holds the present; the value
        // is today's weekday, Monday 1 to Sunday 7. Otherwise the week counts as full, 7.
        if(timeMillis >= current && curTime < current) {
            // DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, so subtracting 1 gives Monday 1,
            // Wednesday 3 and Sunday 0, which is then mapped to 7.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            return day == 0 ? 7 : day;
        }

        return result;
    }

    /**
     * For the current month this returns today's day of month, so the 10th gives 10; for any other
     * month, past or future, it returns that month's length.
     */
    public static int getDatesCountEveryMonth(long timeMillis)
    {

        int month = getMonthOnTimeMillis(System.currentTimeMillis());
        int year = getYearOnTimeMillis(System.currentTimeMillis());

        int time_month = getMonthOnTimeMillis(timeMillis);
        int time_year = getYearOnTimeMillis(timeMillis);

        if(time_year == year && time_month == month)
            return getDateOnTimeMillis(System.currentTimeMillis());

        return getDateOfMonth(time_year, time_month);
    }

    /**
     * Always the full length of the month holding timeMillis, even for the current month.
     */
    public static int getDatesEveryMonth(long timeMillis)
    {
        int month = getMonthOnTimeMillis(timeMillis);
        int year = getYearOnTimeMillis(timeMillis);

        return getDateOfMonth(year, month);
    }

    /**
     * In the current year this is the current month number, 1 to 12; in any other year it is 12.
     */
    public static int getMonthsCountEveryYear(long timeMillis)
    {

        int year = getYearOnTimeMillis(System.currentTimeMillis());

        int time_Year = getYearOnTimeMillis(timeMillis);

        if(time_Year == year)
            return getMonthOnTimeMillis(System.currentTimeMillis());
        return 12;
    }


    /**
     * month is 1-based and is turned into Calendar's 0-based field. After clear() the day defaults
     * to 1, so getActualMaximum returns the month's length: February gives 29 in a leap year and
     * 28 otherwise.
     */
    public static int getDateOfMonth(int year, int month) {


        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        int x = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);


        return x;
    }


    /**
     * Gives the same result as getDateOfMonth(year, month) for the year and month holding
     * timeMillis.
     */
    public static int getDateOfMonth(long timeMillis) {

        int year = getYearOnTimeMillis(timeMillis);
        int month = getMonthOnTimeMillis(timeMillis);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);

        int x = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        return x;
    }

    /**
     * Returns epoch seconds, not milliseconds, for local midnight at the start of the year.
     */
    public static long getYearStartTime(long timeMillis) throws ParseException {

        String year = timeMillisToDateStr(timeMillis, "yyyy");
        return dateStrToTimeMillis(year + "-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * The end bound is midnight opening the next year, in seconds, so that instant already belongs
     * to the next period.
     */
    public static long getYearEndTime(long timeMillis) throws ParseException {

        int endYear = getYearOnTimeMillis(timeMillis)+1;
        return dateStrToTimeMillis(endYear + "-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }


    public static long getDateStartTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(timeMillisToDateStr(timeMillis, "yyyy-MM-dd") + " 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }


    /**
     * Midnight at the start of the following day, in seconds; on a day when clocks change, end
     * minus start is not 86400.
     */
    public static long getDateEndTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(getNextDate(timeMillis, "yyyy-MM-dd") + " 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * Display text only, for example "03.01" for a March timestamp, with no year.
     */
    public static String getMonthStart(long timeMillis) {

        return timeMillisToDateStr(timeMillis, "MM") + ".01";
    }

    public static long getMonthStartTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(timeMillisToDateStr(timeMillis, "yyyy-MM") + "-01 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * Uses the month's length as the day, so a February timestamp in a leap year gives "02.29".
     */
    public static String getMonthEnd(long timeMillis) {

        int dateCount = getDateOfMonth(getYearOnTimeMillis(timeMillis),
                getMonthOnTimeMillis(timeMillis));

        return timeMillisToDateStr(timeMillis, "MM") + "." + dateCount;
    }

    /**
     * The month is advanced before the day is forced to 01, so Calendar.add clamping the day
     * cannot change the month.
     */
    public static long getMonthEndTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(getNextMonth(timeMillis, "yyyy-MM") + "-01 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }

    /**
     * Sunday is mapped to 7 so weeks start on Monday whatever the locale's first day. Monday gets
     * offset 0, Wednesday -2 and Sunday -6.
     */
    public static String getWeekStart(long timeMillis, String fmt) {

        String date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(timeMillis));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int offset = 1 - (dayOfWeek == 0 ? 7 : dayOfWeek);
        calendar.add(Calendar.DATE, offset);

        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        date = myFmt.format(calendar.getTime());

        return date;
    }


    public static long getWeekStartTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(getWeekStart(timeMillis, "yyyy-MM-dd") + " 00:00:00", "yyyy-MM-dd HH:mm:ss") / 1000;
    }


    /**
     * Moves forward to Sunday using 7 minus the Monday-based weekday, so Monday gets +6 and Sunday
     * 0.
     */
    public static String getWeekEnd(long timeMillis, String fmt) {

        String date = null;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(timeMillis));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int offset = 7 - (dayOfWeek == 0 ? 7 : dayOfWeek);
        calendar.add(Calendar.DATE, offset);

        SimpleDateFormat myFmt = new SimpleDateFormat(fmt);
        date = myFmt.format(calendar.getTime());

        return date;
    }


    /**
     * Parses Sunday's midnight, moves it one day with getNextDate and parses again, giving the
     * following Monday's midnight in seconds as the end bound.
     */
    public static long getWeekEndTime(long timeMillis) throws ParseException {

        return dateStrToTimeMillis(getNextDate(dateStrToTimeMillis(getWeekEnd(timeMillis, "yyyy-MM-dd") + " 00:00:00", "yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss") / 1000;
    }


    /**
     * All seven Calendar weekdays have a case, so a label from 周一 for Monday to 周日 for Sunday is
     * always returned.
     */
    public static String getWeekNumber(long timeMillis){

        String weekNum = null;

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(timeMillis));

        switch (calendar.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                 weekNum = "周一";
                 break;
            case Calendar.TUESDAY:
                weekNum = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekNum = "周三";
                break;
            case Calendar.THURSDAY:
                weekNum = "周四";
                break;
            case Calendar.FRIDAY:
                weekNum = "周五";
                break;
            case Calendar.SATURDAY:
                weekNum = "周六";
                break;
            case Calendar.SUNDAY:
                weekNum = "周日";
                break;
        }
        return weekNum;
    }

    /**
     * Expects yyyy-MM-dd and reformats it with Chinese year, month and day markers. Input that
     * fails to parse returns null; a null argument concatenates to "null 00:00:00" and also
     * returns null.
     */
    public static String timeToDate(String time){

        try {
            long timeMillis = TimeUlit.dateStrToTimeMillis(time + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            return timeMillisToDateStr(timeMillis, "yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Zero-pads the parts and returns local midnight in milliseconds, not seconds.
     * SimpleDateFormat is lenient by default, so month 13 rolls into January of the next year; 0
     * comes back only on ParseException.
     */
    public static long dateToMillisecond(int year, int month, int date){


        try {
            String dateStr = String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", date);

            return TimeUlit.dateStrToTimeMillis(dateStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
