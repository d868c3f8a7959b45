package com.ixderia.securechat.bridge;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Joins a {@link ParsePacketListener} to a stock Smack connection: a synchronous stanza listener sees every
 * incoming stanza (onStart, then onComplete once it is handled), and a connection listener reports read errors.
 */
public final class ParsePacketListeners {

    private static final StanzaFilter ALL = stanza -> true;

    private ParsePacketListeners() {
    }

    public static void attach(XMPPConnection connection, final ParsePacketListener listener) {
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                listener.onStart();
                listener.onComplete();
            }
        }, ALL);
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                listener.onError();
            }
        });
    }
}
