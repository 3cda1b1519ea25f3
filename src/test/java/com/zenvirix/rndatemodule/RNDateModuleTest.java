package com.zenvirix.rndatemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.JSBridge;
import com.zaldeto.android.center.R;
import com.zaldeto.android.center.view.timepicker.ChooseDateDialog;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Job 21: JS opens the date picker, the driver picks on the wheels and confirms, JS gets the date.
 */
@RunWith(RobolectricTestRunner.class)
public class RNDateModuleTest {

    private static void drag(Dialog dialog, int wheelId, float dy) {
        View wheel = dialog.findViewById(wheelId);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    @Test
    public void pickedDateGoesBackToJs() {
        AppLauncher app = AppLauncher.start();
        try {
            JSBridge.Reply reply = app.call("RNDateModule", "showDatePicker", "[]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ChooseDateDialog && dialog.isShowing());

            float row = 40 * dialog.getContext().getResources().getDisplayMetrics().density;
            drag(dialog, R.id.wv_year, row);          // last year
            drag(dialog, R.id.wv_month, 100000);      // January
            drag(dialog, R.id.wv_day, -100000);       // 31st
            assertFalse(reply.answered());
            app.click("btn_ok");

            String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
            assertEquals("callback", reply.kind());
            assertEquals(Arrays.asList(lastYear, "1", "31"), reply.args());
            assertFalse(dialog.isShowing());
        } finally {
            app.stop();
        }
    }
}
