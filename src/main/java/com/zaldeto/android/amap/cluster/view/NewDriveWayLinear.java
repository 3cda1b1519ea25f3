/*
 * Wraps a single DriveWayLinear and centres it horizontally, giving React Native one container
 * view. Callers reach the inner lane row through the public field.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 给 React Native 用的车道视图容器：内含一个 DriveWayLinear。
 */
public class NewDriveWayLinear extends LinearLayout {

    public DriveWayLinear driveWayLinear;

    public NewDriveWayLinear(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        driveWayLinear = new DriveWayLinear(context);
        addView(driveWayLinear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 清空车道并隐藏整个容器。
     */
    public void hideView() {
        // buildDriveWay only changes the inner view's visibility. After this call the container
        // stays GONE until a caller makes it visible again.
        driveWayLinear.hide();
        setVisibility(GONE);
    }
}
