package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * A single stateless StanzaListener that forwards every stanza it receives to the static
 * AsmackModel.onErrorStanza. It holds no owner, so one instance can serve any connection.
 */
final class ErrorStanzaListener implements StanzaListener {

    private static final ErrorStanzaListener instance = new ErrorStanzaListener();

    private ErrorStanzaListener() {}

    public static StanzaListener getInstance() {
        return instance;
    }

    @Override
    public void processStanza(Stanza stanza) throws InterruptedException, SmackException.NotConnectedException {
        // Runs on whichever thread calls processStanza, and any exception thrown by the handler
        // passes straight through.
        AsmackModel.onErrorStanza(stanza);
    }
}
