/*
 * Stateless RxJava action that casts its argument to Throwable and logs it as an error. Any other
 * argument type throws ClassCastException.
 */
package com.ixderia.securechat.connection;

import rx.functions.Action1;

final class ErrorLogger implements Action1 {
    private final static ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {}

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(final Object o) {
        biz.calnovan.Logger.error((Throwable) o);
    }
}
