// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: makes marker images.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    /** The drawable is decoded later, by the MapView that draws it (the factory has no context). */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /**
     * Keeps a copy: the caller's bitmap (a view's drawing cache) may be recycled later. A view too big for
     * a drawing cache gives null: the MapView then draws a dot.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
    }
}
