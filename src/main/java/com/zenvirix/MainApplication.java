/*
 * Application that exposes a single ReactNativeHost. The host enables developer support only in
 * debug builds and registers ReactNativePackage as its only package of native modules.
 */
package com.zenvirix;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.zaldeto.android.center.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：BaseApplication 负责线程池与唤醒锁，ReactNativeHost 提供原生模块包。
 */
public class MainApplication extends BaseApplication implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Native modules are visible to JS only through a package in this list.
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new ReactNativePackage());
            return packages;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
