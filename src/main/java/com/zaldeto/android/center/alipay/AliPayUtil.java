/*
 * Runs Alipay authorisation on a new background thread and posts the result map back through the
 * caller's Handler. The what field tells the handler which message it is.
 */
package com.zaldeto.android.center.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * 支付宝授权
 */
public class AliPayUtil {

    /**
     * 授权结果的 what
     */
    public static final int SDK_AUTH_FLAG = 1;

    /**
     * 在子线程中调用支付宝授权（authV2 会阻塞），结果 Map 通过 handler 发回，what == 1
     */
    public static void authAliPay(final String authInfo, final Activity activity, final Handler handler) {
        // Each call starts its own thread. Nothing here limits concurrent calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = Message.obtain();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                // The message is handled on the handler's thread; the handler must be non-null or
                // this thread throws.
                handler.sendMessage(msg);
            }
        }, "alipay-auth").start();
    }
}
