package com.zenvirix;

import com.zenvirix.rndatemodule.RNDateModule;
import com.zenvirix.rnmodule.ReactMapViewModule;
import com.zenvirix.rnmodule.ReactNativeModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the map view manager and the two native modules to React Native. Each call returns newly
 * built instances.
 */
public class ReactNativePackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> modules = new ArrayList<>();
        modules.add(new ReactMapViewModule(reactContext));
        return modules;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ReactNativeModule(reactContext));
        modules.add(new RNDateModule(reactContext));
        return modules;
    }

}
