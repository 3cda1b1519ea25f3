/*
 * Exposes ZoomInIntersectionView to React, sets how its image is scaled, and hands each created
 * view to ReactNavDriverViewModule.instance as mRealCrossView. The constructor stores this manager
 * in the static instance field, and the latest view stays in zoomInIntersectionView.
 */
package com.zenvirix.rnmodule.components;

import android.widget.ImageView;

import com.zenvirix.rnmodule.ReactNavDriverViewModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.zaldeto.android.amap.cluster.view.ZoomInIntersectionView;

public class RNZoomInIntersectionView extends SimpleViewManager<ZoomInIntersectionView> {
    public static final String REACT_CLASS = "RNZoomInIntersectionView";
    public static RNZoomInIntersectionView instance = null;
    public ZoomInIntersectionView zoomInIntersectionView;
    private ReactApplicationContext mCallerContext;

    public RNZoomInIntersectionView(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected ZoomInIntersectionView createViewInstance(ThemedReactContext reactContext) {
        zoomInIntersectionView =  new ZoomInIntersectionView(reactContext);
        // FIT_XY stretches the image to fill both width and height and ignores its aspect ratio,
        // so the image always covers the view's box.
        zoomInIntersectionView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The module must exist before React renders this view, or this assignment fails.
        ReactNavDriverViewModule.instance.mRealCrossView = zoomInIntersectionView;
        return zoomInIntersectionView;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
