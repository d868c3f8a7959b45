/*
 * Adapts the billing helper's purchase-finished callback to the static
 * BillingActivity.onPurchaseFinished, passing the activity given to create() plus the IabResult
 * and Purchase exactly as received; the listener adds no logic of its own and keeps no state
 * beyond that activity reference.
 */
package com.ixderia.securechat.activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

final class BillingPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

    private final BillingActivity activity;

    private BillingPurchaseFinishedListener(BillingActivity arg) {
        this.activity = arg;
    }

    public static IabHelper.OnIabPurchaseFinishedListener create(BillingActivity arg) {
        return new BillingPurchaseFinishedListener(arg);
    }

    @Override
    public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
        BillingActivity.onPurchaseFinished(this.activity, iabResult, purchase);
    }
}
