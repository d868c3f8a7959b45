/*
 * Bridges a dialog button click to ClearHistoryActivity.onClearClicked, passing the activity bound
 * in create(), the dialog and the clicked button index unchanged.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    private final ClearHistoryActivity activity;

    private ClearHistoryClickListener(ClearHistoryActivity arg) {
        this.activity = arg;
    }

    public static DialogInterface.OnClickListener create(ClearHistoryActivity arg) {
        return new ClearHistoryClickListener(arg);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ClearHistoryActivity.onClearClicked(this.activity, dialogInterface, i);
    }
}
