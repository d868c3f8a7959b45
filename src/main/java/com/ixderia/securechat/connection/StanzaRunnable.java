package com.ixderia.securechat.connection;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Captures a handler and a stanza so handlePresence can run later on another thread or executor.
 */
final class StanzaRunnable implements Runnable {

    private final PresenceHandler handler;
    private final Stanza                    stanza;

    private StanzaRunnable(final PresenceHandler handler,
                           final Stanza                    stanza) {
        this.handler = handler;
        this.stanza  = stanza;
    }

    public static Runnable create(final PresenceHandler handler,
                                  final Stanza                    stanza) {
        return new StanzaRunnable(handler, stanza);
    }

    @Override
    public void run() {
        // Runs with the stanza captured at creation, not one read when run() is called.
        PresenceHandler.handlePresence(handler, stanza);
    }
}
