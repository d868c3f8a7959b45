/*
 * A shared, stateless Action1 that passes each emitted item to Logger.logError; an item that is
 * not a Throwable throws ClassCastException.
 */
package com.ixderia.securechat.muc.mvp;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorReportAction implements Action1 {

    final private static ErrorReportAction INSTANCE = new ErrorReportAction();

    private ErrorReportAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object thing) {

        Logger.logError((Throwable) thing);
    }
}
