/*
 * Action1 bound to a SignUpActivity that casts each received value to Throwable and passes it,
 * together with the activity, to the static onSignUpFailure.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class SignUpFailureAction implements Action1 {

    private final SignUpActivity activity;

    private SignUpFailureAction(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(SignUpActivity activity) {
        return new SignUpFailureAction(activity);
    }

    @Override
    public void call(Object p) {
        // The activity is passed explicitly because onSignUpFailure is static.
        SignUpActivity.onSignUpFailure(activity, (Throwable) p);
    }
}
