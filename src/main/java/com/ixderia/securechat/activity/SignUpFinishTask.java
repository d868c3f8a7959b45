/*
 * Runnable bound to a SignUpActivity whose run calls the static SignUpActivity.onSignUpSuccess
 * with that activity.
 */
package com.ixderia.securechat.activity;

final class SignUpFinishTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpFinishTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpFinishTask(activity);
    }

    @Override
    public void run() {
        SignUpActivity.onSignUpSuccess(activity);
    }
}
