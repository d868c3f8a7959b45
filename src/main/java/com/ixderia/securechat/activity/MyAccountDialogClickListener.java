/*
 * Dialog click listener bound to one MyAccountActivity. Each click forwards the dialog and the
 * framework's which value (a button constant or an item index) unchanged to
 * MyAccountActivity.lambda$showKeyOptions$5.
 */
package com.ixderia.securechat.activity;

import android.content.DialogInterface;

final class MyAccountDialogClickListener implements DialogInterface.OnClickListener {
    private final MyAccountActivity arg$1;

    private MyAccountDialogClickListener(MyAccountActivity myAccountActivity) {
        this.arg$1 = myAccountActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(MyAccountActivity myAccountActivity) {
        return new MyAccountDialogClickListener(myAccountActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MyAccountActivity.lambda$showKeyOptions$5(this.arg$1, dialogInterface, which);
    }
}
