/*
 * Formats and parses times with the China locale, building a new SimpleDateFormat on every call
 * because the class is not safe to share between threads. formatTodayOrTomorrowOrAfterTomorrowDate
 * compares the parsed day with today and the next two days and picks a label, falling back to a
 * month-day form.
 */
package com.zaldeto.android.center.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换
 */
public class DateConvertUtils {

    private DateConvertUtils() {
    }

    /**
     * 当前时间按格式转成字符串
     */
    public static String nowDateToString(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /**
     * 毫秒时间戳按格式转成字符串
     */
    public static String timeStampToDate(long timeStamp, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeStamp));
    }

    /**
     * 今天、明天、后天的时间显示为 "今天 09:30" 等，其他日子显示为 "5月20日 09:30"
     *
     * @param date   时间字符串
     * @param format date 的格式
     * @return 无法解析时原样返回
     */
    public static String formatTodayOrTomorrowOrAfterTomorrowDate(String date, String format) {
        Date time;
        try {
            // A parse failure, a null date or an invalid pattern (NullPointerException or
            // IllegalArgumentException) all return the input unchanged.
            time = new SimpleDateFormat(format, Locale.CHINA).parse(date);
        } catch (ParseException | RuntimeException e) {
            return date;
        }
        Calendar target = Calendar.getInstance();
        target.setTime(time);
        // day starts at now and moves forward one day per label; comparing both year and day of
        // year keeps the check correct across New Year, for example a target of Jan 1 seen on Dec
        // 31 misses "今天", then matches "明天" after Calendar.add rolls the year.
        Calendar day = Calendar.getInstance();
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
        String[] names = {"今天", "明天", "后天"};
        for (String name : names) {
            if (target.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && target.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return name + " " + hourMinute;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Past dates and dates more than two days ahead land here, without a year.
        return new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(time);
    }
}
