/*
 * Runnable bound to a SignUpActivity whose run passes that activity to
 * SignUpActivityCallback.reload each time it executes.
 */
package com.ixderia.securechat.activity;

final class SignUpReloadTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpReloadTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpReloadTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.reload(activity);
    }
}
