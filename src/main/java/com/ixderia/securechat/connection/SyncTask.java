/*
 * When run, calls AsmackModel.sync on the captured owner, so the sync can be scheduled on an
 * executor thread.
 */
package com.ixderia.securechat.connection;

final class SyncTask implements Runnable {
    private final AsmackModel owner;

    private SyncTask(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(final AsmackModel owner) {
        return new SyncTask(owner);
    }

    @Override
    public void run() {
        AsmackModel.sync(owner);
    }
}
