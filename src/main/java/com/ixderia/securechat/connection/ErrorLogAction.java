/*
 * A single stateless Action1 that hands any error it receives to Logger.error and does nothing
 * else.
 */
package com.ixderia.securechat.connection;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction implements Action1<Throwable> {

    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {}

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable error) {
        Logger.error(error);
    }
}
