/*
 * A dialog button listener for one InCallActivity. Each click forwards the dialog and the clicked
 * button index, unchanged, to InCallActivity.onDialogClick.
 */
package com.ixderia.securevoice;

import android.content.DialogInterface;

final class InCallActivityDialogClickListener implements DialogInterface.OnClickListener {
    private final InCallActivity activity;

    private InCallActivityDialogClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(InCallActivity activity) {
        return new InCallActivityDialogClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InCallActivity.onDialogClick(activity, dialogInterface, i);
    }
}
