/*
 * Tests the order detail map screen, driven the way JS drives it. open launches the app with every
 * permission granted, agrees to privacy, sets the token, binds the order with setNavData, opens it
 * with openNavUI, and waits for the title. update resends setNavData for the bound order with a
 * chosen status and flags. The screen's reaction is read from its views, the orderInfo steps sent
 * to JS, the dialogs, and the backend request log. Some tests change the backend's orders and
 * cancelRule by reflection to alter its answers.
 */
package com.zenvirix.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviView;
import com.facebook.react.JSBridge;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.DateConvertUtils;
import com.zenvirix.MainActivity;
import com.zenvirix.R;
import com.zenvirix.SoundRecordingService;
import com.zenvirix.rnmodule.ReactNativeBaseActivity;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The order detail screen, opened by JS with openNavUI on the seeded orders.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverOrderDetailActivityTest {
    /**
     * The bridge module name every JS call goes to.
     */
    private static final String RN = "ReactNativeManager";
    private AppLauncher app;
    /**
     * Set by open; it stays null in the view model test, which never opens the screen.
     */
    private DriverOrderDetailActivity screen;

    @After
    public void tearDown() {
        // app is still null if a test failed before starting it, so only a started launcher is
        // stopped.
        if (app != null) app.stop();
    }

    /** The driver, all permissions given and no location stored yet; JS binds the order and opens it. */
    private void open(String orderNo, int status) {
        app = AppLauncher.start();
        app.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "ACCESS_BACKGROUND_LOCATION", "READ_EXTERNAL_STORAGE",
                "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE", "MANAGE_EXTERNAL_STORAGE", "SYSTEM_ALERT_WINDOW",
                "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        app.call(RN, "setAMapPrivacyAgreeStatus", "[1]");
        app.call(RN, "setUserToken", "[\"t1\",\"t1\",\"2\"]");
        app.call(RN, "setNavData", "[{\"orderNo\":\"" + orderNo + "\",\"orderStatus\":" + status + "}]");
        app.call(RN, "openNavUI", "[{\"orderNo\":\"" + orderNo + "\"}]");
        screen = app.activity(DriverOrderDetailActivity.class);
        // The title is filled once the order details arrive, so waiting on it means later view
        // reads see a loaded order.
        assertTrue("order not shown", app.waitUntil(() -> text(R.id.title).length() > 0, 5));
    }

    /** JS's update of the open order (setNavData); isFirst 1 redraws the screen for the status. */
    private void update(int status, int isFirst, int checkPhone, int needPrePay, int psgPay) {
        // The order number comes from preferences, where open's setNavData stored it, so every
        // update targets the open order; isFirst, needPrePay, isPsgPay and isCheckUserPhone are
        // passed as 0 or 1.
        app.call(RN, "setNavData", "[{\"orderNo\":\"" + PreferenceHelper.getOrderNo() + "\",\"orderStatus\":" + status
                + ",\"isFirst\":" + isFirst + ",\"totalPrice\":\"\",\"needPrePay\":" + needPrePay + ",\"isPsgPay\":" + psgPay
                + ",\"isCheckUserPhone\":" + checkPhone + ",\"driverArriveStartAddressTime\":\"2024-05-01 08:00:00\"}]");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The driver drags the slider's thumb from the left end to the right end. */
    private void slide() {
        // Drags the sliding_button 1000 px to the right with no vertical movement.
        app.drag("sliding_button", 1000, 0);
    }

    private void confirm() {
        // Presses the latest alert's positive button, then pump runs the queued work so its
        // effects show before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.pump();
    }

    /** The orderInfo steps sent to JS, as "type orderNo". */
    private List<String> steps() {
        List<String> steps = new ArrayList<>();
        // Only orderInfo events count; each is recorded as its type, a space, and the order number
        // from params, e.g. "2 WYC20240001".
        for (JSBridge.Message m : app.events("EventReminder")) {
            ReadableMap data = (ReadableMap) m.data;
            if ("orderInfo".equals(data.getString("name"))) {
                steps.add(data.getInt("type") + " " + data.getMap("params").getString("orderNo"));
            }
        }
        return steps;
    }

    private boolean requested(String prefix) {
        // Requests are logged as method, path, then body, so a prefix can also pin the start of
        // the body.
        return app.backend().requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    private String last(List<String> list) {
        // Answers "" for an empty list, so an equality check on no steps fails cleanly instead of
        // throwing.
        return list.isEmpty() ? "" : list.get(list.size() - 1);
    }

    @Test
    public void pickupOrderLoadsUploadsItsRouteAndSlidesToArrival() {
        // Status 21 opens the screen in the pickup state.
        open("WYC20240001", 21);
        assertEquals("去接乘客", text(R.id.title));
        assertEquals("13元", text(R.id.tv_current_price));
        assertEquals("8001", text(R.id.tv_passenger_phone));
        assertFalse(shown(R.id.ll_back));
        assertTrue(shown(R.id.menu) && shown(R.id.tv_right));
        // the pickup route goes up 5 s after it is calculated; only a trip sends its navigation route
        assertTrue(app.waitUntil(() -> requested("POST /wyc/order/driverRoute {\"duration\""), 8));
        assertFalse(requested("POST /wyc/order/navigationRoute"));

        slide();
        // Sliding during pickup sends step 2 for this order.
        assertEquals("2 WYC20240001", last(steps()));

        // -10: the bottom panel goes and the screen closes a second later
        update(-10, 1, 0, 0, 0);
        assertFalse(shown(R.id.bottom_view));
        // The screen closes a second after status -10, so 1.2 s covers that delay.
        app.waitSeconds(1.2);
        assertNull(app.activity(DriverOrderDetailActivity.class));
    }

    @Test
    public void cancelRulesCancelCallPassengerWaitPickupEndAndDismiss() {
        open("WYC20240002", 30);
        // the icon shows the server's rules, the text cancels at once
        app.click("menu");
        // The menu dialog's text follows the backend's cancelRule: the period, the count, and
        // whether a fee is charged.
        assertEquals("提示 / 每日可取消3次,取消收取5元费用 / 知道了", last(app.dialogs()));
        confirm();
        // The rule object is changed in place, so the next menu click gets the weekly,
        // free-of-charge text, and then the not-allowed text.
        JsonObject rule = ReflectionHelpers.getField(app.backend(), "cancelRule");
        rule.addProperty("isCharge", 0);
        rule.addProperty("limitDriverCancelPeriod", "week");
        app.click("menu");
        assertEquals("提示 / 每周可取消3次,取消不收费 / 知道了", last(app.dialogs()));
        confirm();
        rule.addProperty("isAllowCancel", 0);
        app.click("menu");
        assertEquals("提示 / 不允许取消 / 知道了", last(app.dialogs()));
        confirm();
        // tv_right cancels straight away, with no rules dialog, and sends step 7.
        app.click("tv_right");
        assertEquals("7 WYC20240002", last(steps()));

        // the passenger's number comes from the server and is dialled
        app.click("rl_call_passenger");
        confirm();
        // The dial intent goes outside the app and carries the number the server returned for the
        // passenger.
        assertTrue(app.lines().stream().anyMatch(l -> l.startsWith("started activity (outside)") && l.contains("tel:13800138002")));
        app.back();

        // Status 20 with isFirst 1 redraws the screen as waiting for pickup, with the back button
        // and the menu shown.
        update(20, 1, 0, 0, 0);
        assertEquals("待接驾", text(R.id.title));
        assertTrue(shown(R.id.ll_back) && shown(R.id.menu));
        slide();
        // Sliding in this state sends step 12.
        assertEquals("12 WYC20240002", last(steps()));
        update(50, 1, 0, 0, 0);
        // Status 50 clears the stored order number.
        assertEquals("", PreferenceHelper.getOrderNo());

        // dimissVC, given the detail screen's controller name, closes the screen.
        app.call(RN, "dimissVC", "[\"DriverOrderDetailViewController\",true]");
        assertNull(app.activity(DriverOrderDetailActivity.class));
    }

    @Test
    public void arrivedOrderShowsWaitingTimeChecksPrePayRecordingPhoneAndPrePayPush() {
        open("WYC20240002", 30);
        assertEquals("等待乘客上车", text(R.id.title));
        assertTrue(shown(R.id.menu));
        // the waiting-time marker stands above the driver and is redrawn every second
        AMapNaviView map = screen.findViewById(R.id.navi_view);
        // The waiting-time marker is picked as the one whose vertical anchor is above 1.5, which
        // places its icon above the driver's position.
        Marker marker = map.getMap().getMapScreenMarkers().stream()
                .filter(m -> m.getAnchorV() > 1.5f).findFirst().get();
        Object icon = marker.getIcon();
        app.waitSeconds(5.5);
        // After 5.5 s the marker holds a different icon object, showing it was redrawn.
        assertNotSame(icon, marker.getIcon());
        // no route is sent while waiting for the passenger
        assertFalse(requested("POST /wyc/order/driverRoute") || requested("POST /wyc/order/navigationRoute"));

        // pre-pay required and not paid: the step is refused and the order asked for again
        update(30, 1, 1, 1, 0);
        assertEquals("待乘客支付", text(R.id.title));
        slide();
        assertEquals("提示 / 请联系乘客付款后重试! / 知道了", last(app.dialogs()));
        confirm();
        assertEquals("11 WYC20240002", last(steps()));
        // isFirst 0 leaves the screen as it is, while isPsgPay 1 lets the same slide send step 4.
        update(30, 0, 1, 1, 1);
        slide();
        assertEquals("4 WYC20240002", last(steps()));

        // no phone check: recording permission first, then the passenger's phone check screen
        update(30, 1, 0, 0, 0);
        slide();
        assertTrue(last(app.dialogs()).startsWith("行程录音授权"));
        confirm();
        app.grant();
        ReactNativeBaseActivity check = app.activity(ReactNativeBaseActivity.class);
        // The phone check is a React Native screen, chosen by its module name extra.
        assertEquals("DriverSignPhoneScreen", check.getIntent().getStringExtra("moduleName"));
        // JS gets the order's fields as props
        Map<?, ?> props = (Map<?, ?>) app.bridge().messages().stream().filter(m -> m.kind.equals("mount"))
                .reduce((a, b) -> b).get().data;
        assertEquals("WYC20240002", ((Map<?, ?>) props.get("orderInfoBean")).get("orderNo"));

        // the passenger pre-pays: the trip starts at once and the order is asked for again
        app.push(push("WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER", "{\"orderNo\":\"WYC20240002\"}"));
        assertEquals("行程中", text(R.id.title));
        assertEquals("11 WYC20240002", last(steps()));

        // waiting for a passenger again: the marker's time runs once more
        update(30, 1, 0, 0, 0);
        app.waitSeconds(1);
        // reduce keeps the last matching marker, the one drawn for the new wait.
        Marker again = map.getMap().getMapScreenMarkers().stream().filter(m -> m.getAnchorV() > 1.5f).reduce((a, b) -> b).get();
        Object waiting = again.getIcon();
        app.waitSeconds(1.5);
        assertNotSame(waiting, again.getIcon());
    }

    @Test
    public void tripShowsPriceUploadsRouteAndFollowsPushes() {
        // Status 40 opens the screen in the trip state.
        open("WYC20240003", 40);
        assertEquals("行程中", text(R.id.title));
        assertEquals("38.60元", text(R.id.tv_current_price));
        assertFalse(shown(R.id.ll_order_detail_view) || shown(R.id.menu));
        // A trip starts the recording service on its own.
        assertTrue(app.service(SoundRecordingService.class) != null);
        // both routes go up; the answer (the travelled trace) is drawn
        assertTrue(app.waitUntil(() -> requested("POST /wyc/order/driverRoute"), 8));
        assertTrue(requested("POST /wyc/order/navigationRoute {\"orderNo\":\"WYC20240003\""));
        List<Polyline> lines = ((AMapNaviView) screen.findViewById(R.id.navi_view)).getMap().getPolylines();
        // The first polyline starts at the first point of the travelled trace that the backend
        // answered.
        assertEquals(116.316978, lines.get(0).getPoints().get(0).longitude, 1e-6);

        slide();
        // Sliding during a trip sends step 5.
        assertEquals("5 WYC20240003", last(steps()));

        // the passenger changes the destination: the driver confirms and the route goes there
        app.push(push("WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH", "{\"orderNo\":\"WYC20240003\",\"newLat\":\"40.01\",\"newLng\":\"116.45\"}"));
        assertEquals("提示 / 目的地已更新,点击切换 / 确认", last(app.dialogs()));
        confirm();
        // After confirmation, the latest navigationRoute request carries the new destination's
        // coordinates.
        assertTrue(app.waitUntil(() -> requested("POST /wyc/order/navigationRoute")
                && last(app.backend().requests().stream().filter(r -> r.contains("navigationRoute")).toList())
                .contains("{\"latitude\":40.01,\"longitude\":116.45}"), 8));

        app.push(push("WYC_ORDER_PASSENGER_CANCEL", "{\"orderNo\":\"WYC20240003\"}"));
        // The cancel push closes the screen, shows its dialog, returns to MainActivity, clears the
        // stored order, and stops the recording.
        assertNull(app.activity(DriverOrderDetailActivity.class));
        assertEquals("提示 / 当前订单已被乘客取消 / 知道了", last(app.dialogs()));
        assertTrue(app.topActivity() instanceof MainActivity);
        assertEquals("", PreferenceHelper.getOrderNo());
        assertNull(app.service(SoundRecordingService.class));

        // the next trip is recorded too
        ((Map<String, JsonObject>) ReflectionHelpers.getField(app.backend(), "orders")).get("WYC20240001").addProperty("orderStatus", 40);
        app.call(RN, "setNavData", "[{\"orderNo\":\"WYC20240001\",\"orderStatus\":40}]");
        app.call(RN, "openNavUI", "[{\"orderNo\":\"WYC20240001\"}]");
        assertTrue(app.waitUntil(() -> app.service(SoundRecordingService.class) != null, 5));
    }

    /** The free-cancel rule: status 30 and more than waitMinute (5) whole minutes since arrival. */
    @Test
    public void freeCancelAfterMoreThanTheWaitingMinutes() {
        // Only the launcher is started; the view model is called directly, without the screen.
        app = AppLauncher.start();
        DriverOrderMapViewModel viewModel = new DriverOrderMapViewModel();
        List<Message> answers = new ArrayList<>();
        // Each posted message is stored as a copy, so the list keeps the values as they were
        // posted.
        viewModel.getData().observeForever(m -> answers.add(Message.obtain(m)));
        Map<String, JsonObject> orders = ReflectionHelpers.getField(app.backend(), "orders");
        // Each case is an order number, an arrival offset in seconds from now, and the expected
        // title. −361 s is 6 whole minutes, more than 5, so the free-cancel text follows. −330 s
        // is 5 whole minutes, not more than 5, so the plain question follows. WYC20240001 falls
        // outside the status-30 rule and gets the plain question even after an hour. WYC0 is not
        // in the backend, so the request fails.
        String[][] cases = {
                {"WYC20240002", "-361", "您已等待乘客超过5分钟，可无责取消，是否确定取消？"},
                {"WYC20240002", "-330", "您确定要取消订单?"},
                {"WYC20240001", "-3600", "您确定要取消订单?"},
                {"WYC0", "0", "数据请求失败，请重新请求"}};
        for (String[] c : cases) {
            // Only orders the backend knows get an arrival time; the unknown order keeps its
            // failure.
            if (orders.containsKey(c[0])) {
                // The arrival time is now plus the offset, formatted as a date-time string.
                orders.get(c[0]).addProperty("driverArriveStartAddressTime", DateConvertUtils.timeStampToDate(
                        System.currentTimeMillis() + Long.parseLong(c[1]) * 1000, "yyyy-MM-dd HH:mm:ss"));
            }
            int before = answers.size();
            viewModel.getDriverCancelTitle(c[0]);
            assertTrue(app.waitUntil(() -> answers.size() > before, 5));
            Message answer = answers.get(before);
            assertEquals(c[0], c[2], answer.obj);
            // Titles come with what 90; the failure message comes with what 91.
            assertEquals(c[2].startsWith("数据") ? 91 : 90, answer.what);
        }
    }

    static String push(String type, String info) {
        Gson gson = new Gson();
        // The push is JSON-encoded twice: msgType and msgInfo form a JSON string, which becomes
        // the notice field of the outer JSON, with info already a JSON string inside it.
        return gson.toJson(Map.of("notice", gson.toJson(Map.of("msgType", type, "msgInfo", info))));
    }
}
