/*
 * Implements ITitleBar by forwarding each call to a TitleBar given at construction. Every method
 * checks for a null bar first, so screens without a title bar can call the helper unchanged and
 * the calls do nothing.
 */
package com.zaldeto.android.center.view.bar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public class TitleBarHelper implements ITitleBar {

    private TitleBar titleBar;
    private Context context;

    /**
     * Either argument may be null; the bar reference never changes afterwards and each method
     * below tests it.
     */
    public TitleBarHelper(Context context, TitleBar titleBar) {
        this.context = context;
        this.titleBar = titleBar;
    }

    @Override
    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleBar != null) {
            titleBar.setTitle(titleId);
        }
    }

    @Override
    public void setBackVisible(boolean visibleBack) {
        if (titleBar != null) {
            titleBar.setBackVisible(visibleBack);
        }
    }

    @Override
    public void setTitleOnClick(View.OnClickListener onClick) {
        if (titleBar != null) {
            titleBar.setTitleOnClick(onClick);
        }
    }

    @Override
    public void setRightTextOnClick(View.OnClickListener onClick) {
        if (titleBar != null) {
            titleBar.setRightTextOnClick(onClick);
        }
    }

    @Override
    public void hideShadeLine(boolean isHide) {
        if (titleBar != null) {
            titleBar.hideShadeLine(isHide);
        }
    }

    @Override
    public void hideBarTitle(boolean isHide) {
        if (titleBar != null) {
            titleBar.hideBarTitle(isHide);
        }
    }

    @Override
    public void showRedView(boolean isShow) {
        if (titleBar != null) {
            titleBar.showRedView(isShow);
        }
    }

    @Override
    public void setRightImage(int resId) {
        if (titleBar != null) {
            titleBar.setRightImage(resId);
        }
    }

    @Override
    public void setRightText(String text) {
        // Null or empty text is ignored, leaving whatever the right text view showed before;
        // otherwise the text is set and the view made visible.
        if (titleBar != null && !TextUtils.isEmpty(text)) {
            titleBar.setRightText(text);
            titleBar.getRightText().setVisibility(View.VISIBLE);
        }
    }
}
