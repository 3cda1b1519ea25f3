/*
 * Runs a driving navigation screen on the AMap navigation SDK: it takes the destination from
 * intent extras and the origin from the last location saved in preferences, then asks the engine
 * for a route. When the route is ready, the success callback draws the car overlay and, if the
 * request asked for it, starts GPS guidance after a short delay. During guidance, listener
 * callbacks fill the custom panels for next turn, distances, time, speed, lanes, junction views
 * and parallel roads. Map touches unlock the car overlay, and a message on UiHandler locks it
 * again after a delay. Setup order matters: views are bound first, then the map and engine, and
 * only then is a route requested.
 */
package com.zenvirix.order.amapNav;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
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
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.AMapModeCrossOverlay;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.RouteOverLay;
import com.zenvirix.R;
import com.zenvirix.base.BaseActivity;
import com.zaldeto.android.amap.cluster.CarOverlay;
import com.zaldeto.android.amap.cluster.NaviUtil;
import com.zaldeto.android.amap.cluster.view.DriveWayLinear;
import com.zaldeto.android.amap.cluster.view.NextTurnTipView;
import com.zaldeto.android.amap.cluster.view.TrafficProgressBar;
import com.zaldeto.android.amap.cluster.view.ZoomInIntersectionView;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.TimeUtil;
import com.zaldeto.android.center.util.ToastUtils;
import com.zaldeto.android.center.view.bar.ITitleBar;
import com.zaldeto.android.center.view.bar.TitleBar;
import com.zaldeto.android.center.view.bar.TitleBarHelper;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the navigation view and its custom guidance widgets. Navigation callbacks registered in
 * initMapLocation write straight into the view fields below, so every view lookup must finish
 * before a route is requested.
 */
public class BaseAmapNavActivity extends BaseActivity {

    private static final String TAG = BaseAmapNavActivity.class.getSimpleName();
    private AMapNaviView mAMapNaviView = null;

    /**
     * Destination and origin of the current route. setNavRoute overwrites both, and mStartLatlng
     * is later the car's first drawn position and the base of its initial heading.
     */
    private NaviLatLng mEndLatlng = new NaviLatLng();
    private NaviLatLng mStartLatlng = new NaviLatLng();

    /**
     * Single-point start and end lists passed to calculateDriveRoute. setNavRoute clears and
     * refills them on each call, so a repeated request never carries an older point.
     */
    private final List<NaviLatLng> sList = new ArrayList<>();
    private final List<NaviLatLng> eList = new ArrayList<>();

    /**
     * Via points for route calculation. Nothing in this class adds to the list, so routes are
     * computed with it empty.
     */
    private List<NaviLatLng> mWayPointList = new ArrayList<>();

    ArrayList<RouteOverLay> mCustomRouteOverlays = new ArrayList<>();

    private boolean isNav = true;//用来标记 状态
    //用来标记 如果是起点终点计算路线则不用开始导航，如果是自己在打开地图的 则开始导航
    private boolean routeFinishIsNav = false;

    /**
     * Guidance widgets looked up in initMapLocation: the lane view, the junction enlargement
     * image, the 3D junction overlay bound to the map, and the traffic progress bar that each
     * navigation info tick updates.
     */
    private DriveWayLinear mDriveWayView;
    private ZoomInIntersectionView mRealCrossView;
    private AMapModeCrossOverlay mModeCrossView;
    private TrafficProgressBar mTrafficBarView;

    // 用于显示地图
    private AMap map;
    private LatLng latLng;
    private CarOverlay carOverlay;
    private ITitleBar mTitleBarHelper;
    private TitleBar titleBar;

