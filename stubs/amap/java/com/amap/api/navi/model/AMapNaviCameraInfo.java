/* Stand-in for the AMap navigation SDK: a speed camera ahead: where, its limit (km/h, 0 none)
   and the distance to it (m). */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {

    private final NaviLatLng coord;
    private final int cameraSpeed;
    private final int cameraDistance;

    public AMapNaviCameraInfo(NaviLatLng coord, int cameraSpeed, int cameraDistance) {
        this.coord = coord;
        this.cameraSpeed = cameraSpeed;
        this.cameraDistance = cameraDistance;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }

    public int getCameraDistance() {
        return cameraDistance;
    }
}
