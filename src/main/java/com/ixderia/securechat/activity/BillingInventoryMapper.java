/*
 * Stateless Func1 that passes each Inventory to BillingActivity.mapInventory and returns the
 * result; instance() always hands out the same static object.
 */
package com.ixderia.securechat.activity;

import com.android.vending.billing.util.Inventory;

import rx.functions.Func1;

final class BillingInventoryMapper implements Func1 {
    private static final BillingInventoryMapper INSTANCE = new BillingInventoryMapper();

    private BillingInventoryMapper() {
    }

    public static Func1 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return BillingActivity.mapInventory((Inventory) obj);
    }
}
