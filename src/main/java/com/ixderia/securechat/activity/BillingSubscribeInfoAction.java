/*
 * Forwards each emitted SubscribeInfo to handleSubscriptionInfo on the bound activity, through an
 * instance method rather than a static helper; an item of another type fails the cast.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.SubscribeInfo;

import rx.functions.Action1;

final class BillingSubscribeInfoAction implements Action1 {
    private final BillingActivity activity;

    private BillingSubscribeInfoAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingSubscribeInfoAction(arg);
    }

    @Override
    public void call(Object obj) {
        this.activity.handleSubscriptionInfo((SubscribeInfo) obj);
    }
}
