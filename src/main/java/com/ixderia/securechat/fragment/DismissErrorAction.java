/*
 * A stateless, shared RxJava error callback that passes each throwable to the logger's error
 * method and does nothing else.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class DismissErrorAction implements Action1<Throwable> {
    private static final DismissErrorAction INSTANCE = new DismissErrorAction();

    private DismissErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable t) {
        biz.calnovan.Logger.error(t);
    }
}
