/*
 * Runnable bound to a SignUpActivity whose run passes that activity to
 * SignUpActivityCallback.dismiss each time it is executed.
 */
package com.ixderia.securechat.activity;

final class SignUpDismissTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpDismissTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpDismissTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.dismiss(activity);
    }
}
