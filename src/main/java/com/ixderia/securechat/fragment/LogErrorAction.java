package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class LogErrorAction implements Action1<Throwable> {
    private static final LogErrorAction INSTANCE = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    /**
     * Stateless singleton. Every error goes to the same call that ReportErrorAction makes.
     */
    @Override
    public void call(Throwable t) {
        c.a.a_2.F(t);
    }
}
