/*
 * Rx Action1 that receives a Void completion signal and forwards it to
 * ResetPasswordActivity.lambda$onClick$1 with the captured activity. A Void value carries no data
 * and can only be null.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class ResetPasswordVoidConsumer implements Action1 {
    private final ResetPasswordActivity arg$1;

    private ResetPasswordVoidConsumer(ResetPasswordActivity resetPasswordActivity) {
        this.arg$1 = resetPasswordActivity;
    }

    public static Action1 lambdaFactory$(ResetPasswordActivity resetPasswordActivity) {
        return new ResetPasswordVoidConsumer(resetPasswordActivity);
    }

    @Override
    public void call(Object result) {
        ResetPasswordActivity.lambda$onClick$1(this.arg$1, (Void) result);
    }
}
