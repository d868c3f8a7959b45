/*
 * A single stateless StanzaFilter whose result is whatever AsmackModel.isSubscriptionStanza
 * returns for the stanza.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

final class SubscriptionStanzaFilter implements StanzaFilter {

    private static final SubscriptionStanzaFilter instance = new SubscriptionStanzaFilter();

    private SubscriptionStanzaFilter() {}

    public static StanzaFilter getInstance() {
        return instance;
    }

    @Override
    public boolean accept(Stanza stanza) {
        return AsmackModel.isSubscriptionStanza(stanza);
    }
}
