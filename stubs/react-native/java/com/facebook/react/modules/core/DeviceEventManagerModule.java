/* Stand-in for React Native's DeviceEventManagerModule: holds the JS device event emitter. */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    /** JS side: DeviceEventEmitter listeners get (eventName, data). */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
