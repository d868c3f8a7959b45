/*
 * Lets a stanza through only when it is a Presence, so a listener behind this filter can cast to
 * Presence. instanceof is false for null, so null is rejected.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * One shared stateless instance. It accepts every presence stanza.
 */
final class PresenceStanzaFilter implements StanzaFilter {

    private static final PresenceStanzaFilter instance = new PresenceStanzaFilter();

    private PresenceStanzaFilter() {}

    public static StanzaFilter getInstance() {
        return instance;
    }

    @Override
    public boolean accept(Stanza stanza) {
        return stanza instanceof Presence;
    }
}
