/*
 * Thin wrappers over android.util.Log that prefix every tag with CenterConstant.TAG_HEAD and fall
 * back to a fixed tag when the caller gives none.
 */
package com.zaldeto.android.center.util;

import android.util.Log;

import com.zaldeto.android.center.constant.CenterConstant;

/**
 * 日志工具
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "LogUtils";

    private LogUtils() {
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.e(CenterConstant.TAG_HEAD + tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(CenterConstant.TAG_HEAD + tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }
}
