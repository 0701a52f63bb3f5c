// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.content.Context;

import com.evriza.capptain.android.service.ServiceContext;

/** Runs delayed tasks on the shared worker thread, where the binder's state is handled. */
final class WorkThread {

    WorkThread(Context context, String name) {
    }

    void schedule(DelayedTask task, long delayMillis) {
        task.postOn(ServiceContext.getHandler(), delayMillis);
    }
}
