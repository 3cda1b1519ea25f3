/*
 * Exposes NextTurnTipView to React and hands each created view to
 * ReactNavDriverViewModule.instance.nextTurnTipView, so the module works with whichever view React
 * made last. The constructor stores this manager in the static instance field.
 */
package com.zenvirix.rnmodule.components;

import com.zenvirix.rnmodule.ReactNavDriverViewModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.zaldeto.android.amap.cluster.view.NextTurnTipView;

public class RNNextTurnTipView extends SimpleViewManager<NextTurnTipView> {
    public static final String REACT_CLASS = "RNNextTurnTipView";
    public static RNNextTurnTipView instance = null;
    public NextTurnTipView nextTurnTipView;
    private ReactApplicationContext mCallerContext;

    public RNNextTurnTipView(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected NextTurnTipView createViewInstance(ThemedReactContext reactContext) {
        nextTurnTipView = new NextTurnTipView(reactContext);
        // ReactNavDriverViewModule.instance must already exist when React creates the view, or
        // this assignment fails.
        ReactNavDriverViewModule.instance.nextTurnTipView = nextTurnTipView;
        return nextTurnTipView;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
