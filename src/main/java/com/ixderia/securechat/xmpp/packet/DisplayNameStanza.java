package com.ixderia.securechat.xmpp.packet;

import com.ixderia.securechat.xmpp.iq.TextIq;

/**
 * Server-sent IQ {@code <name xmlns='urn:xmpp:securechat:name'>name</name>}; its provider is registered by
 * bridge.SmackSetup.
 */
public class DisplayNameStanza extends TextIq {

    public static final String ELEMENT = "name";
    public static final String NAMESPACE = "urn:xmpp:securechat:name";

    public DisplayNameStanza(String name) {
        super(ELEMENT, NAMESPACE, name);
    }

    public String getName() {
        return getText();
    }
}
