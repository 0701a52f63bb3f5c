// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain.android.service;

/** Only the class name is used, as the name of a preferences file. */
public final class CapptainService {

    private CapptainService() {
    }
}
