/*
 * Action1 bound to a SignUpActivity that casts each emitted value to String and passes it, with
 * the activity, to the static onSignUpResult.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class SignUpStringAction implements Action1 {

    private final SignUpActivity activity;

    private SignUpStringAction(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SignUpActivity activity) {
        return new SignUpStringAction(activity);
    }

    @Override
    public void call(Object p) {
        // A null value passes the cast, and a non-String value throws ClassCastException.
        SignUpActivity.onSignUpResult(activity, (String) p);
    }
}
