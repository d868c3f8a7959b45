/*
 * Passes each emitted Purchase, cast from Object, to BillingActivity.handlePurchase along with the
 * bound activity; an item of another type throws ClassCastException before the handler runs.
 */
package com.ixderia.securechat.activity;

import com.android.vending.billing.util.Purchase;

import rx.functions.Action1;

final class BillingPurchaseAction implements Action1 {
    private final BillingActivity activity;

    private BillingPurchaseAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingPurchaseAction(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handlePurchase(this.activity, (Purchase) obj);
    }
}
