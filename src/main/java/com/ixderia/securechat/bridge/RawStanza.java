/*
 * Wraps a preformed string as a Smack stanza whose toString and toXML both return exactly that
 * string, so serializing it emits the text unchanged.
 */
package com.ixderia.securechat.bridge;

import org.jivesoftware.smack.packet.Stanza;

public final class RawStanza extends Stanza {
    private final String body;

    public RawStanza(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return body;
    }

    @Override
    public String toXML() {
        return toString();
    }
}
