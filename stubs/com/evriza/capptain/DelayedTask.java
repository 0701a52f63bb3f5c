// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.os.Handler;

/** A task that a WorkThread posts with a delay, and that can be cancelled until it runs. */
abstract class DelayedTask implements Runnable {

    private Handler handler;

    final boolean isScheduled() {
        return handler != null;
    }

    final void cancel() {
        if (handler != null) {
            handler.removeCallbacks(this);
            handler = null;
        }
    }

    final void postOn(Handler target, long delayMillis) {
        cancel();
        handler = target;
        target.postDelayed(this, delayMillis);
    }

    public final void run() {
        handler = null;
        execute();
    }

    abstract void execute();
}
