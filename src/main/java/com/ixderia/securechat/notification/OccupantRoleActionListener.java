/*
 * Forwards a dialog button click to MessageNotifier.onOccupantRoleAction, passing the Context
 * captured by create along with the dialog and the clicked button index.
 */
package com.ixderia.securechat.notification;

import android.content.Context;
import android.content.DialogInterface;

final class OccupantRoleActionListener implements DialogInterface.OnClickListener {
    private final Context context;
    /**
     * Private, so create is the only way to build one.
     */
    private OccupantRoleActionListener(Context context) {
        this.context = context;
    }
    public static DialogInterface.OnClickListener create(Context context) {
        return new OccupantRoleActionListener(context);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageNotifier.onOccupantRoleAction(context, dialog, which);
    }
}
