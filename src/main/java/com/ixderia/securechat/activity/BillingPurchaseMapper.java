/*
 * Stateless Func1 that maps each Purchase through BillingActivity.mapPurchase; since it has no
 * fields, instance() always returns the same shared object.
 */
package com.ixderia.securechat.activity;

import com.android.vending.billing.util.Purchase;

import rx.functions.Func1;

final class BillingPurchaseMapper implements Func1 {
    private static final BillingPurchaseMapper INSTANCE = new BillingPurchaseMapper();

    private BillingPurchaseMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapPurchase((Purchase) obj);
    }
}
