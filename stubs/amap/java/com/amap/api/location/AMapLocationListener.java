/* Stand-in for the AMap location SDK: the listener a location client reports each fix to. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
