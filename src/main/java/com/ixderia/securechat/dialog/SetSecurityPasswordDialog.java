/*
 * Asks for a database password, and also its confirmation when no database file exists yet for the
 * current account. init checks for the file, looks up the views, hides the confirm field and its
 * explanation when a database exists, and attaches a focus listener to both inputs. That listener
 * clears a field's error on focus and validates the field when focus leaves. onOkClick validates
 * both fields, passes the password to the listener and dismisses. The cancel hook notifies the
 * listener before the base class handles the cancel.
 */
package com.ixderia.securechat.dialog;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import biz.calnovan.Validation;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.database.DatabaseHelper;

import java.io.File;

/**
 * Dialog for password setting or confirming.
 */
public class SetSecurityPasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    protected EditText editTextPassword;

    protected EditText editTextConfirm;

    /**
     * May be null; every callback call is guarded.
     */
    protected PasswordListener listener;

    /**
     * Stays false when there is no account; otherwise it is set from whether the account's
     * database file exists.
     */
    protected boolean hasExistingDatabase;

    protected TextInputLayout mErrorPassword;

    protected TextInputLayout textInputConfirm;

    /**
     * Errors appear when the user leaves a field and disappear when they return to it.
     */
    private final View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        switch (v.getId()) {
            case R.id.edittext_password:
                if (hasFocus) {
                    mErrorPassword.setError(null);
                } else {
                    validatePasswordField();
                }
                break;
            case R.id.edittext_confirm:
                if (hasFocus) {
                    textInputConfirm.setError(null);
                } else {
                    validateConfirm();
                }
                break;
            default:
                break;
        }
    };

    /**
     * Always valid when a database exists, because the confirm field is hidden then. Otherwise the
     * confirm text is required and must equal the password, and both are trimmed before they are
     * compared.
     */
    private boolean validateConfirm() {

        if (hasExistingDatabase) {
            return true;
        }

        String password = editTextPassword.getText().toString().trim();
        String confirm = editTextConfirm.getText().toString().trim();

        String confirmPassword = getString(R.string.validation_confirm_password);
        String validationPassword = getString(R.string.validation_password_didnt_match);

        Validation.ValidationState validationState = new Validation.FieldValidator(confirm)
                .required(confirmPassword)
                .equalTo(password, validationPassword)
                .getResult();

        textInputConfirm.setError(validationState.getMessage());

        return validationState.isValid();
    }

    /**
     * The trimmed password is required and must be 4 to 30 characters long; the same bounds are
     * put into the error message.
     */
    private boolean validatePasswordField() {
        String password = editTextPassword.getText().toString().trim();
        String passwordEmpty = getString(R.string.validation_password_is_empty);
        String passwordLength = getString(R.string.signup_error_password_length, 4, 30);
        Validation.ValidationState validationState = new Validation.FieldValidator(password)
                .required(passwordEmpty)
                .lengthBetween(4, 30,passwordLength)
                .getResult();

        mErrorPassword.setError(validationState.getMessage());

        return validationState.isValid();
    }

    public interface PasswordListener {

        void onPasswordSet(String password);

        void onCancel();
    }

    /**
     * Check if database exists
     */
    private void checkDatabaseExists() {
        SecureChat.getInstance();
        ChatService chatService = SecureChat.getModel();
        UserAccount userAccount = chatService.getAccount();
        if (userAccount != null) {
            // The file name comes from DatabaseHelper for this account and is resolved through the
            // activity's database directory.
            File filePath = getActivity().getDatabasePath(DatabaseHelper.getDatabaseFileName(userAccount));
            hasExistingDatabase = filePath.exists();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_security_password;
    }

    @Override
    protected String getDialogTag() {
        return "SSPDtag";
    }

    @Override
    protected void onCancelClick() {
        if (listener != null) {
            listener.onCancel();
        }
        super.onCancelClick();
    }

    @Override
    protected void init(View view) {
        checkDatabaseExists();
        // An existing database hides both the confirm field and the text that goes with it.
        int hideVisibility = hasExistingDatabase ? View.GONE : View.VISIBLE;

        mErrorPassword = (TextInputLayout) view.findViewById(R.id.textinput_password);
        textInputConfirm = (TextInputLayout) view.findViewById(R.id.textinput_confirm);
        editTextPassword = (EditText) view.findViewById(R.id.edittext_password);
        editTextConfirm = (EditText) view.findViewById(R.id.edittext_confirm);

        editTextPassword.setOnFocusChangeListener(focusListener);
        editTextConfirm.setOnFocusChangeListener(focusListener);

        textInputConfirm.setVisibility(hideVisibility);
        view.findViewById(R.id.textview_database_password).setVisibility(hideVisibility);

        setTitle(R.string.dialog_database_password);
    }

    @Override
    protected void onOkClick() {
        // Both validators run before the results are combined with a non-short-circuit &, so each
        // field shows its own error.
        boolean validatePasswordField = validatePasswordField();
        boolean validateConfirm = validateConfirm();
        if (!(validatePasswordField & validateConfirm)) {
            return;
        }

        // The listener gets the untrimmed text, while validation looked at the trimmed text: "
        // abcd " passes as length 4 and is handed on with its spaces.
        String password = editTextPassword.getText().toString();

        if (listener != null) {
            listener.onPasswordSet(password);
        }

        dismiss();
    }
}
