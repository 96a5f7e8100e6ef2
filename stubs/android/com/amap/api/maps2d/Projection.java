// Stand-in for the AMap 2D map SDK's Projection: Web Mercator between LatLng and MapView pixels.
package com.amap.api.maps2d;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps2d.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /** Pixels relative to the MapView's top left corner; the camera target is at its centre. */
    public Point toScreenLocation(LatLng p) {
        PointF f = toScreen(p);
        return new Point(Math.round(f.x), Math.round(f.y));
    }

    public LatLng fromScreenLocation(Point p) {
        double w = worldSize();
        double x = mercX(map.target.longitude) + (p.x - map.view.getWidth() / 2.0) / w;
        double y = mercY(map.target.latitude) + (p.y - map.view.getHeight() / 2.0) / w;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    PointF toScreen(LatLng p) {
        double w = worldSize();
        return new PointF(
                (float) ((mercX(p.longitude) - mercX(map.target.longitude)) * w + map.view.getWidth() / 2.0),
                (float) ((mercY(p.latitude) - mercY(map.target.latitude)) * w + map.view.getHeight() / 2.0));
    }

    /** The width of the whole world in pixels: 256 * 2^zoom, scaled by the display density. */
    private double worldSize() {
        return 256 * Math.pow(2, map.zoom) * map.view.density;
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
