/*
 * Smack stanza listener that forwards every stanza it is given, with the model captured at
 * creation, to AsmackModel.handleStanza. The filter it is registered with decides which stanzas
 * arrive, and InterruptedException or NotConnectedException from handleStanza propagates.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

final class StanzaHandler implements StanzaListener {
    private final AsmackModel owner;

    private StanzaHandler(final AsmackModel owner) {
        this.owner = owner;
    }

    public static StanzaListener create(final AsmackModel owner) {
        return new StanzaHandler(owner);
    }

    @Override
    public void processStanza(final Stanza stanza) throws InterruptedException,
            SmackException.NotConnectedException {
        AsmackModel.handleStanza(owner, stanza);
    }
}
