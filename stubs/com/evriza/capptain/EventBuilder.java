// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects an event's name, attributes and body. Null attribute values are left out. */
final class EventBuilder {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String content;
    private String payload;
    private Bundle extras;

    EventBuilder(String name) {
        this.name = name;
    }

    void setAttribute(String key, String value) {
        if (value != null) {
            attributes.put(key, value);
        }
    }

    void setContent(String content) {
        this.content = content;
    }

    void setPayload(String payload) {
        this.payload = payload;
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
