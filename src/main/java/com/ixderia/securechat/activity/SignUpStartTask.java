/*
 * Runnable bound to a SignUpActivity whose run calls the static SignUpActivity.startSignUp with
 * that activity.
 */
package com.ixderia.securechat.activity;

final class SignUpStartTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpStartTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpStartTask(activity);
    }

    @Override
    public void run() {
        SignUpActivity.startSignUp(activity);
    }
}
