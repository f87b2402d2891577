package com.crashlytics.android;

import android.util.Log;

/**
 * STAND-IN for the Crashlytics crash-report SDK (not served by a registry): the members the app
 * calls. It logs locally and sends nothing.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    /**
     * Keeps no key; real Crashlytics attaches each key and value to the crash reports it sends
     * later.
     */
    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
