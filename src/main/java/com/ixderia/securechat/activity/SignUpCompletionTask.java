/*
 * Runnable bound to a SignUpActivity whose run passes that activity to
 * SignUpActivityCallback.complete, so it can be scheduled as a deferred step.
 */
package com.ixderia.securechat.activity;

final class SignUpCompletionTask implements Runnable {

    private final SignUpActivity activity;

    private SignUpCompletionTask(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SignUpActivity activity) {
        return new SignUpCompletionTask(activity);
    }

    @Override
    public void run() {
        SignUpActivityCallback.complete(activity);
    }
}
