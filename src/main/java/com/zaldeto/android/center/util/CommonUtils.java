/*
 * Small static helpers built on the application's PackageManager and Activity: reading manifest
 * meta-data, dialing a phone number and reading the version name. Each one logs and returns
 * quietly (null, "" or nothing) on bad input or lookup failure instead of throwing.
 */
package com.zaldeto.android.center.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldeto.android.center.base.BaseApplication;

/**
 * 通用工具
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    /**
     * 读取清单文件 application 下的 meta-data 值
     *
     * @param name meta-data 名称
     * @return 值（字符串、布尔、整数等），没有时为 null
     */
    public static Object getMetaData(String name) {
        // Returns null before BaseApplication has set its instance, so early callers get no value
        // instead of an exception.
        BaseApplication application = BaseApplication.getInstance();
        if (application == null) {
            LogUtils.e(TAG, "getMetaData " + name + ": application not created yet");
            return null;
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The Bundle keeps manifest types, so a numeric value comes back as an Integer and
            // callers such as NettyManger convert it with String.valueOf before parsing; metaData
            // is null when the application declares no meta-data.
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getMetaData " + name + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 拨打电话：有拨号权限时直接拨出，否则打开拨号界面
     *
     * @param phone    电话号码（可带引号等，只保留号码字符）
     * @param activity 当前页面
     */
    public static void call(String phone, Activity activity) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            LogUtils.e(TAG, "call: no activity or phone");
            return;
        }
        // Keeps only digits, "+", "*" and "#": "(010) 1234-5678" becomes "01012345678", and text
        // with none of these becomes empty and is rejected below.
        String number = phone.replaceAll("[^0-9+*#]", "");
        if (TextUtils.isEmpty(number)) {
            LogUtils.e(TAG, "call: invalid phone " + phone);
            return;
        }
        // ACTION_CALL needs CALL_PHONE to be granted; without it ACTION_DIAL opens the dialer with
        // the number filled in and lets the user place the call.
        boolean canCall = activity.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for the basic package info only; versionName itself may still be null,
            // which is returned as is.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getVersion: " + e.getMessage());
            return "";
        }
    }
}
