// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/** Keeps events in memory; flushing simply drops them, as there is no channel to send them on. */
public class SessionSender {

    final Connection connection = new Connection();

    private final List<EventBuilder> pending = new ArrayList<EventBuilder>();

    static void flush(SessionSender sender) {
        sender.pending.clear();
    }

    void sendEvent(EventBuilder event) {
        pending.add(event);
    }

    void sendMessage(XmppMessage message) {
    }

    void sendMessageToDevice(String to, String subject, String messageId) {
    }

    void sendRegistrationId(String registrationId) {
    }

    void setApplicationKey(String applicationKey) {
    }

    void setBurstThreshold(long burstThreshold) {
    }

    void setConnectionDelay(long connectionDelay) {
    }

    void finish() {
        flush(this);
    }

    /** There is never a live connection. */
    static final class Connection {

        boolean isConnected() {
            return false;
        }
    }
}
