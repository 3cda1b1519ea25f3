/* Stand-in for the AMap navigation SDK: the lanes ahead of a junction. backgroundLane holds each
   lane's direction, frontLane the same direction where that lane is the one to take, else
   NO_LANE. Directions are the constants below. */
package com.amap.api.navi.model;

public class AMapLaneInfo {

    public static final int LANE_STRAIGHT = 0;
    public static final int LANE_LEFT = 1;
    public static final int LANE_RIGHT = 3;
    public static final int NO_LANE = 255;

    public int[] backgroundLane;
    public int[] frontLane;
    public int laneCount;

    public AMapLaneInfo(int[] backgroundLane, int[] frontLane) {
        this.backgroundLane = backgroundLane;
        this.frontLane = frontLane;
        this.laneCount = backgroundLane.length;
    }

    public int[] getBackgroundLane() {
        return backgroundLane;
    }

    public int[] getFrontLane() {
        return frontLane;
    }

    public int getLaneCount() {
        return laneCount;
    }
}
