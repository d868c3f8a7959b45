package com.ixderia.securechat.xmpp.packet;

import com.ixderia.securechat.xmpp.iq.TextIq;

/**
 * Server-sent IQ {@code <profile xmlns='urn:xmpp:securechat:profile'>value</profile>}; its provider is registered by
 * bridge.SmackSetup.
 */
public class ProfileValueStanza extends TextIq {

    public static final String ELEMENT = "profile";
    public static final String NAMESPACE = "urn:xmpp:securechat:profile";

    public ProfileValueStanza(String value) {
        super(ELEMENT, NAMESPACE, value);
    }

    public String getValue() {
        return getText();
    }
}
