/*
 * Reads two device identifiers from system services; each method returns "" instead of null, so
 * callers can compare or concatenate the result without a null check.
 */
package com.zaldeto.android.center.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 设备信息
 */
public class AppUtil {

    private AppUtil() {
    }

    /**
     * 当前连接的 WiFi 的 BSSID，未连接时为 ""
     */
    public static String getWiFiBSSID(Context context) {
        // Goes through the application context so the service lookup is not tied to an Activity
        // that may be destroyed.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // The BSSID can be null when there is no current Wi-Fi connection, so both missing cases
        // collapse to "".
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return info.getBSSID();
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Settings.Secure.getString can return null, so the result is normalized to "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
