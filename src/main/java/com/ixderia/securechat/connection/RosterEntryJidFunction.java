/*
 * Stateless singleton java8.util Function that maps a Smack RosterEntry to its jid. Any other
 * input type throws ClassCastException.
 */
package com.ixderia.securechat.connection;

import java8.util.function.Function;

import org.jivesoftware.smack.roster.RosterEntry;

final class RosterEntryJidFunction implements Function {

    private static final RosterEntryJidFunction INSTANCE = new RosterEntryJidFunction();

    private RosterEntryJidFunction() {

    }

    public static Function create() {
        return INSTANCE;
    }

    @Override
    public Object apply(final Object rosterEntry) {
        return ((RosterEntry) rosterEntry).getJid();
    }
}
