/*
 * Lets the user replace the app lock: it checks the old password against the stored hash,
 * validates the new password and its confirmation, then rekeys the database and saves the new hash
 * and mode. onCreate inflates the layout, binds views through ButterKnife and calls initViews.
 * initViews attaches the shared focus listener, the done-key handler and the PIN/text radio group,
 * then starts in PIN mode. Each validate method both returns a result and sets the error on its
 * TextInputLayout. They run one at a time from the focus listener while the user edits, and all
 * together on submit, which reads pinMode to record the lock kind.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.storage.AppSettings;

import biz.calnovan.Logger;

import java.security.NoSuchAlgorithmException;

public class ChangeSecurityLockActivity extends BaseMaterialActivity{


    @Bind(R.id.textview_dialog_title) TextView mTitle;
    @Bind(R.id.headerText) TextView mHeaderText;
    @Bind(R.id.edittext_old_password) EditText mEditTextOldPassword;
    @Bind(R.id.edittext_new_password) EditText mEditTextNewPassword;
    @Bind(R.id.edittext_confirm) EditText mEditTextConfirmPassword;
    @Bind(R.id.textinput_old_password) TextInputLayout mTextinputOldPassword;
    @Bind(R.id.textinput_new_password) TextInputLayout mTextinputNewPassword;
    @Bind(R.id.textinput_confirm) TextInputLayout mTextinputConfirmPassword;
    @Bind(R.id.btn_change_lock) View mCancel;
    @Bind(R.id.change_security_password_rg) RadioGroup mInputTypeRadioGroup;

    /**
     * Built with this before the views are bound; that is harmless because it only reads the view
     * fields when a focus change fires, after onCreate has bound them.
     */
    private final View.OnFocusChangeListener focusListener = new ChangeSecurityLockFocusListener(this);
    /**
     * Starts true to match selectPinMode, which initViews calls on every creation.
     */
    boolean pinMode = true;

    /**
     * The hash is taken from the untrimmed text while the length rules use the trimmed text, so "
     * 1234" passes as four characters but is hashed with its leading space.
     */
    final boolean validateOldPassword(){

        String oldhashedPassword = "";
        try {
            oldhashedPassword = PasswordHasher.sha256Hex(mEditTextOldPassword.getText().toString());
        } catch (NoSuchAlgorithmException e) {
            Logger.warn(e);
        }
        String savedhashedPassword = AppSettings.getLock();
        String password = mEditTextOldPassword.getText().toString().trim();
        String passwordIsEmpty = getString(R.string.validation_password_is_empty);
        String passwordLengthMsg = getString(R.string.signup_error_password_length, 4, 30);
        String passwordvalidationError = getString(R.string.error_password_validation);

        // Empty input fails the required rule and "123" fails the 4 to 30 length rule; returning
        // early keeps the hash comparison from replacing that message.
        ValidationState validationState = new FieldValidator(password).required(passwordIsEmpty).lengthBetween(4, 30, passwordLengthMsg).getResult();
        if (!validationState.isValid()) {
            mTextinputOldPassword.setError(validationState.getMessage());
            return validationState.isValid();
        }
        // Compares hex digests rather than plain text, and the layout error is set from this
        // second result whichever way it goes.
        validationState = new FieldValidator(oldhashedPassword).equalTo(savedhashedPassword, passwordvalidationError).getResult();
        mTextinputOldPassword.setError(validationState.getMessage());
        return validationState.isValid();
    }

    final boolean validateNewPassword(){

        String password = mEditTextNewPassword.getText().toString().trim();
        String passwordIsEmpty = getString(R.string.validation_password_is_empty);
        String passwordLengthMsg = getString(R.string.signup_error_password_length, 4, 30);

        ValidationState validationState = new FieldValidator(password).required(passwordIsEmpty).lengthBetween(4, 30, passwordLengthMsg).getResult();
        mTextinputNewPassword.setError(validationState.getMessage());
        return validationState.isValid();
    }

    /**
     * No length rule here, because validateNewPassword already enforces one on the same new text.
     */
    final boolean validateConfirmPassword() {
        String password = mEditTextNewPassword.getText().toString().trim();
        String confirmPassword = mEditTextConfirmPassword.getText().toString().trim();
        String passwordDidntMatch = getString(R.string.validation_password_didnt_match);

        ValidationState validationState = new FieldValidator(confirmPassword).equalTo(password, passwordDidntMatch).getResult();
        mTextinputConfirmPassword.setError(validationState.getMessage());
        return validationState.isValid();
    }

    private void setupInputTypeListener() {
        // Every choice other than the text option selects PIN mode
        mInputTypeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching mode also empties both new-password fields, so characters typed under the
            // other keyboard do not carry over.
            pinMode = checkedId != R.id.change_security_password_text_rb;
            setPasswordInputType(pinMode);
            clearPasswordFields();
        });
    }

    private void selectPinMode() {
        // check() does not fire the change listener if the PIN button is already checked, so the
        // input type is also set directly here.
        mInputTypeRadioGroup.check(R.id.change_security_password_pin_rb);
        setPasswordInputType(true);
    }

    final void clearPasswordFields() {
        mEditTextNewPassword.setText("");
        mEditTextConfirmPassword.setText("");
    }

    final void setPasswordInputType(boolean pinMode) {
        // Both branches use a password variation, so input is masked; PIN mode also limits the
        // keyboard to digits.
        int inputType = pinMode ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        mEditTextNewPassword.setInputType(inputType);
        mEditTextConfirmPassword.setInputType(inputType);
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, ChangeSecurityLockActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_security_lock);
        ButterKnife.bind(this);
        initViews();
    }

    protected void initViews() {
        mTitle.setText(R.string.rekey_db_change);
        mHeaderText.setText(R.string.db_decryption_error);
        mEditTextOldPassword.setOnFocusChangeListener(focusListener);
        mEditTextNewPassword.setOnFocusChangeListener(focusListener);
        mEditTextConfirmPassword.setOnFocusChangeListener(focusListener);
        // The "done" key on the confirm field submits the form
        mEditTextConfirmPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Only the done action submits; returning false for other actions leaves them to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                changeSecurityLock();
                return true;
            }
            return false;
        });
        setupInputTypeListener();
        selectPinMode();
    }

    @OnClick(R.id.btn_change_lock)
    void changeSecurityLock() {
        // The untrimmed new text is what gets hashed and passed to rekey, while validation
        // compared trimmed values.
        String password = mEditTextNewPassword.getText().toString();
        // The non-short-circuit & runs all three checks, so every failing field shows its error at
        // once instead of only the first.
        if (validateOldPassword() & validateNewPassword() & validateConfirmPassword()) {
            SecureChat.getInstance().showToastRes(R.string.toast_security_lock_changed);
            // The database is rekeyed first, then the new hash and mode are stored; a hashing
            // failure is only logged and the activity still finishes.
            getModel().getDatabase().rekey(password);
            try
            {
                AppSettings.setLock(PasswordHasher.sha256Hex(password));
                AppSettings.setLockPin(pinMode);
            }
            catch (NoSuchAlgorithmException e)
            {
                Logger.error(e);
            }
            finish();
        }
    }
}
