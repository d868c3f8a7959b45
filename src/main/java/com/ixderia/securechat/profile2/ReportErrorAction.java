/*
 * Handles errors from AccountPresenter's avatar stream. It is a shared singleton that casts the
 * value to Throwable and passes it to Logger.error, without touching the view.
 */
package com.ixderia.securechat.profile2;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ReportErrorAction implements Action1 {
    private static final ReportErrorAction INSTANCE = new ReportErrorAction();

    private ReportErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        Logger.error((Throwable) throwable);
    }
}
