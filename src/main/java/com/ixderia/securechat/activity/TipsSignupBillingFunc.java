/*
 * Func1 that captures a BillingClient and, for each emitted Long, returns
 * TipsSignupActivity.requestSignupStatus for that client and value.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.client.BillingClient;

import rx.functions.Func1;

final class TipsSignupBillingFunc implements Func1 {

    private final BillingClient billing;

    private TipsSignupBillingFunc(BillingClient billing) {
        this.billing = billing;
    }

    public static Func1 create(BillingClient billing) {
        return new TipsSignupBillingFunc(billing);
    }

    @Override
    public Object call(Object p) {
        // The cast needs a boxed Long, so an Integer input would throw ClassCastException.
        return TipsSignupActivity.requestSignupStatus(billing, (Long) p);
    }
}
