/*
 * Runnable that invokes ChangeSecurityLockActivity$1.updateLock on the bound activity whenever
 * run() executes; it holds nothing but that activity reference.
 */
package com.ixderia.securechat.activity;

final class ChangeLockUpdateTask implements Runnable {
    private final ChangeSecurityLockActivity activity;

    private ChangeLockUpdateTask(ChangeSecurityLockActivity arg) {
        this.activity = arg;
    }

    public static Runnable create(ChangeSecurityLockActivity arg) {
        return new ChangeLockUpdateTask(arg);
    }

    @Override
    public void run() {
        ChangeSecurityLockActivity$1.updateLock(this.activity);
    }
}
