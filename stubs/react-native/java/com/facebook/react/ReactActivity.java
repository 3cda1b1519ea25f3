/*
 * Stand-in for React Native's ReactActivity: an AppCompatActivity whose content is the JS
 * component named by getMainComponentName(), mounted through the stand-in bridge (JSBridge) as a
 * plain root view. Nothing is mounted when the name is null.
 */
package com.facebook.react;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getMainComponentName();
        if (name != null) {
            // 根视图：JS 组件画在这里（替身只放一个空容器）
            FrameLayout rootView = new FrameLayout(this);
            rootView.setContentDescription(name);
            setContentView(rootView);
            JSBridge.of(this).mount(this, name, getLaunchOptions());
        }
    }
}
