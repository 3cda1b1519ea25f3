/*
 * Opens the system screen that asks the user to exempt this app from battery optimization, and
 * falls back to the general settings list when that request screen is absent.
 */
package com.zaldeto.android.center.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 电池优化白名单
 */
public class BatteryWhiteListUtils {

    private BatteryWhiteListUtils() {
    }

    /**
     * 请求把本应用加入忽略电池优化的名单，让后台接单、定位不被系统限制
     */
    @SuppressLint("BatteryLife")
    public static void addWhiteList(Activity activity) {
        if (activity == null) {
            return;
        }
        // The "package:" URI names this app, so the dialog asks about it directly instead of
        // showing the whole list.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            // Starting the request does not mean the user granted it; this method does not report
            // the user's choice.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有请求页时打开电池优化设置列表
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }
}
