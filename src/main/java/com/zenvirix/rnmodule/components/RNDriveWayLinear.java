/*
 * Supplies the NewDriveWayLinear container to React as a view group. Each created view is handed
 * to ReactNavDriverViewModule.instance as mDriveWayView, so the module can show and hide it. The
 * constructor records this manager in the static instance field.
 */
package com.zenvirix.rnmodule.components;

import com.zenvirix.rnmodule.ReactNavDriverViewModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.zaldeto.android.amap.cluster.view.NewDriveWayLinear;

public class RNDriveWayLinear extends ViewGroupManager<NewDriveWayLinear> {
    public static final String REACT_CLASS = "RNDriveWayLinear";
    public static RNDriveWayLinear instance = null;
    public NewDriveWayLinear driveWayLinear;
    private ReactApplicationContext mCallerContext;

    public RNDriveWayLinear(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected NewDriveWayLinear createViewInstance(ThemedReactContext reactContext) {
        driveWayLinear = new NewDriveWayLinear(reactContext);
        // The module must exist before React renders this view. The view is hidden at once until
        // the module shows it.
        ReactNavDriverViewModule.instance.mDriveWayView = driveWayLinear;
        ReactNavDriverViewModule.instance.mDriveWayView.hideView();
        return driveWayLinear;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
