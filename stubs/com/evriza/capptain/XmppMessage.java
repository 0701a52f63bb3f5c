// Plain stand-in for the third-party analytics SDK, which cannot be had here.
// Only the members that the project's own code uses are provided; nothing is sent over the network.
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/** An XMPP message stanza, held in memory. */
final class XmppMessage {

    /** The message types of the XMPP standard. */
    enum Type {
        normal, chat, groupchat, headline, error;

        /** Throws a RuntimeException when the name is null or not a known type. */
        static Type fromString(String name) {
            return valueOf(name);
        }
    }

    private final String to;
    private String id;
    private String subject;
    private String thread;
    private String body;
    private Type type;
    private final List<XmppExtension> extensions = new ArrayList<XmppExtension>();

    XmppMessage(String to) {
        this.to = to;
    }

    void setId(String id) {
        this.id = id;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setThread(String thread) {
        this.thread = thread;
    }

    void setBody(String body) {
        this.body = body;
    }

    void setType(Type type) {
        this.type = type;
    }

    void addExtension(XmppExtension extension) {
        extensions.add(extension);
    }
}
