// Stand-in for the AMap 2D map SDK's BitmapDescriptor: a marker image, either a bitmap or an app drawable.
package com.amap.api.maps2d.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** The image; a drawable resource is decoded (once) with the given context's resources. */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0 && context != null) {
            try {
                Drawable d = context.getResources().getDrawable(resId, context.getTheme());
                int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
        return bitmap;
    }
}
