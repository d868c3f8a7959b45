/*
 * When run, calls AsmackModel.connect on the captured owner, so the connect step can be handed to
 * a thread or executor.
 */
package com.ixderia.securechat.connection;

final class ConnectTask implements Runnable {
    private final AsmackModel owner;

    private ConnectTask(final AsmackModel owner) {
        this.owner = owner;
    }

    public static Runnable create(final AsmackModel owner) {
        return new ConnectTask(owner);
    }

    @Override
    public void run() {
        AsmackModel.connect(owner);
    }
}
