/*
 * Shared Rx error handler that casts each received item to Throwable and logs it; the presenter
 * passes this single instance as onError.
 */
package com.ixderia.securechat.muc.mvp;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {

    final private static ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object thing) {

        Logger.logError((Throwable) thing);
    }
}
