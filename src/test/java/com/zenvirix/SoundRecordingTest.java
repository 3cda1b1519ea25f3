/*
 * Drives trip recording end to end through the JS bridge. After the privacy agreement, recording
 * is refused until the recording permission is granted, and finishing is rejected while no order
 * is set. A started recording runs in SoundRecordingService until finishAudioRecording stops the
 * service and answers the file's URI. The calls must come in this order because each reply depends
 * on state left by the earlier ones: the granted permission, the order set with
 * setAudioRecordingOrder, and the running service.
 */
package com.zenvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.JSBridge;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Trip recording: JS asks for the recording permission, records an order and gets the file.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundRecordingTest {

    @Test
    public void recordsTheOrderAndAnswersItsFile() {
        AppLauncher app = AppLauncher.start();
        try {
            app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
            // The permission is not granted at launch, so the check answers false before any
            // request is made.
            assertEquals(false, app.call("ReactNativeManager", "getIsAudioPremiss", "[]").value());
            // Without the permission nothing records.
            assertEquals(false, app.call("ReactNativeManager", "startAudioRecording", "[]").value());
            assertEquals(null, app.service(SoundRecordingService.class));

            JSBridge.Reply open = app.call("ReactNativeManager", "openAudioPremiss", "[]");
            // openAudioPremiss only answers once the permission request is resolved, so its reply
            // is read after the grant.
            app.grant();
            assertEquals(true, open.value());
            assertEquals(true, app.call("ReactNativeManager", "getIsAudioPremiss", "[]").value());

            // No order set: finishing rejects.
            JSBridge.Reply none = app.call("ReactNativeManager", "finishAudioRecording", "[]");
            assertTrue(none.rejected());

            app.call("ReactNativeManager", "setAudioRecordingOrder", "[\"A1\"]");
            assertEquals(true, app.call("ReactNativeManager", "startAudioRecording", "[]").value());
            assertTrue(app.service(SoundRecordingService.class) != null);

            JSBridge.Reply done = app.call("ReactNativeManager", "finishAudioRecording", "[]");
            // Finishing answers asynchronously, after the recording stops, so the test waits up to
            // 3 s for the reply instead of reading it at once.
            assertTrue(app.waitUntil(done::answered, 3));
            assertEquals(null, app.service(SoundRecordingService.class));
            String path = (String) done.value();
            // The path is a file URI inside the order's own folder under Bmdj/driver/sound/A1/,
            // and the file name ends with the order number and the .amr extension.
            assertTrue(path, path.startsWith("file://") && path.endsWith("_A1.amr") && path.contains("/Bmdj/driver/sound/A1/"));
            assertTrue(new File(path.substring("file://".length())).isFile());

            // Recording the same order again answers the new recording.
            app.call("ReactNativeManager", "setAudioRecordingOrder", "[\"A1\"]");
            app.call("ReactNativeManager", "startAudioRecording", "[]");
            JSBridge.Reply again = app.call("ReactNativeManager", "finishAudioRecording", "[]");
            assertTrue(app.waitUntil(again::answered, 3));
            // Both files share the order's folder, and the new path sorts after the first one, so
            // the reply names the new recording rather than the earlier file.
            assertTrue(((String) again.value()).compareTo(path) > 0);
        } finally {
            app.stop();
        }
    }
}
