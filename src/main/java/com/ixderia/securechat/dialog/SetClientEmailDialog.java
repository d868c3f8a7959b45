/*
 * Asks for a client e-mail address and confirms the change with a password that must equal the
 * "BUNDLE_PASSWORD" argument. onCreateDialog inflates the form and wires the buttons: Cancel
 * dismisses, and OK validates both fields. When both fields pass, OK emits the e-mail through
 * emailResult and dismisses. Each validator writes its error message onto its TextInputLayout, so
 * invalid fields are marked in place.
 */
package com.ixderia.securechat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import biz.calnovan.RxSubscriptions;
import biz.calnovan.Validation;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

/**
 * Dialog asking for a client e-mail address, confirmed by a password
 */

public class SetClientEmailDialog extends DialogFragment {

    EditText editTextEmail;

    EditText editTextPassword;

    private TextInputLayout textInputEmail;

    private TextInputLayout textInputPassword;

    /**
     * Emits the entered e-mail once per successful OK; cancelling emits nothing.
     */
    RxSubscriptions.EventSubject<String> emailResult = new RxSubscriptions.EventSubject<>();

    /**
     * Compares the typed password with the "BUNDLE_PASSWORD" argument, which defaults to an empty
     * string when the key is missing; the fragment's arguments must not be null.
     */
    final boolean validatePassword(String password) {
        Bundle arguments = getArguments();
        String realPassword = arguments.getString("BUNDLE_PASSWORD", "");
        String passwordErrorTitle = getString(R.string.error_password_validation);
        Validation.ValidationState validationState =
                new Validation.FieldValidator(password)
                        .equalTo(realPassword, passwordErrorTitle)
                        .getResult();
        textInputPassword.setError(validationState.getMessage());

        return validationState.isValid();
    }

    final boolean validateEmail(String email) {

        String validEmailErrorTitle = getString(R.string.error_email_not_valid);
        String emptyEmailErrorTitle = getString(R.string.error_email_empty);
        // Chains the required rule and then the format rule, each with its own error message.
        Validation.ValidationState validationState =
                new Validation.FieldValidator(email)
                        .required(emptyEmailErrorTitle)
                        .email(validEmailErrorTitle)
                        .getResult();
        boolean valid = validationState.isValid();
        // Clears the field's error explicitly when the e-mail is valid.
        textInputEmail.setError(valid ? null : validationState.getMessage());

        return valid;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email_client, null);
        // The views are looked up by hand from the inflated layout rather than through field
        // binding, so these four fields are set only once onCreateDialog has run.
        editTextEmail = ButterKnife.findById(view, R.id.edittext_email_client);
        editTextPassword = ButterKnife.findById(view, R.id.edittext_password);
        textInputEmail = ButterKnife.findById(view, R.id.textinputt_email_client);
        textInputPassword = ButterKnife.findById(view, R.id.textinput_password);
        ButterKnife.findById(view, R.id.button_dialog_cancel).setOnClickListener(v -> dismiss());
        ButterKnife.findById(view, R.id.button_dialog_ok).setOnClickListener(v -> {
            String email = editTextEmail.getText().toString();
            String password = editTextPassword.getText().toString();
            // Both fields are validated so that each shows its error
            boolean emailValid = validateEmail(email);
            if (validatePassword(password) & emailValid) {
                // The e-mail is emitted before dismissing.
                emailResult.onNext(email);
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(view)
                .setTitle(R.string.dialog_set_client_email)
                .create();
    }
}
