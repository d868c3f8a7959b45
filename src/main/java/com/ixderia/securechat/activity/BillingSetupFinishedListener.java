/*
 * Billing setup listener bound to a BillingActivity. When IabHelper reports that setup has
 * finished, it passes the activity and the IabResult to the static onIabSetupFinished.
 */
package com.ixderia.securechat.activity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

final class BillingSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {

    private final BillingActivity activity;

    private BillingSetupFinishedListener(BillingActivity activity) {
        this.activity = activity;
    }

    public static IabHelper.OnIabSetupFinishedListener create(BillingActivity activity) {
        return new BillingSetupFinishedListener(activity);
    }

    @Override
    public void onIabSetupFinished(IabResult r) {
        // The result is forwarded unchanged, so success and failure are both handled by
        // onIabSetupFinished.
        BillingActivity.onIabSetupFinished(activity, r);
    }
}
