/*
 * Runnable that calls ChangeSecurityLockActivity$1.refreshLock with the bound activity each time
 * run() executes, so that call can be handed to anything that accepts a Runnable.
 */
package com.ixderia.securechat.activity;

final class ChangeLockRefreshTask implements Runnable {
    private final ChangeSecurityLockActivity activity;

    private ChangeLockRefreshTask(ChangeSecurityLockActivity arg) {
        this.activity = arg;
    }

    public static Runnable create(ChangeSecurityLockActivity arg) {
        return new ChangeLockRefreshTask(arg);
    }

    @Override
    public void run() {
        ChangeSecurityLockActivity$1.refreshLock(this.activity);
    }
}
