/*
 * Packages a deferred AsmackModel.connect call for one JID as a Runnable, with the owner and JID
 * fixed at creation.
 */
package com.ixderia.securechat.connection;

final class ConnectionRunnable implements Runnable {

    private final AsmackModel owner;
    private final String jid;

    private ConnectionRunnable(AsmackModel owner, String jid) {
        this.owner = owner;
        this.jid = jid;
    }

    /**
     * This is the only way to build one, because the constructor is private.
     */
    public static Runnable create(AsmackModel owner, String jid) {
        return new ConnectionRunnable(owner, jid);
    }

    @Override
    public void run() {
        AsmackModel.connect(owner, jid);
    }
}
