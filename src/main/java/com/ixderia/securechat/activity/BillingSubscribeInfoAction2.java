/*
 * Action1 bound to a BillingActivity that casts each emitted value to SubscribeInfo and hands it
 * to the activity's onSubscribeInfo.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.SubscribeInfo;

import rx.functions.Action1;

final class BillingSubscribeInfoAction2 implements Action1 {

    private final BillingActivity activity;

    private BillingSubscribeInfoAction2(BillingActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(BillingActivity activity) {
        return new BillingSubscribeInfoAction2(activity);
    }

    @Override
    public void call(Object p) {
        // A value of any other type fails the cast with ClassCastException.
        activity.onSubscribeInfo((SubscribeInfo) p);
    }
}
