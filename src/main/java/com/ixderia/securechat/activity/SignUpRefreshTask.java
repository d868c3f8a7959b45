/*
 * Runnable bound to a SignUpActivity whose run calls that activity's goToTips method each time it
 * is executed.
 */
package com.ixderia.securechat.activity;

final class SignUpRefreshTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpRefreshTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpRefreshTask(activity);
    }

    @Override
    public void run() {
        activity.goToTips();
    }
}
