// Stand-in for the AMap location SDK's client: reports the device's newest last known fix
// (android.location.LocationManager, address from android.location.Geocoder) on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    // One report, then the next one an interval later, as long as the client is started.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (started) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** The option is read at every report, so later changes to it take effect. */
    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Uses only the newest last known fix from Android's providers plus a Geocoder address, unlike
     * the AMap SDK, which runs its own positioning; with no fix at all it reports failure instead
     * of waiting for one.
     */
    private AMapLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        boolean denied = false;
        if (lm != null) {
            for (String provider : lm.getAllProviders()) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    denied = true;
                }
            }
        }
        if (best == null) {
            AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
            failed.errorCode = denied ? 12 : 13;
            failed.errorInfo = denied ? "缺少定位权限" : "定位失败，没有可用的位置信息";
            Log.d("LJ", "location failed: " + failed.errorCode);
            return failed;
        }
        AMapLocation location = new AMapLocation(best);
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    location.country = text(a.getCountryName());
                    location.province = text(a.getAdminArea());
                    location.city = text(a.getLocality());
                    location.district = text(a.getSubLocality());
                    location.street = text(a.getThoroughfare());
                    location.streetNum = text(a.getSubThoroughfare());
                }
            } catch (IOException e) {
                Log.d("LJ", "geocoder: " + e);
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
