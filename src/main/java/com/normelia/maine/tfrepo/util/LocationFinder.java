/*
 * Answers one location request per call through a LocationCallback. It checks in order that the
 * GPS provider is on, that fine or coarse permission is granted, and whether a last known GPS fix
 * exists, and otherwise waits for a single GPS update. A shared instance comes from the
 * synchronized lazy getInstance, and the finder keeps no state of its own.
 */
package com.normelia.maine.tfrepo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the user's location once per request.
 */
public class LocationFinder {

    private static LocationFinder instance = null;

    public static synchronized LocationFinder getInstance() {
        if (instance == null) {
            instance = new LocationFinder();
        }
        return instance;
    }

    public static abstract class LocationCallback {
        /**
         * gpsEnabled and userDenied let the caller tell a refused request from a real fix; lat and
         * lng are 0 whenever either one blocks the lookup.
         */
        public abstract void onLocation(boolean gpsEnabled, boolean userDenied, double lat, double lng);
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Reports GPS off or a denied permission at once (0, 0); otherwise the last known fix, or the
     * next one the location service gives.
     */
    @SuppressWarnings("MissingPermission")
    public void requestLocation(Context context, final LocationCallback callback) {
        final boolean gpsEnabled = isGpsEnabled(context);
        boolean granted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!gpsEnabled || !granted) {
            // With GPS on but neither permission granted, this calls onLocation(true, true, 0, 0);
            // with GPS off, it calls onLocation(false, ..., 0, 0) whatever the permission.
            callback.onLocation(gpsEnabled, !granted, 0, 0);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            callback.onLocation(true, false, last.getLatitude(), last.getLongitude());
            return;
        }
        // Only onLocationChanged calls back, through the main looper, so the callback runs on the
        // main thread, and not at all if no fix ever arrives.
        manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocation(true, false, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
