/*
 * Opens ReactNativeBaseActivity from MainActivity with a module name, a props bundle and a title,
 * then checks the mounted screen, the loading dialog and closing through dimissVC. The static
 * field ReactNativeBaseActivity.reactNativeBaseActivity must point at the open screen and return
 * to null once it is dismissed. MainActivity.mainActivity has to be set by AppLauncher.start
 * before the intent can be built from it.
 */
package com.zenvirix.rnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvirix.MainActivity;
import com.zenvirix.R;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The React Native screen activity, as the detail screen opens it for the phone check.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBaseActivityTest {

    @Test
    public void showsTheNamedScreenWithTitleAndProps() {
        AppLauncher app = AppLauncher.start();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("orderNo", "A1");
            Intent intent = new Intent(MainActivity.mainActivity, ReactNativeBaseActivity.class);
            intent.putExtra("moduleName", "DriverSignPhoneScreen");
            intent.putExtra("moduleBundle", bundle);
            intent.putExtra("navTitle", "手机号验证");
            MainActivity.mainActivity.startActivity(intent);
            // pump runs the queued start so the activity exists before it is looked up.
            app.pump();

            ReactNativeBaseActivity screen = app.activity(ReactNativeBaseActivity.class);
            assertSame(screen, ReactNativeBaseActivity.reactNativeBaseActivity);
            assertSame(screen, app.topActivity());
            // The bundle reaches JS as props: the log line holds the module name followed by the
            // bundle as JSON.
            assertTrue(app.lines().contains("mount DriverSignPhoneScreen {\"orderNo\":\"A1\"}"));
            assertEquals("手机号验证", ((TextView) screen.findViewById(R.id.title)).getText().toString());

            // Loading goes onto the screen in front.
            app.call("ReactNativeManager", "showLoading", "[]");
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The dialog's context wraps the screen, not MainActivity, so loading attaches to
            // whatever activity is in front.
            assertSame(screen, ((ContextWrapper) loading.getContext()).getBaseContext());
            app.call("ReactNativeManager", "hideLoading", "[]");

            // dimissVC is spelled as the module exposes it. Dismissing the named screen clears the
            // static field and brings MainActivity back to the top.
            app.call("ReactNativeManager", "dimissVC", "[\"DriverSignPhoneScreen\", false]");
            assertNull(ReactNativeBaseActivity.reactNativeBaseActivity);
            assertSame(MainActivity.mainActivity, app.topActivity());
        } finally {
            app.stop();
        }
    }
}
