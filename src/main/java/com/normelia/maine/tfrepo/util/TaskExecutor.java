/*
 * Posts runnables to a single Handler bound to the main looper, so work queued from any thread
 * runs on the main thread.
 */
package com.normelia.maine.tfrepo.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread.
 */
public class TaskExecutor {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void schedule(Runnable runnable, long delay, TimeUnit unit) {
        // The delay is converted to milliseconds, so 2 SECONDS becomes 2000.
        mainHandler.postDelayed(runnable, unit.toMillis(delay));
    }
}
