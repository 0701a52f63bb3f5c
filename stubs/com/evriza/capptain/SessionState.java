// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

/** Each event returns the next state; by default the state does not change. */
abstract class SessionState {

    SessionState onIntentRegistered() {
        return this;
    }

    SessionState onIntentUnregistered() {
        return this;
    }

    SessionState onChannelConnected() {
        return this;
    }

    SessionState onChannelUnboundAndFlushed() {
        return this;
    }

    SessionState kill() {
        return this;
    }
}
