/*
 * Keeps one shared tracker that takes platform location fixes, stores the latest one and passes it
 * to registered observers. It can also pick the best cached fix across enabled providers. While a
 * request is active or paused, each fix replaces the stored location and is pushed to observers.
 * The request ends itself once a fix is accurate enough or the capture window has run out. The
 * LocationManager field is filled lazily from the context given to getBestLastKnownLocation.
 */
package com.belritra.barcodepicker.internal.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationTracker implements LocationListener {
    
    /**
     * A fix with reported accuracy below 50 m ends the capture, and so does any fix that arrives
     * more than 30 s after the request started.
     */
    private static final float MIN_REQUIRED_ACCURACY = 50.0f; // meters
    private static final long MAX_CAPTURE_DURATION = 30000; // milliseconds
    
    private final ArrayList<LocationObserver> observers;
    
    private LocationManager locationManager;
    private Location lastLocation;
    private static LocationTracker instance = null;
    /**
     * Start of the current request in ms. It is reset to 0 when capture ends, which makes the
     * duration check true for any later fix.
     */
    private long requestStartTime = 0;
    private long lastFixTime = 0;
    private boolean isRequesting;
    /**
     * A paused tracker still records and forwards fixes, but stopUpdates leaves its registration
     * in place.
     */
    private boolean isPaused;
    
    private LocationTracker() {
        this.isRequesting = false;
        this.isPaused = false;
        this.observers = new ArrayList<LocationObserver>();
    }
    

    /**
     * Unregisters this listener only when requesting and not paused. clearLocation drops the
     * stored fix only in that same case, so a paused or idle tracker keeps its fix.
     */
    public void stopUpdates(boolean clearLocation) {
        if (isRequesting && !isPaused) {
            isRequesting = false;
            locationManager.removeUpdates(this);
            if (clearLocation) {
                this.lastLocation = null;
            }
        }
    }
    

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }
    
    
    /**
     * Checks the last known fix of every enabled provider and returns the one kept by the rule
     * below. The result is null when no provider has a fix.
     */
    public Location getBestLastKnownLocation(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Location bestLocation = null;
        Criteria criteria = new Criteria();
        criteria.setAccuracy(1); //Fine accuracy
        List<String> matchingProviders = locationManager.getProviders(true);
        for (String provider : matchingProviders) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (bestLocation != null) {
                if (location != null) {
                    float accuracyDiff = 0;
                    if (bestLocation.hasAccuracy() && location.hasAccuracy()) {
                        accuracyDiff = bestLocation.getAccuracy() - location.getAccuracy();
                        // Accuracy differences below 50 meters are ignored.
                        if (Math.abs(accuracyDiff) < 50) {
                            accuracyDiff = 0.0f;
                        }
                    }
                    long timeDiff = location.getTime() - bestLocation.getTime();
                    // A candidate replaces the best when it is not older and its accuracy is at
                    // most 50 m worse. E.g. best 100 m, newer candidate 130 m gives -30, treated
                    // as 0, so the candidate wins; a 200 m candidate gives -100 and loses. If
                    // either fix lacks accuracy, only time decides.
                    if (timeDiff >= 0 && accuracyDiff >= 0) {
                        bestLocation = location;
                    }
                }
            } else {
                // Taken even when null, so the next non-null fix becomes the best.
                bestLocation = location;
            }
        }
        return bestLocation;
    }
    

    @Override
    public void onLocationChanged(Location location) {
        long time = System.currentTimeMillis();
        // Fixes that arrive while idle are not stored, but they can still reach the stop check
        // below.
        if (isRequesting || isPaused) {
            this.lastLocation = location;
            notifyObservers();
        }
        // E.g. a 35 m fix stops at once, while an 80 m fix stops only after more than 30000 ms
        // since requestStartTime.
        if ((location.hasAccuracy() && location.getAccuracy() < MIN_REQUIRED_ACCURACY) 
                || time - requestStartTime > MAX_CAPTURE_DURATION) {
            lastFixTime = time;
            requestStartTime = 0;
            stopUpdates(false);
        }    
    }
    
    
    @Override
    public void onProviderDisabled(String provider) {}


    @Override
    public void onProviderEnabled(String provider) {}
    

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    
    /**
     * Hands the stored fix to each observer in list order, synchronously within onLocationChanged.
     */
    private void notifyObservers() {
        Iterator<LocationObserver> it = observers.iterator();
        while (it.hasNext()) {
            LocationObserver observer = it.next();
            observer.onLocation(lastLocation);
        }
    }
    
}
