/*
 * Checks and requests all-files access, which exists only from Android 11 (API R); on older
 * versions the check reports true and the request does nothing.
 */
package com.zaldeto.android.center.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * 所有文件访问权限（Android 11 起）
 */
public class ExternalStorageUtils {

    private ExternalStorageUtils() {
    }

    /**
     * 是否有所有文件访问权限；Android 11 以下无此权限，视为已有
     */
    public static boolean isExternalStorageManager() {
        // Below API R this permission does not exist, so the method falls through to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 以主外部存储判断（与无参版本相同）
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return true;
    }

    /**
     * 打开本应用的所有文件访问权限设置页
     */
    public static void requestExternalStorageManager(Activity activity) {
        // Below API R there is no such settings page, and a null activity cannot start one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || activity == null) {
            return;
        }
        // The "package:" URI opens the page for this app alone; if that page is missing, the
        // fallback opens the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
        }
    }
}
