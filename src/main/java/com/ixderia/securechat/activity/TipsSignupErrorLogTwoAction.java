/*
 * Stateless Action1, shared as one instance, that casts each received value to Throwable and
 * passes it to TipsSignupActivity.ignoreTimerError.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class TipsSignupErrorLogTwoAction implements Action1 {

    private static final TipsSignupErrorLogTwoAction INSTANCE = new TipsSignupErrorLogTwoAction();

    private TipsSignupErrorLogTwoAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        TipsSignupActivity.ignoreTimerError((Throwable) p);
    }
}
