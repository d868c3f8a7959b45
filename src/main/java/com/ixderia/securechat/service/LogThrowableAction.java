/*
 * Singleton Action1 that casts each value to Throwable and writes it through Logger.logError; a
 * value that is not a Throwable fails the cast.
 */
package com.ixderia.securechat.service;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class LogThrowableAction implements Action1 {
    private static final LogThrowableAction INSTANCE = new LogThrowableAction();

    private LogThrowableAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        Logger.logError((Throwable) o);
    }
}
