/*
 * Converts between epoch milliseconds, formatted date strings and calendar fields, all in the
 * JVM's default time zone, and derives day, week, month and year boundaries from a timestamp. Most
 * methods go through timeMillisToDateStr to format and dateStrToTimeMillis to parse. A boundary is
 * built by formatting a timestamp, appending fixed clock text such as " 00:00:00", and parsing the
 * result back. The day, week, month and year start and end methods divide by 1000 and return
 * seconds, while the plain converters return milliseconds. Weeks run Monday to Sunday, and every
 * end boundary except getCurrentEndTime is the exclusive start of the following period. Each call
 * creates its own SimpleDateFormat or Calendar, so calls share no state.
 */
package com.torberel.scale.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *时间公用类
 *
 * @description 包含yyyy-MM-dd hh:mm:ss格式的格式化、解析操作
 */
public class TimeUlit  {

    //获取当前日期末时间
    public static long getCurrentEndTime() throws ParseException {
        // Today's date is joined to the fixed clock text "23:59:59", and the division by 1000
        // below turns the result into seconds. This gives the last whole second of today, unlike
        // getDateEndTime, which returns the next midnight.
        String lastDateStr = TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyy-MM-dd")+" 23:59:59";
        long lastDateStrTime = TimeUlit.dateStrToTimeMillis(lastDateStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return lastDateStrTime;
    }

    /**
     * 时间戳（毫秒）转换日期
     *
     * @param timeMillis 时间戳（毫秒）
     * @param formatMode 日期格式
     */
    public static String timeMillisToDateStr(long timeMillis, String formatMode) {
        Date date = new Date(timeMillis);
        // Pattern letters follow SimpleDateFormat rules, so "HH" yields 00–23 and "MM" yields
        // 01–12; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatMode);
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

    /**
     * 日期转时间戳（毫秒）
     * @param dateStr 日期
     * @param formatMode 日期格式
     */
    public static long dateStrToTimeMillis(String dateStr, String formatMode) throws ParseException {
        // A null string yields 0 instead of being parsed; unparsable text throws ParseException to
        // the caller. The result is in milliseconds, so callers that want seconds divide by 1000.
        if (dateStr == null)
            return 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatMode);
        Date date = simpleDateFormat.parse(dateStr);
        return date.getTime();
    }

    /**
     * 获取时间戳对应的月数
     * @param timeMillis
     * @return 月数
     */
    public static int getMonthOnTimeMillis(long timeMillis) {
        // Formats only the month and parses it back to an int, so January gives 1, not the 0-based
        // value of Calendar.MONTH.
        return Integer.parseInt(timeMillisToDateStr(timeMillis,"MM"));
    }

    /**
     * 获取时间戳对应的年数
     * @param timeMillis
     * @return 年数
     */
    public static int getYearOnTimeMillis(long timeMillis) {
        return Integer.parseInt(timeMillisToDateStr(timeMillis,"yyyy"));
    }

    /**
     * 获取时间戳对应的天数
     * @param timeMillis
     * @return 天数
     */
    public static int getDateOnTimeMillis(long timeMillis) {
        return Integer.parseInt(timeMillisToDateStr(timeMillis,"dd"));
    }

    /**
     * 获取时间戳对应的小时数
     * @param timeMillis
     * @return 小时数
     */
    public static int getHourOnTimeMillis(long timeMillis) {
        // Uses the 24-hour "HH" field, so 3 pm gives 15.
        return Integer.parseInt(timeMillisToDateStr(timeMillis,"HH"));
    }

    //判断是否为一周
    public static boolean isOneWeek(long startTimeMillis, long endTimeMillis) {
        // Only calendar dates are compared, not times of day. The result is true when the end's
        // date equals the start's date plus 7 days: a start on the 1st at 23:00 and an end on the
        // 8th at 00:01 give true, and an end on the 9th gives false.
        String  nowDay = timeMillisToDateStr(endTimeMillis,"yyyy-MM-dd");
        Calendar  ca  =  Calendar.getInstance();
        ca.setTime( new  Date(startTimeMillis));
        // Adding to DATE rolls over month and year ends, so Dec 28 + 7 gives Jan 4.
        ca.add(Calendar.DATE, 7);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String sevenDays = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        if(nowDay.equals(sevenDays)){
            return true;
        }else{
            return false;
        }
    }

    //获取当前时间下一天
    public static String getNextDate(long TimeMillis) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        // Moves to the same clock time on the next calendar day.
        ca.add(Calendar.DATE, 1);
        // The output keeps the time of day; getWeekEndTime parses it back with this same pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nextDate = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextDate;
    }

    //获取当前时间下一天
    public static String getNextDate(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.DATE, 1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextDate = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextDate;
    }

    //获取当前时间下上一天
    public static String getLastDate(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextDate = format.format(ca.getTime());
        return nextDate;
    }

