// Stand-in for the AMap 3D map SDK's MarkerOptions: the 2D stand-in's options, chaining as this type.
package com.amap.api.maps.model;

import com.amap.api.maps2d.model.BitmapDescriptor;

public class MarkerOptions extends com.amap.api.maps2d.model.MarkerOptions {
    @Override
    public MarkerOptions anchor(float u, float v) {
        super.anchor(u, v);
        return this;
    }

    @Override
    public MarkerOptions position(com.amap.api.maps2d.model.LatLng position) {
        super.position(position);
        return this;
    }

    @Override
    public MarkerOptions icon(BitmapDescriptor icon) {
        super.icon(icon);
        return this;
    }
}
