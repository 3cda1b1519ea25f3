/*
 * Exercises MainActivity's base behaviour through ReactNativeManager calls: the permission
 * checklist, the loading dialog and toasts, the back-twice exit, and the floating window shown in
 * the background. Helpers set system state through Robolectric shadows, such as the GPS provider
 * and the all-files app op. They read what the app did from the launcher's printed lines, dialogs
 * and toasts. The permission test depends on call order: each checkAppPermission call asks only
 * for the first missing item, so the test resolves one item and calls again to reach the next.
 */
package com.zenvirix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.JSBridge;
import com.zaldeto.android.center.windowmanager.FloatNormalView;
import com.zenvirix.MainActivity;
import com.zenvirix.R;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * Permission checks, loading, toasts, back twice and the floating window, through
 * what JS calls on ReactNativeManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A fresh launcher per test; setUp starts it and tearDown stops it, so no window, service or
     * dialog carries over into the next test.
     */
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Calls checkAppPermission and answers its value and the lines printed meanwhile. */
    private String check(Boolean expected) {
        // The index of the first line this call will print; lines already logged are cut off
        // below.
        int from = app.lines().size();
        JSBridge.Reply reply = app.call("ReactNativeManager", "checkAppPermission", "[]");
        assertEquals(expected, reply.value());
        List<String> lines = app.lines();
        // Only the lines logged during this call are returned, joined by newlines, so the callers'
        // contains checks see just the screens this call started.
        return String.join("\n", lines.subList(from, lines.size()));
    }

    private void setGps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched; other providers keep their shadow state.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** All-files access is an app op the user switches in settings. */
    private void setAllFilesAccess(boolean on) {
        Application application = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = application.getSystemService(AppOpsManager.class);
        // The mode is set for this app's own uid and package: on gives MODE_ALLOWED, off gives
        // MODE_ERRORED.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, application.getApplicationInfo().uid,
                application.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void checkAppPermissionAsksForOneMissingItemAtATime() {
        // GPS off: the location check is skipped, the battery request comes first.
        setGps(false);
        setAllFilesAccess(false);
        // With GPS off, the location request is skipped, so the first missing item is the battery
        // optimisation screen, started outside the app.
        assertTrue(check(false).contains("(outside) android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"));
        // Returns from the settings screen without granting, so the battery item stays missing for
        // the next check.
        app.back();

        setGps(true);
        // With GPS on, the location runtime request comes first and goes through BridgeActivity.
        assertTrue(check(false).contains("started activity BridgeActivity"));
        app.deny();
        // A denial opens the settings dialog.
        assertTrue(app.dialogs().get(app.dialogs().size() - 1).contains(MainActivity.content));

        // Asking again and granting this time gives the location permissions.
        check(false);
        app.grant();
        assertTrue(MainActivity.mainActivity.checkAppPermission());
        // The permissions requested include background location.
        assertTrue(String.join(",", MainActivity.mainActivity.perms).contains("ACCESS_BACKGROUND_LOCATION"));

        // The remaining items follow one per call, each appearing only after the previous one is
        // granted: battery, then all-files access, then the overlay.
        assertTrue(check(false).contains("REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"));
        app.grant("REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        assertTrue(check(false).contains("MANAGE_APP_ALL_FILES_ACCESS_PERMISSION"));
        // All-files access is switched in settings, so the test sets the app op and comes back
        // with back() instead of grant().
        setAllFilesAccess(true);
        app.back();
        assertTrue(check(false).contains("MANAGE_OVERLAY_PERMISSION"));
        app.grant("SYSTEM_ALERT_WINDOW");
        // With every item granted, the check answers true and starts no screen.
        String last = check(true);
        assertFalse(last.contains("started activity"));
    }

    @Test
    public void loadingToastsAndBackTwiceToExit() {
        app.call("ReactNativeManager", "showLoading", "[]");
        // The loading dialog is the latest dialog shown, and it is a ProgressDialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        app.call("ReactNativeManager", "hideLoading", "[]");
        assertFalse(loading.isShowing());

        app.call("ReactNativeManager", "showCancelOrderAlert", "[\"乘客已取消订单\"]");
        // The cancel alert appears as a toast carrying the text JS passed.
        assertTrue(app.toasts().contains("乘客已取消订单"));

        String hint = RuntimeEnvironment.getApplication().getString(R.string.text_press_again_to_exit);
        app.call("ReactNativeManager", "onBackPressed", "[]");
        // The first press only shows the exit hint and does not kill the process.
        assertEquals(hint, last(app.toasts()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // After more than 2 s a press only shows the hint again.
        app.waitSeconds(2.1);
        int toasts = app.toasts().size();
        app.call("ReactNativeManager", "onBackPressed", "[]");
        assertEquals(toasts + 1, app.toasts().size());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A press 1 s after the previous one falls inside the window, so the process is killed.
        app.waitSeconds(1);
        app.call("ReactNativeManager", "onBackPressed", "[]");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static String last(List<String> list) {
        // The list must be non-empty; an empty list throws.
        return list.get(list.size() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        // Dispatches one event with the given action at view coordinates x and y, straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The floating view now on screen, if any. */
    private static FloatNormalView floatView() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        FloatNormalView found = null;
        // Scans every view added to the window manager; the assertEquals fails if a second
        // floating view is found, so at most one may be on screen, and null is returned when there
        // is none.
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View view : shadow.getViews()) {
            if (view instanceof FloatNormalView) {
                assertEquals(null, found);
                found = (FloatNormalView) view;
            }
        }
        return found;
    }

    @Test
    public void floatingWindowWhileInBackground() {
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
        // Driver status on is the state in which the floating window appears once the app goes to
        // the background.
        app.call("ReactNativeManager", "setCjDriverStatus", "[true]");

        // Without the overlay permission nothing shows.
        app.background();
        // Without the overlay permission, going to the background adds no floating view.
        assertEquals(null, floatView());
        app.foreground();

        app.grant("SYSTEM_ALERT_WINDOW");
        app.background();
        FloatNormalView view = floatView();
        assertTrue(view != null);
        // The floating view shows the listening label for this driver status.
        assertEquals("听单中", ((TextView) view.findViewById(R.id.tv_type)).getText().toString());
        // a drag moves it a third of the finger's way, the release snaps it to the nearer edge
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int startX = params.x, startY = params.y;
        // The finger moves −300 in x and +60 in y; the view moves a third of that, −100 and +20.
        touch(view, MotionEvent.ACTION_DOWN, 300, 300);
        touch(view, MotionEvent.ACTION_MOVE, 0, 360);
        assertEquals(startX - 100, ((WindowManager.LayoutParams) view.getLayoutParams()).x);
        assertEquals(startY + 20, ((WindowManager.LayoutParams) view.getLayoutParams()).y);
        touch(view, MotionEvent.ACTION_UP, 0, 360);
        int snapped = ((WindowManager.LayoutParams) view.getLayoutParams()).x;
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The release snaps x to 0 if the dragged x is left of half the screen width, otherwise to
        // the full width.
        assertEquals(startX - 100 < width / 2 ? 0 : width, snapped);
        app.foreground();
        // Returning to the foreground removes the floating view.
        assertEquals(null, floatView());
    }
}
