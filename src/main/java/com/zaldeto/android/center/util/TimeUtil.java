/*
 * Formats durations in two ways: a seconds count rounded up to whole minutes, or the span between
 * two date strings as clock text or whole minutes. Both span methods parse through betweenMillis.
 * Its -1 marks unusable input, so each caller can choose its own fallback.
 */
package com.zaldeto.android.center.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间计算与显示
 */
public class TimeUtil {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    /**
     * 剩余时间显示，如 "1小时5分钟"、"5分钟"；不足一分钟按一分钟算
     *
     * @param seconds 剩余秒数
     */
    public static String formatTime_HM(int seconds) {
        if (seconds <= 0) {
            return "0分钟";
        }
        // Adding 59 before integer division rounds up. 61 s gives 2 minutes, and 3661 s gives 62
        // minutes, which becomes 1 hour and 2 minutes.
        int minutes = (seconds + 59) / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + "分钟";
        }
        // A whole number of hours drops the minutes part, so 3600 s gives only the hours text.
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    /**
     * 两个时间之间经过的时长，如 "05:23"，满一小时为 "1:05:23"；无法解析时为 ""
     */
    public static String calculateTime(String startTime, String endTime, String format) {
        long millis = betweenMillis(startTime, endTime, format);
        if (millis < 0) {
            return "";
        }
        // Example: 3,923,000 ms is 3923 s, which is 1 h, 5 min and 23 s, shown as 1:05:23.
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 时间之间的整分钟数；无法解析时为 0
     */
    public static int calculateTimeToMinute(String startTime, String endTime) {
        long millis = betweenMillis(startTime, endTime, DATE_TIME_FORMAT);
        // Integer division rounds down, so 119,999 ms gives 1 minute. An end before the start
        // gives 0.
        return millis < 0 ? 0 : (int) (millis / 60000);
    }

    /**
     * 结束时间减开始时间的毫秒数，结束早于开始算 0，无法解析为 -1
     */
    private static long betweenMillis(String startTime, String endTime, String format) {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return -1;
        }
        try {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe. An
            // invalid pattern throws IllegalArgumentException, which is caught together with parse
            // errors.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);
            return Math.max(0, end.getTime() - start.getTime());
        } catch (ParseException | IllegalArgumentException e) {
            LogUtils.e("TimeUtil", "parse failed: " + startTime + " / " + endTime);
            return -1;
        }
    }
}
