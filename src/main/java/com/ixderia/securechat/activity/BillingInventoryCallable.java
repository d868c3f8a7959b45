/*
 * Captures a retrofit Response at creation and, when call() runs, builds the inventory from it
 * through BillingActivity.createInventory, letting any exception that method throws propagate to
 * the caller.
 */
package com.ixderia.securechat.activity;

import java.util.concurrent.Callable;

import retrofit2.Response;

final class BillingInventoryCallable implements Callable {
    private final Response response;

    private BillingInventoryCallable(Response arg) {
        this.response = arg;
    }

    public static Callable create(Response arg) {
        return new BillingInventoryCallable(arg);
    }

    @Override
    public Object call() throws Exception {
        return BillingActivity.createInventory(this.response);
    }
}
