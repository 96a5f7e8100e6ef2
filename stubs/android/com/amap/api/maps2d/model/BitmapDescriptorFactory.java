// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: makes marker images.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    /** The drawable is decoded later, by the MapView that draws it (the factory has no context). */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /** Keeps a copy: the caller's bitmap (often a view's drawing cache) may be recycled later. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return new BitmapDescriptor(0, null);
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return new BitmapDescriptor(0, bitmap.copy(config, false));
    }
}
