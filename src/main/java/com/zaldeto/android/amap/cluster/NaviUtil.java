/*
 * Two stateless helpers for navigation display. One turns a distance in metres into text with
 * metre or kilometre units. The other computes the initial compass bearing from one point to
 * another.
 */
package com.zaldeto.android.amap.cluster;

import com.amap.api.navi.model.NaviLatLng;

/**
 * 导航显示用的小工具：距离文字、两点间的方位角。
 */
public class NaviUtil {

    /**
     * 距离文字：不足 1000 米显示 "N米"，否则显示保留一位小数的 "N.N公里"（四舍五入）。
     */
    public static String formatKM(int metres) {
        if (metres < 1000) {
            return metres + "米";
        }
        // 以 100 米为单位取整，避免浮点误差
        int tenths = (metres + 50) / 100;
        return tenths / 10 + "." + tenths % 10 + "公里";
    }

    /**
     * 从 from 指向 to 的方位角（度），正北为 0，顺时针 0~360，与定位的 bearing 同一含义，
     * 用于小车图标的朝向。任一点为空或两点重合时为 0。
     */
    public static float getRotate(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            return 0;
        }
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        if (x == 0 && y == 0) {
            return 0;
        }
        // atan2 returns -180..180. Adding 360 and taking the remainder maps it to 0..360; for
        // example -90 becomes 270.
        double degrees = Math.toDegrees(Math.atan2(y, x));
        return (float) ((degrees + 360) % 360);
    }
}
