/*
 * Checks PreferenceHelper's static API against the shared preferences of a Robolectric
 * BaseApplication. The tests cover four things: savePreferences checks a whole batch's types
 * before writing any of it; the typed setters round-trip through their getters; loadDefaults fills
 * only absent keys; and listeners hear each saved key in insertion order. A last test checks the
 * 48-hour permission-check window. Every test goes through static calls on the same process-wide
 * preferences.
 */
package com.zaldeto.android.center.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldeto.android.center.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The preference rules: typed saves, defaults, listeners, the permission-check window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PreferenceHelperTest {

    @Test
    public void wrongTypeThrowsAndWritesNothingOfTheBatch() {
        // A LinkedHashMap keeps insertion order, so the valid boolean entry comes before the bad
        // one. A save that wrote entry by entry would already have stored SETTINGS_IS_NAV when the
        // bad entry threw.
        Map<BaseSettings, Object> batch = new LinkedHashMap<>();
        batch.put(BaseSettings.SETTINGS_IS_NAV, true);
        batch.put(BaseSettings.SETTINGS_CHECK_PERMISSION, 5); // Integer for a Long setting
        try {
            PreferenceHelper.savePreferences(batch);
            fail("expected InvalidClassException");
        } catch (InvalidClassException expected) {
            // expected
        }
        // The absent key proves that nothing of the failed batch reached storage, not even the
        // entry that came before the bad one.
        assertFalse(PreferenceHelper.getSharedPreferences().contains(BaseSettings.SETTINGS_IS_NAV.getId()));

        // The typed setters store what the getters read.
        PreferenceHelper.setOrderStatus(30);
        PreferenceHelper.setCheckPermissionTime(7L);
        // setGrabStatus takes an int while getGrabStatus answers a boolean; a stored 2 reads back
        // as false.
        PreferenceHelper.setGrabStatus(2);
        assertEquals(30, PreferenceHelper.getOrderStatus());
        assertEquals(7L, PreferenceHelper.getCheckPermissionTime());
        assertFalse(PreferenceHelper.getGrabStatus());
        // a null string clears the stored one
        PreferenceHelper.setOrderNo("WYC001");
        PreferenceHelper.setOrderNo(null);
        // Once null has cleared the order number, the getter answers "0" for the absent key.
        assertEquals("0", PreferenceHelper.getOrderNo());
    }

    @Test
    public void loadDefaultsAddsMissingKeysOnly() {
        // These two values are set before loadDefaults, and the checks after it show that they are
        // not overwritten.
        PreferenceHelper.setOrderNo("WYC001");
        PreferenceHelper.setFirstUse(false);
        PreferenceHelper.loadDefaults();

        // After loadDefaults, every BaseSettings key is present, named in the failure message by
        // its id.
        for (BaseSettings setting : BaseSettings.values()) {
            assertTrue(setting.getId(), PreferenceHelper.getSharedPreferences().contains(setting.getId()));
        }
        assertEquals("WYC001", PreferenceHelper.getOrderNo());
        assertFalse(PreferenceHelper.getFirstUse());
        // Defaults are stored with the types the getters read.
        assertTrue(PreferenceHelper.getOrderTtsStatus());
        assertEquals(0, PreferenceHelper.getOrderStatus());
        assertEquals(0L, PreferenceHelper.getCheckPermissionTime());
        assertEquals("", PreferenceHelper.getUserToken());
    }

    @Test
    public void listenersNotifiedPerKeyInOrder() throws InvalidClassException {
        List<String> calls = new ArrayList<>();
        ConfigurationListener first = (setting, value) -> calls.add("A " + setting + "=" + value);
        ConfigurationListener second = (setting, value) -> calls.add("B " + setting + "=" + value);
        // The listeners are registered in this order, A and then B, and that order shows in the
        // expected calls.
        PreferenceHelper.addConfigurationListener(first);
        PreferenceHelper.addConfigurationListener(second);
        try {
            Map<BaseSettings, Object> batch = new LinkedHashMap<>();
            batch.put(BaseSettings.DATA_LOCATION_LAT, "30.5");
            batch.put(BaseSettings.DATA_LOCATION_LNG, "114.3");
            PreferenceHelper.savePreferences(batch);
        } finally {
            PreferenceHelper.removeConfigurationListener(first);
            PreferenceHelper.removeConfigurationListener(second);
        }
        // The notification order is per key: every listener hears LAT before any of them hears
        // LNG, and within a key they are called in registration order.
        assertEquals(List.of("A DATA_LOCATION_LAT=30.5", "B DATA_LOCATION_LAT=30.5",
                "A DATA_LOCATION_LNG=114.3", "B DATA_LOCATION_LNG=114.3"), calls);
    }

    @Test
    public void permissionCheckUnableFor48Hours() {
        // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        long hour = 60L * 60 * 1000;
        // With no check time stored, the permission check is not blocked.
        assertFalse(PreferenceHelper.isCheckPermissionUnable());
        PreferenceHelper.setCheckPermissionTime(System.currentTimeMillis() - 47 * hour);
        // A check 47 hours ago is still inside the 48-hour window, so the check is blocked.
        assertTrue(PreferenceHelper.isCheckPermissionUnable());
        PreferenceHelper.setCheckPermissionTime(System.currentTimeMillis() - 49 * hour);
        // A check 49 hours ago is past the window, so the check is allowed again.
        assertFalse(PreferenceHelper.isCheckPermissionUnable());
    }
}
