/*
 * Native module that opens a date picker dialog from JS and passes the chosen date back through a
 * single-use callback. The dialog is hosted by the current React Activity or, failing that, the
 * main screen, and is built on that Activity's UI thread.
 */
package com.zenvirix.rndatemodule;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.view.timepicker.ChooseDateDialog;
import com.zenvirix.MainActivity;

import java.util.Calendar;

/**
 * 日期选择: JS 通过 NativeModules.RNDateModule.showDatePicker(callback) 打开 ChooseDateDialog,
 * 默认选中今天, 不能选今天以后的日期。点确定后回调 callback(year, month, day),
 * 都是不补零的字符串, month 从 1 开始; 点返回关闭, 不回调。
 */
public class RNDateModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNDateModule";

    public RNDateModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module by this exact string, so renaming it breaks the lookup.
        return "RNDateModule";
    }

    @ReactMethod
    public void showDatePicker(final Callback callback) {
        Activity activity = getCurrentActivity();
        // React Native may report no current Activity, for example while its host is paused or
        // being recreated, so the main screen's static reference is the fallback.
        if (activity == null) {
            activity = MainActivity.mainActivity;
        }
        if (activity == null || activity.isFinishing()) {
            LogUtils.e(TAG, "======> showDatePicker 没有可用的页面");
            return;
        }
        final Activity host = activity;
        // React methods run on the native modules thread, not the UI thread, so the dialog is
        // built and shown on the Activity's UI thread.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Calendar today = Calendar.getInstance();
                ChooseDateDialog dialog = new ChooseDateDialog(host);
                // Calendar.MONTH is zero-based and is passed to the dialog unchanged.
                dialog.setData(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH));
                dialog.setChooseDateListener(new ChooseDateDialog.Callback() {
                    @Override
                    public void onChooseBack(String year, String month, String day) {
                        // React Native callbacks are single-use, and each dialog holds the
                        // callback from its own showDatePicker call.
                        callback.invoke(year, month, day);
                    }
                });
                dialog.show();
            }
        });
    }
}
