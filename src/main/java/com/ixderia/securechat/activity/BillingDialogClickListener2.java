/*
 * Dialog click listener bound to a BaseMaterialActivity. Each click forwards the activity, the
 * dialog and the clicked button or item index to the static onDialogClick.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class BillingDialogClickListener2 implements DialogInterface.OnClickListener {

    private final BaseMaterialActivity activity;

    private BillingDialogClickListener2(BaseMaterialActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(BaseMaterialActivity activity) {
        return new BillingDialogClickListener2(activity);
    }

    @Override
    public void onClick(DialogInterface p1, int p2) {
        // On Android the int is the button constant or the position of the selected item, and it
        // passes through unchanged.
        BaseMaterialActivity.onDialogClick(activity, p1, p2);
    }
}
