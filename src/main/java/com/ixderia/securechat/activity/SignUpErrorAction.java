/*
 * Action1 bound to a SignUpActivity that casts each received value to Throwable and reports it
 * through the activity's own onSignUpError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class SignUpErrorAction implements Action1 {

    private final SignUpActivity activity;

    private SignUpErrorAction(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SignUpActivity activity) {
        return new SignUpErrorAction(activity);
    }

    @Override
    public void call(Object p) {
        // A value that is not a Throwable throws ClassCastException here.
        activity.onSignUpError((Throwable) p);
    }
}
