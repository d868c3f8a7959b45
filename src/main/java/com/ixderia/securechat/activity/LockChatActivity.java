package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.R;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.widget.PinKeyboardView;

import java.security.NoSuchAlgorithmException;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.Logger;

/**
 * The app lock: asks for the security password (or PIN) that SetSecurityLockActivity stored, for
 * the activity that called BaseMaterialActivity.lockChat. Answers with RESULT_OK and
 * RESULT_LOCK_CHAT_KEY = unlock or logout, or RESULT_WIPE when the attempts ran out.
 */
public class LockChatActivity extends BaseMaterialActivity {

    private EditText passwordView;
    private TextView errorView;
    private boolean pinMode;

    /**
     * The flag is the request code the caller's onActivityResult receives.
     */
    public static void start(Activity activity, int flag) {
        activity.startActivityForResult(new Intent(activity, LockChatActivity.class), flag);
    }

    static void handleFocusChange(LockChatActivity activity, View view, boolean hasFocus) {
        // The PIN pad stands in for the system keyboard.
        if (hasFocus && activity.pinMode) {
            KeyboardUtil.hideKeyboard(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No lock set: nothing to ask, the caller goes on.
        if (TextUtils.isEmpty(AppSettings.getLock())) {
            unlockSession();
            return;
        }
        setContentView(R.layout.activity_lock_chat);
        passwordView = (EditText) findViewById(R.id.edittext_lock_password);
        errorView = (TextView) findViewById(R.id.textview_lock_error);
        PinKeyboardView keyboard = (PinKeyboardView) findViewById(R.id.pin_keyboard_lock);

        pinMode = AppSettings.isLockPin();
        passwordView.setOnFocusChangeListener(LockChatFocusListener.create(this));
        if (pinMode) {
            keyboard.bindEditText(passwordView);
            keyboard.setConfirmListener(LockChatPinListener.create(this));
            keyboard.setConfirmButtonVisibility(true);
        } else {
            keyboard.setVisibility(View.GONE);
        }
        findViewById(R.id.button_lock_unlock).setOnClickListener(v -> unlock());
        findViewById(R.id.button_lock_logout).setOnClickListener(v -> {
            // A logout by the user, as the account screen's: the next start asks for the password.
            AppSettings.setUserLogout(true);
            finishWith(E_RESULT_LOCK_CHAT_LOGOUT);
        });
    }

    void unlock() {
        String typed = passwordView.getText().toString();
        boolean matches;
        try {
            matches = PasswordHasher.sha256Hex(typed).equals(AppSettings.getLock());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            matches = false;
        }

        if (matches) {
            AppSettings.resetSecurityLock();
            unlockSession();
        } else {
            passwordView.setText("");
            // Counts the failed attempt down; at 0 the model wipes the account data.
            int attemptsLeft = getModel().getNotificationCount(this);
            if (attemptsLeft <= 0) {
                setResult(RESULT_OK, new Intent().putExtra("RESULT_WIPE", "WIPED"));
                LoginScreenActivity.startWithDefaultIntent(this);
                finish();
            } else {
                errorView.setText(getString(R.string.security_password_attempts_left, attemptsLeft));
            }
        }
    }

    /**
     * Opens the session that lockChat closed (the model's isOnline is true while it is closed).
     */
    private void unlockSession() {
        getModel().setNotifyEnabled(true);
        finishWith(E_RESULT_LOCK_CHAT_UNLOCK);
    }

    private void finishWith(String key) {
        setResult(RESULT_OK, new Intent().putExtra(E_RESULT_LOCK_CHAT_KEY, key));
        finish();
    }

    @Override
    public void lockChat(int flag) {
        // This is the lock screen itself.
    }
}
