/*
 * Feeds push payloads into the launched app and checks how AppService reacts. The checks cover the
 * EventReminder event sent to JS with its name and type number, the text spoken, and whether the
 * stored order is cleared or bound. In the background they also cover notifications and the
 * reopening of MainActivity. The last test checks the background prompt spoken on pause and from
 * the 20-minute task, only once a user token is stored. setUp grants storage and phone permissions
 * and sets the AMap privacy flag before any push.
 */
package com.zenvirix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.facebook.react.JSBridge;
import com.facebook.react.bridge.ReadableMap;
import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.thread.RepeatTask;
import com.zenvirix.start.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppService's side of the pushes, and the background speech.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServicePushTest {
    /**
     * Every push in these tests carries this order, with orderNo O1 and status 20.
     */
    private static final String ORDER = "{\"orderNo\":\"O1\",\"orderStatus\":20}";
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        app.grant("MANAGE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE");
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The notice holds msgType, the order as a JSON string in msgInfo, and a timestamp. The whole
     * notice is then nested as a string under "notice", so the payload is JSON inside JSON.
     */
    private void push(String type) throws Exception {
        JSONObject notice = new JSONObject().put("msgType", type).put("msgInfo", ORDER)
                .put("timestamp", String.valueOf(System.currentTimeMillis()));
        app.push(new JSONObject().put("notice", notice.toString()).toString());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void everyTypeReachesJsWithItsNumberPromptAndUnbinding() throws Exception {
        // Each row gives a push type, the JS event name, the type number, the spoken text and the
        // unbinding flag. A null means no event, nothing spoken or the order kept.
        String[][] table = {
                // type, event, number, spoken, unbinds
                {"ORDER_ALLOT", "intercityRefushOrderInfo", "1", null, null},
                {"ORDER_CHANG_ALLOT", "intercityRefushOrderInfo", "2", "订单被改派", null},
                {"ORDER_CANCEL", "intercityRefushOrderInfo", "3", null, null},
                {"ORDER_PAY_SUCCESS", "intercityRefushOrderInfo", "4", null, null},
                {"TRIP_CANCEL", "intercityRefushOrderInfo", "5", "行程被取消", null},
                {"ORDER_GRAB", "intercityRefushOrderInfo", "6", null, null},
                {"WYC_ORDER_PASSENGER_CANCEL", "RefushOrderInfo", "2", null, "y"},
                {"WYC_ORDER_CUSTOMER_CANCEL", "RefushOrderInfo", "3", null, "y"},
                {"WYC_ORDER_CUSTOMER_END_TRIP", "RefushOrderInfo", "4", "有订单已被客服结束行程", "y"},
                {"WYC_ORDER_CUSTOMER_UPDATE_PRICE", "RefushOrderInfo", "5", "有订单已被客服修改金额", null},
                {"WYC_ORDER_PASSENGER_PAY_NOTICE_DRIVER", "RefushOrderInfo", "6", "有订单已被乘客支付", null},
                {"WYC_REFUND_DEDUCT", "RefushOrderInfo", "7", "有退款扣减请注意查看", null},
                {"REWARD", "RefushOrderInfo", "8", "有活动奖励请注意查看", null},
                {"WYC_ATTRACTION_ORDER_DISPATCH", "RefushOrderInfo", "8", "您有新的包车订单，请提前做好准备", null},
                {"WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH", null, null, "乘客已更新目的地，请及时与乘客沟通并规划行程", null},
                {"WYC_APPOINT_ORDER_NOTICE_DRIVER", null, null, "您有预约单即将开始行程，请提前做好准备", null},
                {"WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER", null, null, "乘客预支付成功，已自动为你开始行程", null},
                {"UNKNOWN_TYPE", null, null, null, null},
        };
        for (String[] row : table) {
            // Event and speech counts are taken before each push, so a row checks only what its
            // own push added.
            int events = app.events("EventReminder").size();
            int said = app.spoken().size();
            // Resetting the order to O0 and 30 before each push makes an unbinding visible.
            PreferenceHelper.setOrderNo("O0");
            PreferenceHelper.setOrderStatus(30);
            push(row[0]);
            List<JSBridge.Message> sent = app.events("EventReminder");
            // Each row must add exactly one event, or none when its event column is null.
            assertEquals(row[0], events + (row[1] == null ? 0 : 1), sent.size());
            if (row[1] != null) {
                ReadableMap event = (ReadableMap) sent.get(sent.size() - 1).data;
                assertEquals(row[0], row[1], event.getString("name"));
                assertEquals(row[0], Integer.parseInt(row[2]), event.getInt("type"));
                assertEquals("O1", event.getMap("params").getString("orderNo"));
            }
            List<String> texts = app.spoken().subList(said, app.spoken().size());
            assertEquals(row[0], row[3] == null ? Collections.emptyList() : Collections.singletonList(row[3]), texts);
            // Unbinding rows clear the order number to "" and the status to 0. The rest keep O0
            // and 30, so none of these types binds O1.
            assertEquals(row[0], row[4] == null ? "O0" : "", PreferenceHelper.getOrderNo());
            assertEquals(row[0], row[4] == null ? 30 : 0, PreferenceHelper.getOrderStatus());
        }
        // a notice the receiver speaks is not cut off by AppService
        app.push(new JSONObject().put("notice", new JSONObject().put("msgType", "WYC_NOTICE_PUSH")
                .put("msgInfo", "{\"isReport\":1,\"messageContent\":\"明日限行\"}").toString()).toString());
        // With isReport set to 1, the message content is spoken after 您有新消息.
        assertEquals("您有新消息明日限行", app.spoken().get(app.spoken().size() - 1));
        // The TTS engine is read from TTSUtils' private textToSpeech field, to check it was not
        // stopped after speaking.
        assertFalse(shadowOf((TextToSpeech) ReflectionHelpers.getField(TTSUtils.getInstance(), "textToSpeech")).isStopped());
        // in the foreground no notification is shown and nothing is reopened
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void dispatchInTheBackgroundBindsNotifiesAndReopensTheMainScreenAfterThreeSeconds() throws Exception {
        // In the background a dispatch binds the pushed order: O1 with status 20.
        app.background();
        push("WYC_ORDER_DISPATCH");
        assertEquals("O1", PreferenceHelper.getOrderNo());
        assertEquals(20, PreferenceHelper.getOrderStatus());
        // The notification uses id 999, and tapping it opens MainActivity.
        Notification shown = notifications().getNotification(999);
        assertEquals("来新订单了", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.zenvirix.MainActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // At 2.9 s the app is still in the background; by 3.1 s the launcher logs MainActivity
        // brought to front and the flag is false, so the reopen falls between the two.
        app.waitSeconds(2.9);
        assertTrue(BaseApplication.getInstance().appIsBlack);
        app.waitSeconds(0.2);
        assertTrue(app.lines().contains("brought to front MainActivity"));
        assertFalse(BaseApplication.getInstance().appIsBlack);

        // the booking reminder only notifies
        app.background();
        // The booking reminder reuses id 999 with its own title, and after 3.5 s the app is still
        // in the background, so it does not reopen anything.
        push("WYC_APPOINT_ORDER_NOTICE_DRIVER");
        assertEquals("预约单即将开始通知",
                notifications().getNotification(999).extras.getString(Notification.EXTRA_TITLE));
        app.waitSeconds(3.5);
        assertTrue(BaseApplication.getInstance().appIsBlack);
    }

    @Test
    public void backgroundIsSpokenOnPauseAndEveryTwentyMinutesOnlyForALoggedInDriver() {
        String prompt = "应用已退至后台，为保证app正常运行，请保持app前台运行";
        app.background();
        // Without a stored user token, going to the background speaks nothing.
        assertFalse(app.spoken().contains(prompt));
        app.foreground();

        app.call("ReactNativeManager", "setUserToken", "[\"7\",\"t1\",\"2\"]");
        app.background();
        // Once setUserToken has stored a token, one pause speaks the prompt exactly once.
        assertEquals(Collections.singletonList(prompt), app.spoken());
        // The private 20-minute task is read by reflection and run directly instead of waiting for
        // it.
        RepeatTask task20Min = ReflectionHelpers.getField(AppService.instance, "pollingOrderTask20Min");
        task20Min.run();
        assertEquals(Collections.nCopies(2, prompt), app.spoken());
        app.foreground();
        task20Min.run();
        // Run in the foreground, the task speaks nothing, so the count stays at 2.
        assertEquals(2, app.spoken().size());
    }
}
