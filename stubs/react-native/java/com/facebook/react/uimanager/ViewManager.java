/* Stand-in for React Native's ViewManager: makes the native view behind a JS component. */
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The bridge builds each view through this. */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Called when JS drops the view. */
    public void onDropViewInstance(T view) {
    }

    /** Event name → {registrationName: prop} for events sent with RCTEventEmitter; null: none. */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
