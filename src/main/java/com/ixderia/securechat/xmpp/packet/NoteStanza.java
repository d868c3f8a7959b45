package com.ixderia.securechat.xmpp.packet;

import com.ixderia.securechat.xmpp.iq.TextIq;

/**
 * Server-sent IQ {@code <note xmlns='urn:xmpp:securechat:note'>note</note>}; its provider is registered by
 * bridge.SmackSetup.
 */
public class NoteStanza extends TextIq {

    public static final String ELEMENT = "note";
    public static final String NAMESPACE = "urn:xmpp:securechat:note";

    public NoteStanza(String note) {
        super(ELEMENT, NAMESPACE, note);
    }

    public String getNote() {
        return getText();
    }
}
