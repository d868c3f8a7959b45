package com.ixderia.securechat.xmpp.iq;

/**
 * Server-sent IQ {@code <notify xmlns='urn:xmpp:securechat:notify'>payload</notify>}; its provider is registered by
 * bridge.SmackSetup.
 */
public class ServerNotifyIq extends TextIq {

    public static final String ELEMENT = "notify";
    public static final String NAMESPACE = "urn:xmpp:securechat:notify";

    public ServerNotifyIq(String payload) {
        super(ELEMENT, NAMESPACE, payload);
    }

    public String getPayload() {
        return getText();
    }
}
