package com.ixderia.securechat.connection;

/**
 * Captures a handler and a jid so handleJid can run later on another thread or executor.
 */
final class StringRunnable implements Runnable {

    private final AsmackModel.StanzaHandler handler;
    private final String                    jid;

    private StringRunnable(final AsmackModel.StanzaHandler handler,
                           final String                    jid) {
        this.handler = handler;
        this.jid     = jid;
    }

    public static Runnable create(final AsmackModel.StanzaHandler handler,
                                  final String                    jid) {
        return new StringRunnable(handler, jid);
    }

    @Override
    public void run() {
        // Runs with the jid captured at creation.
        AsmackModel.StanzaHandler.handleJid(handler, jid);
    }
}
