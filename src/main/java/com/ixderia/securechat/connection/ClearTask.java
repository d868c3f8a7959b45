/*
 * When run, calls AsmackModel.clearHistory on the owner captured at creation. Nothing happens
 * until a thread or executor runs it.
 */
package com.ixderia.securechat.connection;

final class ClearTask implements Runnable {
    private final AsmackModel owner;

    private ClearTask(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(final AsmackModel owner) {
        return new ClearTask(owner);
    }

    @Override
    public void run() {
        AsmackModel.clearHistory(owner);
    }
}
