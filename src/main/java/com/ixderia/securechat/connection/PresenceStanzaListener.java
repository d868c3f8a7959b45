/*
 * A per-owner StanzaListener that forwards each stanza to AsmackModel.onPresenceStanza on the
 * calling thread, without queuing it first.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

final class PresenceStanzaListener implements StanzaListener {

    private final AsmackModel owner;

    private PresenceStanzaListener(AsmackModel owner) {
        this.owner = owner;
    }

    public static StanzaListener create(AsmackModel owner) {
        return new PresenceStanzaListener(owner);
    }

    @Override
    public void processStanza(Stanza stanza) throws InterruptedException, SmackException.NotConnectedException {
        // Exceptions thrown by the handler propagate unchanged to the caller.
        AsmackModel.onPresenceStanza(owner, stanza);
    }
}
