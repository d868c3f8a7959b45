/*
 * Packages a deferred AsmackModel.reconnect call for one owner as a Runnable, so a reconnect can
 * be scheduled.
 */
package com.ixderia.securechat.connection;

final class ReconnectRunnable implements Runnable {

    private final AsmackModel owner;

    private ReconnectRunnable(AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(AsmackModel owner) {
        return new ReconnectRunnable(owner);
    }

    @Override
    public void run() {
        AsmackModel.reconnect(owner);
    }
}
