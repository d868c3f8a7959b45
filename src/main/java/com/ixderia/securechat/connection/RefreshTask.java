/*
 * When run, calls the captured owner's instance method reloadRoster on whatever thread executes
 * it.
 */
package com.ixderia.securechat.connection;

final class RefreshTask implements Runnable {
    private final AsmackModel owner;

    private RefreshTask(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(final AsmackModel owner) {
        return new RefreshTask(owner);
    }

    @Override
    public void run() {
        owner.reloadRoster();
    }
}
