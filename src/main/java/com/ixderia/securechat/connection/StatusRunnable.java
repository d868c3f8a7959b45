/*
 * Packages a deferred AsmackModel.setPresenceStatus call as a Runnable. The boolean and the
 * integer status are captured at creation.
 */
package com.ixderia.securechat.connection;

final class StatusRunnable implements Runnable {

    private final AsmackModel owner;
    private final boolean flag;
    private final int status;

    private StatusRunnable(AsmackModel owner, boolean flag, int status) {
        this.owner = owner;
        this.flag = flag;
        this.status = status;
    }

    public static Runnable create(AsmackModel owner, boolean flag, int status) {
        return new StatusRunnable(owner, flag, status);
    }

    @Override
    public void run() {
        // The arguments are passed exactly as given to create, with no range check on status.
        AsmackModel.setPresenceStatus(owner, flag, status);
    }
}
