/*
 * Passes each Throwable to BillingActivity.handleTimeout together with the activity bound in
 * create(); an item that is not a Throwable fails the cast.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BillingTimeoutAction implements Action1 {
    private final BillingActivity activity;

    private BillingTimeoutAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingTimeoutAction(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handleTimeout(this.activity, (Throwable) obj);
    }
}
