/*
 * Forwards editor actions from a TextView to ChangeSecurityLockActivity.handleEditorAction and
 * returns its boolean, which under the Android listener contract tells the view whether the action
 * was consumed.
 */
package com.ixderia.securechat.activity;

import android.view.KeyEvent;
import android.widget.TextView;

final class ChangeLockEditorActionListener implements TextView.OnEditorActionListener {
    private final ChangeSecurityLockActivity activity;

    private ChangeLockEditorActionListener(ChangeSecurityLockActivity arg) {
        this.activity = arg;
    }

    public static TextView.OnEditorActionListener create(ChangeSecurityLockActivity arg) {
        return new ChangeLockEditorActionListener(arg);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return ChangeSecurityLockActivity.handleEditorAction(this.activity, textView, i, keyEvent);
    }
}
