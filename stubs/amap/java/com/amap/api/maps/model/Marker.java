/* Stand-in for the AMap map SDK: a marker kept in its map's list until removed. */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotateAngle;
    private float zIndex;

    /** Made by AMap.addMarker; owner is the map's marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.rotateAngle = options.getRotateAngle();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        remove();
        icon = null;
    }

    public boolean isRemoved() {
        return !owner.contains(this);
    }

    /**
     * Only stores the position; nothing is drawn, whereas the SDK moves the marker on screen.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /** Puts this marker above every other marker of its map. */
    public void setToTop() {
        float top = zIndex;
        for (Marker m : owner) {
            if (m != this && m.zIndex >= top) {
                top = m.zIndex + 1;
            }
        }
        zIndex = top;
    }
}
