package com.belritra.barcodepicker.internal.location;

import android.location.Location;

/**
 * Receives each update that LocationTracker forwards while it is requesting or paused.
 */
public interface LocationObserver {
    
    /**
     * New location available callback.
     * @param location location object.
     */
    public void onLocation(Location location);
    
}
