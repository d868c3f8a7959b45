/*
 * Forwards a dialog button click to MessageNotifier.onAdminToggle, passing the Context captured by
 * create along with the dialog and the clicked button index.
 */
package com.ixderia.securechat.notification;

import android.content.Context;
import android.content.DialogInterface;

final class AdminToggleListener implements DialogInterface.OnClickListener {
    private final Context context;
    /**
     * Private, so create is the only way to build one.
     */
    private AdminToggleListener(Context context) {
        this.context = context;
    }
    public static DialogInterface.OnClickListener create(Context context) {
        return new AdminToggleListener(context);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageNotifier.onAdminToggle(context, dialog, which);
    }
}
