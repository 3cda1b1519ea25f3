/*
 * Checks going online against the dispatch-centre stub behind the launcher. startService opens the
 * connection and sends a login line, then point uploads; stopService halts them; a missing plate
 * number closes the connection. Other tests skip the timers: online() fills AppService's
 * messageInfo, opens the connection and builds the 1 s, 3 s and 30 s polling tasks, whose run()
 * each test calls by hand. This lets each upload's type and points be matched to the stored order
 * status and the point buffers.
 */
package com.zenvirix;

import com.zaldeto.android.center.base.BaseApplication;
import com.zaldeto.android.center.netty.NettyManger;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.thread.RepeatTask;
import com.zaldeto.android.thread.TimeoutThreadPoolExecutor;
import com.zenvirix.start.AppLauncher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Going online (dispatch connection, login, point uploads by order status).
 */
@RunWith(RobolectricTestRunner.class)
public class GoingOnlineTest {
    private AppLauncher app;
    /**
     * The number of dispatch lines that next() has already consumed.
     */
    private int seen;
    private RepeatTask task1s, task3s, task30s;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
    }

    @After
    public void tearDown() {
        // Stopping the service ends any timers a test left running before the app stops.
        app.call("ReactNativeManager", "stopService", "[]");
        app.stop();
    }

    private List<String> messages() {
        return app.dispatch().messages();
    }

    /** The next line the dispatch centre reads. */
    private JSONObject next() throws Exception {
        // Waits up to 5 s for a line past seen, then parses it and advances seen by one; it fails
        // with "no message" otherwise.
        assertTrue("no message", app.waitUntil(() -> messages().size() > seen, 5));
        return new JSONObject(messages().get(seen++));
    }

    @Test
    public void startServiceLogsInThenUploadsEveryThreeSecondsUntilStopped() throws Exception {
        // bizType 2 and vehicleTypeId "5" come out in the uploads as callType "2-5".
        app.call("ReactNativeManager", "startService",
                "[{\"token\":\"t1\",\"driverId\":\"7\",\"cityCode\":\"420100\",\"plateNum\":\"鄂A1234\",\"bizType\":2,\"vehicleTypeId\":\"5\"}]");
        JSONObject login = next();
        assertEquals("t1", login.getString("token"));
        assertEquals("1", login.getString("userType"));
        // The first line is the login: it has userType "1" and no points.
        assertFalse(login.has("points"));

        JSONObject upload = next();
        assertEquals("鄂A1234", upload.getString("plateNum"));
        assertEquals("2-5", upload.getString("callType"));
        // With no order stored, the first upload has type 1.
        assertEquals(1, upload.getInt("uploadMsgType"));
        // The points field is a JSON array carried as a string, so it is parsed a second time.
        assertTrue(new JSONArray(upload.getString("points")).length() > 0);

        app.call("ReactNativeManager", "stopService", "[]");
        int count = messages().size();
        // 3.5 s is longer than one 3 s period, so an upload still scheduled would have added a
        // line.
        app.waitSeconds(3.5);
        assertEquals(count, messages().size());
    }

    @Test
    public void missingPlateNumClosesTheConnectionAndUploadsNothing() {
        app.call("ReactNativeManager", "startService",
                "[{\"token\":\"t1\",\"driverId\":\"7\",\"cityCode\":\"420100\",\"bizType\":2,\"vehicleTypeId\":\"5\"}]");
        app.waitSeconds(1);
        // The probe is sent straight to the connection. Its absence shows the connection itself is
        // closed, not just that uploads are skipped.
        NettyManger.getInstance().sendMessage("{\"probe\":1}");
        app.waitSeconds(0.5);
        for (String m : messages()) {
            assertFalse(m, m.contains("points") || m.contains("probe"));
        }
    }

    /** Fills the driver as startService does and opens the connection, without the timers. */
    private AppService online() throws Exception {
        AppService service = AppService.instance;
        NettyManger.MessageInfo info = service.messageInfo;
        info.setToken("t1");
        info.setUserId("7");
        info.setAreaCode("420100");
        info.setPlateNum("鄂A1234");
        info.setCallType("2-5");
        // Opening the connection sends the login line, which next() consumes and checks here.
        service.openConnect();
        assertEquals("1", next().getString("userType"));
        // the tasks are only built, each run() called by hand
        TimeoutThreadPoolExecutor executor = BaseApplication.getInstance().getExecutor();
        // The tasks are built but never started, so no timer fires during these tests.
        task1s = new AppTask.PollingOrderTask1S(executor, 0, -1, 1000, TimeUnit.MILLISECONDS);
        task3s = new AppTask.PollingOrderTask3S(executor, 0, -1, 3000, TimeUnit.MILLISECONDS);
        task30s = new AppTask.PollingOrderTask30S(executor, 0, -1, 30000, TimeUnit.MILLISECONDS);
        return service;
    }

    @Test
    public void uploadTypeFollowsTheStoredOrderStatusAndThe30sBatchIsType4() throws Exception {
        AppService service = online();
        // Each pair is a stored order status and the upload type expected for it. In these
        // samples, 21 to 39 give 3, 40 to 50 give 2, and 0 and 51 give 1.
        int[][] cases = {{0, 1}, {21, 3}, {39, 3}, {40, 2}, {50, 2}, {51, 1}};
        for (int[] c : cases) {
            PreferenceHelper.setOrderStatus(c[0]);
            task3s.run();
            assertEquals("status " + c[0], c[1], next().getInt("uploadMsgType"));
        }
        // Status 30 is set in both messageInfo and the preferences, so the 1 s task's point lands
        // in the 30 s batch, which is sent as type 4.
        service.messageInfo.setOrderStatus(30);
        PreferenceHelper.setOrderStatus(30);
        task1s.run();
        task30s.run();
        assertEquals(4, next().getInt("uploadMsgType"));
    }

    @Test
    public void pointBuffersFeedThe3sAnd30sUploadsByOrderState() throws Exception {
        AppService service = online();
        // This stored latitude is what the buffered points carry as lat.
        PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, "30.5");
        // The static buffers are cleared so points from earlier runs do not change the counts
        // below.
        AppTask.driverOriginalPointInfoList3S.clear();
        AppTask.driverOriginalPointInfoList30S.clear();

        // during an order the 3 s upload sends only what the 1 s task buffered
        service.messageInfo.setOrderStatus(30);
        PreferenceHelper.setOrderStatus(30);
        task1s.run();
        task1s.run();
        task3s.run();
        JSONArray points = new JSONArray(next().getString("points"));
        // Two 1 s runs buffered two points, and the 3 s upload sends both.
        assertEquals(2, points.length());
        assertEquals("30.5", points.getJSONObject(0).getString("lat"));
        task3s.run();
        // The 3 s buffer is emptied once sent, so the next upload carries an empty array.
        assertEquals("[]", next().getString("points"));
        task30s.run();
        JSONObject batch = next();
        assertEquals(4, batch.getInt("uploadMsgType"));
        // The 30 s batch holds the same two points, so each 1 s run feeds both buffers.
        assertEquals(2, new JSONArray(batch.getString("points")).length());
        // an empty 30 s buffer sends nothing: the next line is the 3 s upload
        task30s.run();
        task3s.run();
        assertEquals(3, next().getInt("uploadMsgType"));

        // outside an order the 30 s batch stays and the 3 s upload adds a fresh point
        service.messageInfo.setOrderStatus(0);
        PreferenceHelper.setOrderStatus(0);
        task1s.run();
        task30s.run();
        task3s.run();
        JSONObject idle = next();
        assertEquals(1, idle.getInt("uploadMsgType"));
        assertEquals(2, new JSONArray(idle.getString("points")).length());
    }
}
