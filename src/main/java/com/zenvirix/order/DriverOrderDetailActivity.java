/*
 * Runs a driver's order screen for a ride-hailing trip: it loads the order through
 * DriverOrderMapViewModel, shows addresses, price and a sliding action button for the order
 * status, and plans and runs AMap driving navigation toward the pickup or the destination. Control
 * starts in onCreate, and once the map has loaded initData asks for the order detail. The observer
 * hands the reply to refreshContentViewByStatus, which picks a route and calls setNavRoute; the
 * route result arrives in onCalculateRouteSuccess, which draws the car, schedules route uploads
 * and either starts navigation or shows the whole route. Sliding the button moves the order
 * forward through view-model calls. Pushed changes come in through onHomeWycOrderEvent and
 * setNavData. State is shared through orderInfoBean, routeFinishIsNav, the static instance and the
 * location preferences that onLocationChange writes and later routes read as their start point.
 */
package com.zenvirix.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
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
import com.zenvirix.AppService;
import com.zenvirix.MainActivity;
import com.zenvirix.R;
import com.zenvirix.base.BaseActivity;
import com.zenvirix.order.components.WaiteTimeViewPoiOverlay;
import com.zenvirix.rnmodule.ReactNativeBaseActivity;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.zaldeto.android.amap.cluster.CarOverlay;
import com.zaldeto.android.amap.cluster.NaviUtil;
import com.zaldeto.android.amap.cluster.view.DriveWayLinear;
import com.zaldeto.android.amap.cluster.view.NextTurnTipView;
import com.zaldeto.android.amap.cluster.view.TrafficProgressBar;
import com.zaldeto.android.amap.cluster.view.ZoomInIntersectionView;
import com.zaldeto.android.center.model.OrderInfoBean;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.TTSUtils;
import com.zaldeto.android.center.util.TimeUtil;
import com.zaldeto.android.center.util.ToastUtils;
import com.zaldeto.android.center.view.bar.ITitleBar;
import com.zaldeto.android.center.view.bar.TitleBar;
import com.zaldeto.android.center.view.bar.TitleBarHelper;
import com.zaldeto.android.center.view.button.SlidingButton;
import com.zaldeto.android.center.view.dialog.CustomDialogBuilder;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverOrderDetailActivity extends BaseActivity {
    private final static String TAG = DriverOrderDetailActivity.class.getSimpleName();
    /**
     * Set in initView(Bundle) and cleared in onDestroy; setEditEndAdress uses it as the context
     * for its dialog.
     */
    public static DriverOrderDetailActivity instance;
    /**
     * 地图上显示的View
     */
    private AMapNaviView mAMapNaviView = null;
    /**
     * 地图导航监听管理
     */
    private AMapNavi mAMapNavi;
    /**
     * 终点位置
     */
    private NaviLatLng mEndLatlng = new NaviLatLng();
    /**
     * 当前位置
     */
    private NaviLatLng mStartLatlng = new NaviLatLng();
    private TextView tvGoNav;
    private LinearLayout llNavTitle;
    private RelativeLayout llSpeed;
    private TextView tvCurrentPrice;
    private SlidingButton slidingButton;
    private TextView tvBeforeTime;
    private TextView tvStartAdress;
    private TextView tvEndAdress;
    private TextView tvPassengerPhone;
    private FrameLayout bottomView;
    private RelativeLayout rlTimeView;
    private LinearLayout llOrderDetailView;
    private ImageView imgChangeRoad;
    private ImageView imgUpDownBridge;
    private TextView tvChangeRoad;
    private TextView tvUpDownBridge;
    private RelativeLayout rlChangeRoad;
    private RelativeLayout rlUpDownBridge;
    private DriverOrderMapViewModel viewModel;
    /**
     * The current order, replaced by refreshContentViewByStatus and changed in place by setNavData
     * and passengerPrePaySuccess. It is null until the first detail arrives, and the sliding
     * button and cancel handlers read it without checking, so it must be set before they are used.
     */
    private OrderInfoBean orderInfoBean;
    /**
     * Created once, on the first failed check in checkLocationPermission; while it is non-null no
     * second dialog is built.
     */
    private CustomDialogBuilder customDialogBuilder;//定位权限、电池优化Dialog
    //是否导航中
    private boolean isNav = true;

    /**
     * Created in onMapLoaded, so it is null before the map is ready; the handler and
     * onLocationChange check for that before drawing.
     */
    private CarOverlay carOverlay;
    /**
     * 地图初始化展示全局之后,在继续开启导航
     */
    private boolean routeFinishIsNav = false;

    /**
     * Created in onMapLoaded before initData runs, so the status 30 and 40 branches of
     * refreshContentViewByStatus can call it once a detail reply arrives.
     */
    private WaiteTimeViewPoiOverlay waiteTimeViewPoiOverlay = null;
    private NextTurnTipView iconNextTurnTip;
    private DriveWayLinear mDriveWayView;
    /**
     * 实景图
     */
    private ZoomInIntersectionView mRealCrossView;
    private AMapModeCrossOverlay mModeCrossView;
    private TextView textNextRoadName;
    private TextView tvNextRoadDistance;
    private TextView tvEndDistance;
    private TextView tvEndTime;
    private OverviewButtonView tb_overview;
    /**
     * Updated from each location fix; updateCameraInfo compares it with the camera limit and the
     * route upload sends it as "speed".
     */
    private float currentSpeed;
    private TextView tvSpeedKm;
    private TextView tvSpeed;
    private TitleBar titleBar;
    /**
     * Message codes for UiHandler: lock pins the car overlay and unlock frees it; startNav and map
     * touches queue them in pairs.
     */
    private static final int MESSAGE_CAR_LOCK = 0;
    private static final int MESSAGE_CAR_UNLOCK = 1;
    private AMap map;
    private LatLng latLng;
    private AMapNaviLocation currentAMapNaviLocation;
    /**
     * Non-null while a destination-change dialog is pending, which keeps further address pushes
     * from opening another; its confirm button clears it.
     */
    private CustomDialogBuilder editEndAdressDialog;
    /**
     * Starts as the "CnOrderNo" intent extra and is replaced with the order's own number on each
     * refresh; message 5 uses it to fetch the detail again.
     */
    private String orderNo;
    private ITitleBar mTitleBarHelper;
    private TrafficProgressBar mTrafficBarView;

    /**
     * One listener serves all four clickable views and branches on the view id. The road and
     * bridge buttons are shown or hidden by the parallel-road listener in initMapLocation.
     */
    private View.OnClickListener onClickListener = v -> {
        switch (v.getId()) {
            case R.id.btn_go_nav:
                // Turning off stops navigation and speech first and sets show mode 2 after 500 ms;
                // turning on hands the work to startNav.
                isNav = !isNav;
                if (isNav) {
                    tvGoNav.setText("关闭");
                    startNav();
                } else {
                    hideNavUI();
                    tvGoNav.setText("开启");
                    mAMapNavi.stopNavi();
                    TTSUtils.getInstance().closeTTS();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mAMapNaviView != null) {
                                mAMapNaviView.setShowMode(2);
                            }
                        }
                    }, 500);
                }
                break;
            case R.id.rl_call_passenger:
                new CustomDialogBuilder(DriverOrderDetailActivity.this)
                        .setTitle("提示")
                        .setContent("您确定要拨打乘客号码")
                        .setLeftText("取消")
                        .setRightText("确定")
                        .setRightClick(() -> viewModel.wyctOrderInfoPassengerAbx(PreferenceHelper.getUserToken(),
                                orderInfoBean, DriverOrderDetailActivity.this))
                        .build()
                        .show();
                break;
            case R.id.rl_up_down_bridge:
                // 2 is passed for the bridge button and 1 for the road button; the labels on both
                // were set from the matching status flags.
                mAMapNavi.switchParallelRoad(2);
                break;
            case R.id.rl_change_road:
                mAMapNavi.switchParallelRoad(1);
                break;
        }
    };

    /**
     * Hides only the navigation-only views, while the bottom order panel stays; both the
     * navigation toggle and goArrive use it so the planned route can be seen without guidance.
     */
    private void hideNavUI() {
        mRealCrossView.setVisibility(View.GONE);
        llNavTitle.setVisibility(View.GONE);
        llSpeed.setVisibility(View.GONE);
        mDriveWayView.setVisibility(View.GONE);
        mTrafficBarView.setVisibility(View.GONE);
        tb_overview.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view model and its observer are set up before the layout, views and map are built;
        // any reply is handled later on the main thread, by which time the views exist.
        super.onCreate(savedInstanceState);
        createViewModel();
        setContentView(R.layout.activity_driver_detail);
        initView(savedInstanceState);
        // Hooks the periodic AppService callback; onDestroy removes it again.
        initAppTask();
    }

    private void initActionBar() {
        // If the layout has no title bar this returns early and mTitleBarHelper stays null.
        titleBar = findViewById(R.id.titlebar);
        if (titleBar == null) return;
        mTitleBarHelper = new TitleBarHelper(this, titleBar);
        titleBar.openStatusSpace();
    }

    private void initView() {
        // slidingButton must be found before initSlidingButton attaches its listener, so those two
        // steps stay in this order.
        tvGoNav = findViewById(R.id.tv_go_nav);
        llNavTitle = findViewById(R.id.ll_nav_title);
        llSpeed = findViewById(R.id.ll_speed);
        tvCurrentPrice = findViewById(R.id.tv_current_price);
        slidingButton = findViewById(R.id.sliding_button);
        initSlidingButton();
        tvBeforeTime = findViewById(R.id.tv_before_time);
        tvStartAdress = findViewById(R.id.tv_start_adress);
        tvEndAdress = findViewById(R.id.tv_end_adress);
        tvPassengerPhone = findViewById(R.id.tv_passenger_phone);
        bottomView = findViewById(R.id.bottom_view);
        rlTimeView = findViewById(R.id.rl_time_view);
        llOrderDetailView = findViewById(R.id.ll_order_detail_view);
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

    private void setOnClickListener() {
        findViewById(R.id.btn_go_nav).setOnClickListener(onClickListener);
        findViewById(R.id.rl_call_passenger).setOnClickListener(onClickListener);
        findViewById(R.id.rl_up_down_bridge).setOnClickListener(onClickListener);
        findViewById(R.id.rl_change_road).setOnClickListener(onClickListener);
    }

    private void createViewModel() {
        // Held by this screen, so its requests are disposed of when the screen is destroyed.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(DriverOrderMapViewModel.class);
        // The observer uses this activity as its lifecycle owner, so LiveData delivers messages
        // only while the screen is at least started and drops the observer when it is destroyed.
        initObserve();
    }

    private void initView(Bundle savedInstanceState) {
        DriverOrderDetailActivity.instance = this;

        getWindow().setStatusBarColor(Color.parseColor("#ff111111"));
        getWindow().setNavigationBarColor(Color.WHITE);

        initActionBar();
        // The back arrow starts hidden; only the status 20 branch of refreshContentViewByStatus
        // shows it again.
        mTitleBarHelper.setBackVisible(false);
        initView();
        // The map comes last because its load callback calls initData, which needs every view and
        // helper above.
        initMap(savedInstanceState);
    }


    /**
     * 后台权限是否开启
     */
    private void checkLocationPermission() {
        // All three checks must pass to start location. Called from onStart, so it runs again each
        // time the screen comes back to the front, and a dialog left from an earlier failure is
        // dismissed once the checks pass.
        if (isIgnoreBatteryOptimization() && isGpsEnabled() && checkAppPermission()) {
            startLocation();//开启APP定位服务
            if (customDialogBuilder != null) {
                customDialogBuilder.build().dismiss();
            }
        } else {
            if (customDialogBuilder == null) {
                customDialogBuilder = new CustomDialogBuilder(this);
                // The dialog's only button closes this screen, so the driver cannot go on without
                // the needed permissions and settings.
                customDialogBuilder.setContent("您的位置信息/定位权限未设置始终允许/读写设备上的照片及文件权限未开启，请开启对应权限后重试!")
                        .setRightText("知道了")
                        .setDismiss(false)
                        .setRightClick(() -> {
                            finish();
                        })
                        .build()
                        .show();
            }
        }
    }

    private void initObserve() {
        // Each message's what code picks the action below; a null message is ignored.
        viewModel.getData().observe(this, new Observer<Message>() {
            @Override
            public void onChanged(Message data) {
                if (data == null) {
                    return;
                }
                switch (data.what) {
                    case DriverOrderMapViewModel.RESPONSE_SUCCESS_THREE:
                        hideLoading();
                        // A detail reply redraws the screen and also runs as a dispatch event,
                        // which updates the trip price when the order is in status 40.
                        OrderInfoBean detialData = (OrderInfoBean) data.obj;
                        refreshContentViewByStatus(detialData);
                        onHomeWycOrderEvent(new WycOrderEvent(WycOrderEvent.Type.WYC_ORDER_DISPATCH_ING, detialData));
                        break;
                    case 5:
                        hideLoading();
                        // Message 5 fetches the detail again for the stored orderNo instead of
                        // using data from the message.
                        viewModel.wycOrderInfoDetailIng(PreferenceHelper.getUserToken(), orderNo);
                        break;
                    case 4: //车主取消订单完成
                        hideLoading();
                        ToastUtils.success("取消订单成功");
                        TTSUtils.getInstance().closeTTS();
                        // After a cancellation succeeds, speech is cut and the cancel prompt is
                        // played before the screen closes.
                        BMTTSManger.getInstance()
                                .payTTS(BMTTSManger.BMTTSSettings.EXPRESS_CAR_DRIVER_CANCEL.getId(), null, null);
                        finish();
                        break;
                    case 50:
                        OrderInfoBean detialData50 = (OrderInfoBean) data.obj;
                        break;
                    case DriverOrderMapViewModel.RESPONSE_FAIL_TWO:
                        hideLoading();
                        finish();
                        break;
                    case 30:
                        // Same handling as the detail reply above, except that loading is hidden
                        // after the redraw.
                        OrderInfoBean detialData30 = (OrderInfoBean) data.obj;
                        refreshContentViewByStatus(detialData30);
                        onHomeWycOrderEvent(new WycOrderEvent(WycOrderEvent.Type.WYC_ORDER_DISPATCH_ING, detialData30));
                        hideLoading();
                        break;
                    case 40:
                        hideLoading();
                        break;
                    case DriverOrderMapViewModel.RESPONSE_SUCCESS_IS_CANCEL:
                        hideLoading();
                        String msg = (String) data.obj;
                        // The server's text becomes the dialog content; cancelling is sent only
                        // when the driver confirms, with a loading indicator shown while it runs.
                        new CustomDialogBuilder(DriverOrderDetailActivity.this)
                                .setTitle("提示")
                                .setContent(msg)
                                .setLeftText("取消")
                                .setRightText("确定")
                                .setRightClick(() -> {
                                    showLoading("");
                                    viewModel.wycOrderRunCancel(PreferenceHelper.getUserToken(),
                                            DriverOrderDetailActivity.this.orderInfoBean);
                                })
                                .build()
                                .show();
                        break;
                    case DriverOrderMapViewModel.RESPONSE_FAIL_IS_CANCEL:
                        hideLoading();
                        ToastUtils.error((String) data.obj);
                        break;
                    case DriverOrderMapViewModel.RESPONSE_SUCCESS_SIX:
                        try {
                            // The payload is cast to JsonArray, and a cast failure is caught and
                            // printed so a bad reply cannot close the screen.
                            JsonArray arr = (JsonArray) (data.obj);
                            if (arr != null) {
                                loadHistoryPath(arr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called from the observer, from setNavData and for pushed events. The dispatch branch acts
     * only when the order number matches the saved one and the status is 40, so the price view is
     * always made visible there; a total of "23.5" is shown as "23.5元". Types not listed below are
     * ignored.
     */
    public void onHomeWycOrderEvent(WycOrderEvent event) {
        if (event.type == WycOrderEvent.Type.WYC_ORDER_DISPATCH_ING && event.orderInfoBean != null) {
            if (event.orderInfoBean.getOrderNo().equals(PreferenceHelper.getOrderNo())
                    && event.orderInfoBean.getOrderStatus() == 40) {
                tvCurrentPrice.setVisibility(event.orderInfoBean.getOrderStatus() == 40 ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(event.orderInfoBean.getTotalPrice())) {
                    tvCurrentPrice.setText(event.orderInfoBean.getTotalPrice() + "元");
                }
            }
        } else if (event.type == WycOrderEvent.Type.WYC_ORDER_PASSENGER_CANCEL) {
            alert("当前订单已被乘客取消");
        } else if (event.type == WycOrderEvent.Type.WYC_ORDER_CUSTOMER_CANCEL) {
            alert("当前订单已被客服取消");
        } else if (event.type == WycOrderEvent.Type.WYC_ORDER_CUSTOMER_END_TRIP) {
            alert("当前订单已被客服结束行程");
        } else if (event.type == WycOrderEvent.Type.WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH) {
            // A destination-change push gives the new coordinates through the event's order, not
            // through orderInfoBean.
            setEditEndAdress(event.orderInfoBean);
        } else if (event.type == WycOrderEvent.Type.WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER) {
            passengerPrePaySuccess();
        }
    }

    private void alert(String title) {
        // The screen closes and AppService drops the order and audio before the notice appears.
        // The notice is shown on MainActivity, which is still on screen after this activity
        // closes.
        finish();
        AppService.instance.unBinOrder();
        AppService.instance.stopAudioService();
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipAlert(title, MainActivity.mainActivity);
            }
        });

    }


    /**
     * The status is set to 40 locally so the screen switches at once, then a fresh detail request
     * brings the local copy in line with the server.
     */
    private void passengerPrePaySuccess() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                orderInfoBean.setOrderStatus(40);
                refreshContentViewByStatus(orderInfoBean);
                viewModel.getCurrentOrderDetail();
            }
        });
    }

    /**
     * Navigation stops as soon as the push arrives, even before the driver confirms. The new route
     * starts from the last saved location, or the order's start point if none is saved, and
     * navigation starts once it is ready. A missing or non-numeric coordinate makes parseDouble
     * throw.
     */
    private void setEditEndAdress(OrderInfoBean orderInfoBean) {
        if (editEndAdressDialog == null) {
            mAMapNavi.stopNavi();
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editEndAdressDialog = new CustomDialogBuilder(instance);
                    editEndAdressDialog.setTitle("提示")
                            .setContent("目的地已更新,点击切换")
                            .setRightText("确认")
                            .setRightClick(() -> {
                                // Clearing the field first lets a later address push open a new
                                // dialog.
                                editEndAdressDialog = null;
                                setNavRoute(
                                        Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), orderInfoBean.getStartLat())),
                                        Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), orderInfoBean.getStartLng())),
                                        Double.parseDouble(orderInfoBean.getNewLat()),
                                        Double.parseDouble(orderInfoBean.getNewLng()),
                                        true);
                            })
                            .build()
                            .show();
                }
            });

        }
    }

    public void startNav() {
        // Any running guidance stops before the mode and the car lock are reset, so restarting
        // from onCalculateRouteSuccess does not stack two sessions.
        mAMapNavi.stopNavi();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAMapNaviView != null) {
                    mAMapNaviView.setShowMode(3);
                }
            }
        }, 2000);
        // The car is unlocked now and locked 500 ms later. removeMessages drops any pending lock,
        // so only the latest one runs. Example: startNav at 0 ms queues the lock for 500 ms; a
        // touch at 300 ms cancels it and queues a new one for 2300 ms.
        handler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);
        handler.removeMessages(MESSAGE_CAR_LOCK);
        handler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 500);

        llSpeed.setVisibility(View.VISIBLE);
        llNavTitle.setVisibility(View.VISIBLE);
        mTrafficBarView.setVisibility(View.VISIBLE);
        tb_overview.setVisibility(View.VISIBLE);
        // The AppService flag picks simulated driving at speed 100 or real GPS guidance.
        if (AppService.instance.IS_OPEN_EMULATOR) {
            // 模拟导航
            mAMapNavi.setEmulatorNaviSpeed(100);
            mAMapNavi.startNavi(NaviType.EMULATOR);
        } else {
            /** 开始导航 */
            mAMapNavi.startNavi(NaviType.GPS);
        }
    }

    private void initData() {
        // An empty number or "0" skips the request, leaving the screen without an order until
        // another source fills it.
        orderNo = getIntent().getStringExtra("CnOrderNo");
        if (!TextUtils.isEmpty(orderNo) && !orderNo.equals("0")) {
            showLoading("");
            viewModel.wycOrderInfoDetailIng(PreferenceHelper.getUserToken(), orderNo);
        }
    }


    /**
     * The icon opens the cancel rules, while the "取消" text sends the cancellation directly. Both
     * are shown only when showCancel is true.
     */
    private void setCancelRule(boolean showCancel) {
        // Both listeners are set again on every refresh; they read orderInfoBean when tapped, so
        // they act on the latest order.
        mTitleBarHelper.setRightImage(R.mipmap.icon_exclamation);
        titleBar.getMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.wycOrderRunCancelRule(PreferenceHelper.getUserToken(), DriverOrderDetailActivity.this);
            }
        });

        mTitleBarHelper.setRightText("取消");
        mTitleBarHelper.setRightTextOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the cancel-rule dialog path, this tap cancels with no confirmation and no
                // loading indicator.
                viewModel.wycOrderRunCancel(PreferenceHelper.getUserToken(), orderInfoBean);
            }
        });
        titleBar.getMenu().setVisibility(showCancel ? View.VISIBLE : View.GONE);
        titleBar.getRightText().setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    private void initSlidingButton() {
        // Only a finished slide does anything, and the current status picks the next step;
        // statuses other than 20, 21, 30 and 40 do nothing and the button keeps its finished
        // state.
        slidingButton.setOnStateChangedListener(new SlidingButton.OnStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == SlidingButton.STATE_DONE) {
                    switch (orderInfoBean.getOrderStatus()) {
                        case 20:
                            viewModel.wycOrderRunReceive(orderInfoBean);
                            break;
                        case 21:
                            // Navigation to the pickup is stopped before the wait request is sent.
                            mAMapNavi.stopNavi();
                            viewModel.wycOrderRunWait(PreferenceHelper.getUserToken(), orderInfoBean);
                            break;
                        case 30:
                            checkNeedPrePay();
                            break;
                        case 40:
                            viewModel.wycOrderRunDepart(PreferenceHelper.getUserToken(), orderInfoBean);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 已到达上车点需要校验乘客支付信息
     */
    private void checkNeedPrePay() {
        // With phone check 1, an order that needs prepayment and is not paid is held: for example
        // needPrePay 1 and isPsgPay 0 shows a tip, resets the button and fetches the detail again,
        // while isPsgPay 1 goes straight on. Without the phone check the recording permission is
        // checked and goStart follows.
        if (orderInfoBean.getIsCheckUserPhone() == 1) {
            if (orderInfoBean.getNeedPrePay() == 1 && orderInfoBean.getIsPsgPay() == 0) {//如果需要预付款,但是乘客没有支付,需要提示下
                tipAlert("请联系乘客付款后重试!", this);
                setSlidingButtonNormal();
                viewModel.getCurrentOrderDetail();
            } else {
                viewModel.wycOrderRunPsgGoon(PreferenceHelper.getUserToken(), orderInfoBean, "");
            }
        } else {
            checkPermission();
        }
    }

    /**
     * Puts the slider back to its start with no right layout, so the driver can slide again; the
     * same four calls also appear in goStart and checkPermission.
     */
    private void setSlidingButtonNormal() {
        slidingButton.setState(SlidingButton.STATE_NORMAL);
        slidingButton.setRightLayoutVisibility(View.GONE);
        slidingButton.setAnimEnabled(true);
        slidingButton.setEnabled(true);
    }

    public void refreshContentViewByStatus(OrderInfoBean data) {
        // The order number and status are saved in preferences; onStart closes the screen when the
        // saved order number is "0".
        orderInfoBean = data;
        orderNo = data.getOrderNo();
        // Cancel controls show for statuses up to 30, so 21 shows them and 40 hides them.
        setCancelRule(data.getOrderStatus() <= 30);
        PreferenceHelper.setOrderNo(data.getOrderNo());
        PreferenceHelper.setOrderStatus(data.getOrderStatus());
        tvBeforeTime.setText(data.getBeforeTime());
        tvStartAdress.setText(data.getStartAddress());
        tvEndAdress.setText(data.getEndAddress());
        if (!TextUtils.isEmpty(data.getPassengerPhoneLastNum())) {
            tvPassengerPhone.setText(data.getPassengerPhoneLastNum());
        }
        // The button is reset on every refresh, before the status branch sets its label.
        setSlidingButtonNormal();

        switch (orderInfoBean.getOrderStatus()) {
            case 20:
                rlTimeView.setVisibility(View.GONE);
                mTitleBarHelper.setTitle("待接驾");
                slidingButton.setCenterText("去接乘客");
                mTitleBarHelper.setBackVisible(true);
                // Status 20 only plans the route from the order's start to its end and does not
                // start navigation.
                setNavRoute(Double.parseDouble(orderInfoBean.getStartLat()),
                        Double.parseDouble(orderInfoBean.getStartLng()),
                        Double.parseDouble(orderInfoBean.getEndLat()),
                        Double.parseDouble(orderInfoBean.getEndLng()),
                        false);
                break;
            case -10:
                bottomView.setVisibility(View.GONE);
                // Status -10 hides the bottom panel and closes the screen a second later unless it
                // is already closing.
                slidingButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 1000);
                break;
            case 21://接单
                rlTimeView.setVisibility(View.GONE);
                mTitleBarHelper.setTitle("去接乘客");
                slidingButton.setCenterText("到达上车点");
                mTitleBarHelper.setBackVisible(false);
                // The shown price is the start price when baseType is 1, otherwise the base price,
                // each with "元" added; an empty value leaves the old text.
                if (orderInfoBean.getBaseType() == 1) {
                    if (!TextUtils.isEmpty(orderInfoBean.getStartPrice())) {
                        tvCurrentPrice.setText(orderInfoBean.getStartPrice() + "元");
                    }
                } else {
                    if (!TextUtils.isEmpty(orderInfoBean.getBasePrice())) {
                        tvCurrentPrice.setText(orderInfoBean.getBasePrice() + "元");
                    }
                }
                mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.PICKUP);
                // For pickup, the route starts from the last location saved by onLocationChange
                // (the passenger's start point while none is saved) and ends at the passenger's
                // start point. It is calculated after 500 ms and navigation follows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setNavRoute(
                                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), orderInfoBean.getStartLat())),
                                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), orderInfoBean.getStartLng())),
                                Double.parseDouble(orderInfoBean.getStartLat()),
                                Double.parseDouble(orderInfoBean.getStartLng()),
                                true);
                    }
                }, 500);
                break;
            case 30://到达上车点
                rlTimeView.setVisibility(View.GONE);
                // Status 30 shows the waiting title, plans the trip route without navigation and
                // starts the wait timer from the driver's arrival time.
                setNeedPrePay();
                goArrive();
                waiteTimeViewPoiOverlay.startTime(orderInfoBean.getDriverArriveStartAddressTime());
                break;
            case 40:
                mTitleBarHelper.setTitle("行程中");
                slidingButton.setCenterText(getString(R.string.text_btn_flow3));
                // Status 40 removes the wait marker, hides the order details, shows the total
                // price and routes from the saved location to the trip end, starting navigation
                // after the route is ready.
                waiteTimeViewPoiOverlay.removeMark();
                llOrderDetailView.setVisibility(View.GONE);
                tvCurrentPrice.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(orderInfoBean.getTotalPrice())) {
                    tvCurrentPrice.setText(orderInfoBean.getTotalPrice() + "元");
                }
                mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setNavRoute(
                                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), orderInfoBean.getStartLat())),
                                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), orderInfoBean.getStartLng())),
                                Double.parseDouble(orderInfoBean.getEndLat()),
                                Double.parseDouble(orderInfoBean.getEndLng()),
                                true);
                    }
                }, 500);
                // Trip audio and track-point reporting start in AppService when the trip begins;
                // alert and status 50 unbind the order.
                AppService.instance.startAudioService();
                AppService.instance.trackPointUpdate();
                break;
            case 50:
                // Status 50 stops navigation and unbinds the order but leaves the screen open.
                mAMapNavi.stopNavi();
                AppService.instance.unBinOrder();
                break;
        }


    }

    /**
     * Takes order updates from a React Native map. It does nothing until an order has loaded,
     * because the fields are copied onto the existing orderInfoBean.
     */
    public void setNavData(ReadableMap readableMap) {
        if (orderInfoBean == null) {
            return;
        }
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int isFirst = readableMap.getInt("isFirst");
                orderInfoBean.setOrderStatus(readableMap.getInt("orderStatus"));
                orderInfoBean.setTotalPrice(readableMap.getString("totalPrice"));
                orderInfoBean.setNeedPrePay(readableMap.getInt("needPrePay"));
                orderInfoBean.setIsPsgPay(readableMap.getInt("isPsgPay"));
                orderInfoBean.setIsCheckUserPhone(readableMap.getInt("isCheckUserPhone"));
                orderInfoBean.setDriverArriveStartAddressTime(readableMap.getString("driverArriveStartAddressTime"));
                // A full redraw and reroute happen only when isFirst is 1; other updates change
                // the stored fields silently, apart from the price update for status 40 below.
                if (isFirst == 1) {
                    refreshContentViewByStatus(orderInfoBean);
                }

                if (orderInfoBean.getOrderStatus() == 40) {
                    onHomeWycOrderEvent(new WycOrderEvent(WycOrderEvent.Type.WYC_ORDER_DISPATCH_ING, orderInfoBean));
                }
            }
        });
    }

    /**
     * The phone-check flag picks the title and button text: without it, "等待乘客上车" and "乘客已上车"; with
     * it, "待乘客支付" and a string resource.
     */
    private void setNeedPrePay() {
        String centerText = "乘客已上车";
        String title = "等待乘客上车";
        if (orderInfoBean.getIsCheckUserPhone() == 1) {
            centerText = getString(R.string.text_btn_flow2);
            title = "待乘客支付";
        }
        mTitleBarHelper.setTitle(title);
        slidingButton.setCenterText(centerText);
    }


    private void initAppTask() {
        // Each callback from AppService fetches the current order detail; the listener is a single
        // field on AppService, so this screen replaces whatever listener was there before, and
        // onDestroy sets it to null.
        AppService.instance.appServiceListener = new AppService.AppServiceListener() {
            @Override
            public void appTaskRun15s() {
                viewModel.getCurrentOrderDetail();
            }
        };
    }


    /**
     * Drawn only in status 30, at the last saved location; a missing value falls back to "0.00".
     */
    private void addWaiteTimeViewPoiOverlay() {
        if (orderInfoBean.getOrderStatus() == 30) {
            waiteTimeViewPoiOverlay.draw(new LatLng(
                    Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), "0.00")),
                    Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), "0.00"))));
        }
    }

    /**
     * Shows the planned trip from the current location to the destination without starting
     * guidance, which waits until the trip status.
     */
    private void goArrive() {
        mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
        hideNavUI();
        setNavRoute(
                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), orderInfoBean.getStartLat())),
                Double.parseDouble(PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), orderInfoBean.getStartLng())),
                Double.parseDouble(orderInfoBean.getEndLat()),
                Double.parseDouble(orderInfoBean.getEndLng()),
                false);
    }

    /**
     * 点击去开始
     */
    private void goStart() {
        // -1 marks the remaining distance and time as unknown until onNaviInfoUpdate reports
        // again.
        pathRetainDistance = -1;
        pathRetainTime = -1;

        viewModel.getCurrentOrderDetail();
        Bundle bundle = new Bundle();
        // When the passenger's phone must be checked, a React Native screen named
        // "DriverSignPhoneScreen" opens with the order in its bundle, launched from MainActivity;
        // otherwise the continue request is sent straight away with an empty string.
        if (orderInfoBean.getNeedCheckPsgPhone() == 1) {
            bundle.putSerializable("orderInfoBean", orderInfoBean);
            Intent intent = new Intent(MainActivity.mainActivity, ReactNativeBaseActivity.class);
            intent.putExtra("moduleName", "DriverSignPhoneScreen");
            intent.putExtra("moduleBundle", bundle);
            intent.putExtra("navTitle", "手机号验证");
            MainActivity.mainActivity.startActivity(intent);
        } else {
            viewModel.wycOrderRunPsgGoon(PreferenceHelper.getUserToken(), orderInfoBean, "");
        }
        // The button is reset and relabelled whichever branch ran, so it is ready for the next
        // step.
        slidingButton.setState(SlidingButton.STATE_NORMAL);
        slidingButton.setRightLayoutVisibility(View.GONE);
        slidingButton.setAnimEnabled(true);
        slidingButton.setEnabled(true);
        slidingButton.setCenterText(getString(R.string.text_btn_flow7));
    }

    private void setNavRoute(
            double startLat,
            double startLng,
            double endLat,
            double endLng,
            boolean routeFinishIsNav) {
        // The shared point objects are reused, so mStartLatlng keeps the start of the latest
        // request until the next call.
        mStartLatlng.setLatitude(startLat);
        mStartLatlng.setLongitude(startLng);
        mEndLatlng.setLatitude(endLat);
        mEndLatlng.setLongitude(endLng);
        List<NaviLatLng> sList = new ArrayList<NaviLatLng>();

        sList.add(mStartLatlng);
        List<NaviLatLng> eList = new ArrayList<NaviLatLng>();

        eList.add(mEndLatlng);
        this.routeFinishIsNav = routeFinishIsNav;
        // One start, one end, no waypoints and strategy 0; the result arrives later through
        // onCalculateRouteSuccess or onCalculateRouteFailure, not as a return value.
        mAMapNavi.calculateDriveRoute(sList, eList, null, 0);
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        mAMapNaviView = findViewById(R.id.navi_view);
        // The map view must get onCreate before it is used; onResume, onPause and onDestroy pass
        // the later lifecycle calls on to it.
        mAMapNaviView.onCreate(savedInstanceState);
        initMapLocation(mAMapNaviView);
    }

    public void wycDriverUploadRouteinfo() {
        // Runs 5 s after each route success or failure, so the upload reads whatever path is
        // current by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delaywycDriverUploadRouteinfo();
            }
        }, 1000 * 5);
    }

    private void delaywycDriverUploadRouteinfo() {
        try {
            // Only statuses 21 and 40 upload, with total length, total time, order number, last
            // speed and every path point. An empty path skips the upload, and any exception, such
            // as one from a missing path, is printed instead.
            if (orderInfoBean == null || orderInfoBean.getOrderNo() == null || mAMapNavi == null) {
                return;
            }
            if (orderInfoBean.getOrderStatus() == 21
                    || orderInfoBean.getOrderStatus() == 40) {
                AMapNaviPath aMapNaviPath = mAMapNavi.getNaviPath();
                List<NaviLatLng> coordList = aMapNaviPath.getCoordList();
                if (coordList == null || coordList.size() <= 0) {
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("distance", aMapNaviPath.getAllLength());
                params.put("duration", aMapNaviPath.getAllTime());
                params.put("orderNo", orderInfoBean.getOrderNo());
                params.put("speed", currentSpeed);
                params.put("points", coordList);
                viewModel.wycDriverUploadRouteinfo(PreferenceHelper.getUserToken(), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHistoryPath(JsonArray jsonArray) {
        try {
            PolylineOptions options = new PolylineOptions().width(60)
                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture_gray)); // 创建线路对象, 设置线的宽度 和 纹理
            for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                // Each entry is a "longitude,latitude" string; "116.40,39.90" becomes
                // LatLng(39.90, 116.40). A malformed entry throws, the catch below skips the whole
                // line and nothing is drawn.
                String[] latLong = jsonArray.get(i).getAsString().split(",");
                options.add(new LatLng(Double.parseDouble(latLong[1]), Double.parseDouble(latLong[0]))); // 向线中添加点
            }
            // The polyline is added only if at least one point was parsed, after the loop, so no
            // line is left half drawn.
            if (options.getPoints().size() > 0) {
                map.addPolyline(options); // 将线加载到地图上
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void orderRunningUpdateNavigationRoute() {
        // Runs 2 s after each route success and sends the path to the server.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delaOrderRunningUpdateNavigationRoute();
            }
        }, 1000 * 2);
    }

    private void delaOrderRunningUpdateNavigationRoute() {
        try {
            // Only status 40 sends the route, with just the order number and the path points.
            if (orderInfoBean == null || orderInfoBean.getOrderNo() == null || orderInfoBean.getOrderStatus() != 40 || mAMapNavi == null) {
                return;
            }
            List<NaviLatLng> coordList = mAMapNavi.getNaviPath().getCoordList();
            if (coordList == null || coordList.size() <= 0) {
                return;
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("orderNo", orderInfoBean.getOrderNo());
            params.put("points", coordList);
            viewModel.wycOrderRunningUpdateNavigationRoute(PreferenceHelper.getUserToken(), params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化导航监听
     */
    protected void initMapLocation(final AMapNaviView mAMapNaviView) {
        this.mAMapNaviView = mAMapNaviView;
        map = mAMapNaviView.getMap();
        try {
            // AMapNavi is a shared instance; a failure here is printed, leaving mAMapNavi null.
            mAMapNavi = AMapNavi.getInstance(this);
            mAMapNavi.setBroadcastMode(2);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mTrafficBarView = findViewById(R.id.myTrafficBar);
        mDriveWayView = findViewById(R.id.myDriveWayView);
        mRealCrossView = findViewById(R.id.myZoomInIntersectionView);

        //实景图
        mModeCrossView = new AMapModeCrossOverlay(this, mAMapNaviView.getMap());
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        // The SDK's built-in guidance layout is hidden, so the views found above show turns,
        // lanes, speed and traffic instead.
        options.setLayoutVisible(false);
        options.setAfterRouteAutoGray(true);
        options.isAutoChangeZoom();
        mAMapNaviView.setViewOptions(options);

        tb_overview = findViewById(R.id.tb_Overview);
        // The overview button goes to the navigation view, which then uses it for the whole-route
        // view.
        mAMapNaviView.setLazyOverviewButtonView(tb_overview);
        mAMapNavi.setServiceAreaDetailsEnable(true);

        // Overlay creation and initData wait for the map to load, so every later draw finds
        // carOverlay and the wait overlay already set.
        mAMapNaviView.getMap().setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                carOverlay = new CarOverlay(DriverOrderDetailActivity.this, mAMapNaviView);
                waiteTimeViewPoiOverlay = new WaiteTimeViewPoiOverlay(DriverOrderDetailActivity.this, map);
                initData();

            }
        });

        mAMapNaviView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // For statuses above 21 a touch frees the car and pauses its redraws; the lock
                // comes back 2 s after the last touch because every touch cancels the pending
                // lock.
                if (orderInfoBean != null && orderInfoBean.getOrderStatus() > 21) {
                    userIsonTouch = true;
                    handler.sendEmptyMessage(MESSAGE_CAR_UNLOCK);
                    handler.removeMessages(MESSAGE_CAR_LOCK);
                    handler.sendEmptyMessageDelayed(MESSAGE_CAR_LOCK, 2000);
                }
            }
        });

        //监听主辅线切换
        mAMapNavi.addParallelRoadListener(new ParallelRoadListener() {
            @Override
            public void notifyParallelRoad(AMapNaviParallelRoadStatus aMapNaviParallelRoadStatus) {

                // A flag above 0 shows the road button: flag 1 shows the secondary-road icon and
                // "切到辅路", any other positive flag the main-road icon and "切到主路". The bridge flag
                // below works the same way with the bridge icons.
                if (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() > 0) {
                    rlChangeRoad.setVisibility(View.VISIBLE);
                    imgChangeRoad.setBackgroundResource(aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()
                            != 1 ? R.drawable.nav_bt_mian_road : R.drawable.nav_bt_secondary_road);
                    tvChangeRoad.setText(aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()
                            != 1 ? "切到主路" : "切到辅路");

                } else {
                    rlChangeRoad.setVisibility(View.GONE);
                }

                if (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() > 0) {
                    rlUpDownBridge.setVisibility(View.VISIBLE);
                    imgUpDownBridge.setBackgroundResource(aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()
                            != 1 ? R.drawable.nav_bt_up_brige : R.drawable.nav_bt_down_brige);
                    tvUpDownBridge.setText(aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()
                            != 1 ? "切到桥上" : "切到桥下");
                } else {
                    rlUpDownBridge.setVisibility(View.GONE);
                }
            }
        });


        mAMapNavi.addAMapNaviListener(new AMapNaviListener() {
            @Override
            public void onInitNaviFailure() {

            }

            @Override
            public void onGetNavigationText(int i, String s) {
                // Every spoken prompt goes to TTSUtils whatever its type.
                TTSUtils.getInstance().playText(s);
            }

            @Override
            public void onGetNavigationText(String s) {
                //语音播报回调，请使用 onGetNavigationText(int i, String s) 接口，i 表示语音类型
            }

            @Override
            public void onEndEmulatorNavi() {

            }

            /**
             * 车辆位置改变回调
             */
            @Override
            public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
                // The car is redrawn only outside the whole-route view and while no touch is in
                // effect, which keeps a map the driver has moved from snapping back.
                if (carOverlay != null && aMapNaviLocation != null) {
                    if (mAMapNaviView != null && !mAMapNaviView.isRouteOverviewNow() && !userIsonTouch) {
                        carOverlay.draw(mAMapNaviView.getMap(),
                                new LatLng(
                                        aMapNaviLocation.getCoord().getLatitude(),
                                        aMapNaviLocation.getCoord().getLongitude()
                                ),
                                aMapNaviLocation.getBearing()
                        );
                    }
                }
                currentSpeed = aMapNaviLocation.getSpeed();
                tvSpeed.setText(((int) aMapNaviLocation.getSpeed()) + "");
                try {
                    carCurrentNaviLatLng = aMapNaviLocation.getCoord();

                    // These preferences are the source of the "current location" start for later
                    // routes and the wait marker. The speed is stored divided by 3.6, so a reading
                    // of 36 is saved as 10.0.
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LAT, aMapNaviLocation.getCoord().getLatitude() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_LNG, aMapNaviLocation.getCoord().getLongitude() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_TIME, aMapNaviLocation.getTime() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_ACCURACY, aMapNaviLocation.getAccuracy() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_BEARING, aMapNaviLocation.getBearing() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_ALTITUDE, aMapNaviLocation.getAltitude() + "");
                    PreferenceHelper.savePreference(BaseSettings.DATA_LOCATION_AD_SPEED, aMapNaviLocation.getSpeed() / 3.6 + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                currentAMapNaviLocation = aMapNaviLocation;
            }

            /**
             * 导航信息回调
             */
            @Override
            public void onNaviInfoUpdate(NaviInfo naviInfo) {

                // The traffic bar gets the whole path length and the remaining distance, so it can
                // show progress along the route with its traffic colours.
                int allLength = mAMapNavi.getNaviPath().getAllLength();
                List<AMapTrafficStatus> aMapTrafficStatuses = mAMapNavi.getTrafficStatuses(0, 0);
                mTrafficBarView.update(allLength, naviInfo.getPathRetainDistance(), aMapTrafficStatuses);
                if (naviInfo.getIconBitmap() != null) {
                    iconNextTurnTip.setImageBitmap(naviInfo.getIconBitmap());
                } else {
                    iconNextTurnTip.setIconType(naviInfo.getIconType());
                }

                textNextRoadName.setText(naviInfo.getNextRoadName());
                tvNextRoadDistance.setText(NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));
                tvEndDistance.setText(NaviUtil.formatKM(naviInfo.getPathRetainDistance()));
                tvEndTime.setText(TimeUtil.formatTime_HM(naviInfo.getPathRetainTime()));

                // The remaining distance and time are kept in public fields; goStart sets them
                // back to -1.
                pathRetainDistance = naviInfo.getPathRetainDistance();
                pathRetainTime = naviInfo.getPathRetainTime();

            }

            /**
             * 多个摄像头信息的回调
             */
            @Override
            public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
                //限速
                if (aMapNaviCameraInfos != null && aMapNaviCameraInfos.length > 0) {
                    // Only the first camera is checked. A limit of 0 keeps the normal style;
                    // otherwise, with a limit of 60, a speed of 65 switches to the red background
                    // and 55 stays normal. No camera data also keeps the normal style.
                    final AMapNaviCameraInfo cameraInfo = aMapNaviCameraInfos[0];
                    if (cameraInfo.getCameraSpeed() == 0) {
                        tvSpeedKm.setTextColor(Color.parseColor("#0093FF"));
                        tvSpeed.setTextColor(Color.parseColor("#0093FF"));
                        llSpeed.setBackgroundResource(R.drawable.speed_bg_50dp);
                    } else if (currentSpeed >= cameraInfo.getCameraSpeed()) {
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
            }

            /**
             * 服务区信息回调
             */
            @Override
            public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

            }

            /**
             * 显示路口放大图回调
             */
            @Override
            public void showCross(AMapNaviCross aMapNaviCross) {
                // While the junction image shows, the title, speed and lane views are hidden, and
                // hideCross brings them back.
                mRealCrossView.setIntersectionBitMap(aMapNaviCross);
                mRealCrossView.setVisibility(View.VISIBLE);
                llNavTitle.setVisibility(View.GONE);
                llSpeed.setVisibility(View.GONE);
                mDriveWayView.setVisibility(View.GONE);

            }

            /**
             * 隐藏路口放大图回调
             */
            @Override
            public void hideCross() {
                mRealCrossView.setVisibility(View.GONE);
                llNavTitle.setVisibility(View.VISIBLE);
                llSpeed.setVisibility(View.VISIBLE);
                mDriveWayView.setVisibility(View.VISIBLE);

            }

            /**
             * 显示路口模式放大图回调
             */
            @Override
            public void showModeCross(AMapModelCross aMapModelCross) {
                try {
                    // Errors of any kind while drawing the 3D junction are caught so the other
                    // views still change.
                    mModeCrossView.showCrossOverlay(aMapModelCross.getPicBuf1());
                    llNavTitle.setVisibility(View.GONE);
                    mDriveWayView.setVisibility(View.GONE);
                    llSpeed.setVisibility(View.GONE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            /**
             * 隐藏路口模式放大图回调
             */
            @Override
            public void hideModeCross() {
                llNavTitle.setVisibility(View.VISIBLE);
                mDriveWayView.setVisibility(View.VISIBLE);
                mModeCrossView.hideCrossOverlay();
                llSpeed.setVisibility(View.VISIBLE);

            }

            /**
             * 显示车道信息回调
             */
            @Override
            public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
                mDriveWayView.setVisibility(View.VISIBLE);
                mDriveWayView.buildDriveWay(aMapLaneInfo);
            }

            /**
             * 显示车道信息回调
             */
            @Override
            public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

            }

            /**
             * 隐藏车道信息回调
             */
            @Override
            public void hideLaneInfo() {
                mDriveWayView.hide();
            }

            /**
             * 计算出路径回调
             */
            @Override
            public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
                // Uploads are queued first, so they run even if the drawing below fails.
                AMapNaviPath path = mAMapNavi.getNaviPath();
                wycDriverUploadRouteinfo();// 延迟上传路径信息
                orderRunningUpdateNavigationRoute();

                //地图上显示小车
                if (path != null) {
                    // The car points from the start toward the path's second coordinate and sits
                    // at the start point, and the path's end is marked.
                    float rotate = NaviUtil.getRotate(mStartLatlng, path.getCoordList().get(1));
                    if (mStartLatlng != null) {
                        carOverlay.reset();
                        carOverlay.draw(mAMapNaviView.getMap(), new LatLng(
                                mStartLatlng.getLatitude(),
                                mStartLatlng.getLongitude()), rotate);
                        if (path.getEndPoint() != null) {
                            LatLng latlng = new LatLng(
                                    path.getEndPoint().getLatitude(),
                                    path.getEndPoint().getLongitude());
                            carOverlay.setEndPoi(latlng);
                        }
                    }
                }
                if (mAMapNaviView != null) {
                    // When the flag is set the route leads into navigation 500 ms later; otherwise
                    // show mode 2 is set after 500 ms, the same mode the navigation toggle uses
                    // when switched off.
                    if (routeFinishIsNav) {
                        mAMapNaviView.setShowMode(3);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAMapNaviView != null) {
                                    startNav();
                                }
                            }
                        }, 500);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mAMapNaviView != null) {
                                    mAMapNaviView.setShowMode(2);
                                }
                            }
                        }, 500);
                    }
                }

                // Runs after every route result, so the wait marker comes back after each status
                // 30 reroute.
                addWaiteTimeViewPoiOverlay();
            }

            /**
             * 计算出路径回调
             */
            @Override
            public void onCalculateRouteSuccess(int[] ints) {
            }

            /**
             * 计算出路径失败回调
             */
            @Override
            public void onCalculateRouteFailure(int errorInfo) {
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
            public void onStartNavi(int i) {
            }

            @Override
            public void onTrafficStatusUpdate() {
            }

            @Override
            public void onGpsOpenStatus(boolean b) {
            }

            @Override
            public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            }

            /**
             * 路线计算失败
             */
            @Override
            public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
                // A failed calculation still queues the upload, which then reads whatever path is
                // stored.
                wycDriverUploadRouteinfo();// 延迟上传路径信息
            }

            /**
             * 偏航后重新计算路线回调
             */
            @Override
            public void onReCalculateRouteForYaw() {
            }

            /**
             * 拥堵后重新计算路线回调
             */
            @Override
            public void onReCalculateRouteForTrafficJam() {
            }

            @Override
            public void onArrivedWayPoint(int i) {
            }

            @Override
            public void onGpsSignalWeak(boolean b) {
            }

            @Override
            public void onInitNaviSuccess() {
            }

            @Override
            public void onArriveDestination() {
            }

            @Override
            public void onPlayRing(int i) {
            }

            @Override
            public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            }

            @Override
            public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            }

            @Override
            public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            }
        });

    }

    /**
     * Public, so other code can read how far and how long is left; -1 means unknown.
     */
    public int pathRetainDistance = -1;
    private NaviLatLng carCurrentNaviLatLng = new NaviLatLng();
    /**
     * True from a map touch until UiHandler handles the lock message; while true, onLocationChange
     * does not redraw the car.
     */
    private boolean userIsonTouch;
    public int pathRetainTime = -1;

    @Override
    protected void onStart() {
        super.onStart();
        // A saved order number of "0" means no active order, so the screen closes.
        if (PreferenceHelper.getOrderNo().equals("0")) {
            finish();
        }
        checkLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The navigation view is released and nulled, which also makes the delayed show-mode tasks
        // do nothing.
        super.onDestroy();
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
        if (carOverlay != null) {
            carOverlay.destroy();
        }
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            // Navigation stops and the shared AMapNavi instance is released.
            AMapNavi.destroy();
        }
        if (DriverOrderDetailActivity.instance != null) {
            DriverOrderDetailActivity.instance = null;
        }
        // Removes the periodic callback so AppService no longer calls into this screen.
        AppService.instance.appServiceListener = null;
    }

    /**
     * Created with the activity on the main thread, so its messages run there alongside the view
     * updates.
     */
    private Handler handler = new UiHandler(this);


    private void checkPermission() {
        // Only recording permission is needed to go on. When it is missing the button is reset
        // first, so a refusal leaves the driver able to slide again.
        boolean isNeedPermission = !AndPermission.hasPermissions(this, new String[]{"android.permission.RECORD_AUDIO"});//判断是否缺失权限

        if (isNeedPermission) {

            slidingButton.setState(SlidingButton.STATE_NORMAL);
            slidingButton.setRightLayoutVisibility(View.GONE);
            slidingButton.setAnimEnabled(true);
            slidingButton.setEnabled(true);
            slidingButton.setCenterText(getString(R.string.text_btn_flow7));

            new CustomDialogBuilder(this)
                    .setTitle("行程录音授权")
                    .setContent("为了保障行程安全，请您同意录音权限授权，详情请前往【行程录音保护】查看")
                    .setLeftText(getString(R.string.cancel))
                    .setLeftClick(() -> ToastUtils.success("为了保障行程安全，请您同意录音权限授权！"))
                    .setRightText(getString(R.string.agree))
                    .setRightClick(() -> {
                        AndPermission.with(this)
                                .runtime()
                                .permission("android.permission.RECORD_AUDIO")
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        // goStart runs only after the permission is granted; a
                                        // refusal shows a message and nothing else happens.
                                        goStart();
                                    }
                                })
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        ToastUtils.error("需要您授权音频权限，录音可以为您的行程安全保驾护航！");
                                    }
                                })
                                .start();
                    })
                    .build()
                    .show();
        } else {
            goStart();
        }
    }

    /**
     * Leaving out the super call keeps the back key from closing the screen during an order.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Turns the lock and unlock messages into carOverlay calls; the activity is held through a
     * WeakReference and nothing runs once it is gone.
     */
    class UiHandler extends Handler {
        private final WeakReference context;

        public UiHandler(Context context) {
            this.context = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the lock message clears userIsonTouch. A map touch sets the flag, queues
            // MESSAGE_CAR_UNLOCK at once and the lock 2 s later, so car redraws in
            // onLocationChange are skipped until the lock is handled.
            if (msg.what == MESSAGE_CAR_LOCK) {
                // The flag is cleared before the context check, so touch pausing ends even if the
                // reference is empty.
                userIsonTouch = false;
            }
            try {
                Context context = (Context) this.context.get();
                if (context != null) {
                    switch (msg.what) {
                        case MESSAGE_CAR_LOCK:

                            if (null != carOverlay) {
                                carOverlay.setLock(true);
                            }

                            break;
                        case MESSAGE_CAR_UNLOCK:
                            if (null != carOverlay) {
                                carOverlay.setLock(false);
                            }

                            break;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 行程详情通知
     */
    public static class WycOrderEvent {
        /**
         * Pairs an event type with the order it concerns; onHomeWycOrderEvent acts on six of the
         * twelve types and ignores the rest.
         */
        public WycOrderEvent(WycOrderEvent.Type type, OrderInfoBean orderInfoBean) {
            this.type = type;
            this.orderInfoBean = orderInfoBean;
        }

        public WycOrderEvent.Type type;

        public enum Type {
            WYC_REFUND_DEDUCT,  //退款扣除
            WYC_ORDER_DISPATCH, //延迟调度中
            WYC_ORDER_DISPATCH_ING, //现在调度中
            WYC_ORDER_PASSENGER_CANCEL,//订单乘客取消
            WYC_ORDER_CUSTOMER_CANCEL,//客服取消
            WYC_ORDER_CUSTOMER_END_TRIP,//客服结束行程
            WYC_ORDER_CUSTOMER_UPDATE_PRICE,//客服修改了行程价格
            WYC_ORDER_PASSENGER_PAY_NOTICE_DRIVER,//乘客选择现金付款之后, 通知司机收款
            WYC_NOTICE_PUSH, //通知
            WYC_ORDER_PSG_UPDATE_ADDRESS_PUSH, //乘客更新下车地址
            WYC_ORDER_PASSENGER_PRE_PAY_NOTICE_DRIVER, //乘客完成预付款之后, 通知司机
            WYC_ORDER_REFUSH_30S, //30s刷新
        }

        public OrderInfoBean orderInfoBean;
    }
}
