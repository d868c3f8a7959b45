/*
 * Bridges dialog button clicks to the static BillingActivity.onDialogClick, passing the activity
 * bound in create() together with the dialog and the clicked button index unchanged.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class BillingDialogClickListener implements DialogInterface.OnClickListener {
    private final BillingActivity activity;

    private BillingDialogClickListener(BillingActivity arg) {
        this.activity = arg;
    }

    public static DialogInterface.OnClickListener create(BillingActivity arg) {
        return new BillingDialogClickListener(arg);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BillingActivity.onDialogClick(this.activity, dialogInterface, i);
    }
}
