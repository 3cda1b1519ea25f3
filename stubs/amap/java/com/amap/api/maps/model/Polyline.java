/* Stand-in for the AMap map SDK: a line kept in its map's list until removed. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private List<LatLng> points;

    /** Made by AMap.addPolyline; owner is the map's polyline list. */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
