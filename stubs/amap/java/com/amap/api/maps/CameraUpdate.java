/* Stand-in for the AMap map SDK: a camera change, applied to the current CameraPosition by
   AMap.moveCamera. Made by CameraUpdateFactory. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
