/*
 * Cancel-button handler for DeleteContactDialog that ignores the pressed button index and reports
 * onCancel through the dialog's package-private callback field.
 */
package com.ixderia.securechat.connection;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    private final DeleteContactDialog dialog;

    private NegativeClickListener(final DeleteContactDialog dialog) {
        this.dialog   = dialog;

    }

    public static DialogInterface.OnClickListener create(final DeleteContactDialog dialog) {
        return new NegativeClickListener(dialog);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.callback.onCancel();
    }
}
