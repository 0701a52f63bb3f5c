// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

/** The sender is finishing; once it is flushed the binder is detached and closed. */
final class EndingState extends SessionState {

    private final SessionBinder binder;

    EndingState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    SessionState onChannelUnboundAndFlushed() {
        return SessionBinder.expire(binder);
    }
}
