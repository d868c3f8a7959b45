/*
 * Holds a retrofit Response and defers BillingActivity.createResult on it until call() is invoked;
 * any exception from that method propagates out of call() as declared.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

import retrofit2.Response;

final class BillingResponseCallable implements Callable {
    private final Response response;

    private BillingResponseCallable(Response arg) {
        this.response = arg;
    }

    public static Callable create(Response arg) {
        return new BillingResponseCallable(arg);
    }

    @Override
    public Object call() throws Exception {
        return BillingActivity.createResult(this.response);
    }
}
