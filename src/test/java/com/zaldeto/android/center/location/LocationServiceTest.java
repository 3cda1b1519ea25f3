/*
 * Drives the location service end to end through the launched app, over the React Native bridge.
 * The test reads the stored location, then grants the location permissions, enables GPS and stubs
 * the geocoder. It then starts updates, feeds two simulated fixes and checks what getLocation, the
 * preferences and the application's static latitude hold. tearDown stops location updates before
 * stopping the app, so no listener is left running when the app goes away.
 */
package com.zaldeto.android.center.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocationClient;
import com.facebook.react.bridge.ReadableMap;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location, fed through Robolectric's LocationManager and Geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
    }

    @After
    public void tearDown() {
        LocationService.getInstance().stopLocation();
        app.stop();
    }

    /**
     * Calls getLocation with an empty JSON argument array and returns the bridge's answer as a
     * map.
     */
    private ReadableMap location() {
        return app.call("ReactNativeManager", "getLocation", "[]").map();
    }

    @Test
    public void startUpdateLocationStoresEachFixAndGetLocationAnswersIt() {
        // Before any permission is granted or any fix arrives, getLocation already answers a
        // stored position and address.
        assertEquals("30.59324443557507", location().getString("lat"));
        assertEquals("武汉市政府", location().getString("address"));

        app.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION",
                "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE");
        BaseApplication context = BaseApplication.getInstance();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled here because the fixes simulated below are created for that
        // provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "湖北省武汉市江汉区解放大道");
        Bundle extras = new Bundle();
        extras.putString("adcode", "420103");
        address.setExtras(extras);
        // Every reverse lookup by the AMap client's geocoder now returns this one address. Its
        // address line and its adcode extra are what the final checks expect as address and
        // cityCode.
        shadowOf(AMapLocationClient.getGeocoder(context)).setFromLocation(Collections.singletonList(address));

        // The argument list is a JSON array, here holding a single false.
        app.call("ReactNativeManager", "startUpdateLocation", "[false]");
        // Two fixes arrive in turn, and the stored lat must be the second one's (30.59), so each
        // fix overwrites the last.
        for (double lat : new double[]{30.58, 30.59}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(114.27);
            fix.setSpeed(8.5f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
            // Idling the main looper for 3 s lets the service handle each fix before the next one
            // is simulated.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        ReadableMap stored = location();
        assertEquals("30.59", stored.getString("lat"));
        assertEquals("114.27", stored.getString("lng"));
        assertEquals("湖北省武汉市江汉区解放大道", stored.getString("address"));
        assertEquals("420103", stored.getString("cityCode"));
        // The speed of 8.5 is stored as a string under DATA_LOCATION_AD_SPEED.
        assertEquals("8.5", PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_AD_SPEED.getId(), ""));
        assertEquals(30.59, BaseApplication.Latitude, 1e-9);
    }
}
