/*
 * Action1 that passes each Throwable to Logger.logError; the class has no fields, so one static
 * instance serves every subscriber.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        Logger.logError((Throwable) obj);
    }
}
