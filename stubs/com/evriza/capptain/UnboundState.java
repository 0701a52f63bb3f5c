// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

/** Waiting for the expire task; a new connection or intent brings the binder back. */
final class UnboundState extends SessionState {

    private final SessionBinder binder;

    UnboundState(SessionBinder binder) {
        this.binder = binder;
    }

    private SessionState reopen() {
        SessionBinder.handler.removeCallbacks(binder.expireTask);
        return binder.initialState;
    }

    @Override
    SessionState onChannelConnected() {
        return reopen();
    }

    @Override
    SessionState onIntentRegistered() {
        return reopen();
    }

    @Override
    SessionState kill() {
        SessionBinder.handler.removeCallbacks(binder.expireTask);
        return binder.finishState();
    }
}
