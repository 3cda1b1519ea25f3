/* Stand-in for the AMap navigation SDK: a position reported during guidance (speed in km/h,
   bearing in degrees from north, time in ms). */
package com.amap.api.navi.model;

public class AMapNaviLocation {

    private final NaviLatLng coord;
    private final float speed;
    private final float bearing;
    private final long time;
    private final float accuracy;
    private final double altitude;

    public AMapNaviLocation(NaviLatLng coord, float speed, float bearing, long time, float accuracy, double altitude) {
        this.coord = coord;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
        this.accuracy = accuracy;
        this.altitude = altitude;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public long getTime() {
        return time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }
}
