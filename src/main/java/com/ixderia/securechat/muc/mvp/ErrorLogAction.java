package com.ixderia.securechat.muc.mvp;

import rx.functions.Action1;

/**
 * Stateless error handler shared as a single instance.
 */
final class ErrorLogAction implements Action1 {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object object) {
        biz.calnovan.Logger.error((Throwable) object);
    }
}
