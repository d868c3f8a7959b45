/*
 * Bridges a dialog button press to the static ContactAddActivity.onDialogButton, passing the
 * activity captured by create(), the dialog and the button index unchanged.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class ContactAddDialogListener implements DialogInterface.OnClickListener {
    private final ContactAddActivity activity;

    private ContactAddDialogListener(ContactAddActivity arg) {
        this.activity = arg;
    }

    public static DialogInterface.OnClickListener create(ContactAddActivity arg) {
        return new ContactAddDialogListener(arg);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ContactAddActivity.onDialogButton(this.activity, dialogInterface, i);
    }
}
