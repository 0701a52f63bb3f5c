// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

/** Active binder. Once the channel is gone and nothing keeps the binder alive, it is unbound. */
final class InitialState extends SessionState {

    private final SessionBinder binder;

    InitialState(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    SessionState onChannelUnboundAndFlushed() {
        if (binder.registeredIntents.isEmpty() && !binder.persistent) {
            SessionBinder.scheduleClose(binder);
            return binder.unboundState;
        }
        return this;
    }

    @Override
    SessionState kill() {
        return binder.finishState();
    }
}
