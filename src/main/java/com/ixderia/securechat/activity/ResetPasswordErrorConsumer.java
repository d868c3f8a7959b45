/*
 * Rx Action1 error handler that calls showResetError on the ResetPasswordActivity captured at
 * creation. It reaches the instance method directly instead of going through a static helper.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ResetPasswordErrorConsumer implements Action1 {
    private final ResetPasswordActivity arg$1;

    private ResetPasswordErrorConsumer(ResetPasswordActivity resetPasswordActivity) {
        this.arg$1 = resetPasswordActivity;
    }

    public static Action1 lambdaFactory$(ResetPasswordActivity resetPasswordActivity) {
        return new ResetPasswordErrorConsumer(resetPasswordActivity);
    }

    @Override
    public void call(Object error) {
        this.arg$1.showResetError((Throwable) error);
    }
}
