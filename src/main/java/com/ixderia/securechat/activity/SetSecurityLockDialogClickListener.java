/*
 * Stateless dialog click listener that forwards the dialog and which value to
 * SetSecurityLockActivity.lambda$previewDialog$6. That method takes no activity argument, so one
 * static instance serves every dialog.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class SetSecurityLockDialogClickListener implements DialogInterface.OnClickListener {
    private static final SetSecurityLockDialogClickListener INSTANCE = new SetSecurityLockDialogClickListener();

    private SetSecurityLockDialogClickListener() {
    }

    public static DialogInterface.OnClickListener instance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        SetSecurityLockActivity.lambda$previewDialog$6(dialogInterface, which);
    }
}
