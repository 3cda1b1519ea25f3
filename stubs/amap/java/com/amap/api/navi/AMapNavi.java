/* Stand-in for the AMap navigation SDK: the navigator (one shared instance). There are no road
   data, GPS or native engine here, so a route is the straight legs between the given points
   (start, way points, end), measured with the haversine formula, timed at a fixed average speed,
   and cut into steps of at most STEP_LENGTH metres (a junction between steps). Guidance drives
   the car along the route on a main-thread tick and reports, through AMapNaviListener, the
   location, guidance info, lanes and enlarged junction before each junction, speed cameras ahead,
   voice texts, way points and arrival; ParallelRoadListener gets the main/side road and
   on/under bridge status, which switchParallelRoad changes. All callbacks run on the main thread. */
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.IconType;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

    private static final double EARTH_RADIUS = 6371000;     // m
    private static final int DRIVE_AVERAGE_SPEED = 40;      // km/h, drive route time
    private static final int RIDE_AVERAGE_SPEED = 15;       // km/h, ride route time
    private static final int DRIVE_LIMIT_SPEED = 60;        // km/h, limit of drive roads and their cameras
    private static final int STEP_LENGTH = 500;             // m, longest step between junctions
    private static final int LANE_DISTANCE = 200;           // m before a junction: lanes and voice
    private static final int CROSS_DISTANCE = 100;          // m before a junction: enlarged junction
    private static final int CAMERA_DISTANCE = 300;         // m: cameras reported ahead
    private static final long TICK_MS = 1000;

    private static final int ROUTE_DRIVE = 0;
    private static final int ROUTE_RIDE = 1;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> naviListeners = new ArrayList<>();
    private final List<ParallelRoadListener> parallelRoadListeners = new ArrayList<>();

    private int broadcastMode;
    private boolean serviceAreaDetailsEnable;
    private AMapNaviOnlineCarHailingType onlineCarHailingType = AMapNaviOnlineCarHailingType.NONE;
    private int emulatorSpeed = 60;
    private int routeId;

    private Route route;
    private AMapNaviPath naviPath;

    // 引导状态
    private boolean navigating;
    private int naviType;
    private double travelled;
    private int laneStep = -1;
    private int crossStep = -1;
    private int cameraIndex = -1;
    private int passedWayPoints;
    private int parallelFlag;
    private int elevatedFlag;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!navigating) {
                return;
            }
            travelled = Math.min(route.length, travelled + currentSpeed() / 3.6 * TICK_MS / 1000.0);
            report();
            if (travelled >= route.length) {
                arrive();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            MapsInitializer.initialize(context);
            instance = new AMapNavi();
        }
        return instance;
    }

    static AMapNavi current() {
        return instance;
    }

    /** Stops guidance and releases the shared navigator; getInstance then makes a new one. */
    public static synchronized void destroy() {
        if (instance != null) {
            final AMapNavi navi = instance;
            instance = null;
            onMain(new Runnable() {
                @Override
                public void run() {
                    navi.stopGuidance();
                    navi.handler.removeCallbacksAndMessages(null);
                    navi.naviListeners.clear();
                    navi.parallelRoadListeners.clear();
                }
            });
        }
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !naviListeners.contains(listener)) {
            naviListeners.add(listener);
        }
    }

    public void addParallelRoadListener(ParallelRoadListener listener) {
        if (listener != null && !parallelRoadListeners.contains(listener)) {
            parallelRoadListeners.add(listener);
        }
    }

    /**
     * This mode and the two values set below are only stored: no route, callback or spoken text
     * reads them here, whereas the SDK uses the broadcast mode to choose how much guidance it
     * speaks.
     */
    public void setBroadcastMode(int mode) {
        this.broadcastMode = mode;
    }

    public void setServiceAreaDetailsEnable(boolean enable) {
        this.serviceAreaDetailsEnable = enable;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        this.onlineCarHailingType = type == null ? AMapNaviOnlineCarHailingType.NONE : type;
    }

    /** km/h of emulated guidance. */
    public void setEmulatorNaviSpeed(int speed) {
        if (speed > 0) {
            this.emulatorSpeed = speed;
        }
    }

    // ---------------------------------------------------------------- route calculation

    /**
     * Drive route from the first start point through the way points to the first end point; the
     * strategy has no effect (there is one way: straight). The result comes on the main thread.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
        return calculate(start, wayPoints, end, ROUTE_DRIVE);
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return calculate(from, null, to, ROUTE_RIDE);
    }

    private boolean calculate(NaviLatLng start, List<NaviLatLng> wayPoints, NaviLatLng end, final int type) {
        final List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(end);
        boolean valid = true;
        for (NaviLatLng p : points) {
            valid &= isValid(p);
        }
        final boolean ok = valid;
        // 算路是异步的：结果总在主线程的下一轮回调
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ok) {
                    AMapCalcRouteResult result = new AMapCalcRouteResult(AMapCalcRouteResult.ERROR_INVALID_POINT);
                    for (AMapNaviListener l : listeners()) {
                        l.onCalculateRouteFailure(result.getErrorCode());
                        l.onCalculateRouteFailure(result);
                    }
                    return;
                }
                // 新路线替换旧路线，旧路线上的引导随之结束
                stopGuidance();
                route = new Route(copy(points), type);
                naviPath = new AMapNaviPath(route.points, (int) Math.round(route.length), route.timeAt(0));
                int[] ids = {++routeId};
                AMapCalcRouteResult result = new AMapCalcRouteResult(AMapCalcRouteResult.SUCCESS);
                for (AMapNaviListener l : listeners()) {
                    l.onCalculateRouteSuccess(ids);
                    l.onCalculateRouteSuccess(result);
                }
                for (AMapNaviListener l : listeners()) {
                    l.onTrafficStatusUpdate();
                }
            }
        });
        return ok;
    }

    /** The last calculated route, or null before the first success. */
    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /**
     * Traffic along the route from startPos metres over distance metres (0: to the end), one entry
     * per step. No traffic feed exists here and the car drives at an even speed: every stretch is
     * smooth (1).
     */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        List<AMapTrafficStatus> statuses = new ArrayList<>();
        if (route == null) {
            return statuses;
        }
        double from = Math.max(0, Math.min(startPos, route.length));
        double to = distance > 0 ? Math.min(route.length, from + distance) : route.length;
        for (Step step : route.steps) {
            double length = Math.min(step.end, to) - Math.max(step.start, from);
            if (length > 0) {
                statuses.add(new AMapTrafficStatus(1, (int) Math.round(length)));
            }
        }
        return statuses;
    }

    // ---------------------------------------------------------------- guidance

    /** type: NaviType.GPS (1) or NaviType.EMULATOR (2). False when there is no route. */
    public boolean startNavi(final int type) {
        if (naviPath == null || (type != NaviType.GPS && type != NaviType.EMULATOR)) {
            return false;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                stopGuidance();
                navigating = true;
                naviType = type;
                travelled = 0;
                for (AMapNaviListener l : listeners()) {
                    l.onStartNavi(type);
                }
                speak("开始导航，全程" + distanceText(route.length) + "，预计" + Math.max(1, route.timeAt(0) / 60) + "分钟");
                // Every guidance start reports main road and on the bridge, so either switch is
                // offered on any route; the SDK reports these only where a parallel road or bridge
                // really exists.
                setParallelStatus(1, 1);
                report();
                handler.postDelayed(tick, TICK_MS);
            }
        });
        return true;
    }

    public void stopNavi() {
        onMain(new Runnable() {
            @Override
            public void run() {
                stopGuidance();
            }
        });
    }

    /**
     * 1: between the main road and the side road; 2: between on and under the bridge. Only while
     * guidance runs (there is a road to switch from).
     */
    public void switchParallelRoad(final int parallelType) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!navigating) {
                    return;
                }
                if (parallelType == 1 && parallelFlag > 0) {
                    setParallelStatus(parallelFlag == 1 ? 2 : 1, elevatedFlag);
                    speak(parallelFlag == 1 ? "已切换到主路" : "已切换到辅路");
                } else if (parallelType == 2 && elevatedFlag > 0) {
                    setParallelStatus(parallelFlag, elevatedFlag == 1 ? 2 : 1);
                    speak(elevatedFlag == 1 ? "已切换到桥上" : "已切换到桥下");
                }
            }
        });
    }

    private void stopGuidance() {
        if (!navigating) {
            return;
        }
        navigating = false;
        handler.removeCallbacks(tick);
        hideJunction();
        setParallelStatus(0, 0);
    }

    /**
     * GPS guidance reads no position fix here: the car advances at the route's fixed average
     * speed, 40 km/h for a drive and 15 km/h for a ride, while emulated guidance uses the emulator
     * speed, 60 km/h unless set.
     */
    private int currentSpeed() {
        return naviType == NaviType.EMULATOR ? emulatorSpeed : route.averageSpeed;
    }

    /** Reports where the car is now: location, guidance info, junction, cameras, way points. */
    private void report() {
        NaviLatLng coord = route.pointAt(travelled);
        int speed = currentSpeed();
        AMapNaviLocation location = new AMapNaviLocation(coord, speed, route.bearingAt(travelled),
                System.currentTimeMillis(), 5f, 0);
        AMapNaviView.onCarMoved(location);
        for (AMapNaviListener l : listeners()) {
            l.onLocationChange(location);
        }

        int index = route.stepAt(travelled);
        Step step = route.steps.get(index);
        int stepRetain = (int) Math.round(step.end - travelled);
        NaviInfo info = new NaviInfo();
        info.setPathRetainDistance((int) Math.round(route.length - travelled));
        info.setPathRetainTime(route.timeAt(travelled));
        info.setCurStepRetainDistance(stepRetain);
        info.setNextRoadName(index + 1 < route.steps.size() ? route.steps.get(index + 1).roadName : "终点");
        info.setIconType(step.iconType);
        for (AMapNaviListener l : listeners()) {
            l.onNaviInfoUpdate(info);
        }

        // 经过的途经点
        while (passedWayPoints < route.points.size() - 2
                && travelled >= route.vertexDistance[passedWayPoints + 1]) {
            int wayPoint = passedWayPoints++;
            speak("已到达途经点");
            for (AMapNaviListener l : listeners()) {
                l.onArrivedWayPoint(wayPoint);
            }
        }

        // 驶过路口后收起车道与放大图
        if (laneStep >= 0 && laneStep != index) {
            laneStep = -1;
            for (AMapNaviListener l : listeners()) {
                l.hideLaneInfo();
            }
        }
        if (crossStep >= 0 && crossStep != index) {
            crossStep = -1;
            for (AMapNaviListener l : listeners()) {
                l.hideCross();
            }
        }
        boolean junctionAhead = index + 1 < route.steps.size() && step.iconType != IconType.ARRIVED_WAYPOINT;
        if (junctionAhead && laneStep != index && stepRetain <= LANE_DISTANCE) {
            laneStep = index;
            speak("前方" + distanceText(stepRetain) + actionText(step.iconType) + "，进入" + info.getNextRoadName());
            AMapLaneInfo lanes = laneInfo(step.iconType);
            for (AMapNaviListener l : listeners()) {
                l.showLaneInfo(lanes);
            }
        }
        if (junctionAhead && crossStep != index && stepRetain <= CROSS_DISTANCE) {
            crossStep = index;
            AMapNaviCross cross = crossPicture(step.iconType);
            for (AMapNaviListener l : listeners()) {
                l.showCross(cross);
            }
        }

        // 前方电子眼：只在最近一个变化时上报
        int camera = route.cameraAhead(travelled);
        if (camera != cameraIndex) {
            cameraIndex = camera;
            AMapNaviCameraInfo[] infos;
            if (camera < 0) {
                infos = new AMapNaviCameraInfo[0];
            } else {
                infos = new AMapNaviCameraInfo[]{new AMapNaviCameraInfo(route.limitSpeed)};
            }
            for (AMapNaviListener l : listeners()) {
                l.updateCameraInfo(infos);
            }
        }
    }

    private void arrive() {
        int type = naviType;
        navigating = false;
        hideJunction();
        setParallelStatus(0, 0);
        speak("已到达目的地附近，本次导航结束");
        for (AMapNaviListener l : listeners()) {
            l.onArriveDestination();
        }
        if (type == NaviType.EMULATOR) {
            for (AMapNaviListener l : listeners()) {
                l.onEndEmulatorNavi();
            }
        }
    }

    private void hideJunction() {
        if (laneStep >= 0) {
            for (AMapNaviListener l : listeners()) {
                l.hideLaneInfo();
            }
        }
        if (crossStep >= 0) {
            for (AMapNaviListener l : listeners()) {
                l.hideCross();
            }
        }
        laneStep = -1;
        crossStep = -1;
        cameraIndex = -1;
        passedWayPoints = 0;
    }

    private void setParallelStatus(int parallel, int elevated) {
        if (parallel == parallelFlag && elevated == elevatedFlag) {
            return;
        }
        parallelFlag = parallel;
        elevatedFlag = elevated;
        AMapNaviParallelRoadStatus status = new AMapNaviParallelRoadStatus(parallel, elevated);
        for (ParallelRoadListener l : new ArrayList<>(parallelRoadListeners)) {
            l.notifyParallelRoad(status);
        }
        for (AMapNaviListener l : listeners()) {
            l.notifyParallelRoad(parallel);
        }
    }

    private void speak(String text) {
        for (AMapNaviListener l : listeners()) {
            l.onGetNavigationText(1, text);
            l.onGetNavigationText(text);
        }
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<>(naviListeners);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    // ---------------------------------------------------------------- junction pictures and texts

    private static AMapLaneInfo laneInfo(int iconType) {
        // Every junction gets the same four lanes (left, straight, straight, right), with the
        // lanes of the turn kept in front; routes here only have straight-on junctions, so the two
        // middle lanes are kept, whereas the SDK sends the lanes of the real road.
        int[] background = {AMapLaneInfo.LANE_LEFT, AMapLaneInfo.LANE_STRAIGHT, AMapLaneInfo.LANE_STRAIGHT, AMapLaneInfo.LANE_RIGHT};
        int[] front = new int[background.length];
        int wanted = iconType == IconType.LEFT || iconType == IconType.LEFT_FRONT || iconType == IconType.LEFT_BACK
                ? AMapLaneInfo.LANE_LEFT
                : iconType == IconType.RIGHT || iconType == IconType.RIGHT_FRONT || iconType == IconType.RIGHT_BACK
                ? AMapLaneInfo.LANE_RIGHT : AMapLaneInfo.LANE_STRAIGHT;
        for (int i = 0; i < background.length; i++) {
            front[i] = background[i] == wanted ? wanted : AMapLaneInfo.NO_LANE;
        }
        return new AMapLaneInfo(background, front);
    }

    // 放大图：一块纯色图（直行绿色，左转蓝色，右转橙色）
    private static AMapNaviCross crossPicture(int iconType) {
        Bitmap bitmap = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        int color = iconType == IconType.STRAIGHT ? Color.rgb(46, 160, 67)
                : iconType == IconType.LEFT || iconType == IconType.LEFT_FRONT || iconType == IconType.LEFT_BACK
                ? Color.rgb(30, 110, 220) : Color.rgb(230, 130, 20);
        bitmap.eraseColor(color);
        return new AMapNaviCross(bitmap);
    }

    private static String actionText(int iconType) {
        switch (iconType) {
            case IconType.LEFT:
                return "左转";
            case IconType.RIGHT:
                return "右转";
            case IconType.LEFT_FRONT:
                return "向左前方行驶";
            case IconType.RIGHT_FRONT:
                return "向右前方行驶";
            case IconType.LEFT_BACK:
                return "向左后方行驶";
            case IconType.RIGHT_BACK:
                return "向右后方行驶";
            default:
                return "直行";
        }
    }

    private static String distanceText(double metres) {
        if (metres >= 1000) {
            return String.format(java.util.Locale.CHINA, "%.1f公里", metres / 1000);
        }
        return Math.round(metres) + "米";
    }

    // ---------------------------------------------------------------- geometry

    private static boolean isValid(NaviLatLng p) {
        return p != null && !Double.isNaN(p.getLatitude()) && !Double.isNaN(p.getLongitude())
                && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
    }

    private static List<NaviLatLng> copy(List<NaviLatLng> points) {
        List<NaviLatLng> copy = new ArrayList<>();
        for (NaviLatLng p : points) {
            copy.add(new NaviLatLng(p.getLatitude(), p.getLongitude()));
        }
        return copy;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b, degrees clockwise from north, 0..360. */
    static float bearing(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** One step: a stretch of road between junctions, ending with an action. */
    private static final class Step {
        double start;
        double end;
        int iconType;
        String roadName;
    }

    /** A calculated route: straight legs between points, cut into steps, with cameras. */
    private static final class Route {
        final List<NaviLatLng> points;
        final double[] vertexDistance;   // distance from the start to each point
        final double length;
        final int averageSpeed;
        final int limitSpeed;
        final List<Step> steps = new ArrayList<>();
        final List<Double> cameras = new ArrayList<>();   // distance from the start of each camera

        Route(List<NaviLatLng> points, int type) {
            this.points = points;
            averageSpeed = type == ROUTE_RIDE ? RIDE_AVERAGE_SPEED : DRIVE_AVERAGE_SPEED;
            limitSpeed = type == ROUTE_RIDE ? 0 : DRIVE_LIMIT_SPEED;
            vertexDistance = new double[points.size()];
            for (int i = 1; i < points.size(); i++) {
                vertexDistance[i] = vertexDistance[i - 1] + distance(points.get(i - 1), points.get(i));
            }
            length = vertexDistance[points.size() - 1];
            for (int leg = 0; leg + 1 < points.size(); leg++) {
                double legLength = vertexDistance[leg + 1] - vertexDistance[leg];
                // A leg is cut into equal steps, e.g. 1200 m gives ceil(2.4) = 3 steps of 400 m,
                // and every junction inside a leg is straight on; unlike the SDK, which puts
                // junctions where the road turns, no left or right icon ever comes from this
                // route.
                int parts = Math.max(1, (int) Math.ceil(legLength / STEP_LENGTH));
                for (int k = 0; k < parts; k++) {
                    Step step = new Step();
                    step.start = vertexDistance[leg] + legLength * k / parts;
                    step.end = vertexDistance[leg] + legLength * (k + 1) / parts;
                    // Road names are made from the step number, while the SDK gives the names of
                    // the real roads.
                    step.roadName = "第" + (steps.size() + 1) + "段道路";
                    if (k + 1 < parts) {
                        step.iconType = IconType.STRAIGHT;
                    } else if (leg + 2 < points.size()) {
                        step.iconType = IconType.ARRIVED_WAYPOINT;
                    } else {
                        step.iconType = IconType.ARRIVED_DESTINATION;
                    }
                    steps.add(step);
                    if (limitSpeed > 0) {
                        // Each drive step gets one camera at its middle, all with the fixed 60
                        // km/h limit, and a ride gets none; the SDK reports the cameras that stand
                        // on the road.
                        cameras.add((step.start + step.end) / 2);
                    }
                }
            }
        }

        /** Remaining time in seconds from the given distance, at the average speed. */
        int timeAt(double at) {
            return (int) Math.round((length - at) / (averageSpeed / 3.6));
        }

        int stepAt(double at) {
            for (int i = 0; i < steps.size(); i++) {
                if (at < steps.get(i).end) {
                    return i;
                }
            }
            return steps.size() - 1;
        }

        int legAt(double at) {
            for (int i = 0; i + 2 < points.size(); i++) {
                if (at < vertexDistance[i + 1]) {
                    return i;
                }
            }
            return points.size() - 2;
        }

        NaviLatLng pointAt(double at) {
            int leg = legAt(at);
            NaviLatLng a = points.get(leg);
            NaviLatLng b = points.get(leg + 1);
            double legLength = vertexDistance[leg + 1] - vertexDistance[leg];
            double f = legLength <= 0 ? 1 : Math.max(0, Math.min(1, (at - vertexDistance[leg]) / legLength));
            return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                    a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
        }

        float bearingAt(double at) {
            int leg = legAt(at);
            return bearing(points.get(leg), points.get(leg + 1));
        }

        /** Index of the nearest camera ahead within CAMERA_DISTANCE, or -1. */
        int cameraAhead(double at) {
            for (int i = 0; i < cameras.size(); i++) {
                double ahead = cameras.get(i) - at;
                if (ahead >= 0) {
                    return ahead <= CAMERA_DISTANCE ? i : -1;
                }
            }
            return -1;
        }
    }
}
