/*
 * Wraps the navigation SDK's overview button in a FrameLayout that fills it. React Native gets a
 * plain view, and the inner SDK button is exposed to hand to the navigation view.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 给 React Native 用的全览按钮：包着地图 SDK 的全览按钮，
 * 由 getOverviewButton() 交给导航视图的 setLazyOverviewButtonView。
 */
public class OverviewButtonView extends FrameLayout {

    /**
     * Created once in the constructor and sized to match this container.
     */
    private final com.amap.api.navi.view.OverviewButtonView overviewButton;

    public OverviewButtonView(Context context) {
        super(context);
        overviewButton = new com.amap.api.navi.view.OverviewButtonView(context);
        addView(overviewButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the same inner instance on every call.
     */
    public com.amap.api.navi.view.OverviewButtonView getOverviewButton() {
        return overviewButton;
    }
}
