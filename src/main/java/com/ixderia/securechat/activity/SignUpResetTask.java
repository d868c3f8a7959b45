/*
 * Runnable bound to a SignUpActivity whose run passes that activity to
 * SignUpActivityCallback.reset each time it executes.
 */
package com.ixderia.securechat.activity;

final class SignUpResetTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpResetTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpResetTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.reset(activity);
    }
}
