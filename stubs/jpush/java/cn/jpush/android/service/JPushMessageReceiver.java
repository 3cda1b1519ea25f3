/* Stand-in for the push SDK's receiver base: a BroadcastReceiver that turns the push service's
 * intents (see cn.jpush.android.api.JPushSender) into its on... callbacks. The callbacks do
 * nothing here; the app's receiver overrides them. */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.JPushSender;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(JPushSender.EXTRA_EVENT);
        if (event == null) {
            Log.w("JPushStandIn", "intent without event: " + intent);
            return;
        }
        // Only the message, register, connected, alias and command events reach a callback in this
        // stub, so the notification, tag, mobile-number and notification-settings callbacks below
        // are never called from here, whereas the push SDK calls them when its own notifications
        // and operations report back.
        switch (event) {
            case JPushSender.EVENT_MESSAGE:
                CustomMessage customMessage = new CustomMessage();
                customMessage.messageId = intent.getStringExtra(JPushSender.EXTRA_MSG_ID);
                customMessage.title = intent.getStringExtra(JPushSender.EXTRA_TITLE);
                customMessage.message = intent.getStringExtra(JPushSender.EXTRA_MESSAGE);
                customMessage.extra = intent.getStringExtra(JPushSender.EXTRA_EXTRA);
                onMessage(context, customMessage);
                break;
            case JPushSender.EVENT_REGISTER:
                onRegister(context, intent.getStringExtra(JPushSender.EXTRA_REGISTRATION_ID));
                break;
            case JPushSender.EVENT_CONNECTED:
                onConnected(context, intent.getBooleanExtra(JPushSender.EXTRA_CONNECTED, false));
                break;
            case JPushSender.EVENT_ALIAS:
                JPushMessage jPushMessage = new JPushMessage();
                jPushMessage.setSequence(intent.getIntExtra(JPushSender.EXTRA_SEQUENCE, 0));
                jPushMessage.setAlias(intent.getStringExtra(JPushSender.EXTRA_ALIAS));
                jPushMessage.setErrorCode(intent.getIntExtra(JPushSender.EXTRA_ERROR_CODE, 0));
                onAliasOperatorResult(context, jPushMessage);
                break;
            case JPushSender.EVENT_COMMAND:
                CmdMessage cmdMessage = new CmdMessage();
                cmdMessage.cmd = intent.getIntExtra(JPushSender.EXTRA_CMD, 0);
                cmdMessage.errorCode = intent.getIntExtra(JPushSender.EXTRA_ERROR_CODE, 0);
                cmdMessage.msg = intent.getStringExtra(JPushSender.EXTRA_MESSAGE);
                onCommandResult(context, cmdMessage);
                break;
            default:
                Log.w("JPushStandIn", "unknown event " + event);
                break;
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
