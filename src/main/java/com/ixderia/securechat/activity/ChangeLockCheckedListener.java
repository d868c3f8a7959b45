/*
 * Forwards radio group selection changes to the static
 * ChangeSecurityLockActivity.onLockTypeChanged, passing the bound activity, the group and the id
 * of the newly checked button, all unchanged.
 */
package com.ixderia.securechat.activity;

import android.widget.RadioGroup;

final class ChangeLockCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final ChangeSecurityLockActivity activity;

    private ChangeLockCheckedListener(ChangeSecurityLockActivity arg) {
        this.activity = arg;
    }

    public static RadioGroup.OnCheckedChangeListener create(ChangeSecurityLockActivity arg) {
        return new ChangeLockCheckedListener(arg);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        ChangeSecurityLockActivity.onLockTypeChanged(this.activity, radioGroup, i);
    }
}
