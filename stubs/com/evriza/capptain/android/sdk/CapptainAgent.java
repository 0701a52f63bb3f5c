// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/** Client-side agent. Every call is dropped: there is no analytics service to report to. */
public final class CapptainAgent {

    private static CapptainAgent instance;

    private CapptainAgent() {
    }

    public static synchronized CapptainAgent getInstance(Context context) {
        if (instance == null) {
            instance = new CapptainAgent();
        }
        return instance;
    }

    public void startActivity(Activity activity, String activityName, Bundle extras) {
    }

    public void endActivity() {
    }

    public void sendEvent(String name, Bundle extras) {
    }

    public void startJob(String name, Bundle extras) {
    }

    public void endJob(String name) {
    }
}
