package com.ixderia.securechat.bridge;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Joins a {@link ParsePacketListener} to a stock Smack connection: synchronous stanza listeners see every
 * incoming stanza (onStart in the first, onComplete in one kept after the others), and a connection listener
 * reports read errors.
 */
public final class ParsePacketListeners {

    private static final StanzaFilter ALL = stanza -> true;

    private ParsePacketListeners() {
    }

    public static void attach(final XMPPConnection connection, final ParsePacketListener listener) {
        final StanzaListener complete = new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                listener.onComplete();
            }
        };
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                listener.onStart();
                // Sync listeners run in the order they were added: moved to the end, the completion follows the
                // listeners added since, from the next stanza on.
                connection.removeSyncStanzaListener(complete);
                connection.addSyncStanzaListener(complete, ALL);
            }
        }, ALL);
        connection.addSyncStanzaListener(complete, ALL);
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                listener.onError();
            }
        });
    }
}
