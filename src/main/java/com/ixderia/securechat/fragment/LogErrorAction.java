/*
 * A stateless singleton RxJava error callback that passes every throwable it receives straight to
 * the logger's error method.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class LogErrorAction implements Action1<Throwable> {
    private static final LogErrorAction INSTANCE = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable t) {
        biz.calnovan.Logger.error(t);
    }
}
