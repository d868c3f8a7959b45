package com.ixderia.securechat.connection;

/**
 * Captures a handler and a jid so syncContact can run later on another thread or executor.
 */
final class StringRunnable implements Runnable {

    private final PresenceHandler handler;
    private final String                    jid;

    private StringRunnable(final PresenceHandler handler,
                           final String                    jid) {
        this.handler = handler;
        this.jid     = jid;
    }

    public static Runnable create(final PresenceHandler handler,
                                  final String                    jid) {
        return new StringRunnable(handler, jid);
    }

    @Override
    public void run() {
        // Runs with the jid captured at creation.
        PresenceHandler.syncContact(handler, jid);
    }
}
