package com.zenvirix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceScratchTest {
    @Test
    public void scratch() {
        ShadowLog.stream = System.out;
        AppLauncher app = AppLauncher.start();
        app.grant("MANAGE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE");
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
        AMapTrackManger m = AMapTrackManger.getInstance();
        m.uploadSwitch = 1;
        m.serviceId = "1"; m.terminalId = "2"; m.trackId = "3";
        m.startTrackPonts();
        app.pump();
        LocationManager lm = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        for (double lat : new double[]{30.50, 30.51, 30.52}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat); fix.setLongitude(114.3);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        PreferenceHelper.setOrderNo("O1");
        m.queryDistance();
        app.pump();
        System.out.println("SCRATCH distance " + m.distance);
        m.stopTrackPonts();
        app.pump();
        System.out.println("SCRATCH sid after stop '" + m.serviceId + "'");
        app.call("ReactNativeManager", "payAliPay", "[{\"orderInfo\":\"a=1\"}]");
        app.call("ReactNativeManager", "authAliPay", "[{\"authInfo\":\"b=2\"}]");
        app.waitSeconds(0.5);
        System.out.println("SCRATCH toasts " + app.toasts() + " events " + app.events("EventReminder"));
        app.stop();
    }
}
