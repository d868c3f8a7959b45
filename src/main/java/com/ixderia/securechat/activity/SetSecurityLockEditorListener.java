/*
 * Editor-action listener bound to one SetSecurityLockActivity that returns
 * lambda$configureDialog$4's result. Under the Android contract, returning true consumes the
 * action. The KeyEvent may be null when the action did not come from a key press.
 */
package com.ixderia.securechat.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class SetSecurityLockEditorListener implements TextView.OnEditorActionListener {
    private final SetSecurityLockActivity arg$1;

    private SetSecurityLockEditorListener(SetSecurityLockActivity setSecurityLockActivity) {
        this.arg$1 = setSecurityLockActivity;
    }

    public static TextView.OnEditorActionListener lambdaFactory$(SetSecurityLockActivity setSecurityLockActivity) {
        return new SetSecurityLockEditorListener(setSecurityLockActivity);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return SetSecurityLockActivity.lambda$configureDialog$4(this.arg$1, textView, actionId, keyEvent);
    }
}
