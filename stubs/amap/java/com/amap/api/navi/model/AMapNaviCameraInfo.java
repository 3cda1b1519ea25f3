/* Stand-in for the AMap navigation SDK: a speed camera ahead and its limit (km/h, 0 none). */
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {

    private final int cameraSpeed;

    public AMapNaviCameraInfo(int cameraSpeed) {
        this.cameraSpeed = cameraSpeed;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }
}
