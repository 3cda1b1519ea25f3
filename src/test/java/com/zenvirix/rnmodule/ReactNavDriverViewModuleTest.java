/*
 * Drives the React Native navigation map through AppLauncher. It renders the RN* parts and then
 * AMapNaviView, asks AMapNaviViewManager to calculate and start a route, and reads the events sent
 * to JS. Static instance fields on RNNextTurnTipView, RNChangeRoadAndBrige, RNOverviewButtonView
 * and ReactNavDriverViewModule hand the test the live views. setNavData and the privacy agreement
 * come before any rendering.
 */
package com.zenvirix.rnmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviView;
import com.facebook.react.JSBridge;
import com.facebook.react.bridge.ReadableMap;
import com.zaldeto.android.amap.cluster.view.ChangeRoadAndBrige;
import com.zenvirix.rnmodule.components.RNChangeRoadAndBrige;
import com.zenvirix.rnmodule.components.RNNextTurnTipView;
import com.zenvirix.rnmodule.components.RNOverviewButtonView;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The React Native navigation view (AMapNaviView with its RN* parts) and
 * AMapNaviViewManager, as JS drives them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNavDriverViewModuleTest {

    /**
     * Payload of the newest event with that name. With none sent, get(-1) throws and the test
     * fails at that point.
     */
    private static ReadableMap last(AppLauncher app, String event) {
        List<JSBridge.Message> events = app.events(event);
        return (ReadableMap) events.get(events.size() - 1).data;
    }

    @Test
    public void calculateGuideReportDrawTheTraceAndSwitchRoads() throws Exception {
        AppLauncher app = AppLauncher.start();
        try {
            // 行程中的订单 WYC20240003（中关村 → 国家体育场），司机在上车点，还没存过定位
            app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
            app.call("ReactNativeManager", "setNavData", "[{\"orderNo\":\"WYC20240003\",\"orderStatus\":40}]");
            for (String part : new String[]{"RNChangeRoadAndBrige", "RNTrafficProgressBar", "RNDriveWayLinear",
                    "RNNextTurnTipView", "RNOverviewButtonView", "RNZoomInIntersectionView"}) {
                app.render(part);
            }
            AMapNaviView view = (AMapNaviView) app.render("AMapNaviView");
            // Mounting the map sends onMapFinish once.
            assertEquals(1, app.events("onMapFinish").size());

            // isStartNav true starts guidance as soon as the route is ready, so no startNavi call
            // is needed here.
            app.call("AMapNaviViewManager", "calculateDriverCarRoute", "[{\"fromLat\":\"39.983424\",\"fromLng\":\"116.316978\","
                    + "\"toLat\":\"39.992894\",\"toLng\":\"116.396603\",\"isDisplayOverview\":true,\"isStartNav\":true}]");
            app.waitSeconds(2);
            // 算路成功先给 JS 全程的距离和时间，之后每秒一次引导信息（模拟导航，车速 100）
            assertEquals(1, app.events("onCalculateRouteSuccess").size());
            // The first update has empty next-road fields and the whole trip: 6.9 km, 11 minutes,
            // count 618. The key nexRoadDistance is spelled as the module sends it.
            assertTrue(app.events("onNaviInfoUpdate").stream().anyMatch(m -> m.data.toString().equals(
                    "{\"nextRoadName\":\"\",\"nexRoadDistance\":\"\",\"endDistance\":\"6.9公里\",\"endTime\":\"11分钟\",\"endTimeCount\":618}")));
            ReadableMap info = last(app, "onNaviInfoUpdate");
            // The latest update shows progress: the count fell from 618 to 613 and the distance to
            // 6.8 km, with a next road now known.
            assertEquals("第2段道路 435米 6.8公里 11分钟 613", info.getString("nextRoadName") + " " + info.getString("nexRoadDistance")
                    + " " + info.getString("endDistance") + " " + info.getString("endTime") + " " + info.getInt("endTimeCount"));
            // speed matches the emulator's 100; cameraSpeed 60 is the limit reported with the
            // camera.
            assertEquals(100, last(app, "onNavLocationChange").getInt("speed"));
            assertEquals(60, last(app, "onNavUpdateCameraInfo").getInt("cameraSpeed"));
            assertNotNull(RNNextTurnTipView.instance.nextTurnTipView.getDrawable());

            // 已走过的轨迹由后台给出（"lng,lat" 串），画成一条线
            List<Polyline> lines = view.getMap().getPolylines();
            // Only the server trace is drawn as a polyline, so exactly one exists, starting at the
            // route's from point.
            assertEquals(1, lines.size());
            assertEquals(List.of(new LatLng(39.983424, 116.316978), new LatLng(39.985, 116.33), new LatLng(39.987, 116.345)),
                    lines.get(0).getPoints());

            // 主辅路按钮传 1，桥上桥下按钮传 2
            ChangeRoadAndBrige roads = RNChangeRoadAndBrige.instance.changeRoadAndBrige;
            assertEquals(View.VISIBLE, roads.getVisibility());
            // Each click flips only its own label: the road button first, then the bridge button
            // leaves the road label as it was.
            app.click("切到辅路");
            assertEquals("切到主路 切到桥下", roads.changeRoadText.getText() + " " + roads.upDownBridgeText.getText());
            app.click("切到桥下");
            assertEquals("切到主路 切到桥上", roads.changeRoadText.getText() + " " + roads.upDownBridgeText.getText());

            // 全览按钮切到全览，locationCurrent 回到跟车
            app.call("AMapNaviViewManager", "navSetOverviewButtonView", "[]");
            // navSetOverviewButtonView attaches the button first; clicking it puts the map into
            // route overview.
            RNOverviewButtonView.instance.overviewButtonView.getOverviewButton().performClick();
            assertTrue(view.isRouteOverviewNow());
            app.call("AMapNaviViewManager", "locationCurrent", "[]");
            // Half a second lets the map return to following the car.
            app.waitSeconds(0.5);
            assertFalse(view.isRouteOverviewNow());

            // stopNavi 停止引导，startNavi 重新开始
            app.call("AMapNaviViewManager", "stopNavi", "[]");
            // Snapshot of the event count. No growth in 2 s proves stopNavi halted the per-second
            // updates, and growth after startNavi proves they resumed.
            int count = app.events("onNaviInfoUpdate").size();
            app.waitSeconds(2);
            assertEquals(count, app.events("onNaviInfoUpdate").size());
            app.call("AMapNaviViewManager", "startNavi", "[]");
            app.waitSeconds(1);
            assertTrue(app.events("onNaviInfoUpdate").size() > count);

            // 路口前先出车道，放大图这时还没有
            ReactNavDriverViewModule map = ReactNavDriverViewModule.instance;
            // Lanes may take up to 10 s to show. At that moment the crossing zoom view must still
            // be gone.
            assertTrue(app.waitUntil(() -> map.mDriveWayView.driveWayLinear.getVisibility() == View.VISIBLE, 10));
            assertEquals(View.GONE, map.mRealCrossView.getVisibility());
        } finally {
            app.stop();
        }
    }
}
