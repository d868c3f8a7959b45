/*
 * Packages a deferred AsmackModel.onLogout call for one owner as a Runnable.
 */
package com.ixderia.securechat.connection;

final class LogoutRunnable implements Runnable {

    private final AsmackModel owner;

    private LogoutRunnable(AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(AsmackModel owner) {
        return new LogoutRunnable(owner);
    }

    @Override
    public void run() {
        AsmackModel.onLogout(owner);
    }
}
