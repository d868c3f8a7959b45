package com.ixderia.securechat.xmpp.iq;

/**
 * Server-sent IQ {@code <push xmlns='urn:xmpp:securechat:push'>payload</push>}; its provider is registered by
 * bridge.SmackSetup.
 */
public class ServerPushIq extends TextIq {

    public static final String ELEMENT = "push";
    public static final String NAMESPACE = "urn:xmpp:securechat:push";

    public ServerPushIq(String payload) {
        super(ELEMENT, NAMESPACE, payload);
    }

    public String getPayload() {
        return getText();
    }
}
