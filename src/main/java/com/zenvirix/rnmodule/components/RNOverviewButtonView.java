/*
 * Exposes OverviewButtonView to React and keeps the latest created view in a public field. Unlike
 * the other managers, it does not push the view into the navigation module. Instead,
 * ReactNavMapViewManger.navSetOverviewButtonView reads instance.overviewButtonView and links its
 * button to the navigation view, which works only after React has created it.
 */
package com.zenvirix.rnmodule.components;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.zaldeto.android.amap.cluster.view.OverviewButtonView;

public class RNOverviewButtonView extends SimpleViewManager<OverviewButtonView> {

    public static final String REACT_CLASS = "RNOverviewButtonView";
    public static RNOverviewButtonView instance = null;
    public OverviewButtonView overviewButtonView;
    private ReactApplicationContext mCallerContext;

    public RNOverviewButtonView(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected OverviewButtonView createViewInstance(ThemedReactContext reactContext) {
       overviewButtonView =  new OverviewButtonView(reactContext);

        return overviewButtonView;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
