/*
 * Logs statically to android.util.Log: the debug-level methods write only while enabled is true,
 * while logException and logOutOfMemory always write at error level under the fixed tag.
 */
package com.normelia.maine.tfrepo.util;

import android.util.Log;

/**
 * Logging for the app and its libraries, to android.util.Log.
 */
public class Logger {

    private static final String TAG = "TFRepo";
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Logs the message as it is: messages carry URLs and scripts, so no formatting is applied.
     */
    public static void log(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(tag, String.valueOf(message));
        }
    }

    /**
     * Logs a printf-style message.
     */
    public static void log(String tag, String format, Object... args) {
        // A call with exactly two Strings picks the overload above, so only calls that pass
        // arguments reach String.format.
        if (enabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void log(Throwable throwable) {
        if (enabled) {
            Log.d(TAG, Log.getStackTraceString(throwable));
        }
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception", throwable);
    }

    public static void logOutOfMemory(OutOfMemoryError error) {
        Log.e(TAG, "Out of memory (max heap " + Runtime.getRuntime().maxMemory() + " bytes)", error);
    }
}
