/*
 * Shared, stateless Action1 that casts each received value to Boolean and passes it to
 * ChangeUserPasswordService.onPasswordChanged; instance always returns the same object.
 */
package com.ixderia.securechat.service;

import rx.functions.Action1;

final class ChangePasswordSuccessAction implements Action1 {
    private static final ChangePasswordSuccessAction INSTANCE = new ChangePasswordSuccessAction();

    private ChangePasswordSuccessAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object o) {
        ChangeUserPasswordService.onPasswordChanged((Boolean) o);
    }
}
