/*
 * Stand-in for React Native's ReactActivityDelegate: in onCreate it mounts the JS component named
 * by getMainComponentName() with getLaunchOptions() as its props, through the stand-in bridge
 * (JSBridge), as a plain root view. Nothing is mounted when the name is null.
 */
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {

    private final ReactActivity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        String name = getMainComponentName();
        if (name != null) {
            // 根视图：JS 组件画在这里（替身只放一个空容器）
            FrameLayout rootView = new FrameLayout(mActivity);
            rootView.setContentDescription(name);
            mActivity.setContentView(rootView);
            JSBridge.of(mActivity).mount(mActivity, name, getLaunchOptions());
        }
    }
}
