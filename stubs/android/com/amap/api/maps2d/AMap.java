// Stand-in for the AMap 2D map SDK's AMap: the markers, camera and location layer of one MapView.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final MapView view;
    final List<Marker> markers = new ArrayList<Marker>();
    final UiSettings uiSettings;
    private final Projection projection = new Projection(this);
    LatLng target = new LatLng(39.9, 116.4);
    float zoom = 10;
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationSource locationSource;
    private LocationSource.OnLocationChangedListener locationListener;
    private boolean myLocationEnabled;
    Location myLocation;

    protected AMap(MapView view) {
        this.view = view;
        uiSettings = new UiSettings(view);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.invalidate();
    }

    public void setLocationSource(LocationSource source) {
        deactivate();
        locationSource = source;
        activate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** true activates the LocationSource; false deactivates it and hides the last fix. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activate();
        } else {
            deactivate();
            myLocation = null;
        }
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = newMarker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Lets the com.amap.api.maps map hand out its own Marker type. */
    protected Marker newMarker(MarkerOptions options, List<Marker> owner, View view) {
        return new Marker(options, owner, view);
    }

    /** The markers whose icon lies at least partly inside the view, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<Marker>();
        for (Marker m : markers) {
            if (view.iconRect(m).intersects(0, 0, view.getWidth(), view.getHeight())) {
                list.add(m);
            }
        }
        return list;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    private void activate() {
        if (!myLocationEnabled || locationSource == null || locationListener != null) {
            return;
        }
        locationListener = new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (locationListener != this || location == null) {
                    return;
                }
                if (myLocation == null) {
                    target = new LatLng(location.getLatitude(), location.getLongitude());
                }
                myLocation = new Location(location);
                view.invalidate();
            }
        };
        locationSource.activate(locationListener);
    }

    private void deactivate() {
        if (locationListener != null) {
            locationListener = null;
            locationSource.deactivate();
        }
    }

    void destroy() {
        deactivate();
        markers.clear();
        markerClickListener = null;
        mapClickListener = null;
        myLocation = null;
    }
}
