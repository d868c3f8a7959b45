/*
 * Runnable bound to a SignUpActivity whose run passes that activity to
 * SignUpActivityCallback.restart each time it executes.
 */
package com.ixderia.securechat.activity;

final class SignUpRestartTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpRestartTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpRestartTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.restart(activity);
    }
}
