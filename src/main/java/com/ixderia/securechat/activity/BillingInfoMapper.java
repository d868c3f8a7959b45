/*
 * Maps each retrofit Response to the value returned by BillingActivity.mapInfo, which also
 * receives the activity bound in create(); nothing else is stored.
 */
package com.ixderia.securechat.activity;

import retrofit2.Response;

import rx.functions.Func1;

final class BillingInfoMapper implements Func1 {
    private final BillingActivity activity;

    private BillingInfoMapper(BillingActivity arg) {
        this.activity = arg;
    }

    public static Func1 create(BillingActivity arg) {
        return new BillingInfoMapper(arg);
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapInfo(this.activity, (Response) obj);
    }
}
