/*
 * Handles JPush callbacks; only custom messages drive app behavior. onMessage parses the extra
 * JSON, drops stale messages, forwards the type and info to the application's listener, then acts
 * on two types. A dispatch stores the parsed order in minfoBean and posts a run that speaks it 4.5
 * s later; a notice is spoken at once when flagged for reporting. Opening a notification starts an
 * activity by class name, and every other callback only logs or calls super.
 */
package com.zaldeto.android.center.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.google.gson.Gson;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.model.MessageInfoBean;
import com.zaldeto.android.center.model.OrderInfoBean;
import com.zaldeto.android.center.util.TTSUtils;

import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "PushMessageReceiver";
    /**
     * Written by onMessage and read by runnIngTimerRun when it fires. If two dispatches arrive
     * within 4.5 s, both delayed runs read the later order.
     */
    private OrderInfoBean minfoBean;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * receiver.
     */
    Handler mp3TimerHandler=new Handler();
    Runnable mp3TimerRun=new Runnable() {
        public void run() {


        }
    };


    Handler runnIngTimerHandler=new Handler();
    /**
     * Reads minfoBean when it runs, not when it was posted.
     */
    Runnable runnIngTimerRun=new Runnable() {
        public void run() {
            if(null != minfoBean){
               playMessage(minfoBean);
            }
        }
    };

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.d(TAG, "收到自定义消息回调 : " + customMessage.toString());
        try {
            // The notice is a JSON string nested inside extra. optString returns "" for a missing
            // key, and new JSONObject("") throws, so a message without a notice ends in the catch.
            JSONObject json = new JSONObject(customMessage.extra);

            JSONObject jsonNotice = new JSONObject(json.optString("notice"));
            // A missing msgType becomes "", which is non-null, so the switch does not throw and no
            // case matches.
            String type = jsonNotice.optString("msgType");
            String msgInfo = jsonNotice.optString("msgInfo");
            String time = jsonNotice.optString("timestamp");
            // Messages older than 3 minutes (180,000 ms) are dropped, and ones without a timestamp
            // are kept. A timestamp that is not numeric ends in the catch below.
            if(!TextUtils.isEmpty(time)) {
                long timeStamp = Long.parseLong(time);
                //3分钟
                if (System.currentTimeMillis() - timeStamp > 3 * 60 * 1000)
                    return;
            }
            // The listener receives every type before local handling, so the speech it stops comes
            // before the notice spoken below. Nothing is forwarded while no listener is set.
            if(BaseApplication.getInstance().jpushMessageListener!=null){
                BaseApplication.getInstance().jpushMessageListener.onMessage(type,msgInfo);
            }
            Gson gson =new Gson();
            switch (type) {
                //派单
                case "WYC_ORDER_DISPATCH":
                    mp3TimerHandler.postDelayed(mp3TimerRun, 1000*2+500);
                    // Parsing happens before the speech run is posted, so an order that fails to
                    // parse is never spoken.
                    minfoBean = gson.fromJson(msgInfo, OrderInfoBean.class);
                    // 1000*4+500 is 4,500 ms after the message arrives.
                    runnIngTimerHandler.postDelayed(runnIngTimerRun, 1000*4+500);
                    break;
                case "WYC_NOTICE_PUSH":
                    MessageInfoBean bean = gson.fromJson(msgInfo, MessageInfoBean.class);
                    // Only a report flag equal to 1 leads to speech; the message content is
                    // appended directly after the prefix.
                    if (bean.getIsReport() == 1) {
                        TTSUtils.getInstance().closeTTS();
                        TTSUtils.getInstance().playText("您有新消息" + bean.getMessageContent());
                    }
                    break;
            }


        } catch (Exception e) {
            // A missing or malformed message info ends here too.
            e.printStackTrace();
        }

    }

    private void playMessage(OrderInfoBean bean){
        TTSUtils.getInstance().closeTTS();
        String tipText = "";
        // The tip is added only when it is non-empty and parses above zero: a tip of "5" gives
        // ",小费5元", and "0" adds nothing.
        if (!TextUtils.isEmpty(bean.getTip()) && Float.parseFloat(bean.getTip()) > 0) {
            tipText = ",小费" + bean.getTip() + "元";
        }

        // Distance, addresses, kilometers and price are joined as the order carries them, with no
        // formatting.
        TTSUtils.getInstance().playText("实时，距您" + bean.getDistance() + "公里，从" + bean.getStartAddress() + "到" + bean.getEndAddress() + "，全程"
                + bean.getEstimateKilometer() + "公里，预估费用" + bean.getEstimatePrice() + "元" + tipText);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message){
        super.onNotifyMessageOpened(context,message);
        Log.d(TAG, "点击通知回调 : " + message.toString());
    try{
         //打开自定义的Activity
         Intent intent = new Intent();
         // setClassName with a Context resolves the class inside that context's own package.
         intent.setClassName(context, "com.zenvirix.MainActivity");
         // NEW_TASK is needed because a receiver's context is not an Activity. CLEAR_TOP brings an
         // existing instance to the front and finishes any activities above it.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
         context.startActivity(intent);
         }catch(Throwable e){
             Log.d(TAG, e.getMessage());
         }
    }

    /**
     * This callback and the tag, tag-check and mobile-number callbacks below only call super.
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        Log.d(TAG, "收到通知回调 : " + message.toString());

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        super.onNotifyMessageDismiss(context, message);
        Log.d(TAG, "清除通知回调 : " + message.toString());
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.d(TAG, "注册成功回调 接收Registration Id : " + registrationId);

    }

    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        super.onCommandResult(context, message);
        Log.d(TAG, "注册失败回调 : " + message.toString());
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        Log.d(TAG, "长连接状态回调 : " + isConnected);

    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage message) {
        super.onTagOperatorResult(context, message);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        super.onCheckTagOperatorResult(context, message);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage message) {
        super.onAliasOperatorResult(context, message);
        Log.d(TAG,
                "onAliasOperatorResult .. sequence = "
                        + message.getSequence() + " alias = "
                        + message.getAlias() + " getErrorCode = "
                        + message.getErrorCode());
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        super.onMobileNumberOperatorResult(context, message);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }




    public static int SET = 2;
    public static int ADD = 1;
    public static int GET = 4;
    public static int DELETE = 3;


}
