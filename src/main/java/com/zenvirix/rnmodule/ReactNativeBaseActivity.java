/*
 * Screen that hosts one React Native component chosen by intent extras and puts a title bar above
 * it. After the React delegate has placed its root view in the content frame, onCreate moves those
 * views into a vertical layout below a TitleBar and then sets the title. Launch options are the
 * moduleBundle extra, with each value that Gson serializes to a JSON object replaced by a nested
 * Bundle of its fields, so JS receives plain values.
 */
package com.zenvirix.rnmodule;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.ReactActivityDelegate;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldeto.android.center.view.bar.ITitleBar;
import com.zaldeto.android.center.view.bar.TitleBar;
import com.zaldeto.android.center.view.bar.TitleBarHelper;
import com.zenvirix.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示单个 React Native 页面：intent 的 moduleName 为页面名，moduleBundle 为页面参数，
 * navTitle 为标题栏文字。
 */
public class ReactNativeBaseActivity extends BaseActivity {

    /**
     * Points at the latest created instance; onDestroy clears it only if it still points at the
     * instance being destroyed.
     */
    public static ReactNativeBaseActivity reactNativeBaseActivity;

    private TitleBar titleBar;
    private ITitleBar mTitleBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactNativeBaseActivity = this;
        // This must follow super.onCreate, which attaches the React root view. Otherwise
        // initActionBar would find an empty content frame, and mTitleBarHelper would still be null
        // for setTitle.
        initActionBar();
        mTitleBarHelper.setTitle(getIntent().getStringExtra("navTitle"));
    }

    /**
     * 在 React Native 页面上方加标题栏
     */
    private void initActionBar() {
        ViewGroup content = findViewById(android.R.id.content);
        // Views are collected first because removeAllViews detaches them, and a view must have no
        // parent before root can take it.
        List<View> reactViews = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            reactViews.add(content.getChildAt(i));
        }
        content.removeAllViews();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this, null);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (View view : reactViews) {
            // Height 0 with weight 1 makes the React view fill the space left under the title bar.
            root.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // setContentView replaces the content frame's children with root, which now contains the
        // React view.
        setContentView(root);

        mTitleBarHelper = new TitleBarHelper(this, titleBar);
        titleBar.openStatusSpace();
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, null) {
            @Override
            public String getMainComponentName() {
                return getIntent().getStringExtra("moduleName");
            }

            @Override
            protected Bundle getLaunchOptions() {
                return toLaunchOptions(getIntent().getBundleExtra("moduleBundle"));
            }
        };
    }

    /**
     * 页面参数交给 JS：JS 只收字符串、数字、布尔、Bundle 和数组，订单这类对象换成其字段的 Bundle
     */
    private static Bundle toLaunchOptions(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // The copy keeps every entry as it is; only keys whose value serializes to a JSON object
        // are overwritten with a Bundle.
        Bundle options = new Bundle(bundle);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Nested Bundles and nulls are skipped and kept as they are. Strings, numbers and
            // booleans serialize to JSON primitives and lists to arrays, so those values stay
            // unchanged too.
            JsonElement json = value == null || value instanceof Bundle ? null : new Gson().toJsonTree(value);
            if (json != null && json.isJsonObject()) {
                options.putBundle(key, toBundle(json.getAsJsonObject()));
            }
        }
        return options;
    }

    private static Bundle toBundle(JsonObject json) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            String key = field.getKey();
            JsonElement value = field.getValue();
            if (value.isJsonObject()) {
                bundle.putBundle(key, toBundle(value.getAsJsonObject()));
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                bundle.putBoolean(key, value.getAsBoolean());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // Whole numbers become longs and the rest doubles, so 12.0 is stored as 12L and
                // 12.5 as 12.5.
                if (value.getAsDouble() == value.getAsLong()) {
                    bundle.putLong(key, value.getAsLong());
                } else {
                    bundle.putDouble(key, value.getAsDouble());
                }
            } else if (value.isJsonPrimitive()) {
                bundle.putString(key, value.getAsString());
            }
        }
        return bundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactNativeBaseActivity == this) {
            reactNativeBaseActivity = null;
        }
    }
}
