/*
 * Stateless singleton Smack stanza filter that accepts exactly the stanzas for which
 * AsmackModel.isStanzaAccepted returns true. The private constructor keeps INSTANCE the only
 * object.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

final class StanzaFilterImpl implements StanzaFilter {
    private final static StanzaFilterImpl INSTANCE = new StanzaFilterImpl();

    private StanzaFilterImpl() {}

    public static StanzaFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(final Stanza stanza) {
        return AsmackModel.isStanzaAccepted(stanza);
    }
}