    public static long getLastDateTime(){
        Calendar instance = Calendar.getInstance();
        // Sets yesterday at 23:59:59. On the first of a month, the day value 0 is normalized by
        // the lenient Calendar to the last day of the previous month. MILLISECOND is not set here,
        // so it keeps the value it had when the Calendar was created. The result is in
        // milliseconds.
        instance.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH),
                instance.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 59);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastdate= sdf.format(instance.getTime());
        return instance.getTime().getTime();
    }

    //获取当前时间下一月
    public static String getNextMonth(long TimeMillis) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        // Adding to MONTH keeps the day of month but limits it to the target month's length, so
        // Jan 31 becomes Feb 28, or Feb 29 in a leap year.
        ca.add(Calendar.MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nextMonth = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextMonth;
    }

    //获取当前时间下一月
    public static String getNextMonth(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.MONTH, 1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextMonth = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextMonth;
    }

    //获取当前时间上一月
    public static String getLastMonth(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextMonth = format.format(ca.getTime());
        return nextMonth;
    }

    //获取当前时间下一年
    public static String getNextYear(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        // Feb 29 plus one year is limited to Feb 28.
        ca.add(Calendar.YEAR, 1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextYear = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextYear;
    }

    //获取当前时间上一年
    public static String getLastYear(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.YEAR, -1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String lastYear = format.format(ca.getTime());
        return lastYear;
    }

    //获取当前时间下一周
    public static String getNextWeek(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.DATE, 7);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String nextWeek = format.format(ca.getTime()); // 输出的是增加后的日期字符形式表示
        return nextWeek;
    }

    //获取当前时间上一周
    public static String getLastWeek(long TimeMillis,String dateFormat) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        ca.add(Calendar.DATE, -7);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String lastWeek = format.format(ca.getTime());
        return lastWeek;
    }

    /**
     * 每周的天数
     * @param createTimeMillis
     * @return 总天数
     * 若当前时间处于创建时间与截止时间之间，则返回当前周天数
     */
    public static int getDatesCountEveryWeek(long createTimeMillis,long futureTimeMillis) {
        long currentTime = System.currentTimeMillis();
        // Applies when create < now <= future. In that case it returns the days elapsed in the
        // current Monday-based week, counting today; otherwise it returns the full 7.
        if (futureTimeMillis >= currentTime && createTimeMillis < currentTime) {//防止跨周
            // Counts Monday as 1 and Sunday as 7, matching the Monday-based weeks elsewhere.
            int todayNumber = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;//周一为1，周日为7
            return todayNumber == 0 ? 7 : todayNumber;
        }
        return 7;
    }

    /**
     * 每月的天数
     * @param createTimeMillis
     * @return 总天数
     * 若为本月份，则返回当前日期数
     */
    public static int getDatesCountEveryMonth(long createTimeMillis) {
        int month = getMonthOnTimeMillis(System.currentTimeMillis());
        int year = getYearOnTimeMillis(System.currentTimeMillis());
        int createMonth = getMonthOnTimeMillis(createTimeMillis);
        int createYear = getYearOnTimeMillis(createTimeMillis);
        // If the creation month is the current month, it returns today's day of month, so the 15th
        // gives 15. Otherwise it returns the full length of the creation month.
        if (createYear == year && createMonth == month) {//防止跨月
            return getDateOnTimeMillis(System.currentTimeMillis());
        }
        return getDateOfMonth(createYear, createMonth);
    }

    /**
     * 每月的天数
     * @param createTimeMillis
     * @return 总天数
     */
    public static int getDatesEveryMonth(long createTimeMillis) {
        int createMonth = getMonthOnTimeMillis(createTimeMillis);
        int createYear = getYearOnTimeMillis(createTimeMillis);
        return getDateOfMonth(createYear, createMonth);
    }

    /**
     * 每年的月数
     * @param createTimeMillis
     * @return 总月数
     * 若为本年份，则返回当前月份数
     */
    public static int getMonthsCountEveryYear(long createTimeMillis) {
        int year = getYearOnTimeMillis(System.currentTimeMillis());
        int createYear = getYearOnTimeMillis(createTimeMillis);
        // Inside the current year it returns the current month number, so June gives 6. Any other
        // year, past or future, gives 12.
        if (createYear == year) {//防止跨年
            return getMonthOnTimeMillis(System.currentTimeMillis());
        }
        return 12;
    }

    /**
     * 获取某年某月的天数
     * @param month
     * @return 天数
     */
    public static int getDateOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets all fields, so the day defaults to 1 before the maximum is taken. The
        // month argument is 1-based, hence the minus 1. For example, (2024, 2) gives 29 and (2023,
        // 2) gives 28.
        calendar.clear();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH, month - 1);
        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        return maxDate;
    }

    /**
     * 获取截止时间的天数
     * @param futureTimeMillis
     * @return 天数
     */
    public static int getDateOfMonth(long futureTimeMillis) {
        // Same computation as the year/month overload, but the year and month come from the
        // timestamp in the default zone.
        int year = getYearOnTimeMillis(futureTimeMillis);
        int month = getMonthOnTimeMillis(futureTimeMillis);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH, month - 1);
        int maxDate = calendar.getActualMaximum(Calendar.DATE);
        return maxDate;
    }

    /**
     * 获取时间戳对应的年初时间戳
     * @param TimeMillis
     * @return 年初时间戳
     */
    public static long getYearStartTime(long TimeMillis) throws ParseException {
        // Jan 1, 00:00:00 of the timestamp's year, in seconds.
        String yearStartStr = TimeUlit.timeMillisToDateStr(TimeMillis,"yyyy")+"-01-01 00:00:00";
        long yearStartTime = TimeUlit.dateStrToTimeMillis(yearStartStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return yearStartTime;
    }

    /**
     * 获取时间戳对应的年末时间戳
     * @param TimeMillis
     * @return 年末时间戳
     */
    public static long getYearEndTime(long TimeMillis) throws ParseException {
        // Exclusive bound: any moment in 2023 gives 2024-01-01 00:00:00, in seconds.
        String yearEndStr = String.valueOf(getYearOnTimeMillis(TimeMillis)+1)+"-01-01 00:00:00";
        long yearEndTime = TimeUlit.dateStrToTimeMillis(yearEndStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return yearEndTime;
    }

    /**
     * 获取时间戳对应的日初时间戳
     * @param TimeMillis
     * @return 日初时间戳
     */
    public static long getDateStartTime(long TimeMillis) throws ParseException {
        String dateStartStr = TimeUlit.timeMillisToDateStr(TimeMillis,"yyyy-MM-dd")+" 00:00:00";
        long dateStartTime = TimeUlit.dateStrToTimeMillis(dateStartStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return dateStartTime;
    }

    /**
     * 获取时间戳对应的日末时间戳
     * @param TimeMillis
     * @return 日末时间戳
     */
    public static long getDateEndTime(long TimeMillis) throws ParseException {
        // Exclusive bound: midnight at the start of the following day, in seconds.
        String dateEndStr = TimeUlit.getNextDate(TimeMillis,"yyyy-MM-dd")+" 00:00:00";
        long dateEndTime = TimeUlit.dateStrToTimeMillis(dateEndStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return dateEndTime;
    }

    /**
     * 获取时间戳对应的月初日期
     * @param TimeMillis
     * @return 月初日期
     */
    public static String getMonthStart(long TimeMillis){
        // Returns "MM.01" with no year, so a June timestamp gives "06.01".
        String monthStr = TimeUlit.timeMillisToDateStr(TimeMillis,"MM");
        String monthStart = monthStr+ ".01";
        return monthStart;
    }

    /**
     * 获取时间戳对应的月初时间戳
     * @param TimeMillis
     * @return 月初时间戳
     */
    public static long getMonthStartTime(long TimeMillis) throws ParseException {
        String monthStartStr = TimeUlit.timeMillisToDateStr(TimeMillis,"yyyy-MM")+"-01 00:00:00";
        long monthStartTime = TimeUlit.dateStrToTimeMillis(monthStartStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return monthStartTime;
    }
    /**
     * 获取时间戳对应的月末日期
     * @param TimeMillis
     * @return 月末日期
     */
    public static String getMonthEnd(long TimeMillis){
        String monthStr = TimeUlit.timeMillisToDateStr(TimeMillis,"MM");
        // Appends the month length, so a February 2023 timestamp gives "02.28".
        String monthEnd = monthStr+ "."+getDateOfMonth(getYearOnTimeMillis(TimeMillis),getMonthOnTimeMillis(TimeMillis));
        return monthEnd;
    }

    /**
     * 获取时间戳对应的月末时间戳
     * @param TimeMillis
     * @return 月末时间戳
     */
    public static long getMonthEndTime(long TimeMillis) throws ParseException {
        // getNextMonth's clamping of the day does not matter here, because only yyyy-MM is kept;
        // the result is the first midnight of the next month, in seconds.
        String monthEndStr = TimeUlit.getNextMonth(TimeMillis,"yyyy-MM")+"-01 00:00:00";
        long monthEndTime = TimeUlit.dateStrToTimeMillis(monthEndStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return monthEndTime;
    }

    /**
     * 获取时间戳对应的周初日期
     * @param TimeMillis
     * @return 周初日期
     */
    public static String getWeekStart(long TimeMillis,String dateFormat) {
        Calendar ca = Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 and mapping 0 to 7 gives
        // Monday=1 through Sunday=7. Adding 1 − todayNumber lands on Monday: Wednesday (3) moves
        // back 2 days and Sunday (7) moves back 6. The time of day is kept.
        int todayNumber = ca.get(Calendar.DAY_OF_WEEK) - 1;//周一为1，周日为7
        todayNumber = todayNumber == 0 ? 7 : todayNumber;
        ca.add(Calendar.DATE, -(todayNumber)+1);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String weekStart = format.format(ca.getTime());
        return weekStart;
    }

    /**
     * 获取时间戳对应的周初时间戳
     * @param TimeMillis
     * @return 周初时间戳
     */
    public static long getWeekStartTime(long TimeMillis) throws ParseException {
        // Monday 00:00:00 of the timestamp's week, in seconds.
        String weekStartStr = TimeUlit.getWeekStart(TimeMillis,"yyyy-MM-dd")+" 00:00:00";
        long weekStartTime = TimeUlit.dateStrToTimeMillis(weekStartStr,"yyyy-MM-dd HH:mm:ss")/1000;
        return weekStartTime;
    }
    /**
     * 获取时间戳对应的周末日期
     * @param TimeMillis
     * @return 周末日期
     */
    public static String getWeekEnd(long TimeMillis,String dateFormat) {
        Calendar ca = Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        int todayNumber = ca.get(Calendar.DAY_OF_WEEK) - 1;//周一为1，周日为7
        todayNumber = todayNumber == 0 ? 7 : todayNumber;
        // Adding 7 − todayNumber lands on Sunday: Wednesday (3) moves forward 4 days and Sunday
        // (7) stays put.
        ca.add(Calendar.DATE, -(todayNumber)+7);
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        String weekEnd = format.format(ca.getTime());
        return weekEnd;
    }

    /**
     * 获取时间戳对应的周末时间戳
     * @param TimeMillis
     * @return 周末时间戳
     */
    public static long getWeekEndTime(long TimeMillis) throws ParseException {
        // Sunday's midnight is parsed to milliseconds, moved one day by getNextDate, and parsed
        // again. The result is Monday 00:00:00 after the week, in seconds, which equals
        // getWeekStartTime of the following week.
        String weekEnd =TimeUlit.getWeekEnd(TimeMillis,"yyyy-MM-dd")+" 00:00:00";
        long weekEndTime = TimeUlit.dateStrToTimeMillis(weekEnd,"yyyy-MM-dd HH:mm:ss");
        weekEnd=TimeUlit.getNextDate(weekEndTime);
        weekEndTime = TimeUlit.dateStrToTimeMillis(weekEnd,"yyyy-MM-dd HH:mm:ss")/1000;
        return weekEndTime;
    }

    //获取当前日期为星期几
    public static String getWeekNumber(long TimeMillis) {
        Calendar  ca  =  Calendar.getInstance();
        ca.clear();
        ca.setTime( new  Date(TimeMillis));
        String weekNumber = null;
        // Maps each Calendar weekday constant to its Chinese short label, Sunday through Saturday.
        switch (ca.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                weekNumber = "周日";
                break;
            case Calendar.MONDAY:
                weekNumber = "周一";
                break;
            case Calendar.TUESDAY:
                weekNumber = "周二";
                break;
            case Calendar.WEDNESDAY:
                weekNumber = "周三";
                break;
            case Calendar.THURSDAY:
                weekNumber = "周四";
                break;
            case Calendar.FRIDAY:
                weekNumber = "周五";
                break;
            case Calendar.SATURDAY:
                weekNumber = "周六";
                break;
        }
        return weekNumber;
    }

    /**
     *将2017-06-13转换成2017年06月13日
     * 获取时间戳对应的日期
     * @param timeStr
     * @return 日期
     */
    public static String timeToDate(String timeStr) {
        try {
            // Midnight is appended so the full pattern parses, and the result is reformatted:
            // "2017-06-13" becomes "2017年06月13日". Null input becomes the text "null 00:00:00" and
            // fails to parse. On any ParseException the stack trace is printed and null is
            // returned.
            String dateStr = TimeUlit.timeMillisToDateStr(TimeUlit.dateStrToTimeMillis(timeStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日");
            return dateStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把年月日转换为时间戳
     * @param year
     * @param month
     * @param day
     * @return 时间戳（毫秒）
     */
    public static long dateToMillisecond(int year,int month,int day){
        try {
            // Zero-padding builds yyyy-MM-dd, so (2017, 6, 3) becomes "2017-06-03". The result is
            // local midnight in milliseconds; a ParseException is printed and the method returns
            // 0.
            String monthStr = String.format("%02d", month);
            String dayStr = String.format("%02d", day);
            String yearStr = String.format("%04d", year);
            String timeMillis = yearStr+"-"+monthStr+"-"+dayStr;
            return TimeUlit.dateStrToTimeMillis(timeMillis+ " 00:00:00", "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
