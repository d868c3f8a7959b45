/*
 * Hands each Throwable it receives to BillingActivity.handleFailure along with the activity
 * captured by create(); the error is passed on without any change.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BillingFailureAction implements Action1 {
    private final BillingActivity activity;

    private BillingFailureAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingFailureAction(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handleFailure(this.activity, (Throwable) obj);
    }
}
