// Stand-in for the AMap 2D map SDK's LocationSource: the app feeds the map's location layer through it.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
    /** Called by AMap.setMyLocationEnabled(true); fixes handed to the listener are drawn. */
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
