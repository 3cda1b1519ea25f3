package com.zenvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OrderTrackTest {

    /** setNavData binds the order (trace config from the backend, track started), null unbinds. */
    @Test
    public void setNavDataBindsOrderTrackAndNullUnbinds() {
        AMapTrackManger.instance = null; // as in a new process: no track left bound by earlier tests
        AppLauncher app = AppLauncher.start();
        try {
            app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
            AMapTrackManger track = AMapTrackManger.getInstance();
            track.uploadSwitch = 1; // as on a device (the manifest turns emulation on, which switches it off)
            app.call("ReactNativeManager", "setNavData", "[{\"orderNo\":\"WYC20240003\",\"orderStatus\":40}]");
            assertTrue(app.waitUntil(() -> "3003".equals(track.trackId), 5));
            assertEquals("1001", track.serviceId);
            assertEquals("WYC20240003", PreferenceHelper.getOrderNo());
            assertTrue(app.backend().requests().stream()
                    .anyMatch(r -> r.startsWith("POST /wyc/order/traceConfig") && r.contains("WYC20240003")));
            assertTrue(app.waitUntil(() -> ShadowLog.getLogs().stream()
                    .anyMatch(l -> l.msg.equals("定位采集开启成功")), 3));

            // The track web upload goes to the bound order's trace.
            track.trackPointUpdate();
            assertTrue(app.waitUntil(() -> app.backend().requests().stream()
                    .anyMatch(r -> r.startsWith("POST /track/point/upload") && r.contains("\"trid\":3003")), 5));

            app.call("ReactNativeManager", "setNavData", "[null]");
            assertEquals("", track.currentOrderNo);
            assertEquals("", track.serviceId);
            assertEquals("", PreferenceHelper.getOrderNo());
        } finally {
            app.stop();
        }
    }
}
