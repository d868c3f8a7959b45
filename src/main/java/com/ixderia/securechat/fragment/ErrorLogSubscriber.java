/*
 * Single shared Action1, built at class load, that logs each received Throwable with Logger.error;
 * an item of another type fails the cast.
 */
package com.ixderia.securechat.fragment;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorLogSubscriber implements Action1 {
    private static final ErrorLogSubscriber instance = new ErrorLogSubscriber();

    private ErrorLogSubscriber() {

    }

    public static Action1 getInstance() {
        return instance;
    }
    @Override
    public void call(Object o) {
        Logger.error((Throwable) o);
    }
}
