/*
 * Shared stateless dialog click listener that forwards the dialog and the index of the tapped
 * button or item to a static ContactDetailsActivity handler; it holds no activity reference, so
 * the one instance can serve any dialog.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class ContactDetailsDialogClickListener implements DialogInterface.OnClickListener
{
    private final static ContactDetailsDialogClickListener INSTANCE = new ContactDetailsDialogClickListener();

    private ContactDetailsDialogClickListener () { }

    public static DialogInterface.OnClickListener instance ()
    {
        return INSTANCE;
    }

    @Override
    public void onClick (DialogInterface dialog, int which)
    {
        ContactDetailsActivity.handleDialogClick(dialog, which);
    }
}
