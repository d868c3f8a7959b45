/*
 * Stateless Action1 with one shared instance that casts each received value to Throwable and
 * records it through Logger.error.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction22 implements Action1 {

    private static final ErrorLogAction22 INSTANCE = new ErrorLogAction22();

    private ErrorLogAction22() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object p) {
        Logger.error((Throwable) p);
    }
}
