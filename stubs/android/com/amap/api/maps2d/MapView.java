// Stand-in for the AMap 2D map SDK's MapView: a plain view, not a map. It draws a light background, the
// markers and the last location fix where the camera puts them, and turns taps into marker/map clicks.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class MapView extends View {
    final float density;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AMap map;
    private float downX, downY;
    private boolean paused, dirty;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        if (map == null) {
            map = newMap();
        }
        return map;
    }

    /** Lets the com.amap.api.maps view hand out its own AMap type. */
    protected AMap newMap() {
        return new AMap(this);
    }

    /** Restores the camera kept by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            AMap m = getMap();
            m.target = new LatLng(savedInstanceState.getDouble("amap.lat"), savedInstanceState.getDouble("amap.lng"));
            m.zoom = savedInstanceState.getFloat("amap.zoom");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null && outState != null) {
            outState.putDouble("amap.lat", map.target.latitude);
            outState.putDouble("amap.lng", map.target.longitude);
            outState.putFloat("amap.zoom", map.zoom);
        }
    }

    /** Redrawing waits while paused and is done on resume. */
    public void onResume() {
        paused = false;
        if (dirty) {
            dirty = false;
            super.invalidate();
        }
    }

    public void onPause() {
        paused = true;
    }

    /** Releases the markers, listeners and location layer, so taps do nothing afterwards. */
    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        if (paused) {
            dirty = true;
        } else {
            super.invalidate();
        }
    }

    /** Where a marker's icon lies in the view, after the anchor. */
    RectF iconRect(Marker m) {
        MarkerOptions o = m.getOptions();
        return iconRect(map.getProjection().toScreen(o.getPosition()), icon(o.getIcon()), o.getAnchorU(), o.getAnchorV());
    }

    private RectF iconRect(PointF p, Bitmap b, float u, float v) {
        float w = b != null ? b.getWidth() : 24 * density, h = b != null ? b.getHeight() : 24 * density;
        float left = p.x - u * w, top = p.y - v * h;
        return new RectF(left, top, left + w, top + h);
    }

    private Bitmap icon(BitmapDescriptor d) {
        return d == null ? null : d.getBitmap(getContext());
    }

    private RectF buttonRect() {
        float r = 18 * density, cx = getWidth() - r - 8 * density, cy = r + 8 * density;
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    /**
     * Draws a flat colour instead of map tiles, unlike the AMap SDK's map, so only the markers,
     * the location dot and the button show where the camera puts them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        if (map == null) {
            return;
        }
        for (Marker m : map.markers) {
            Bitmap b = icon(m.getOptions().getIcon());
            RectF r = iconRect(m);
            if (b != null) {
                canvas.drawBitmap(b, null, r, paint);
            } else {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
        }
        Location loc = map.myLocation;
        if (loc != null) {
            PointF p = map.getProjection().toScreen(new LatLng(loc.getLatitude(), loc.getLongitude()));
            Bitmap b = icon(map.myLocationStyle.getMyLocationIcon());
            if (b != null) {
                canvas.drawBitmap(b, null, iconRect(p, b, 0.5f, 0.5f), paint);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            }
        }
        if (map.uiSettings.myLocationButtonEnabled) {
            RectF r = buttonRect();
            paint.setColor(Color.WHITE);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 6, paint);
        }
    }

    /**
     * Only a tap (down and up within the touch slop) does anything; dragging or pinching never
     * moves or zooms the camera, unlike the AMap SDK's map, where those gestures pan and zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - downX, e.getY() - downY) <= touchSlop) {
            tap(e.getX(), e.getY());
        }
        return true;
    }

    /** Markers first (the last added is on top), then the my-location button, then the map. */
    private void tap(float x, float y) {
        if (map == null) {
            return;
        }
        float slop = 2 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker m = map.markers.get(i);
            RectF r = iconRect(m);
            if (x >= r.left - slop && x <= r.right + slop && y >= r.top - slop && y <= r.bottom + slop) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (map.uiSettings.myLocationButtonEnabled && buttonRect().contains(x, y)) {
            if (map.myLocation != null) {
                map.moveCamera(CameraUpdateFactory.changeLatLng(
                        new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude())));
            }
            return;
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
