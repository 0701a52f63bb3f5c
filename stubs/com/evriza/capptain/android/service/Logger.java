// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain.android.service;

import android.util.Log;

/** Logcat logger with a per-client prefix. Debug and info lines are written only when enabled. */
public final class Logger {

    private static final String TAG = "AnalyticsService";

    public static boolean enabled = false;

    private final String prefix;

    public Logger(String prefix) {
        this.prefix = prefix;
    }

    public void debug(String message) {
        if (enabled) {
            Log.d(TAG, prefix + message);
        }
    }

    public void info(String message) {
        if (enabled) {
            Log.i(TAG, prefix + message);
        }
    }

    public void error(String message) {
        Log.e(TAG, prefix + message);
    }
}
