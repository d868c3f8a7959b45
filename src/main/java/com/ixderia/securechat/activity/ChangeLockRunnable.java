/*
 * Runnable that calls ChangeSecurityLockActivity$1.applyLock for the activity given to create();
 * each run() repeats the call, and nothing is cached between runs.
 */
package com.ixderia.securechat.activity;

final class ChangeLockRunnable implements Runnable {
    private final ChangeSecurityLockActivity activity;

    private ChangeLockRunnable(ChangeSecurityLockActivity arg) {
        this.activity = arg;
    }

    public static Runnable create(ChangeSecurityLockActivity arg) {
        return new ChangeLockRunnable(arg);
    }

    @Override
    public void run() {
        ChangeSecurityLockActivity$1.applyLock(this.activity);
    }
}
