/*
 * Error callback for setNickname's Single; it logs the throwable and does nothing else.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action1;

final class SingleErrorLogger implements Action1<Throwable> {

    static private final SingleErrorLogger instance = new SingleErrorLogger();

    private SingleErrorLogger() { }

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable throwable) {
        biz.calnovan.Logger.error(throwable);
    }
}
