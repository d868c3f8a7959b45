/*
 * Dialog click listener bound to one NavigationActivity. Each click passes the dialog and the
 * framework's which value (a button constant or an item index) unchanged to
 * NavigationActivity.lambda$onUnsavedChanges$5.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class NavigationDialogClickListener implements DialogInterface.OnClickListener {
    private final NavigationActivity arg$1;

    private NavigationDialogClickListener(NavigationActivity navigationActivity) {
        this.arg$1 = navigationActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(NavigationActivity navigationActivity) {
        return new NavigationDialogClickListener(navigationActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        NavigationActivity.lambda$onUnsavedChanges$5(this.arg$1, dialogInterface, which);
    }
}
