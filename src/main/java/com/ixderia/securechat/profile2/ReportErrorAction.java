package com.ixderia.securechat.profile2;

import c.a.a_2;

import rx.functions.Action1;

/**
 * Shared stateless error callback for loadAvatarUris that passes the throwable to a_2.F.
 */
final class ReportErrorAction implements Action1 {
    private static final ReportErrorAction INSTANCE = new ReportErrorAction();

    private ReportErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        a_2.F((Throwable) throwable);
    }
}
