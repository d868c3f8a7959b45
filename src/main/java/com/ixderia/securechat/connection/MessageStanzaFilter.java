/*
 * A single stateless StanzaFilter whose accept result is exactly what AsmackModel.isMessageStanza
 * returns for the stanza.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

final class MessageStanzaFilter implements StanzaFilter {

    private static final MessageStanzaFilter instance = new MessageStanzaFilter();

    private MessageStanzaFilter() {}

    public static StanzaFilter getInstance() {
        return instance;
    }

    @Override
    public boolean accept(Stanza stanza) {
        return AsmackModel.isMessageStanza(stanza);
    }
}
