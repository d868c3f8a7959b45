/*
 * Packages a deferred AsmackModel.handleJid call for one JID string as a Runnable.
 */
package com.ixderia.securechat.connection;

final class JidRunnable implements Runnable {

    private final AsmackModel owner;
    private final String jid;

    private JidRunnable(AsmackModel owner, String jid) {
        this.owner = owner;
        this.jid = jid;
    }

    public static Runnable create(AsmackModel owner, String jid) {
        return new JidRunnable(owner, jid);
    }

    @Override
    public void run() {
        AsmackModel.handleJid(owner, jid);
    }
}
