/* Push stand-in (not part of the push SDK): plays the push service's side. It delivers to the
 * app's receiver (the one the manifest declares for action cn.jpush.android.intent.RECEIVE_MESSAGE
 * with the package name as category) the intents the receiver turns into its on... callbacks:
 * custom messages, as the push server would send them, and the service's own answers (register,
 * connected, alias results, command results). */
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class JPushSender {
    private static final String TAG = "JPushStandIn";

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** 事件种类，取下面的 EVENT_* */
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_REGISTER = "register";
    public static final String EVENT_CONNECTED = "connected";
    public static final String EVENT_ALIAS = "alias";
    public static final String EVENT_COMMAND = "command";

    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTED = "cn.jpush.android.CONNECTED";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_CMD = "cn.jpush.android.CMD";

    /**
     * 推送一条自定义消息给本应用
     * @param title 标题
     * @param message 消息内容
     * @param extras 附加字段（JSON 字符串），应用从 CustomMessage.extra 读取
     * @return 消息 ID
     */
    public static String sendCustomMessage(Context context, String title, String message, String extras) {
        String msgId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_EVENT, EVENT_MESSAGE);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        deliver(context, intent);
        return msgId;
    }

    /**
     * 以清单声明的动作与类别广播给本应用的接收器（显式组件）
     */
    static void deliver(Context context, Intent event) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(event);
        intent.setAction(ACTION_RECEIVE_MESSAGE);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            Log.w(TAG, "no receiver for " + ACTION_RECEIVE_MESSAGE + ", broadcasting to the package");
            app.sendBroadcast(intent);
            return;
        }
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            app.sendBroadcast(explicit);
        }
    }
}
