/*
 * Maps each retrofit Response to whatever BillingActivity.mapResponse returns for it and the
 * activity bound at creation; no state is kept beyond that reference.
 */
package com.ixderia.securechat.activity;

import retrofit2.Response;

import rx.functions.Func1;

final class BillingResponseMapper implements Func1 {
    private final BillingActivity activity;

    private BillingResponseMapper(BillingActivity arg) {
        this.activity = arg;
    }

    public static Func1 create(BillingActivity arg) {
        return new BillingResponseMapper(arg);
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapResponse(this.activity, (Response) obj);
    }
}
