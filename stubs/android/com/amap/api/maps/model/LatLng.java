// Stand-in for the AMap 3D map SDK's LatLng: the 2D stand-in's point in degrees.
package com.amap.api.maps.model;

public class LatLng extends com.amap.api.maps2d.model.LatLng {
    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
