// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

/** Closes an unbound binder. */
final class ExpireTask implements Runnable {

    private final SessionBinder binder;

    ExpireTask(SessionBinder binder) {
        this.binder = binder;
    }

    public void run() {
        if (binder.state == binder.unboundState) {
            binder.state = SessionBinder.expire(binder);
        }
    }
}
