/*
 * Shared error callback for the adapter's cursor subscription that logs the received Throwable
 * through Logger.logError.
 */
package com.ixderia.securechat.sharedmedia.adapter;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogger implements Action1 {
    private static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {

    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        Logger.logError((Throwable) o);
    }
}
