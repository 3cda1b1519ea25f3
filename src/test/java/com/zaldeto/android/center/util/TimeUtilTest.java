/*
 * Checks formatTime_HM on seconds: a partial minute rounds up (1 s gives 1分钟), a whole hour drops
 * zero minutes, and 3661 s gives 1小时2分钟 because the leftover 61 s rounds up to 2 minutes.
 */
package com.zaldeto.android.center.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void formatTimeHMRoundsUpToWholeMinutesWithHours() {
        assertEquals("0分钟", TimeUtil.formatTime_HM(0));
        assertEquals("1分钟", TimeUtil.formatTime_HM(1));
        assertEquals("59分钟", TimeUtil.formatTime_HM(3540));
        assertEquals("1小时", TimeUtil.formatTime_HM(3600));
        assertEquals("1小时2分钟", TimeUtil.formatTime_HM(3661));
    }
}
