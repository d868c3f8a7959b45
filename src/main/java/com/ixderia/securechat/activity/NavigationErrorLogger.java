/*
 * Stateless Rx Action1 error handler that casts the value to Throwable and logs it with
 * Logger.logError. Its behaviour matches ErrorLogConsumer.
 */
package com.ixderia.securechat.activity;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class NavigationErrorLogger implements Action1 {
    private static final NavigationErrorLogger INSTANCE = new NavigationErrorLogger();

    private NavigationErrorLogger() {
    }

    public static Action1 lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public void call(Object error) {
        Logger.logError((Throwable) error);
    }
}
