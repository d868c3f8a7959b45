/*
 * A shared RxJava error callback with no state that hands each throwable it receives to the
 * logger's error method and nothing more.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class NotifyErrorAction implements Action1<Throwable> {
    private static final NotifyErrorAction INSTANCE = new NotifyErrorAction();

    private NotifyErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable t) {
        biz.calnovan.Logger.error(t);
    }
}
