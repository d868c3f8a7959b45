/*
 * Shared dialog click listener that forwards the dialog and button index to
 * BillingActivity.onDismiss; it holds no activity reference, so the single instance from
 * instance() is reused.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class BillingDismissListener implements DialogInterface.OnClickListener {
    private static final BillingDismissListener INSTANCE = new BillingDismissListener();

    private BillingDismissListener() {
    }

    public static DialogInterface.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BillingActivity.onDismiss(dialogInterface, i);
    }
}
