/*
 * ConfirmDialog.Callback that remembers a PickContactActivity and a Contact. When the dialog
 * invokes call(), it passes both to PickContactActivity.lambda$null$5, so the action applies to
 * the contact fixed when this callback was built, not to any later selection.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.dialog.ConfirmDialog;
import com.ixderia.securechat.contact.Contact;

final class PickContactConfirmListener implements ConfirmDialog.Callback {
    private final PickContactActivity arg$1;
    private final Contact arg$2;

    private PickContactConfirmListener(PickContactActivity pickContactActivity, Contact contact) {
        this.arg$1 = pickContactActivity;
        this.arg$2 = contact;
    }

    public static ConfirmDialog.Callback lambdaFactory$(PickContactActivity pickContactActivity, Contact contact) {
        return new PickContactConfirmListener(pickContactActivity, contact);
    }

    @Override
    public void call() {
        PickContactActivity.lambda$null$5(this.arg$1, this.arg$2);
    }
}
