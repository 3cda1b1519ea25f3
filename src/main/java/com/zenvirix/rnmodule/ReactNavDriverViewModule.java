/*
 * Bridges an AMap turn-by-turn navigation view into React Native as a native component, wiring
 * navigator callbacks to on-screen helper widgets and to JS events. Creating a view builds the map
 * view, fetches the navigator singleton and then registers touch, parallel-road and navigation
 * listeners, in that order, since the listeners need both objects. A route result switches the
 * camera mode, can start guidance, pushes route totals to JS and then fetches the order's past
 * trace and draws it as a gray line. Show mode is shared state: touching the map while the camera
 * is locked arms a timer on a Handler that relocks the camera after a pause. Dropping the view
 * tears down the view, the navigator and the cross view.
 */
package com.zenvirix.rnmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.zenvirix.AppService;
import com.zenvirix.R;
import com.zenvirix.http.ApiService;
import com.zenvirix.rnmodule.components.RNChangeRoadAndBrige;
import com.zenvirix.rnmodule.components.RNTrafficProgressBar;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zaldeto.android.amap.cluster.NaviUtil;
import com.zaldeto.android.amap.cluster.view.ChangeRoadAndBrige;
import com.zaldeto.android.amap.cluster.view.NewDriveWayLinear;
import com.zaldeto.android.amap.cluster.view.NextTurnTipView;
import com.zaldeto.android.amap.cluster.view.ZoomInIntersectionView;
import com.zaldeto.android.center.http.FlowableManager;
import com.zaldeto.android.center.http.RetrofitManager;
import com.zaldeto.android.center.http.response.ApiException;
import com.zaldeto.android.center.http.response.SubscriberResult;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.LogUtils;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View manager registered under the name in REACT_CLASS; each createViewInstance call overwrites
 * the view, map and navigator fields, so they track the most recently created view.
 */
public class ReactNavDriverViewModule extends ViewGroupManager<AMapNaviView> {

    public static final String REACT_CLASS = "AMapNaviView";
    /**
     * Static handle set in the constructor, holding the most recently constructed module so other
     * code can reach it.
     */
    public static ReactNavDriverViewModule instance;
    /**
     * Read when a route is calculated: true selects show mode 2, false selects mode 3.
     */
    public boolean isDisplayOverview = false;
    /**
     * When true, a successful route calculation starts guidance at once through startNav.
     */
    public boolean isStartNav = false;
    ReactApplicationContext mCallerContext;
    /**
     * These helper widgets are not created here and must be assigned before the matching navigator
     * callbacks fire: showCross, showLaneInfo and hideLaneInfo use them directly, while
     * nextTurnTipView is null-checked.
     */
    public NewDriveWayLinear mDriveWayView;
    public ZoomInIntersectionView mRealCrossView;
    public NextTurnTipView nextTurnTipView;
    public AMapNaviView mAMapNaviView;
    public AMapNavi mAMapNavi;
    public AMap aMap;
    /**
     * Last mode requested through setShowMode, updated at once even though the view applies it 500
     * ms later; the touch listener reads it to tell whether the camera is in locked mode 1.
     */
    private int mapShowMode = 0;
    /**
     * UiHandler that relocks the camera; it handles only message code 1.
     */
    private Handler handler;

    public ReactNavDriverViewModule(ReactApplicationContext reactContext) {
        super();
        // UiHandler does not use its context argument, so it does not matter that mCallerContext
        // is still unset at this point.
        this.handler = new UiHandler(mCallerContext);
        this.mCallerContext = reactContext;
        this.instance = this;
    }

    @Override
    protected AMapNaviView createViewInstance(final ThemedReactContext reactContext) {
        AMapNaviViewOptions aMapNaviViewOptions = new AMapNaviViewOptions();
        aMapNaviViewOptions.setLayoutVisible(false);
        aMapNaviViewOptions.setAfterRouteAutoGray(true);
        // setLayoutVisible(false) hides the SDK's own navigation layout, and setAfterRouteAutoGray
        // grays out the part of the route already travelled.
        mAMapNaviView = new AMapNaviView(reactContext, aMapNaviViewOptions);
        // The map view's onCreate must run before getMap so the AMap object exists; null means no
        // saved state is restored.
        mAMapNaviView.onCreate(null);
        aMap = mAMapNaviView.getMap();
        // initNav must come before initListener, which registers listeners on both aMap and
        // mAMapNavi.
        initNav();
        initListener();
        return mAMapNaviView;
    }

