/*
 * Singleton Action1, built at class load, that casts each item it receives to Throwable and writes
 * it to Logger.error.
 */
package com.ixderia.securechat.fragment;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ThrowableLogger implements Action1 {
    private static final ThrowableLogger instance = new ThrowableLogger();

    private ThrowableLogger() {

    }

    public static Action1 getInstance() {
        return instance;
    }
    @Override
    public void call(Object o) {
        Logger.error((Throwable) o);
    }
}
