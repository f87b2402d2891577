package io.fabric.sdk.android;

import android.util.Log;

/**
 * STAND-IN for the Fabric SDK's core class under its obfuscated name: i() is its logger.
 */
public class c {

    private static final Logger logger = new Logger();

    public static Logger i() {
        return logger;
    }

    public static class Logger {
        public void a(String tag, String message) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
