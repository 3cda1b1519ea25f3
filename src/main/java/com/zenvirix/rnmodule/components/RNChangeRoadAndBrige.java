/*
 * Provides a React view for the parallel-road controls. Each created view starts hidden, and its
 * two buttons call switchParallelRoad on the shared navigation module: the road button sends 1 and
 * the bridge button sends 2. The constructor publishes this manager in the static instance field,
 * and the latest view stays in changeRoadAndBrige.
 */
package com.zenvirix.rnmodule.components;

import android.view.View;

import com.zenvirix.rnmodule.ReactNavDriverViewModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.zaldeto.android.amap.cluster.view.ChangeRoadAndBrige;

public class RNChangeRoadAndBrige extends SimpleViewManager<ChangeRoadAndBrige> {

    public static final String REACT_CLASS = "RNChangeRoadAndBrige";
    public static RNChangeRoadAndBrige instance = null;
    public ChangeRoadAndBrige changeRoadAndBrige;
    private ReactApplicationContext mCallerContext;

    public RNChangeRoadAndBrige(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        instance = this;
    }

    @Override
    protected ChangeRoadAndBrige createViewInstance(ThemedReactContext reactContext) {
        changeRoadAndBrige = new ChangeRoadAndBrige(reactContext);
        // The view starts hidden; showing it is left to code that holds the changeRoadAndBrige
        // field.
        changeRoadAndBrige.setVisibility(View.GONE);
        addLinster();
        return changeRoadAndBrige;
    }

    /**
     * Listeners are attached right after creation because the buttons belong to the new view; a
     * second view replaces the field and gets its own listeners.
     */
    private void addLinster(){

        changeRoadAndBrige.changeRoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReactNavDriverViewModule.instance.mAMapNavi.switchParallelRoad(1);
            }
        });

        changeRoadAndBrige.upDownBridgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReactNavDriverViewModule.instance.mAMapNavi.switchParallelRoad(2);
            }
        });
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
