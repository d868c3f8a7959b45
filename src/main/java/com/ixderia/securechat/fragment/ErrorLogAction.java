/*
 * Shared stateless Action1 for error paths: it casts the received item to Throwable and logs it
 * through Logger.error; an item of another type throws ClassCastException.
 */
package com.ixderia.securechat.fragment;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {

    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {

    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        Logger.error((Throwable) o);
    }
}
