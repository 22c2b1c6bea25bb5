package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric's Crashlytics crash reporter, which can't be had here: a logged exception
 * goes to the Android log instead of a crash report service.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
