/*
 * PinKeyboardView.ConfirmListener that calls finishWithPassword on the SetSecurityLockActivity
 * captured at creation whenever the keyboard reports a confirm. It adds no checks of its own.
 */
package com.ixderia.securechat.activity;

import com.ixderia.securechat.widget.PinKeyboardView;

final class SetSecurityLockPinListener implements PinKeyboardView.ConfirmListener {
    private final SetSecurityLockActivity arg$1;

    private SetSecurityLockPinListener(SetSecurityLockActivity setSecurityLockActivity) {
        this.arg$1 = setSecurityLockActivity;
    }

    public static PinKeyboardView.ConfirmListener lambdaFactory$(SetSecurityLockActivity setSecurityLockActivity) {
        return new SetSecurityLockPinListener(setSecurityLockActivity);
    }

    @Override
    public void onConfirm() {
        this.arg$1.finishWithPassword();
    }
}