    /**
     * onDestroy clears this only when it still refers to the activity being destroyed, so a newer
     * instance keeps its reference.
     */
    public static BaseAmapNavActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_amap);
        initView(savedInstanceState);
    }

    /**
     * Returns early when the layout has no title bar, leaving mTitleBarHelper and titleBar without
     * a usable value. initView uses both right after this call, so they depend on the layout
     * providing that view.
     */
    private void initActionBar() {
        titleBar = findViewById(R.id.titlebar);
        if (titleBar == null) {
            return;
        }
        mTitleBarHelper = new TitleBarHelper(this, titleBar);
        titleBar.openStatusSpace();
    }


    /**
     * Order matters here: panel views are bound first, then initMap creates the map and the
     * navigation engine, and only then is a route requested, because setNavRoute calls mAMapNavi,
     * which initMapLocation assigns.
     */
    private void initView(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(Color.parseColor("#ff111111"));
        //设置底部导航栏的背景颜色和 Android 5.0及以上底部虚拟按钮的背景颜色
        getWindow().setNavigationBarColor(Color.WHITE);
        // This static field points at this activity until it is destroyed or another instance
        // overwrites it.
        instance = this;
        initView();
        initActionBar();
        mTitleBarHelper.setTitle("导航");
        // The title bar back arrow and the system back key both go through stopNav, which only
        // finishes the activity; teardown happens in onDestroy.
        titleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNav();
            }
        });

        /**
         *地图加载
         * */
        initMap(savedInstanceState);
        // The destination is built from the extras named startPointLat and startPointLng, and the
        // origin from the stored location. Double.parseDouble throws on missing or non-numeric
        // text, so the caller must supply both extras and a location must already be saved.
        String startPointLat = getIntent().getStringExtra("startPointLat");
        String startPointLng = getIntent().getStringExtra("startPointLng");
        mEndLatlng = new NaviLatLng(Double.parseDouble(startPointLat), Double.parseDouble(startPointLng));

        String lat = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), "");
        String lng = PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), "");
        mStartLatlng = new NaviLatLng(Double.parseDouble(lat), Double.parseDouble(lng));

        // Passing true makes the route-success callback start guidance by itself.
        setNavRoute(mStartLatlng, mEndLatlng, true);
    }

    private LinearLayout llNavTitle;
    private RelativeLayout llSpeed;
    private RelativeLayout rlChangeRoad;
    private RelativeLayout rlUpDownBridge;
    private ImageView imgChangeRoad;
    private ImageView imgUpDownBridge;
    private TextView tvChangeRoad;
    private TextView tvUpDownBridge;
    private TextView tvNextRoadDistance;
    private TextView tvEndDistance;     //终点距离

    private TextView tvEndTime;         //剩余时间
    private TextView textNextRoadName;  //下一路名
    private NextTurnTipView iconNextTurnTip; //下一个转弯icon view
    private TextView tvSpeedKm;
    private TextView tvSpeed;
    private float currentSpeed;
    /**
     * Binds only the guidance panel views and their click handlers. It runs before the map and
     * engine exist, so nothing here may touch mAMapNavi.
     */
    private void initView() {

        llNavTitle = findViewById(R.id.ll_nav_title);
        llSpeed = findViewById(R.id.ll_speed);
        rlChangeRoad = findViewById(R.id.rl_change_road);
        rlUpDownBridge = findViewById(R.id.rl_up_down_bridge);
        imgChangeRoad = findViewById(R.id.img_change_road);
        imgUpDownBridge = findViewById(R.id.img_up_down_bridge);
        tvChangeRoad = findViewById(R.id.tv_change_road);
        tvUpDownBridge = findViewById(R.id.tv_up_down_bridge);
        iconNextTurnTip = findViewById(R.id.icon_next_turn_tip);
        textNextRoadName = findViewById(R.id.text_next_road_name);
        tvNextRoadDistance = findViewById(R.id.tv_next_road_distance);

        tvEndDistance = findViewById(R.id.tv_end_distance);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvSpeedKm = findViewById(R.id.tv_speed_km);
        tvSpeed = findViewById(R.id.tv_speed);
        
        setOnClickListener();
    }

    /**
     * Both parallel-road buttons share one listener that dispatches on the view id.
     */
    private void setOnClickListener() {
        findViewById(R.id.rl_up_down_bridge).setOnClickListener(onClickListener);
        findViewById(R.id.rl_change_road).setOnClickListener(onClickListener);
    }

    /**
     * Each tap asks the engine to switch to the parallel road of that button's kind. The parallel
     * road listener shows a button only while its flag is positive.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_up_down_bridge:
                    // 切换桥上或桥下
                    mAMapNavi.switchParallelRoad(2);
                    break;
                case R.id.rl_change_road:
                    // 切换辅路或主路
                    mAMapNavi.switchParallelRoad(1);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        stopNav();
    }

    private void stopNav() {
        finish();
    }

    /**
     * Restarts guidance from a clean state: it stops any running session, unlocks the car overlay
     * and relocks it 500 ms later, reveals the guidance panels and starts GPS navigation. The show
     * mode is reapplied on a 2 s delay, guarded in case onDestroy has already released the view.
     */
    public void startNav() {
        mAMapNavi.stopNavi(); // 先停掉当前的导航

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAMapNaviView != null) {
                    mAMapNaviView.setShowMode(3);
                }

            }
        }, 2000);

        // Removing any pending lock before queueing a new one keeps a single relock timer, so the
        // car relocks 500 ms after this call.
        handler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);
        handler.removeMessages(MESSAGE_CAR_LOCK);
        handler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 500);

        llSpeed.setVisibility(View.VISIBLE);
        llNavTitle.setVisibility(View.VISIBLE);
        mTrafficBarView.setVisibility(View.VISIBLE);
        tb_overview.setVisibility(View.VISIBLE);
        // NaviType.GPS selects real positioning rather than simulated driving.
        mAMapNavi.startNavi(NaviType.GPS);
    }

    private AMapNavi mAMapNavi;

    /**
     * Records the endpoints, rebuilds the one-point lists and requests a driving route with
     * strategy argument 0. The result arrives through the listener's onCalculateRouteSuccess,
     * which reads routeFinishIsNav to decide whether to start guidance.
     */
    private void setNavRoute(NaviLatLng naviStart, NaviLatLng naviEnd, boolean isNav) {
        mStartLatlng = naviStart;
        mEndLatlng = naviEnd;
        //清空起点终点list
        this.sList.clear();
        this.eList.clear();

        this.sList.add(mStartLatlng);
        this.eList.add(mEndLatlng);
        //算路
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, 0);
        routeFinishIsNav = isNav;
    }


    /**
     * AMapNaviView needs onCreate with the saved state before its map is used; initMapLocation
     * then takes the map from it.
     */
    private void initMap(Bundle bundle) {
        mAMapNaviView = findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(bundle);
        initMapLocation(mAMapNaviView);
    }

    /**
     * Binds the map, obtains the navigation singleton, configures view options and registers the
     * parallel road and navigation listeners. An exception from getInstance or setBroadcastMode is
     * printed, and setup continues.
     */
    protected void initMapLocation(AMapNaviView mAMapNaviView) {
        this.mAMapNaviView = mAMapNaviView;
        this.map = this.mAMapNaviView.getMap();
        try {
            mAMapNavi = AMapNavi.getInstance(this);
            mAMapNavi.setBroadcastMode(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTrafficBarView = findViewById(R.id.myTrafficBar);
        mDriveWayView = findViewById(R.id.myDriveWayView);
        mRealCrossView = findViewById(R.id.myZoomInIntersectionView);
        mModeCrossView = new AMapModeCrossOverlay(this, mAMapNaviView.getMap());
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        // Hides the navigation view's built-in layout so that this screen's own panels are the
        // ones shown, and turns on graying of the part of the route already passed.
        viewOptions.setLayoutVisible(false);
        viewOptions.setAfterRouteAutoGray(true);
        viewOptions.isAutoChangeZoom();
        mAMapNaviView.setViewOptions(viewOptions);
        tb_overview = findViewById(R.id.tb_Overview);
        //设置全览图定制view
        mAMapNaviView.setLazyOverviewButtonView(tb_overview);
        mAMapNavi.setServiceAreaDetailsEnable(true);

        // CarOverlay is created only once the map has loaded, so callbacks that arrive earlier
        // find carOverlay null and skip drawing.
        mAMapNaviView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                carOverlay = new CarOverlay(BaseAmapNavActivity.this, BaseAmapNavActivity.this.mAMapNaviView);
            }
        });
        mAMapNavi.addParallelRoadListener(new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(final AMapNaviParallelRoadStatus aMapNaviParallelRoadStatus) {
                // A flag of 0 hides the button. On the road flag, 1 shows the switch-to-auxiliary
                // icon and caption, and any other positive value shows the switch-to-main ones;
                // for example, flag 2 gives the main-road icon.
                if (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() > 0) {
                    rlChangeRoad.setVisibility(View.VISIBLE);
                    imgChangeRoad.setBackgroundResource(aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() == 1 ? R.drawable.nav_bt_secondary_road : R.drawable.nav_bt_mian_road);
                    tvChangeRoad.setText(aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() == 1 ? "切到辅路" : "切到主路");
                } else {
                    rlChangeRoad.setVisibility(View.GONE);
                }

                // Same scheme for elevated roads: 1 offers going below the bridge, and any other
                // positive value offers going onto it.
                if (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() > 0) {
                    rlUpDownBridge.setVisibility(View.VISIBLE);
                    imgUpDownBridge.setBackgroundResource(aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() == 1 ? R.drawable.nav_bt_down_brige : R.drawable.nav_bt_up_brige);
                    tvUpDownBridge.setText(aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() == 1 ? "切到桥下" : "切到桥上");
                } else {
                    rlUpDownBridge.setVisibility(View.GONE);
                }
            }

        });

        // Most callbacks are empty. The implemented ones move the car overlay, speak guidance,
        // fill the turn and distance panels, update the traffic bar and speed warning, and swap
        // the junction and lane views.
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
            public void onLocationChange(AMapNaviLocation location) {
                // While the route overview is shown or a touch is recent, the car overlay is not
                // redrawn. The speed, coordinate and location fields are still updated on every
                // fix.
                AMapNaviView naviView = BaseAmapNavActivity.this.mAMapNaviView;
                if (carOverlay != null && location != null && naviView != null) {
                    if (naviView.isRouteOverviewNow() || userIsonTouch) {
                        //如果当前是全览模式或者有用户触摸事件
                    } else {
                        carOverlay.draw(naviView.getMap(), new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude()), location.getBearing());
                    }
                }
                // currentSpeed feeds the camera limit check in updateCameraInfo. The label shows
                // the speed truncated to an integer, so 42.8 becomes 42.
                currentSpeed = location.getSpeed();
                tvSpeed.setText("" + (int) location.getSpeed());
                try {
                    carCurrentNaviLatLng = location.getCoord();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentAMapNaviLocation = location;
            }

            @Override
            public void onGetNavigationText(String s) {
                // Guidance text goes to the shared TTS helper. The two-argument overload below is
                // empty, so only this overload produces speech.
                TTSUtils.getInstance().playText(s);
            }

            @Override
            public void onGetNavigationText(int i, String s) {

            }

            @Override
            public void onEndEmulatorNavi() {

            }

            @Override
            public void onArriveDestination() {
            }

            @Override
            public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
                //设置小车的起点
                AMapNaviPath amapNaviPath = mAMapNavi.getNaviPath();
                if (amapNaviPath != null) {
                    //小车图标的旋转角度
                    float rotate = NaviUtil.getRotate(mStartLatlng, amapNaviPath.getCoordList().get(1));
                    if (mStartLatlng != null && carOverlay != null)
                    {
                        carOverlay.reset();
                        carOverlay.draw(BaseAmapNavActivity.this.mAMapNaviView.getMap(), new LatLng(mStartLatlng.getLatitude(), mStartLatlng.getLongitude()), rotate);
                        if (amapNaviPath.getEndPoint() != null) {
                            LatLng point = new LatLng(amapNaviPath.getEndPoint().getLatitude(), amapNaviPath.getEndPoint().getLongitude());
                            carOverlay.setEndPoi(point);
                        }
                    }
                }

                if (BaseAmapNavActivity.this.mAMapNaviView != null) {
                    // With routeFinishIsNav set, guidance starts 500 ms later; otherwise only the
                    // show mode changes after 500 ms. Both delayed tasks check mAMapNaviView again
                    // because onDestroy sets it to null.
                    if (routeFinishIsNav) {
                        BaseAmapNavActivity.this.mAMapNaviView.setShowMode(3);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseAmapNavActivity.this.mAMapNaviView != null) {
                                    startNav();
                                }

                            }
                        }, 500);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (BaseAmapNavActivity.this.mAMapNaviView != null) {
                                    BaseAmapNavActivity.this.mAMapNaviView.setShowMode(2);
                                }
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

            }

            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {
                // The traffic bar receives the total route length, the remaining distance and the
                // traffic statuses. The remaining distance and time are also formatted for the
                // panels and kept in the public pathRetainDistance and pathRetainTime fields.
                int naviLength = mAMapNavi.getNaviPath().getAllLength();
                List<AMapTrafficStatus> trafficStatuses = mAMapNavi.getTrafficStatuses(0, 0);
                mTrafficBarView.update(naviLength, naviInfo.getPathRetainDistance(), trafficStatuses);
                // A bitmap supplied by the engine takes precedence over the built-in icon type.
                if (naviInfo.getIconBitmap() != null) {
                    iconNextTurnTip.setImageBitmap(naviInfo.getIconBitmap());
                } else {
                    iconNextTurnTip.setIconType(naviInfo.getIconType());
                }
                textNextRoadName.setText(naviInfo.getNextRoadName());
                tvNextRoadDistance.setText(NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));
                tvEndDistance.setText(NaviUtil.formatKM(naviInfo.getPathRetainDistance()));
                tvEndTime.setText(TimeUtil.formatTime_HM(naviInfo.getPathRetainTime()));
                pathRetainDistance = naviInfo.getPathRetainDistance();
                pathRetainTime = naviInfo.getPathRetainTime();
            }

            @Override
            public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

            }

            @Override
            public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
                // Only the first camera is checked. A nonzero limit with currentSpeed at or above
                // it switches the speed panel to the alert colour and the red background; for
                // example, limit 60 at speed 60 alerts, and speed 59 does not. A zero limit, a
                // null array or an empty array restores the normal style.
                if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
                    AMapNaviCameraInfo aMapNaviCameraInfo = aMapNaviCameraInfos[0];
                    if (aMapNaviCameraInfo.getCameraSpeed() != 0) {
                        if (currentSpeed >= aMapNaviCameraInfo.getCameraSpeed()) {
                            tvSpeedKm.setTextColor(Color.parseColor("#FF3B30"));
                            tvSpeed.setTextColor(Color.parseColor("#FF3B30"));
                            llSpeed.setBackgroundResource(R.drawable.speed_bg_red_50dp);
                        } else {
                            tvSpeedKm.setTextColor(Color.parseColor("#0093FF"));
                            tvSpeed.setTextColor(Color.parseColor("#0093FF"));
                            llSpeed.setBackgroundResource(R.drawable.speed_bg_50dp);
                        }
                    } else {
                        tvSpeedKm.setTextColor(Color.parseColor("#0093FF"));
                        tvSpeed.setTextColor(Color.parseColor("#0093FF"));
                        llSpeed.setBackgroundResource(R.drawable.speed_bg_50dp);
                    }
                } else {
                    tvSpeedKm.setTextColor(Color.parseColor("#0093FF"));
                    tvSpeed.setTextColor(Color.parseColor("#0093FF"));
                    llSpeed.setBackgroundResource(R.drawable.speed_bg_50dp);
                }
            }

            @Override
            public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

            }

            @Override
            public void showCross(AMapNaviCross aMapNaviCross) {
                //进入路口大图显示回调
                mRealCrossView.setIntersectionBitMap(aMapNaviCross);
                mRealCrossView.setVisibility(View.VISIBLE);
                llNavTitle.setVisibility(View.GONE);
                llSpeed.setVisibility(View.GONE);
                mDriveWayView.setVisibility(View.GONE);
            }

            @Override
            public void hideCross() {
                mRealCrossView.setVisibility(View.GONE);
                llNavTitle.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.VISIBLE);
                mDriveWayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void showModeCross(AMapModelCross aMapModelCross) {
                // The panels are hidden only after showCrossOverlay returns, so if the overlay
                // throws, the Throwable is printed and the panels stay visible.
                try {
                    mModeCrossView.showCrossOverlay(aMapModelCross.getPicBuf1());
                    llNavTitle.setVisibility(View.GONE);
                    mDriveWayView.setVisibility(View.GONE);
                    llSpeed.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void hideModeCross() {
                llNavTitle.setVisibility(View.VISIBLE);
                mDriveWayView.setVisibility(View.VISIBLE);
                mModeCrossView.hideCrossOverlay();
                llSpeed.setVisibility(View.VISIBLE);
            }

            @Override
            public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

            }

            @Override
            public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
                //车道信息显示回调
                mDriveWayView.setVisibility(View.VISIBLE);
                mDriveWayView.buildDriveWay(aMapLaneInfo);
            }

            @Override
            public void hideLaneInfo() {
                // Uses the lane view's own hide method rather than setting visibility directly.
                mDriveWayView.hide();
            }

            @Override
            public void onCalculateRouteSuccess(int[] ints) {

            }

            @Override
            public void onCalculateRouteFailure(int i) {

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
            public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

            }

            @Override
            public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

            }

            @Override
            public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

            }

            @Override
            public void onGpsOpenStatus(boolean b) {

            }

            @Override
            public void onPlayRing(int i) {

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
            public void onGpsSignalWeak(boolean b) {
            }


        });
    }

    /**
     * Custom overview button that initMapLocation hands to the navigation view and that startNav
     * makes visible.
     */
    private OverviewButtonView tb_overview;

    /**
     * Written on each navigation info tick and readable from outside the class; both stay 0 until
     * guidance reports.
     */
    public int pathRetainDistance = 0;
    public int pathRetainTime = 0;
    /**
     * Latest coordinate and full location from onLocationChange.
     */
    private NaviLatLng carCurrentNaviLatLng = new NaviLatLng();
    private AMapNaviLocation currentAMapNaviLocation;
    /**
     * Set by every map touch and cleared by the delayed lock message. Because each touch restarts
     * that timer, car redraws stay suppressed until 2 s after the last touch.
     */
    private boolean userIsonTouch = false;


    @Override
    protected void onStart() {
        super.onStart();
        mAMapNaviView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                userIsonTouch = true;
                handler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);//解锁小车
                handler.removeMessages(MESSAGE_CAR_LOCK);//取消锁车的发送
                handler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 2 * 1000);//延时2秒发送消息

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The navigation view must receive the activity's resume and pause so that its map follows
        // the lifecycle.
        super.onResume();
        mAMapNaviView.onResume();

    }


    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
            mAMapNaviView = null;
        }
        if (mModeCrossView != null) {
            mModeCrossView.hideCrossOverlay();
        }
        if (mRealCrossView != null) {
            mRealCrossView.recycleResource();
        }
        if (carOverlay != null)
        {
            carOverlay.destroy();
        }
        if (mAMapNavi != null)
        {
            mAMapNavi.stopNavi();
            AMapNavi.destroy();
        }
    }

    /**
     * Handler message codes: LOCK fixes the car overlay in place, and UNLOCK frees it.
     */
    private static final int MESSAGE_CAR_LOCK = 0x00;
    /**
     * Created when the activity is constructed; it posts to the main thread's looper because this
     * field initializer runs there.
     */
    private Handler handler = new UiHandler(this);

    private static final int MESSAGE_CAR_UNLOCK = 0x01;

    /**
     * Inner, non-static class, so it reads and writes the activity's fields directly. The weak
     * reference is used only for the early-return check.
     */
    class UiHandler extends Handler {
        private final WeakReference context;

        public UiHandler(Context context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the lock message, sent 2 s after a touch, clears the touch flag.
            if (msg.what == MESSAGE_CAR_LOCK) {
                userIsonTouch = false;
            }
            try {
                // This check runs after the touch flag is cleared, so the flag resets even when
                // the reference is gone.
                if (this.context.get() == null) {
                    return;
                }
                switch (msg.what) {
                    case MESSAGE_CAR_LOCK:
                        if (carOverlay != null)
                        {
                            carOverlay.setLock(true);
                        }
                        break;
                    case MESSAGE_CAR_UNLOCK:
                        if (carOverlay != null) {
                            carOverlay.setLock(false);
                        }
                        break;
                }
            } catch (Throwable e) {
                // Any Throwable from the overlay is printed and not rethrown, so the handler keeps
                // processing later messages.
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a consent dialog only while the record-audio permission is missing. Cancel shows a
     * toast, and agree requests the runtime permission. A denial calls this method again, which
     * shows the dialog again as long as the permission is still missing.
     */
    private void checkPermission() {
        if (!AndPermission.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
            CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this)
                    .setTitle("行程录音授权")
                    .setContent("为了保障行程安全，请您同意录音权限授权，详情请前往【行程录音保护】查看")
                    .setLeftText(getString(R.string.cancel))
                    .setLeftClick(() -> {
                        ToastUtils.success("为了保障行程安全，请您同意录音权限授权！");
                    })
                    .setRightText(getString(R.string.agree))
                    .setRightClick(() -> AndPermission.with(BaseAmapNavActivity.this)
                            .runtime()
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .onGranted(permissions -> {
                            })
                            .onDenied(permissions -> checkPermission())
                            .start());
            dialogBuilder.build().show();
        }
    }
}
