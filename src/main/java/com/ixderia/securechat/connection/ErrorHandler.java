/*
 * Smack stanza listener that hands each stanza it receives, together with the model captured at
 * creation, to AsmackModel.handleError. Any InterruptedException or NotConnectedException thrown
 * by handleError propagates to whoever calls processStanza.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

final class ErrorHandler implements StanzaListener {
    private final AsmackModel owner;

    private ErrorHandler(final AsmackModel owner) {
        this.owner = owner;
    }

    public static StanzaListener create(final AsmackModel owner) {
        return new ErrorHandler(owner);
    }

    @Override
    public void processStanza(Stanza stanza) throws InterruptedException,
            SmackException.NotConnectedException {
        AsmackModel.handleError(owner, stanza);
    }
}
