/*
 * Checks the date picker round trip from JS: a bridge call opens a ChooseDateDialog, wheel drags
 * set year, month and day, and only the OK click answers the waiting JS reply, as a callback with
 * year, month and day strings.
 */
package com.zenvirix.rndatemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.react.JSBridge;
import com.zaldeto.android.center.view.timepicker.ChooseDateDialog;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/**
 * JS opens the date picker, the driver picks on the wheels and confirms, JS gets the date.
 */
@RunWith(RobolectricTestRunner.class)
public class RNDateModuleTest {

    @Test
    public void pickedDateGoesBackToJs() {
        AppLauncher app = AppLauncher.start();
        try {
            JSBridge.Reply reply = app.call("RNDateModule", "showDatePicker", "[]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ChooseDateDialog && dialog.isShowing());

            // One row is 40 dp in pixels, so this drag moves the year wheel one item. The huge
            // drags on month and day just pin those wheels to an end.
            float row = 40 * dialog.getContext().getResources().getDisplayMetrics().density;
            app.drag("wv_year", 0, row);          // last year
            app.drag("wv_month", 0, 100000);      // January
            app.drag("wv_day", 0, -100000);       // 31st
            // Still unanswered: scrolling alone sends nothing back to JS.
            assertFalse(reply.answered());
            app.click("btn_ok");

            // Taken from the clock because the picker starts on the current year, and one row back
            // gives last year.
            String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
            assertEquals("callback", reply.kind());
            assertEquals(Arrays.asList(lastYear, "1", "31"), reply.args());
            assertFalse(dialog.isShowing());
        } finally {
            app.stop();
        }
    }
}
