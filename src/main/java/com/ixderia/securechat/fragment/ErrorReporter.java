/*
 * Stateless singleton Action1 that casts its argument to Throwable and reports it through
 * Logger.error, matching the shape of an RxJava error callback.
 */
package com.ixderia.securechat.fragment;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorReporter implements Action1 {

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {

    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        Logger.error((Throwable) o);
    }
}
