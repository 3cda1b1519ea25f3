/*
 * Bridges JavaScript calls to the navigation engine and views held by the shared
 * ReactNavDriverViewModule.instance, which must already exist before any method here runs. The two
 * route methods read string coordinates from the params map, parse them to doubles, ask mAMapNavi
 * for a route, and then store isDisplayOverview and isStartNav on that instance. startNavi,
 * stopNavi and locationCurrent forward straight to the module. navSetOverviewButtonView links the
 * button made by RNOverviewButtonView into the navigation view on the UI thread.
 */
package com.zenvirix.rnmodule;

import com.amap.api.navi.model.NaviLatLng;
import com.zenvirix.MainActivity;
import com.zenvirix.rnmodule.components.RNOverviewButtonView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.zaldeto.android.amap.cluster.view.OverviewButtonView;
import com.zaldeto.android.center.preference.BaseSettings;
import com.zaldeto.android.center.preference.PreferenceHelper;
import com.zaldeto.android.center.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ReactNavMapViewManger extends ReactContextBaseJavaModule {

    static String TAG = ReactNavMapViewManger.class.getSimpleName();
    public ReactNavMapViewManger(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void  calculateRideRoute(ReadableMap params) {

        // Only the latitude keys are tested; when one is absent the call logs and returns, leaving
        // the module's flags untouched.
        if(!params.hasKey("fromLat")){
            LogUtils.e(TAG, "======> calculateRideRoute 坐标有误");
            return;
        }

        if(!params.hasKey("toLat")){
            LogUtils.e(TAG, "======> calculateRideRoute 坐标有误");
            return;
        }
        // Coordinates arrive as strings, so a "fromLat" of "31.2" becomes 31.2; a string that is
        // not a number makes parseDouble throw.
        NaviLatLng fromLatLng = new NaviLatLng(Double.parseDouble(params.getString("fromLat")),  Double.parseDouble(params.getString("fromLng")));
        NaviLatLng toLatLng = new NaviLatLng(Double.parseDouble(params.getString("toLat")), Double.parseDouble(params.getString("toLng")));
        ReactNavDriverViewModule.instance.mAMapNavi.calculateRideRoute(fromLatLng, toLatLng);

        // The flags live on the shared module, so each route request overwrites the values left by
        // an earlier one.
        ReactNavDriverViewModule.instance.isDisplayOverview = params.getBoolean("isDisplayOverview");
        ReactNavDriverViewModule.instance.isStartNav = params.getBoolean("isStartNav");

    }

    @ReactMethod
    public void  calculateDriverCarRoute(ReadableMap params) {

        if(!params.hasKey("fromLat")){
            LogUtils.e(TAG, "======> calculateRideRoute 坐标有误");
            return;
        }

        if(!params.hasKey("toLat")){
            LogUtils.e(TAG, "======> calculateRideRoute 坐标有误");
            return;
        }
        // The route starts at the last stored device location; the passed "from" point is used
        // only while no location has been saved yet.
        List<NaviLatLng> fromLatLongs=new ArrayList<>();
        String lat=PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LAT.getId(), params.getString("fromLat"));
        String lng=PreferenceHelper.getSharedPreferences().getString(BaseSettings.DATA_LOCATION_LNG.getId(), params.getString("fromLng"));
        // Each list holds a single point, giving one start and one end for the drive route.
        fromLatLongs.add(new NaviLatLng(Double.parseDouble(lat),  Double.parseDouble(lng)));
        List<NaviLatLng> toLatLongs=new ArrayList<>();
        toLatLongs.add(new NaviLatLng(Double.parseDouble(params.getString("toLat")), Double.parseDouble(params.getString("toLng"))));
        ReactNavDriverViewModule.instance.mAMapNavi.calculateDriveRoute(fromLatLongs,toLatLongs,null,10);
        ReactNavDriverViewModule.instance.isDisplayOverview = params.getBoolean("isDisplayOverview");
        ReactNavDriverViewModule.instance.isStartNav = params.getBoolean("isStartNav");

    }

    @ReactMethod
    public void startNavi(){
        // The flag is raised before startNav runs, so the module already sees navigation as
        // requested when it starts.
        ReactNavDriverViewModule.instance.isStartNav = true;
        ReactNavDriverViewModule.instance.startNav();
    }

    @ReactMethod
    public void stopNavi(){
        ReactNavDriverViewModule.instance.mAMapNavi.stopNavi();
    }

    @ReactMethod
    public void navSetOverviewButtonView(){
        // The work is posted to the main activity's UI thread because it changes a view. The
        // button view stays null until React has created it, and in that case nothing is linked.
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OverviewButtonView overviewButtonView = RNOverviewButtonView.instance.overviewButtonView;
                if(overviewButtonView != null)
                    ReactNavDriverViewModule.instance.mAMapNaviView.setLazyOverviewButtonView(
                            overviewButtonView.getOverviewButton());
            }
        });
    }

    @ReactMethod
    public void locationCurrent(){
        ReactNavDriverViewModule.instance.setShowMode(1);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, not under the class name.
        return "AMapNaviViewManager";
    }
}
