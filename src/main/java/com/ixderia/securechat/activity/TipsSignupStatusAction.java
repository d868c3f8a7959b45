/*
 * Action1 bound to a TipsSignupActivity that casts each emitted value to the billing response
 * Status and passes it, with the activity, to the static onStatusReceived.
 */
package com.ixderia.securechat.activity;

import com.ixderia.billing.rest.dto.response.Status;

import rx.functions.Action1;

final class TipsSignupStatusAction implements Action1 {

    private final TipsSignupActivity activity;

    private TipsSignupStatusAction(TipsSignupActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(TipsSignupActivity activity) {
        return new TipsSignupStatusAction(activity);
    }

    @Override
    public void call(Object p) {
        // A value that is not a Status throws ClassCastException here.
        TipsSignupActivity.onStatusReceived(activity, (Status) p);
    }
}
