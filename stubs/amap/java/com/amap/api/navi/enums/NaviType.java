/* Stand-in for the AMap navigation SDK: the guidance types of AMapNavi.startNavi. */
package com.amap.api.navi.enums;

public final class NaviType {

    /** Guidance that follows the device; the stand-in has no GPS and drives the route at the route's average speed. */
    public static final int GPS = 1;
    /** Emulated guidance at the emulator speed (AMapNavi.setEmulatorNaviSpeed). */
    public static final int EMULATOR = 2;

    private NaviType() {
    }
}
