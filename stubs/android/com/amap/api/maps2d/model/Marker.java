// Stand-in for the AMap 2D map SDK's Marker: one icon on a MapView, made by AMap.addMarker.
package com.amap.api.maps2d.model;

import android.view.View;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;
    private Object object;

    /** Made by the map: owner is the map's marker list, view the MapView that draws it. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public void remove() {
        if (owner.remove(this)) {
            view.invalidate();
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /** Without a title there is no info window to show. */
    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
