// Stand-in for the AMap 3D map SDK's Marker: the 2D stand-in's marker.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker extends com.amap.api.maps2d.model.Marker {
    public Marker(com.amap.api.maps2d.model.MarkerOptions options,
            List<com.amap.api.maps2d.model.Marker> owner, View view) {
        super(options, owner, view);
    }
}
