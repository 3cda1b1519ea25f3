/* Stand-in for the push SDK's entry point: init registers the device (a registration id kept in
 * the app's preferences) once collection is authorised; setAlias/deleteAlias keep the alias and
 * answer through the receiver's onAliasOperatorResult, by broadcast, as the push service does. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushStandIn";
    private static final String PREFS = "jpush_standin";
    /** 命令编号：初始化 */
    public static final int CMD_INIT = 1;
    /** 未授权采集时初始化失败 */
    public static final int ERROR_NOT_AUTHORISED = 1001;

    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (!JCollectionAuth.getAuth(context)) {
            Log.w(TAG, "init refused: collection not authorised");
            Intent intent = new Intent();
            intent.putExtra(JPushSender.EXTRA_EVENT, JPushSender.EVENT_COMMAND);
            intent.putExtra(JPushSender.EXTRA_CMD, CMD_INIT);
            intent.putExtra(JPushSender.EXTRA_ERROR_CODE, ERROR_NOT_AUTHORISED);
            intent.putExtra(JPushSender.EXTRA_MESSAGE, "collection not authorised");
            JPushSender.deliver(context, intent);
            return;
        }
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString("registration_id", null);
        if (registrationId == null) {
            // The stub makes the registration id locally from a random UUID and keeps it in
            // preferences. The real SDK gets the id from the push server.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registration_id", registrationId).apply();
        }
        if (debugMode) {
            Log.d(TAG, "init, registration id " + registrationId);
        }
        Intent register = new Intent();
        register.putExtra(JPushSender.EXTRA_EVENT, JPushSender.EVENT_REGISTER);
        register.putExtra(JPushSender.EXTRA_REGISTRATION_ID, registrationId);
        JPushSender.deliver(context, register);
        Intent connected = new Intent();
        connected.putExtra(JPushSender.EXTRA_EVENT, JPushSender.EVENT_CONNECTED);
        connected.putExtra(JPushSender.EXTRA_CONNECTED, true);
        JPushSender.deliver(context, connected);
    }

    /**
     * 设置别名，结果由 onAliasOperatorResult 回调
     */
    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        answerAlias(context, sequence, alias);
    }

    /**
     * 删除别名，结果由 onAliasOperatorResult 回调（alias 为被删除的别名）
     */
    public static void deleteAlias(Context context, int sequence) {
        SharedPreferences prefs = prefs(context);
        String alias = prefs.getString("alias", null);
        prefs.edit().remove("alias").apply();
        answerAlias(context, sequence, alias);
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        if (debugMode) {
            Log.d(TAG, "alias operation " + sequence + ": " + alias);
        }
        Intent intent = new Intent();
        intent.putExtra(JPushSender.EXTRA_EVENT, JPushSender.EVENT_ALIAS);
        intent.putExtra(JPushSender.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushSender.EXTRA_ALIAS, alias);
        // Every alias operation reports error code 0 here. The real SDK answers through the push
        // server and can report failures, such as timeouts.
        intent.putExtra(JPushSender.EXTRA_ERROR_CODE, 0);
        JPushSender.deliver(context, intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
