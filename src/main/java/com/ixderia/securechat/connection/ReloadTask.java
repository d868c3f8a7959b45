/*
 * Calls AsmackModel.reload with the owner captured at creation, deferring the reload to whichever
 * thread or executor runs it.
 */
package com.ixderia.securechat.connection;

final class ReloadTask implements Runnable {
    private final AsmackModel owner;

    private ReloadTask(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(final AsmackModel owner) {
        return new ReloadTask(owner);
    }

    @Override
    public void run() {
        AsmackModel.reload(owner);
    }
}
