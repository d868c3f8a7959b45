/*
 * Stateless shared Action1 that casts each item to Throwable and passes it to Logger.error.
 * getInstance always returns the same object.
 */
package com.ixderia.securechat.service;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class LogErrorAction implements Action1 {
    private static final LogErrorAction INSTANCE = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        Logger.error((Throwable) o);
    }
}
