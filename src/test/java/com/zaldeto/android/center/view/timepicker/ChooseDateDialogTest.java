/*
 * Opens ChooseDateDialog with a chosen "today" and a selected date, and moves its year, month and
 * day wheels with synthetic touch drags. Pressing OK reads the selection through the listener,
 * which writes it to the field chosen. The tests check that the day range follows month length and
 * leap-year rules, and that no date after "today" can be picked. They also check that the back
 * button closes the dialog without calling the listener.
 */
package com.zaldeto.android.center.view.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeto.android.center.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * Month and day rules of the date dialog, driven by dragging its wheels and pressing OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDateDialogTest {

    /**
     * A raw pixel distance large enough to pass every row, used to reach a wheel's first or last
     * item; drag passes it through unscaled.
     */
    private static final int END = 100000;
    private Activity activity;
    private ChooseDateDialog dialog;
    /**
     * The listener's last result as "year-month-day". Its month counts from 1, though open takes a
     * 0-based one: February is opened as 1 and reads "2".
     */
    private String chosen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the dialog with the given "today" and selected date (month 0-based). */
    private void open(int refYear, int refMonth, int refDay, int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        // Only year, month and day are set; the time of day stays at the current clock.
        today.set(refYear, refMonth, refDay);
        dialog = new ChooseDateDialog(activity, today);
        dialog.setData(year, month, day);
        dialog.setChooseDateListener((y, m, d) -> chosen = y + "-" + m + "-" + d);
        dialog.show();
        // Idling the main looper runs the dialog's pending layout and posted work before any wheel
        // is touched.
        ShadowLooper.idleMainLooper();
    }

    /** Drags a wheel by whole rows: positive goes to earlier items, negative to later ones. */
    private void drag(int wheelId, int rows) {
        View wheel = dialog.findViewById(wheelId);
        // A row is taken as 40 dp in pixels. At density 2.0 a row is 80 px, so drag(…, -2) moves
        // by -160 px.
        float step = 40 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // END and -END are used as pixel distances directly; any other count is multiplied by the
        // row height.
        float dy = rows == END || rows == -END ? rows : rows * step;
        // The finger goes down at y = 100 and moves and lifts at 100 + dy; a positive dy drags the
        // wheel down and brings earlier items into place.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    private String confirm() {
        dialog.findViewById(R.id.btn_ok).performClick();
        return chosen;
    }

    @Test
    public void daysFollowTheMonthAndLeapYears() {
        open(2100, Calendar.JUNE, 15, 2099, Calendar.JANUARY, 31);
        drag(R.id.wv_month, -1);                 // January 31 -> February: day clamped
        assertEquals("2099-2-28", confirm());
        drag(R.id.wv_year, -1);                  // 2100: century, not a leap year
        // Dragging the day wheel to its end lands on the month's last day; in 2100 that is 28.
        drag(R.id.wv_day, -END);
        assertEquals("2100-2-28", confirm());
        // Four rows back from 2100 is 2096.
        drag(R.id.wv_year, 4);                   // 2096: leap year
        drag(R.id.wv_day, -END);
        assertEquals("2096-2-29", confirm());
        // Two rows later from February is April.
        drag(R.id.wv_month, -2);                 // April has 30 days
        drag(R.id.wv_day, -END);
        assertEquals("2096-4-30", confirm());
    }

    @Test
    public void nothingAfterTodayAndBackChoosesNothing() {
        open(2024, Calendar.MARCH, 15, 2023, Calendar.DECEMBER, 31);
        drag(R.id.wv_year, -END);                // to this year: December 31 -> March 15
        assertEquals("2024-3-15", confirm());
        // Dragging month and day to their ends still stops at today, March 15.
        drag(R.id.wv_month, -END);
        drag(R.id.wv_day, -END);
        assertEquals("2024-3-15", confirm());

        // Clearing chosen lets the last check tell whether back called the listener at all.
        chosen = null;
        open(2024, Calendar.MARCH, 15, 2024, Calendar.MARCH, 1);
        dialog.findViewById(R.id.date_back).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, chosen);
    }
}
