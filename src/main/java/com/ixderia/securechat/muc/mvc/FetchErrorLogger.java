/*
 * Error callback for loadSubject's Single; it only logs, so the displayed room name stays as it
 * was.
 */
package com.ixderia.securechat.muc.mvc;

import rx.functions.Action1;

final class FetchErrorLogger implements Action1<Throwable> {

    static private final FetchErrorLogger instance = new FetchErrorLogger();

    private FetchErrorLogger() { }

    public static Action1<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void call(Throwable throwable) {
        biz.calnovan.Logger.error(throwable);
    }
}
