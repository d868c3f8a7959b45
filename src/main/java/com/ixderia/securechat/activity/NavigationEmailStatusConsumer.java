/*
 * Rx Action1 that forwards each EmailClientStatus to lambda$checkEmailStatus$4, together with the
 * NavigationActivity captured at creation. The cast throws ClassCastException if the stream emits
 * any other type.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.EmailClientStatus;

import rx.functions.Action1;

final class NavigationEmailStatusConsumer implements Action1 {
    private final NavigationActivity arg$1;

    private NavigationEmailStatusConsumer(NavigationActivity navigationActivity) {
        this.arg$1 = navigationActivity;
    }

    public static Action1 lambdaFactory$(NavigationActivity navigationActivity) {
        return new NavigationEmailStatusConsumer(navigationActivity);
    }

    @Override
    public void call(Object status) {
        NavigationActivity.lambda$checkEmailStatus$4(this.arg$1, (EmailClientStatus) status);
    }
}
