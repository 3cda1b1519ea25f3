package com.zenvirix.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and plays a calls file: system property `calls`, else environment variable
 * CALLS, else calls/start.calls. Run with
 * `mvn -q -B test -Dtest=AppStart -Dcalls=calls/start.calls`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void play() {
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            calls = System.getenv("CALLS");
        }
        if (calls == null || calls.isEmpty()) {
            calls = "calls/start.calls";
        }
        AppLauncher app = AppLauncher.start();
        try {
            app.play(calls);
        } finally {
            app.stop();
        }
    }
}
