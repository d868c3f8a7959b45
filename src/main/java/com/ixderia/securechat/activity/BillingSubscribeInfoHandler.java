/*
 * Calls handleSubscriptionInfo on the bound activity for each emitted SubscribeInfo; its code
 * matches BillingSubscribeInfoAction exactly, so either adapter gives the same result wherever
 * that callback is needed.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.SubscribeInfo;

import rx.functions.Action1;

final class BillingSubscribeInfoHandler implements Action1 {
    private final BillingActivity activity;

    private BillingSubscribeInfoHandler(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingSubscribeInfoHandler(arg);
    }

    @Override
    public void call(Object obj) {
        this.activity.handleSubscriptionInfo((SubscribeInfo) obj);
    }
}
