/*
 * Shared, stateless Action1 that casts each received value to Throwable and passes it to
 * ChangeUserPasswordService.onPasswordChangeError; instance always returns the same object.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class ChangePasswordErrorAction implements Action1 {
    private static final ChangePasswordErrorAction INSTANCE = new ChangePasswordErrorAction();

    private ChangePasswordErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        ChangeUserPasswordService.onPasswordChangeError((Throwable) o);
    }
}
