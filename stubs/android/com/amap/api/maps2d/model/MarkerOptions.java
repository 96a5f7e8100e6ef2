// Stand-in for the AMap 2D map SDK's MarkerOptions: where and how a marker is drawn.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    private float anchorU = 0.5f, anchorV = 1f;
    private LatLng position;
    private BitmapDescriptor icon;

    /** The point of the icon (fractions of its width and height) that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in's markers do not move under a finger, draggable or not. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
