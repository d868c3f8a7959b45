/*
 * Delivers each emitted retrofit Response to BillingActivity.handleResponse, with the activity
 * captured by create() as the first argument; the response is passed on unchanged.
 */
package com.ixderia.securechat.activity;

import retrofit2.Response;

import rx.functions.Action1;

final class BillingResponseAction implements Action1 {
    private final BillingActivity activity;

    private BillingResponseAction(BillingActivity arg) {
        this.activity = arg;
    }

    public static Action1 create(BillingActivity arg) {
        return new BillingResponseAction(arg);
    }

    @Override
    public void call(Object obj) {
        BillingActivity.handleResponse(this.activity, (Response) obj);
    }
}
