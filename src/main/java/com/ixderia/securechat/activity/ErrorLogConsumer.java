/*
 * Stateless Rx Action1 error handler that casts what it receives to Throwable and passes it to
 * Logger.logError. Because it captures nothing, the single shared instance serves any
 * subscription.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogConsumer implements Action1 {
    private static final ErrorLogConsumer INSTANCE = new ErrorLogConsumer();

    private ErrorLogConsumer() {
    }

    public static Action1 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        Logger.logError((Throwable) error);
    }
}
