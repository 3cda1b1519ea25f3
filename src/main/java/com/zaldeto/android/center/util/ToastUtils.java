/*
 * Shows a toast from any thread. Each message is logged with its kind and then shown on the main
 * thread, directly if the call is already there, otherwise posted through a main-looper Handler.
 * Empty text or a missing application instance shows nothing.
 */
package com.zaldeto.android.center.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaldeto.android.center.base.BaseApplication;

/**
 * 提示工具：成功、错误、警告、信息四种提示，任何线程都可调用
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void success(String msg) {
        show(msg, Toast.LENGTH_SHORT, "success");
    }

    public static void error(String msg) {
        show(msg, Toast.LENGTH_LONG, "error");
    }

    public static void warning(String msg) {
        show(msg, Toast.LENGTH_LONG, "warning");
    }

    public static void info(String msg) {
        show(msg, Toast.LENGTH_SHORT, "info");
    }

    private static void show(String msg, int duration, String kind) {
        if (TextUtils.isEmpty(msg) || BaseApplication.getInstance() == null) {
            return;
        }
        LogUtils.i("ToastUtils", kind + ": " + msg);
        // The application instance is read again when the toast runs, not when it is posted.
        Runnable showToast = () -> Toast.makeText(BaseApplication.getInstance(), msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            MAIN_HANDLER.post(showToast);
        }
    }
}
