/*
 * Tests the push path end to end through AppLauncher. A pushed notice is a JSON object whose
 * notice field holds another JSON string with msgType, msgInfo and an optional timestamp. Order
 * dispatches reach JS as an EventReminder event and are spoken after a delay, stale notices are
 * dropped, other types reach the application's listener, and alias results appear in the
 * receiver's log. Each test starts a fresh app with storage and phone permissions granted and the
 * map privacy terms accepted, and stops it afterwards.
 */
package com.zaldeto.android.center.jpush;

import android.os.Looper;

import com.facebook.react.JSBridge;
import com.facebook.react.bridge.ReadableMap;
import com.zaldeto.android.center.base.BaseApplication;
import com.zenvirix.start.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages and the push alias, through the push stand-in's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private AppLauncher app;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        // speech starts with all-files access and the three permissions
        app.grant("MANAGE_EXTERNAL_STORAGE", "READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE");
        // Accepts the map SDK privacy terms through the React Native module, as JS would, before
        // any push arrives.
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The extras of a push: {"notice": "{msgType, msgInfo, timestamp}"}. */
    private static String notice(String type, String msgInfo, Long timestamp) throws Exception {
        JSONObject notice = new JSONObject().put("msgType", type).put("msgInfo", msgInfo);
        if (timestamp != null) {
            notice.put("timestamp", String.valueOf(timestamp));
        }
        // The inner notice is nested as a string, not an object: for type T the extras read
        // {"notice":"{\"msgType\":\"T\",...}"}.
        return new JSONObject().put("notice", notice.toString()).toString();
    }

    private static String order(String tip) throws Exception {
        return new JSONObject().put("orderNo", "O1").put("orderStatus", 20).put("distance", "1.2")
                .put("startAddress", "汉口站").put("endAddress", "武昌站").put("estimateKilometer", "12")
                .put("estimatePrice", "30").put("tip", tip).toString();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void orderDispatchReachesJsAndIsSpokenFourAndAHalfSecondsLater() throws Exception {
        app.push(notice("WYC_ORDER_DISPATCH", order("5"), System.currentTimeMillis()));
        List<JSBridge.Message> events = app.events("EventReminder");
        assertEquals(1, events.size());
        ReadableMap event = (ReadableMap) events.get(0).data;
        assertEquals("RefushOrderInfo", event.getString("name"));
        assertEquals(1, event.getInt("type"));
        // Nothing is spoken at 4000 ms and the announcement appears after 500 ms more, so the
        // delay lies between 4 and 4.5 seconds.
        idle(4000);
        assertTrue(app.spoken().isEmpty());
        idle(500);
        // The sentence is built from the order's fields: distance 1.2, the start and end
        // addresses, estimateKilometer 12, estimatePrice 30 and a tip of 5.
        assertEquals("实时，距您1.2公里，从汉口站到武昌站，全程12公里，预估费用30元,小费5元",
                app.spoken().get(app.spoken().size() - 1));
    }

    @Test
    public void staleMessagesAreDroppedAndEveryOtherTypeReachesTheListener() throws Exception {
        List<String> got = new ArrayList<>();
        BaseApplication.getInstance().setListener((type, content) -> got.add(type + " " + content));
        long now = System.currentTimeMillis();
        // Ages of 181 s and 170 s bracket the cut-off: the first notice is dropped and the second
        // passes, while a notice with no timestamp is kept.
        app.push(notice("WYC_NOTICE_PUSH", "{\"isReport\":1,\"messageContent\":\"旧\"}", now - 181_000));
        app.push(notice("SOMETHING_NEW", "{\"a\":1}", now - 170_000));
        app.push(notice("WYC_NOTICE_PUSH", "{\"isReport\":1,\"messageContent\":\"新\"}", null));
        app.push(notice("WYC_NOTICE_PUSH", "{\"isReport\":0,\"messageContent\":\"静\"}", now));
        assertEquals(Arrays.asList("SOMETHING_NEW {\"a\":1}",
                "WYC_NOTICE_PUSH {\"isReport\":1,\"messageContent\":\"新\"}",
                "WYC_NOTICE_PUSH {\"isReport\":0,\"messageContent\":\"静\"}"), got);
        // Only the notice with isReport 1 is spoken, as 您有新消息 followed by its messageContent. The
        // isReport 0 notice is delivered but silent, and the dropped 旧 notice is neither.
        assertEquals(Arrays.asList("您有新消息新"), app.spoken());
        // a notice without its message info is passed on and nothing more is spoken
        app.push(notice("WYC_NOTICE_PUSH", null, now));
        // A null msgInfo reaches the listener as an empty string.
        assertEquals("WYC_NOTICE_PUSH ", got.get(got.size() - 1));
        assertEquals(Arrays.asList("您有新消息新"), app.spoken());

        // a tip of zero is not spoken
        app.push(notice("WYC_ORDER_DISPATCH", order("0"), now));
        idle(4500);
        // With a tip of 0, the last spoken sentence has no tip part.
        assertFalse(app.spoken().get(app.spoken().size() - 1).contains("小费"));
    }

    @Test
    public void aliasIsSetAndDeletedThroughThePushService() {
        ShadowLog.clear();
        app.call("ReactNativeManager", "setAlias", "[\"driver7\"]");
        app.call("ReactNativeManager", "deleteAlias", "[]");
        List<String> results = new ArrayList<>();
        // Results are read back from the receiver's log, one line per alias operation.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushMessageReceiver")) {
            if (item.msg.startsWith("onAliasOperatorResult")) {
                results.add(item.msg);
            }
        }
        // Sequences 2 and 3 are the set and the delete, in call order. Both report error code 0,
        // and the delete still names the alias.
        assertEquals(Arrays.asList(
                "onAliasOperatorResult .. sequence = 2 alias = driver7 getErrorCode = 0",
                "onAliasOperatorResult .. sequence = 3 alias = driver7 getErrorCode = 0"), results);
    }
}
