package io.fabric.sdk.android;

import android.util.Log;

/**
 * STAND-IN for the Fabric SDK's core class: getLogger() is its logger.
 */
public class Fabric {

    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public static class Logger {
        public void e(String tag, String message) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
