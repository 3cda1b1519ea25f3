/*
 * Contract for driving a title bar: title text and click, back visibility, right-side text, image
 * and click, shade line, red marker and whole-bar visibility.
 */
package com.zaldeto.android.center.view.bar;

import android.view.View;

/**
 * 提供使用title bar的基本服务
 */
public interface ITitleBar {

    void setTitle(String title);

    void setTitle(int stringId);

    void setBackVisible(boolean visibleBack);

    void setTitleOnClick(View.OnClickListener onClick);

    void setRightTextOnClick(View.OnClickListener onClick);

    void hideShadeLine(boolean isHide);

    void hideBarTitle(boolean isHide);

    void showRedView(boolean isShow);

    void setRightImage(int resId);

    void setRightText(String text);
}
