/*
 * Builds a time some days from now at 08:05, formats it to a string and passes it back through
 * DateConvertUtils. The labels checked are 今天, 明天 and 后天 for 0, 1 and 2 days ahead; any other day,
 * past or later, gets month and day as "M月D日".
 */
package com.zaldeto.android.center.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The booking dialog's time text: today, tomorrow, the day after, else the date.
 */
@RunWith(RobolectricTestRunner.class)
public class DateConvertUtilsTest {

    /**
     * This pattern is used both to format the timestamp and to read it back, so the two calls
     * agree.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only the hour and minute are fixed, so seconds follow the clock; for example, inDays(1)
     * gives "明天 08:05".
     */
    private static String inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 5);
        return DateConvertUtils.formatTodayOrTomorrowOrAfterTomorrowDate(
                DateConvertUtils.timeStampToDate(day.getTimeInMillis(), FORMAT), FORMAT);
    }

    @Test
    public void todayTomorrowAfterTomorrowOrDate() {
        assertEquals("今天 08:05", inDays(0));
        assertEquals("明天 08:05", inDays(1));
        assertEquals("后天 08:05", inDays(2));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 3);
        // One is added to MONTH because Calendar months count from 0.
        assertEquals((later.get(Calendar.MONTH) + 1) + "月" + later.get(Calendar.DAY_OF_MONTH) + "日 08:05", inDays(3));
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals((earlier.get(Calendar.MONTH) + 1) + "月" + earlier.get(Calendar.DAY_OF_MONTH) + "日 08:05", inDays(-1));
    }
}
