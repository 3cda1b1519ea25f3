/*
 * Exposes TrafficProgressBar to React as a view group and keeps the latest created view in the
 * public trafficProgressBar field. This manager is published in the static instance field so other
 * code can reach both. Nothing else is configured at creation.
 */
package com.zenvirix.rnmodule.components;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.zaldeto.android.amap.cluster.view.TrafficProgressBar;

public class RNTrafficProgressBar extends ViewGroupManager<TrafficProgressBar> {

    public static final String REACT_CLASS = "RNTrafficProgressBar";
    public static RNTrafficProgressBar instance = null;
    public TrafficProgressBar trafficProgressBar;
    private ReactApplicationContext mCallerContext;

    public RNTrafficProgressBar(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected TrafficProgressBar createViewInstance(ThemedReactContext reactContext) {
        // Each creation overwrites the field, so only the most recent bar stays reachable.
        trafficProgressBar = new TrafficProgressBar(reactContext);
        return trafficProgressBar;
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
