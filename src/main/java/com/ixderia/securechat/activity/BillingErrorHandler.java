/*
 * Routes each Throwable to BillingActivity.handleLoadError with the bound activity, so the static
 * method acts on the instance captured when create() was called.
 */
package com.ixderia.securechat.activity;

import rx.functions.Action1;

final class BillingErrorHandler implements Action1 {
    private final BillingActivity activity;

    private BillingErrorHandler(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingErrorHandler(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handleLoadError(this.activity, (Throwable) obj);
    }
}
