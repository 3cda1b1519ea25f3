package com.zenvirix.rnmodule;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaldeto.android.center.view.bar.ITitleBar;
import com.zaldeto.android.center.view.bar.TitleBar;
import com.zaldeto.android.center.view.bar.TitleBarHelper;
import com.zenvirix.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示单个 React Native 页面：intent 的 moduleName 为页面名，moduleBundle 为页面参数，
 * navTitle 为标题栏文字。
 */
public class ReactNativeBaseActivity extends BaseActivity {

    public static ReactNativeBaseActivity reactNativeBaseActivity;

    private TitleBar titleBar;
    private ITitleBar mTitleBarHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactNativeBaseActivity = this;
        initActionBar();
        mTitleBarHelper.setTitle(getIntent().getStringExtra("navTitle"));
    }

    /**
     * 在 React Native 页面上方加标题栏
     */
    private void initActionBar() {
        ViewGroup content = findViewById(android.R.id.content);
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
            root.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);

        mTitleBarHelper = new TitleBarHelper(this, titleBar);
        titleBar.openStatusSpace();
    }

    @Override
    protected String getMainComponentName() {
        return getIntent().getStringExtra("moduleName");
    }

    @Override
    protected Bundle getLaunchOptions() {
        return getIntent().getBundleExtra("moduleBundle");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reactNativeBaseActivity == this) {
            reactNativeBaseActivity = null;
        }
    }
}
