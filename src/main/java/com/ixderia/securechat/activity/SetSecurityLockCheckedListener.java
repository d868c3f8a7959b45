/*
 * RadioGroup listener bound to one SetSecurityLockActivity. Each selection change passes the group
 * and the newly checked id unchanged to SetSecurityLockActivity.lambda$configureDialog$2; the
 * Android framework reports -1 when the selection is cleared.
 */
package com.ixderia.securechat.activity;

import android.widget.RadioGroup;

final class SetSecurityLockCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final SetSecurityLockActivity arg$1;

    private SetSecurityLockCheckedListener(SetSecurityLockActivity setSecurityLockActivity) {
        this.arg$1 = setSecurityLockActivity;
    }

    public static RadioGroup.OnCheckedChangeListener lambdaFactory$(SetSecurityLockActivity setSecurityLockActivity) {
        return new SetSecurityLockCheckedListener(setSecurityLockActivity);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        SetSecurityLockActivity.lambda$configureDialog$2(this.arg$1, radioGroup, checkedId);
    }
}
