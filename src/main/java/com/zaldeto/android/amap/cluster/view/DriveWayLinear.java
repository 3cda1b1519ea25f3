/*
 * Shows one lane row per AMapLaneInfo. Each lane is a 36 dp square text arrow. Lanes that have a
 * front-lane value are highlighted. Every call rebuilds the row from scratch, and with no lane
 * data the view clears itself and hides.
 */
package com.zaldeto.android.amap.cluster.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapLaneInfo;

/**
 * 车道信息：每条车道一个箭头，推荐走的车道用蓝底白字，其它车道灰字。
 */
public class DriveWayLinear extends LinearLayout {

    public DriveWayLinear(Context context) {
        this(context, null);
    }

    public DriveWayLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The background colour includes an alpha byte, so the map shows through slightly.
        setBackgroundColor(Color.parseColor("#E61F2633"));
    }

    public void buildDriveWay(AMapLaneInfo laneInfo) {
        // Old lane views are always dropped first, so repeated calls never pile up arrows.
        removeAllViews();
        if (laneInfo == null || laneInfo.getBackgroundLane() == null) {
            hide();
            return;
        }
        int[] background = laneInfo.getBackgroundLane();
        int[] front = laneInfo.getFrontLane();
        // Bounded by the array length, so a lane count larger than the background array cannot
        // index past its end.
        int count = Math.min(laneInfo.getLaneCount(), background.length);
        for (int i = 0; i < count; i++) {
            // A lane is highlighted only if the front array is present, reaches index i, and holds
            // something other than NO_LANE.
            boolean recommended = front != null && i < front.length && front[i] != AMapLaneInfo.NO_LANE;
            TextView lane = new TextView(getContext());
            lane.setText(arrowOf(background[i]));
            lane.setGravity(Gravity.CENTER);
            lane.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            lane.setTextColor(recommended ? Color.WHITE : Color.parseColor("#8A8F99"));
            lane.setBackgroundColor(recommended ? Color.parseColor("#0093FF") : Color.TRANSPARENT);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
            addView(lane, new LayoutParams(size, size));
        }
        // A zero lane count leaves the row empty and hidden.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private static String arrowOf(int direction) {
        // Only left and right get their own arrow. Every other direction value, including combined
        // ones, is shown as straight ahead.
        switch (direction) {
            case AMapLaneInfo.LANE_LEFT:
                return "←";
            case AMapLaneInfo.LANE_RIGHT:
                return "→";
            default:
                return "↑";
        }
    }

    /**
     * 清空车道并隐藏。
     */
    public void hide() {
        removeAllViews();
        setVisibility(GONE);
    }
}
