/*
 * A dialog button listener for one InCallActivity. Each click forwards the dialog and the clicked
 * button index, unchanged, to InCallActivity.onCancelClick.
 */
package com.ixderia.securevoice;

import android.content.DialogInterface;

final class InCallActivityCancelClickListener implements DialogInterface.OnClickListener {
    private final InCallActivity activity;

    private InCallActivityCancelClickListener(InCallActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(InCallActivity activity) {
        return new InCallActivityCancelClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InCallActivity.onCancelClick(activity, dialogInterface, i);
    }
}
