/* Stand-in for the AMap navigation SDK: the navigation map view. A plain FrameLayout holding a
   stand-in MapView (nothing is drawn). It keeps the show mode: 1 follows the car (the camera
   moves with each guidance location), 2 shows the whole route, 3 leaves the camera alone; and
   wires the app's overview button to switch between 1 and 2. */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.OverviewButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the show mode and moves the map camera to follow guidance; AMap's view also draws the
 * car and the route, and offers displayOverview, recoverLockMode and a view listener, none of
 * which exist in this stub.
 */
public class AMapNaviView extends FrameLayout {

    public static final int SHOW_MODE_LOCK_CAR = 1;
    public static final int SHOW_MODE_DISPLAY_OVERVIEW = 2;
    public static final int SHOW_MODE_NORMAL = 3;

    private static final float LOCK_ZOOM = 18f;
    private static final float LOCK_TILT = 30f;

    // 已创建且未销毁的导航视图，引导中的位置会带动锁车模式的视图
    private static final List<AMapNaviView> liveViews = new ArrayList<>();

    private final MapView mapView;
    private AMapNaviViewOptions viewOptions;
    private int showMode = SHOW_MODE_LOCK_CAR;
    private OverviewButtonView overviewButton;
    private AMapNaviLocation lastLocation;

    public AMapNaviView(Context context) {
        this(context, (AttributeSet) null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewOptions = new AMapNaviViewOptions();
    }

    public AMapNaviView(Context context, AMapNaviViewOptions options) {
        this(context, (AttributeSet) null);
        if (options != null) {
            viewOptions = options;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        if (!liveViews.contains(this)) {
            liveViews.add(this);
        }
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        liveViews.remove(this);
        mapView.onDestroy();
        overviewButton = null;
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        if (options != null) {
            viewOptions = options;
        }
    }

    /** The app's own overview button: a click toggles between the whole route and the car. */
    public void setLazyOverviewButtonView(OverviewButtonView button) {
        overviewButton = button;
        if (button == null) {
            return;
        }
        button.setChecked(isRouteOverviewNow());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowMode(isRouteOverviewNow() ? SHOW_MODE_LOCK_CAR : SHOW_MODE_DISPLAY_OVERVIEW);
            }
        });
    }

    public void setShowMode(int mode) {
        if (mode < SHOW_MODE_LOCK_CAR || mode > SHOW_MODE_NORMAL) {
            return;
        }
        showMode = mode;
        if (overviewButton != null) {
            overviewButton.setChecked(mode == SHOW_MODE_DISPLAY_OVERVIEW);
        }
        if (mode == SHOW_MODE_DISPLAY_OVERVIEW) {
            showWholeRoute();
        } else if (mode == SHOW_MODE_LOCK_CAR && lastLocation != null) {
            followCar(lastLocation);
        }
    }

    public boolean isRouteOverviewNow() {
        return showMode == SHOW_MODE_DISPLAY_OVERVIEW;
    }

    private void showWholeRoute() {
        AMapNavi navi = AMapNavi.current();
        AMapNaviPath path = navi == null ? null : navi.getNaviPath();
        if (path == null || path.getCoordList().isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (NaviLatLng p : path.getCoordList()) {
            minLat = Math.min(minLat, p.getLatitude());
            maxLat = Math.max(maxLat, p.getLatitude());
            minLng = Math.min(minLng, p.getLongitude());
            maxLng = Math.max(maxLng, p.getLongitude());
        }
        // 每级缩放视野减半：按经纬度跨度估算能装下整条路线的级别
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // Zoom is estimated as log2(360 / span) - 1 and clamped to 3..18, so a 0.045 degree span
        // gives about 12; AMap's view instead fits the route's bounds into the view.
        float zoom = span <= 0 ? LOCK_ZOOM : (float) Math.max(3, Math.min(LOCK_ZOOM, Math.log(360 / span) / Math.log(2) - 1));
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, zoom, 0, 0)));
    }

    /**
     * The view options are only stored here, so lock mode always uses zoom 18 and tilt 30, while
     * AMap's view applies the zoom and tilt set in its options.
     */
    private void followCar(AMapNaviLocation location) {
        LatLng car = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(car, LOCK_ZOOM, LOCK_TILT, location.getBearing())));
    }

    /** Called by AMapNavi for each guidance location. */
    static void onCarMoved(AMapNaviLocation location) {
        for (AMapNaviView view : new ArrayList<>(liveViews)) {
            view.lastLocation = location;
            if (view.showMode == SHOW_MODE_LOCK_CAR) {
                view.followCar(location);
            }
        }
    }
}
