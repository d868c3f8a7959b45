/*
 * Routes each Throwable from a stream to BillingActivity.handleError together with the activity
 * bound in create(); a non-Throwable item fails the cast.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BillingErrorAction implements Action1 {
    private final BillingActivity activity;

    private BillingErrorAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingErrorAction(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handleError(this.activity, (Throwable) obj);
    }
}
