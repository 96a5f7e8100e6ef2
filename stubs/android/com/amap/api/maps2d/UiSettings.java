// Stand-in for the AMap 2D map SDK's UiSettings: the my-location button of the MapView.
package com.amap.api.maps2d;

public class UiSettings {
    private final MapView view;
    boolean myLocationButtonEnabled;

    UiSettings(MapView view) {
        this.view = view;
    }

    /** The button (top right) moves the camera to the last fix of the location layer. */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        view.invalidate();
    }
}
