/*
 * Stateless Action1, shared as one instance, that casts each received value to Throwable and
 * passes it to Logger.error.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction2 implements Action1 {

    private static final ErrorLogAction2 INSTANCE = new ErrorLogAction2();

    private ErrorLogAction2() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        Logger.error((Throwable) p);
    }
}
