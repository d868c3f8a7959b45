/*
 * Carries a model and a jid string. When run, it calls AsmackModel.runGroup with both on whichever
 * thread executes it.
 */
package com.ixderia.securechat.connection;

final class GroupTask implements Runnable {
    private final AsmackModel owner;
    private final String jid;

    private GroupTask(final AsmackModel owner, final String jid) {
        this.owner = owner;
        this.jid = jid;
    }

    public static Runnable create(final AsmackModel owner, final String jid) {
        return new GroupTask(owner, jid);
    }

    @Override
    public void run() {
        AsmackModel.runGroup(owner, jid);
    }
}
