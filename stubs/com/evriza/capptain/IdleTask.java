// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

final class IdleTask extends DelayedTask {

    private final SessionBinder binder;

    IdleTask(SessionBinder binder) {
        this.binder = binder;
    }

    @Override
    void execute() {
        binder.logger.debug("Session idle");
    }
}
