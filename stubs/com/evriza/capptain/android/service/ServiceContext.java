// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/** Shared state of the analytics service: its context and its single worker thread. */
public final class ServiceContext {

    private static HandlerThread workerThread;
    private static Handler handler;

    private ServiceContext() {
    }

    /** No analytics service runs in this build, so there is no service context. */
    public static Context getContext() {
        return null;
    }

    /** Handler of the worker thread, which is started on first use. */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            workerThread = new HandlerThread("analytics-worker");
            workerThread.start();
            handler = new Handler(workerThread.getLooper());
        }
        return handler;
    }

    public static synchronized Thread getWorkerThread() {
        getHandler();
        return workerThread;
    }

    /** No key is configured apart from the one a client gives, so there is never a new one. */
    public static String getApplicationKey(String packageName) {
        return null;
    }
}
