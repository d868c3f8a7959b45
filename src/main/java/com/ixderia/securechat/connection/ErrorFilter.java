/*
 * Singleton Smack stanza filter that holds no state and answers each accept call with
 * AsmackModel.isErrorStanza for the given stanza.
 */
package com.ixderia.securechat.connection;

import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;

final class ErrorFilter implements StanzaFilter {
    private final static ErrorFilter INSTANCE = new ErrorFilter();

    private ErrorFilter() {}

    public static StanzaFilter getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(final Stanza stanza) {
        return AsmackModel.isErrorStanza(stanza);
    }
}
