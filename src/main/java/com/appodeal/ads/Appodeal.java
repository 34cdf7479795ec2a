/*
 * Logging front for the "Appodeal" tag: verbose messages go to Log.v, every other level (including
 * a null level) goes to Log.d, and logError passes the exception's message and stack trace to
 * Log.e.
 */
package com.appodeal.ads;

import com.appodeal.ads.utils.Log;

public class Appodeal {
    private static final String TAG = "Appodeal";

    public static void log(String message) {
        log(message, Log.LogLevel.debug);
    }

    public static void log(String message, Log.LogLevel logLevel) {
        if (logLevel == Log.LogLevel.verbose) {
            android.util.Log.v(TAG, message);
        } else {
            android.util.Log.d(TAG, message);
        }
    }

    public static void logError(Exception e) {
        android.util.Log.e(TAG, e.getMessage(), e);
    }
}
