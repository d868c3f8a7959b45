/*
 * Stateless Func1 that passes each Boolean to BillingActivity.mapBoolean and returns its result;
 * it has no fields, so one static instance serves every caller.
 */
package com.ixderia.securechat.activity;

import rx.functions.Func1;

final class BillingBooleanMapper implements Func1 {
    private static final BillingBooleanMapper INSTANCE = new BillingBooleanMapper();

    private BillingBooleanMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapBoolean((Boolean) obj);
    }
}
