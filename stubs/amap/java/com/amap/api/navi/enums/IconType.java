/* Stand-in for the AMap navigation SDK: the action icon types in NaviInfo.getIconType. */
package com.amap.api.navi.enums;

public final class IconType {

    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_FRONT = 4;
    public static final int RIGHT_FRONT = 5;
    public static final int LEFT_BACK = 6;
    public static final int RIGHT_BACK = 7;
    public static final int STRAIGHT = 9;
    public static final int ARRIVED_WAYPOINT = 10;
    public static final int ARRIVED_DESTINATION = 15;

    private IconType() {
    }
}
