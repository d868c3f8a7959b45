/*
 * A per-owner StanzaListener that passes each stanza straight to AsmackModel.onMessageStanza. It
 * does so on the calling thread, with no hand-off of its own.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

final class MessageStanzaListener implements StanzaListener {

    private final AsmackModel owner;

    private MessageStanzaListener(AsmackModel owner) {
        this.owner = owner;
    }

    public static StanzaListener create(AsmackModel owner) {
        return new MessageStanzaListener(owner);
    }

    @Override
    public void processStanza(Stanza stanza) throws InterruptedException, SmackException.NotConnectedException {
        // Exceptions from the handler, including NotConnectedException, propagate to the caller.
        AsmackModel.onMessageStanza(owner, stanza);
    }
}
