/*
 * Maps each Boolean through BillingActivity.mapTrial, supplying the activity bound in create() as
 * the first argument, and returns that method's result.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class BillingTrialMapper implements Func1 {
    private final BillingActivity activity;

    private BillingTrialMapper(BillingActivity arg) {
        this.activity = arg;
    }

    public static Func1 create(BillingActivity arg) {
        return new BillingTrialMapper(arg);
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapTrial(this.activity, (Boolean) obj);
    }
}
