/*
 * Stateless Action1, shared as one instance, that casts each received value to Throwable and
 * passes it to SignUpActivity.logSignUpError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class SignUpErrorLogAction implements Action1 {

    private static final SignUpErrorLogAction INSTANCE = new SignUpErrorLogAction();

    private SignUpErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        SignUpActivity.logSignUpError((Throwable) p);
    }
}