    private void initNav() {
        try {
            // The navigator is a process-wide singleton obtained with the application context; any
            // exception here is only printed, leaving mAMapNavi as it was.
            mAMapNavi = AMapNavi.getInstance(mCallerContext);
            mAMapNavi.setBroadcastMode(2);
            mAMapNavi.setServiceAreaDetailsEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {


        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                WritableMap event = Arguments.createMap();
                // JS receives an empty payload under onMapFinish when the map reports it has
                // loaded.
                pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onMapFinish", event);
            }
        });

        //地图点击时判断是否需要锁车
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only in mode 1, the locked mode set by startNav, does a touch arm a relock.
                // Removing any pending message 1 first means each touch restarts the 3000 ms
                // countdown, so the camera relocks about 3.5 s after the last touch: 3000 ms here
                // plus the 500 ms delay inside setShowMode.
                if (mapShowMode == 1) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        });
        // Read once, when the listeners are registered, so the RNChangeRoadAndBrige component must
        // already have been created; if its widget is replaced later, these callbacks keep using
        // the old one.
        final ChangeRoadAndBrige changeRoadAndBrige = RNChangeRoadAndBrige.instance.changeRoadAndBrige;

        mAMapNavi.addParallelRoadListener(new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(AMapNaviParallelRoadStatus parallelRoadStatus) {
                LogUtils.e("notifyParallelRoad", parallelRoadStatus.getmParallelRoadStatusFlag() + "");
                LogUtils.e("notifyParallelRoad", parallelRoadStatus.getmElevatedRoadStatusFlag() + "");
                // The whole panel shows if either flag is positive and hides only when both flags
                // are zero or negative.
                if (parallelRoadStatus.getmParallelRoadStatusFlag() > 0
                        || parallelRoadStatus.getmElevatedRoadStatusFlag() > 0) {
                    changeRoadAndBrige.setVisibility(View.VISIBLE);
                } else {
                    changeRoadAndBrige.setVisibility(View.GONE);
                }
                //当前路况处于主路时可走辅路
                if (parallelRoadStatus.getmParallelRoadStatusFlag() > 0) {
                    changeRoadAndBrige.changeRoadButton.setVisibility(View.VISIBLE);
                    // Flag 1 picks the secondary-road icon and label; any other positive value
                    // picks the main-road icon and label.
                    changeRoadAndBrige.changeRoadImg
                            .setBackgroundResource(parallelRoadStatus.getmParallelRoadStatusFlag() == 1 ?
                                    R.drawable.nav_bt_secondary_road : R.drawable.nav_bt_mian_road);
                    changeRoadAndBrige.changeRoadText
                            .setText(parallelRoadStatus.getmParallelRoadStatusFlag() == 1 ?
                                    "切到辅路" : "切到主路");
                } else {
                    changeRoadAndBrige.changeRoadButton.setVisibility(View.GONE);
                }
                if (parallelRoadStatus.getmElevatedRoadStatusFlag() > 0) {
                    changeRoadAndBrige.upDownBridgeButton.setVisibility(View.VISIBLE);
                    //当前处于桥上显示桥下，在桥下时显示桥上
                    changeRoadAndBrige.upDownBridgeImg
                            .setBackgroundResource(parallelRoadStatus.getmElevatedRoadStatusFlag() == 1
                                    ? R.drawable.nav_bt_down_brige : R.drawable.nav_bt_up_brige);

                    changeRoadAndBrige.upDownBridgeText.setText(parallelRoadStatus.getmElevatedRoadStatusFlag() == 1
                            ? "切到桥下" : "切到桥上");
                } else {
                    changeRoadAndBrige.upDownBridgeButton.setVisibility(View.GONE);
                }

            }
        });
        mAMapNavi.addAMapNaviListener(new AMapNaviListener() {
            @Override
            public void onInitNaviFailure() {

            }

            @Override
            public void onInitNaviSuccess() {

            }

            @Override
            public void onStartNavi(int i) {

            }

            @Override
            public void onTrafficStatusUpdate() {

            }

            @Override
            public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                WritableMap event = Arguments.createMap();
                // Speed is truncated to an int for JS, so 47.8 becomes 47, while the values saved
                // below keep full precision.
                event.putInt("speed", (int) aMapNaviLocation.getSpeed());
                pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onNavLocationChange", event);
                // The last fix is cached in preferences as strings; a failure here is printed and
                // ignored, and the JS event above has already been sent by then.
                try {
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, aMapNaviLocation.getCoord().getLatitude() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LNG, aMapNaviLocation.getCoord().getLongitude() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_TIME, aMapNaviLocation.getTime() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_ACCURACY, aMapNaviLocation.getAccuracy() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_BEARING, aMapNaviLocation.getBearing() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_ALTITUDE, aMapNaviLocation.getAltitude() + "");
                    // The saved speed is the reading divided by 3.6, the km/h-to-m/s ratio, so a
                    // reading of 36 is stored as "10.0".
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_SPEED, aMapNaviLocation.getSpeed() / 3.6 + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGetNavigationText(int i, String s) {
                // Each guidance text is passed straight to the shared TTS player; the String-only
                // overload below does nothing.
                TTSUtils.getInstance().playText(s);
            }

            @Override
            public void onGetNavigationText(String s) {

            }

            @Override
            public void onEndEmulatorNavi() {

            }

            @Override
            public void onArriveDestination() {

            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {

            }

            @Override
            public void onCalculateRouteFailure(int i) {

            }

            @Override
            public void onReCalculateRouteForYaw() {

            }

            @Override
            public void onReCalculateRouteForTrafficJam() {

            }

            @Override
            public void onArrivedWayPoint(int i) {

            }

            @Override
            public void onGpsOpenStatus(boolean b) {

            }

            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {
                try {
                    // Total path length and remaining distance drive the traffic bar; any
                    // exception in this block skips the rest of the update, including the JS
                    // event.
                    int allLength = mAMapNavi.getNaviPath().getAllLength();
                    List<AMapTrafficStatus> aMapTrafficStatusList = mAMapNavi.getTrafficStatuses(0, 0);
                    if (RNTrafficProgressBar.instance.trafficProgressBar != null) {
                        RNTrafficProgressBar.instance.trafficProgressBar.update(allLength, naviInfo.getPathRetainDistance(),
                                aMapTrafficStatusList);
                    }
                    if (nextTurnTipView != null) {
                        // A ready-made icon bitmap is preferred; without one, the view draws its
                        // icon from the icon type code.
                        if (naviInfo.getIconBitmap() != null) {
                            nextTurnTipView.setImageBitmap(naviInfo.getIconBitmap());
                        } else {
                            nextTurnTipView.setIconType(naviInfo.getIconType());
                        }
                    }
                    WritableMap payload = Arguments.createMap();
                    payload.putString("nextRoadName", naviInfo.getNextRoadName());
                    // Distances are formatted by NaviUtil.formatKM and the time by
                    // TimeUtil.formatTime_HM as display strings, while endTimeCount carries the
                    // raw remaining time.
                    payload.putString("nexRoadDistance", NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));
                    payload.putString("endDistance", NaviUtil.formatKM(naviInfo.getPathRetainDistance()));
                    payload.putString("endTime", TimeUtil.formatTime_HM(naviInfo.getPathRetainTime()));
                    payload.putInt("endTimeCount", naviInfo.getPathRetainTime());
                    pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onNaviInfoUpdate", payload);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

            }

            @Override
            public void showCross(AMapNaviCross aMapNaviCross) {
                // A junction image takes precedence over the lane strip: showing it hides the lane
                // view, and showLaneInfo will not show lanes while the junction image is visible.
                mRealCrossView.setIntersectionBitMap(aMapNaviCross);
                mRealCrossView.setVisibility(View.VISIBLE);
                mDriveWayView.hideView();
            }

            @Override
            public void hideCross() {
                // Hiding the cross does not bring the lane view back; lanes reappear on the next
                // showLaneInfo call.
                mRealCrossView.setVisibility(View.GONE);
            }

            @Override
            public void showModeCross(AMapModelCross aMapModelCross) {

            }

            @Override
            public void hideModeCross() {

            }

            @Override
            public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

            }

            @Override
            public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

                // Only GONE counts as hidden here, so a cross view left INVISIBLE would also keep
                // the lanes from showing.
                if (mRealCrossView.getVisibility() == View.GONE) {
                    mDriveWayView.setVisibility(View.VISIBLE);
                    mDriveWayView.driveWayLinear.buildDriveWay(aMapLaneInfo);
                }
            }

            @Override
            public void hideLaneInfo() {
                mDriveWayView.hideView();
            }

            @Override
            public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
                // The mode is chosen before startNav, which then requests mode 1. Both changes are
                // posted with the same 500 ms delay and run in request order, so with isStartNav
                // set the view ends in mode 1.
                setShowMode(isDisplayOverview ? 2 : 3);
                if (isStartNav) {
                    startNav();
                }
                WritableMap event = Arguments.createMap();
                pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onCalculateRouteSuccess", event);

                // Seeds the JS panel with whole-route totals, the full path length and time,
                // before live onNaviInfoUpdate data arrives; the next-road fields are blank
                // because guidance has not reported a step yet.
                WritableMap payload = Arguments.createMap();
                payload.putString("nextRoadName", "");
                payload.putString("nexRoadDistance", "");
                int allLength = mAMapNavi.getNaviPath().getAllLength();
                int allTime = mAMapNavi.getNaviPath().getAllTime();
                payload.putString("endDistance", NaviUtil.formatKM(allLength));
                payload.putString("endTime", TimeUtil.formatTime_HM(allTime));
                payload.putInt("endTimeCount", allTime);
                pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onNaviInfoUpdate", payload);
                // The order trace is requested after both a successful and a failed calculation,
                // so the past path is drawn in either case.
                orderQueryTrace();
            }

            @Override
            public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
                orderQueryTrace();
            }

            @Override
            public void notifyParallelRoad(int i) {

            }

            @Override
            public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

            }

            @Override
            public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

            }

            @Override
            public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
                // Only the first camera is used, and only if it reports a positive camera speed;
                // the rest of the array is ignored.
                if (infos != null && infos.length > 0) {
                    if (infos[0].getCameraSpeed() > 0) {
                        WritableMap payload = Arguments.createMap();
                        payload.putInt("cameraSpeed", infos[0].getCameraSpeed());
                        pushEvent((ReactContext) mAMapNaviView.getContext(), mAMapNaviView, "onNavUpdateCameraInfo", payload);
                    }
                }
            }

            @Override
            public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

            }

            @Override
            public void onPlayRing(int i) {

            }

            @Override
            public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

            }

            @Override
            public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

            }

            @Override
            public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

            }

            @Override
            public void onGpsSignalWeak(boolean b) {

            }
        });

    }

    public void setShowMode(int mode) {
        mapShowMode = mode;
        // new Handler() binds to the calling thread's looper and delays the view change by 500 ms,
        // while mapShowMode changes at once, so readers of the field see the new mode before the
        // view does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAMapNaviView.setShowMode(mode);
            }
        }, 500);
    }


    public void startNav() {
        // Requests locked mode, stops any running session, and then starts either simulated
        // guidance at emulator speed 100 or real GPS guidance, depending on the app-wide emulator
        // flag.
        setShowMode(1);
        mAMapNavi.stopNavi();
        if (AppService.instance.IS_OPEN_EMULATOR) {
            mAMapNavi.setEmulatorNaviSpeed(100);
            mAMapNavi.startNavi(NaviType.EMULATOR);
        } else {
            mAMapNavi.startNavi(NaviType.GPS);
        }
    }

    public void pushEvent(ReactContext context, View view, String name, WritableMap data) {
        // The event targets the view by its React tag from getId; the name must be one exported by
        // getExportedCustomDirectEventTypeConstants to be mapped to a JS prop.
        context.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), name, data);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the JS prop of the same name; it lists all five names
        // that pushEvent is called with in this class.
        return MapBuilder.<String, Object>builder()
                .put("onMapFinish", MapBuilder.of("registrationName", "onMapFinish"))
                .put("onNavLocationChange", MapBuilder.of("registrationName", "onNavLocationChange"))
                .put("onNavUpdateCameraInfo", MapBuilder.of("registrationName", "onNavUpdateCameraInfo"))
                .put("onNaviInfoUpdate", MapBuilder.of("registrationName", "onNaviInfoUpdate"))
                .put("onCalculateRouteSuccess", MapBuilder.of("registrationName", "onCalculateRouteSuccess"))
                .build();
    }

    @Override
    public void onDropViewInstance(AMapNaviView view) {

        // Teardown order is the view's map first, then the navigator singleton, then the cross
        // view's resources. AMapNavi.destroy is static, so mAMapNavi only decides whether it runs.
        view.onDestroy();
        if (mAMapNavi != null) {
            AMapNavi.destroy();
        }
        if (mRealCrossView != null) {
            mRealCrossView.recycleResource();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }


    private void orderQueryTrace() {
        // The order number comes from the app-wide message info; the empty header map is passed to
        // the subscriber as its params.
        String order_sn = AppService.instance.messageInfo.getOrderNo();
        HashMap<String, Object> header = new HashMap<>();

        class OrderTraceSubscriber extends SubscriberResult<JsonElement> {
            OrderTraceSubscriber(HashMap<String, Object> params, boolean showLoading) {
                super(params, showLoading);
            }

            @Override
            public void onSuccess(JsonElement jsonElement) {

                try {
                    // The response is cast to an array; a body that is not an array throws
                    // ClassCastException, which is printed and skipped, and request failures reach
                    // the empty onFail, so no trace is drawn in either case.
                    JsonArray tracePoints = (JsonArray) jsonElement;
                    if (tracePoints != null) {
                        loadHistoryPath(tracePoints);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(ApiException e) {
            }
        }

        // The request sends the stored user token and the order number, runs on the schedulers
        // from rxSchedulerHelper, and is unwrapped by ResultLFunction before the subscriber sees
        // it.
        RetrofitManager.newInstance()
                .getApiService(ApiService.class)
                .orderQueryTrace(PreferenceHelper.getUserToken(), order_sn)
                .compose(FlowableManager.rxSchedulerHelper())
                .map(new FlowableManager.ResultLFunction<JsonElement>())
                .subscribeWith(new OrderTraceSubscriber(header, true))
                .onComplete();

    }

    private void loadHistoryPath(JsonArray tracePoints) {
        try {
            // The trace line is 60 wide and textured with the gray custom texture, unlike the live
            // route.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(60f).setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture_gray));

            for (int i = 0; tracePoints != null && i < tracePoints.size(); i++) {

                // Each element is a "lng,lat" string in which index 0 is longitude and index 1 is
                // latitude, so "116.40,39.90" gives LatLng(39.90, 116.40). One malformed element
                // aborts the whole method, and then no line is drawn at all.
                String[] point = tracePoints.get(i).getAsString().split(",");
                LatLng latLng = new LatLng(Double.parseDouble(point[1]), Double.parseDouble(point[0]));

                polylineOptions.add(latLng);
            }

            // An empty or missing trace adds no polyline.
            if (polylineOptions.getPoints().size() > 0) {
                aMap.addPolyline(polylineOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义Handler接受倒计时信息
     */
    class UiHandler extends Handler {

        public UiHandler(Context context) {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the relock timer armed by map touches; it switches the camera back to
            // mode 1.
            if (msg.what == 1) {
                setShowMode(1);
            }
        }
    }
}
