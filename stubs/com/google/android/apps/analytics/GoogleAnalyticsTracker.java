// Plain stand-in for the Google Analytics tracker library, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.google.android.apps.analytics;

import android.content.Context;

/** Tracker whose calls are all dropped. */
public final class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    public void start(String accountId, Context context) {
    }

    public void trackPageView(String pageUrl) {
    }

    public void dispatch() {
    }

    public void stop() {
    }
}
