/*
 * Stateless Action1, shared as one instance, that casts each received value to Throwable and
 * passes it to TipsSignupActivity.ignorePollError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class TipsSignupErrorLogAction implements Action1 {

    private static final TipsSignupErrorLogAction INSTANCE = new TipsSignupErrorLogAction();

    private TipsSignupErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        TipsSignupActivity.ignorePollError((Throwable) p);
    }
}
