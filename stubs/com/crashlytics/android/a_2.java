package com.crashlytics.android;

/**
 * STAND-IN for a Crashlytics class under its obfuscated name: a(Throwable) logs the exception;
 * e() is called before it and does nothing here.
 */
public class a_2 {

    public static void a(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void e() {
    }
}
