// Stand-in for the app store's in-app billing helper (com.android.vending.billing.util.IabHelper).
// No store runs here, so it answers unpaid: setup succeeds, the inventory holds no purchase, and
// every purchase flow ends with BILLING_UNAVAILABLE and no Purchase. Only a test's own call
// (addTestPurchase) puts a purchase into this store; that purchase still has to be registered with
// the billing server, which decides on the subscription.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final List<Purchase> testPurchases = new ArrayList<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Context context;
    private final String signatureBase64;
    private boolean setupDone;
    private boolean disposed;
    private OnIabPurchaseFinishedListener purchaseListener;
    private int requestCode;
    private String purchasingSku;
    private String purchasingType;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /** Puts a purchase into the stand-in store; for tests only. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Empties the stand-in store again; for tests only. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    private static synchronized Purchase findTestPurchase(String sku, String itemType) {
        for (Purchase p : testPurchases) {
            if (p.getSku().equals(sku) && p.getItemType().equals(itemType)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Does nothing here; the public helper turns its debug logging on or off.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /**
     * Always true in this stub; the public helper reports what the store service said during
     * setup.
     */
    public boolean subscriptionsSupported() {
        return true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * The store's purchase screen would answer through handleActivityResult; this store has no
     * screen, so it answers at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        this.purchaseListener = listener;
        this.requestCode = requestCode;
        this.purchasingSku = sku;
        this.purchasingType = itemType;
        handleActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // The data intent is ignored and no signature is checked against the key; the public
        // helper reads the purchase from the intent, verifies it and reports a null intent as a
        // bad response.
        final Purchase purchase = findTestPurchase(purchasingSku, purchasingType);
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not available on this device."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : testPurchases) {
                inv.addPurchase(p);
            }
        }
        return inv;
    }

    /**
     * Answers on the caller's thread before returning; the public helper queries on a background
     * thread and posts the result back.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv = null;
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            inv = queryInventory(false, null);
        } catch (IabException e) {
            result = e.getResult();
        }
        listener.onQueryInventoryFinished(result, inv);
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        purchaseListener = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }
}
