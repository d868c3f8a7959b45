package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.session.PinHash;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.widget.PinKeyboardView;

/**
 * The PIN of hidden and PIN-protected chats (the account's PinHash). Verifies it, sets a new one
 * (entered twice), or changes it (the old one first). Answers RESULT_OK when the PIN was right or
 * has been set; the contact jid given in comes back in the result.
 */
public class PinActivity extends BaseMaterialActivity {

    private static final String EXTRA_MODE = "PinActivity.EXTRA_MODE";
    private static final String EXTRA_CONTACT_JID = "PinActivity.EXTRA_CONTACT_JID";
    private static final int MODE_VERIFY = 0;
    private static final int MODE_SETUP = 1;
    private static final int MODE_CHANGE = 2;

    private int mode;
    private String firstEntry;
    private EditText pinView;
    private TextView titleView;

    /**
     * Asks for the current PIN; jid is handed back in the result (may be null).
     */
    public static Intent createVerifyIntent(Context context, String jid) {
        return new Intent(context, PinActivity.class)
                .putExtra(EXTRA_MODE, MODE_VERIFY)
                .putExtra(EXTRA_CONTACT_JID, jid);
    }

    public static Intent createSetupIntent(Context context) {
        return new Intent(context, PinActivity.class).putExtra(EXTRA_MODE, MODE_SETUP);
    }

    /**
     * Change the PIN: the current one first, then the new one twice.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PinActivity.class).putExtra(EXTRA_MODE, MODE_CHANGE);
    }

    public static String getContactJid(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_CONTACT_JID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        setupToolbar(true);
        pinView = (EditText) findViewById(R.id.edittext_pin);
        titleView = (TextView) findViewById(R.id.textview_pin_title);
        PinKeyboardView keyboard = (PinKeyboardView) findViewById(R.id.pin_keyboard);
        keyboard.bindEditText(pinView);
        keyboard.setConfirmListener(this::onPinEntered);
        keyboard.setConfirmButtonVisibility(true);

        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_VERIFY);
        // Without a PIN there is nothing to verify or change: a new one is set.
        if (!getAccount().hasPin()) {
            mode = MODE_SETUP;
        }
        titleView.setText(mode == MODE_SETUP ? R.string.pin_enter_new : R.string.pin_enter_current);
    }

    private UserAccount getAccount() {
        return getModel().getCurrentRoom();
    }

    void onPinEntered() {
        String pin = pinView.getText().toString();
        pinView.setText("");
        if (pin.isEmpty()) {
            return;
        }

        if (mode != MODE_SETUP) {
            if (!getAccount().getPin().matchesPassword(pin)) {
                titleView.setText(R.string.pin_wrong);
            } else if (mode == MODE_VERIFY) {
                finishOk();
            } else {
                mode = MODE_SETUP;
                titleView.setText(R.string.pin_enter_new);
            }
        } else if (firstEntry == null) {
            firstEntry = pin;
            titleView.setText(R.string.pin_repeat_new);
        } else if (firstEntry.equals(pin)) {
            getAccount().setPin(PinHash.fromPassword(pin));
            getModel().saveAccount();
            finishOk();
        } else {
            firstEntry = null;
            titleView.setText(R.string.pin_mismatch);
        }
    }

    private void finishOk() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_CONTACT_JID,
                getIntent().getStringExtra(EXTRA_CONTACT_JID)));
        finish();
    }
}
