/*
 * Callable bound to a SignUpActivity that returns SignUpActivity.loadDomains for it. Any exception
 * thrown there propagates out of call unchanged.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

final class SignUpLoadCallable implements Callable {

    private final SignUpActivity activity;

    private SignUpLoadCallable(SignUpActivity activity) {
        this.activity = activity;
    }

    public static Callable create(SignUpActivity activity) {
        return new SignUpLoadCallable(activity);
    }

    @Override
    public Object call() throws Exception {
        return SignUpActivity.loadDomains(activity);
    }
}
