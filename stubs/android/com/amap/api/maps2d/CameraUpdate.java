// Stand-in for the AMap 2D map SDK's CameraUpdate: a change of the camera's target and/or zoom.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    /** A null target or a NaN zoom leaves that part of the camera as it is. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
