/*
 * Focus-change listener bound to one SetSecurityLockActivity. Each gain or loss of focus passes
 * the view and the new focus flag to SetSecurityLockActivity.lambda$configureDialog$3, which
 * decides what to do.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class SetSecurityLockFocusListener implements View.OnFocusChangeListener {
    private final SetSecurityLockActivity arg$1;

    private SetSecurityLockFocusListener(SetSecurityLockActivity setSecurityLockActivity) {
        this.arg$1 = setSecurityLockActivity;
    }

    public static View.OnFocusChangeListener lambdaFactory$(SetSecurityLockActivity setSecurityLockActivity) {
        return new SetSecurityLockFocusListener(setSecurityLockActivity);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        SetSecurityLockActivity.lambda$configureDialog$3(this.arg$1, view, hasFocus);
    }
}
