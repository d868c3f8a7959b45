/*
 * Validates each password field of the change-lock form as focus moves, by passing that field's
 * TextInputLayout and its validate method to ViewUtils.setErrorOrRun. The view id selects the
 * field; focus changes on any other view are ignored.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import biz.calnovan.ViewUtils;

import com.ixderia.securechat.R;

/**
 * Focus Listener for the security lock form
 */
class ChangeSecurityLockFocusListener implements View.OnFocusChangeListener {

    /**
     * Read on every focus change for its bound layouts and validators, so the listener only works
     * once the activity's views are bound.
     */
    final ChangeSecurityLockActivity activity;

    /**
     * Creates a new listener
     *
     * @param activity the activity holding the form
     */
    ChangeSecurityLockFocusListener(ChangeSecurityLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edittext_old_password:
                // The lambda drops the boolean the validator returns; only its side effect of
                // setting the layout error is used here.
                ViewUtils.setErrorOrRun(hasFocus, activity.mTextinputOldPassword, () -> activity.validateOldPassword());
                break;
            case R.id.edittext_new_password:
                ViewUtils.setErrorOrRun(hasFocus, activity.mTextinputNewPassword, () -> activity.validateNewPassword());
                break;
            case R.id.edittext_confirm:
                ViewUtils.setErrorOrRun(hasFocus, activity.mTextinputConfirmPassword, () -> activity.validateConfirmPassword());
                break;
        }
    }
}
