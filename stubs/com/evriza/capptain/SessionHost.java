// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

public interface SessionHost {

    void detach(SessionBinder binder);

    void onPersistenceChanged();
}
