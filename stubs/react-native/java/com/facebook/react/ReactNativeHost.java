/* Stand-in for React Native's ReactNativeHost: holds the application and lists its packages. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected final Application getApplication() {
        return mApplication;
    }

    /**
     * The stand-in has no packager, so developer support only reports the flag.
     */
    public boolean getUseDeveloperSupport() {
        return false;
    }

    protected abstract List<ReactPackage> getPackages();
}
