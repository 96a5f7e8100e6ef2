// Stand-in for the AMap 3D map SDK's AMap: the 2D stand-in (com.amap.api.maps2d.AMap) handing out this package's Marker.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.Marker;

import java.util.List;

public class AMap extends com.amap.api.maps2d.AMap {
    AMap(MapView view) {
        super(view);
    }

    @Override
    public Marker addMarker(com.amap.api.maps2d.model.MarkerOptions options) {
        return (Marker) super.addMarker(options);
    }

    @Override
    protected Marker newMarker(com.amap.api.maps2d.model.MarkerOptions options,
            List<com.amap.api.maps2d.model.Marker> owner, View view) {
        return new Marker(options, owner, view);
    }
}
