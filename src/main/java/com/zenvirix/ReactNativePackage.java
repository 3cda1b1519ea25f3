/*
 * Registers native views and native modules with React Native. React Native calls
 * createViewManagers for the native views the JavaScript side can render and createNativeModules
 * for the objects it can call. Every entry receives the ReactApplicationContext passed to that
 * call.
 */
package com.zenvirix;

import com.zenvirix.rndatemodule.RNDateModule;
import com.zenvirix.rnmodule.ReactNavDriverViewModule;
import com.zenvirix.rnmodule.ReactNavMapViewManger;
import com.zenvirix.rnmodule.components.RNChangeRoadAndBrige;
import com.zenvirix.rnmodule.components.RNDriveWayLinear;
import com.zenvirix.rnmodule.components.RNNextTurnTipView;
import com.zenvirix.rnmodule.components.RNOverviewButtonView;
import com.zenvirix.rnmodule.components.RNTrafficProgressBar;
import com.zenvirix.rnmodule.components.RNZoomInIntersectionView;
import com.zenvirix.rnmodule.ReactNativeModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the map view manager with its RN* components and the native modules to React Native.
 * Each call returns newly built instances.
 */
public class ReactNativePackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> modules = new ArrayList<>();
        modules.add(new ReactNavDriverViewModule(reactContext));
        modules.add(new RNChangeRoadAndBrige(reactContext));
        modules.add(new RNDriveWayLinear(reactContext));
        modules.add(new RNNextTurnTipView(reactContext));
        modules.add(new RNOverviewButtonView(reactContext));
        modules.add(new RNTrafficProgressBar(reactContext));
        modules.add(new RNZoomInIntersectionView(reactContext));
        return modules;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ReactNativeModule(reactContext));
        modules.add(new RNDateModule(reactContext));
        // ReactNavMapViewManger is registered here as a native module, not as a view manager, so
        // JavaScript reaches it as a module.
        modules.add(new ReactNavMapViewManger(reactContext));
        return modules;
    }

}
