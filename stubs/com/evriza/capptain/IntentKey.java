// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.content.Intent;

/** Set key for an Intent: two keys are equal when their intents match for intent resolution. */
final class IntentKey {

    private final Intent intent;

    IntentKey(Intent intent) {
        this.intent = intent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntentKey && intent.filterEquals(((IntentKey) o).intent);
    }

    @Override
    public int hashCode() {
        return intent.filterHashCode();
    }
}
