/*
 * Stateless singleton Smack stanza filter whose accept decision comes entirely from
 * AsmackModel.isConnectionStanza. One shared instance is enough because it holds no fields.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

final class ConnectionFilter implements StanzaFilter {
    private final static ConnectionFilter INSTANCE = new ConnectionFilter();

    private ConnectionFilter() {
    }

    public static StanzaFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(Stanza stanza) {
        return AsmackModel.isConnectionStanza(stanza);
    }
}
