/*
 * Stand-in for React Native's ReactContext: a Context wrapper that reaches the JS side (the
 * stand-in bridge's emitters) and the activity in front.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.JSBridge;

public class ReactContext extends ContextWrapper {

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * The JS module's calls are printed and recorded by the bridge.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return JSBridge.of(this).getJSModule(jsInterface);
    }

    public Activity getCurrentActivity() {
        return JSBridge.of(this).getCurrentActivity();
    }
}
