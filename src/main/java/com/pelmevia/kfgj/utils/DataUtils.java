/*
 * Formats and computes calendar dates for the server and the charts. Each call creates its own
 * SimpleDateFormat with Locale.CHINA in the device time zone, so no formatter is shared between
 * threads. Relative days come from daysFromToday, which moves a Calendar set to now by one field
 * and formats the day. The begin and end helpers return Dates that keep the current time of day
 * and move only the date.
 */
package com.pelmevia.kfgj.utils;

import com.pelmevia.kfgj.preference.SettingPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates as the server and the charts use them: days as yyyy-MM-dd, times as yyyy-MM-dd HH:mm:ss.
 */
public class DataUtils {

    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    //按服务器时间校正后的当前时间（请求头timeStamp）
    public static String getSeverDate() {
        // The stored difference is added to the local clock reading in milliseconds.
        long now = System.currentTimeMillis() + SettingPreference.INSTANCE.getSystemDiff();
        return new SimpleDateFormat(TIME, Locale.CHINA).format(new Date(now));
    }

    public static long stringToLong(String time) throws ParseException {
        // Throws ParseException unless the text matches yyyy-MM-dd HH:mm:ss; the result is epoch
        // milliseconds in the device time zone.
        return new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
    }

    //今天
    public static String getDate() {
        return dateToString(new Date());
    }

    public static String getCurrentDate() {
        return getDate();
    }

    //一周前（含今天共7天）
    public static String getWeekBefore() {
        return daysFromToday(Calendar.DAY_OF_MONTH, -6);
    }

    public static String getMonthBefore() {
        // Calendar.add clamps the day, so a month back from the 31st lands on the last day of a
        // shorter month.
        return daysFromToday(Calendar.MONTH, -1);
    }

    public static String getYearBefore() {
        // A year back from a leap day lands on the 28th.
        return daysFromToday(Calendar.YEAR, -1);
    }

    private static String daysFromToday(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return dateToString(calendar.getTime());
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DAY, Locale.CHINA).format(date);
    }

    //最近7天，从最早一天到今天
    public static List<String> getWeekList() {
        List<String> days = new ArrayList<>();
        // i runs from -6 to 0, giving seven days with the oldest first and today last.
        for (int i = -6; i <= 0; i++) {
            days.add(daysFromToday(Calendar.DAY_OF_MONTH, i));
        }
        return days;
    }

    //yyyy-MM-dd 转 周几
    public static String dateToWeek(String day) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(DAY, Locale.CHINA).parse(day));
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting 1 indexes
            // WEEK_DAYS, which starts at 周日.
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            // Text that doesn't parse is returned unchanged.
            return day;
        }
    }

    //本周一至周日
    public static Date getBeginDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Wednesday is 4 and Monday is 2, so the date moves by -2. Sunday (1) would give +1, so it
        // moves by -6 and Sunday stays the last day of the week.
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        return calendar.getTime();
    }

    public static Date getEndDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getBeginDayOfWeek());
        // Monday plus 6 days gives the Sunday of the same week.
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return calendar.getTime();
    }

    public static Date getBeginDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getEndDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // The current month's actual last day, from 28 to 31.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getBeginDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static Date getEndDayOfYear() {
        Calendar calendar = Calendar.getInstance();
        // Day 365 or 366, depending on the year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return calendar.getTime();
    }
}
