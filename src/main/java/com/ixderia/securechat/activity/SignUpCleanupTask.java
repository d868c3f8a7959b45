/*
 * Runnable bound to a SignUpActivity whose run calls SignUpActivityCallback.cleanUp on that
 * activity, each time it is run.
 */
package com.ixderia.securechat.activity;

final class SignUpCleanupTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpCleanupTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpCleanupTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.cleanUp(activity);
    }
}
