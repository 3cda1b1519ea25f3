/* Stand-in for the AMap navigation SDK: the ride-hailing leg being driven (none, going to pick up
   the passenger, carrying the passenger). */
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    NONE,
    PICKUP,
    TRANSPORT
}
