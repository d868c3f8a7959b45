/*
 * Forwards a dialog button click to MessageNotifier.onAddContact, passing the Context captured by
 * create along with the dialog and the clicked button index.
 */
package com.ixderia.securechat.notification;

import android.content.Context;
import android.content.DialogInterface;

final class AddContactListener implements DialogInterface.OnClickListener {
    private final Context context;
    /**
     * Private, so create is the only way to build one.
     */
    private AddContactListener(Context context) {
        this.context = context;
    }
    public static DialogInterface.OnClickListener create(Context context) {
        return new AddContactListener(context);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageNotifier.onAddContact(context, dialog, which);
    }
}
