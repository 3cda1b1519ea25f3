/* Stand-in for the AMap map SDK: what a new Marker starts with. */
package com.amap.api.maps.model;

/**
 * Keeps only position, icon, anchor, rotation and z-index; AMap's MarkerOptions also has title,
 * snippet, draggable and visible.
 */
public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private float rotateAngle;
    private float zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getZIndex() {
        return zIndex;
    }
}
