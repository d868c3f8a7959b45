/*
 * Shows and edits the chat's security settings: the wipe option with its password, confirmation
 * and contact list, an idle lock time, several switches and PIN controls. onCreateView inflates
 * the layout, and bindViews binds the views, loads the current room from the ChatService model
 * into wipeSettings and wires most listeners. onResume rebuilds the state-dependent part through
 * updateWipeUi and listens for a local UPDATE_REMOTE broadcast that triggers the same refresh, and
 * onPause stops listening. Most changes are written straight into wipeSettings, followed by
 * model.markAllRead() and in some cases model.updateSettings(). PIN reset runs on an io thread
 * behind a non-cancelable progress dialog.
 */
package com.ixderia.securechat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.bugreport.BugReporter;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ChangeSecurityLockActivity;
import com.ixderia.securechat.activity.ContactsForWipeActivity;
import com.ixderia.securechat.activity.PinActivity;
import com.ixderia.securechat.bugreport.BugReportConfig;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.CredentialStore;

import biz.calnovan.Logger;
import biz.calnovan.ViewUtils;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsSecurityFragment extends BaseMaterialFragment {
    private static final String TAG = SettingsSecurityFragment.class.getSimpleName();

    @Bind(R.id.checkboxright_wipe_from_any)
    SwitchCompat switchWipeFromAny;
    @Bind(R.id.message_checkbox_not_send_plaintext)
    SwitchCompat switchNotSendPlaintext;
    @Bind(R.id.edit_text_password)
    EditText editTextPassword;
    @Bind(R.id.edit_text_confirm)
    EditText editTextConfirm;
    @Bind(R.id.errorlabel_password)
    TextInputLayout textInputPassword;
    @Bind(R.id.errorlabel_confirm)
    TextInputLayout textInputConfirm;
    @Bind(R.id.button_add_contacts)
    View buttonAddContact;
    @Bind(R.id.button_apply)
    View buttonApply;
    @Bind(R.id.layout_wipe_controls)
    View layoutControls;
    @Bind(R.id.textview_wipe_active)
    TextView textviewWipeActive;
    @Bind(R.id.lock_chat_time_picker)
    Spinner idleTimeSpinner;
    @Bind(R.id.switchright_seen_status)
    SwitchCompat switchSeenStatus;
    @Bind(R.id.view_change_security_password)
    TextView changeSecurityLockButton;
    @Bind(R.id.settings_security_password_description_tv)
    TextView textViewSecurityPasswordDescription;
    @Bind(R.id.cardview_pin)
    View cardviewPin;
    @Bind(R.id.switch_bugreport)
    SwitchCompat switchBugreport;

    /**
     * The room object returned by model.getCurrentRoom(); every switch, field and spinner here
     * reads and writes its flags, wipe password, contact list and idle index.
     */
    UserAccount wipeSettings;
    ChatService model;
    private ProgressDialog progressDialog;
    private String upn;

    /**
     * Stores the bug report setting and starts or stops bug reporting accordingly.
     */
    private CompoundButton.OnCheckedChangeListener bugreportListener = (button, checked) -> {
        AppSettings.setMintIntegration(checked);
        if (checked) {
            BugReporter.getInstance().start(SecureChat.getInstance(), new BugReportConfig(), null);
        } else {
            BugReporter.getInstance().stop();
        }
        ViewUtils.disableBriefly(button);
    };

    /**
     * Lets a change that arrives from outside refresh the wipe UI while the fragment is visible;
     * it is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixderia.securechat.Action.UPDATE_REMOTE")) {
                updateWipeUi();
            }
        }
    };

    /**
     * Made non-cancelable so the user cannot dismiss the wait message before the reset call
     * finishes and dismissProgressDialog runs.
     */
    private void showProgressDialog() {
        progressDialog.setCancelable(false);
        progressDialog.showProgress(getFragmentManager(), R.string.MSG_PLEASE_WAIT);
    }

    final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Compares the trimmed texts, so "abc " and "abc" match; on a mismatch the error is shown on
     * the confirm field, otherwise any earlier error is cleared.
     */
    final boolean validateConfirm() {
        boolean valid = true;
        String confirm = editTextConfirm.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        if (!password.equals(confirm)) {
            textInputConfirm.setError(getString(R.string.wipe_password_doesn_t_match_with_confirmation));
            valid = false;
        } else {
            textInputConfirm.setError(null);
        }
        return valid;
    }

    /**
     * Only emptiness after trimming is checked, so "   " counts as empty and sets the error on the
     * password field.
     */
    final boolean validatePassword() {
        boolean valid = true;
        String password = editTextPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            textInputPassword.setError(getString(R.string.wipe_password_field_shouldn_t_be_empty));
            valid = false;
        } else {
            textInputPassword.setError(null);
        }
        return valid;
    }

    /**
     * Called from onResume, from the broadcast receiver and after a successful apply, so it must
     * rebuild the whole state-dependent UI from wipeSettings each time. When isFlag14 is true, the
     * edit controls are hidden and the message shows the stored wipe password; otherwise the
     * controls show and the message is hidden.
     */
    private void updateWipeUi() {
        if (wipeSettings.isFlag14()) {
            String msg = getString(R.string.wipe_active_option_message, wipeSettings.getWipePassword());
            layoutControls.setVisibility(View.GONE);
            textviewWipeActive.setVisibility(View.VISIBLE);
            textviewWipeActive.setText(msg);
        } else {
            layoutControls.setVisibility(View.VISIBLE);
            textviewWipeActive.setVisibility(View.GONE);
        }
        switchNotSendPlaintext.setChecked(wipeSettings.isFlag26());
        // The listener is replaced on every refresh; each toggle writes flag26 and then calls
        // updateSettings and markAllRead on the model.
        switchNotSendPlaintext.setOnCheckedChangeListener((button, checked) -> {
            wipeSettings.setFlag26(checked);
            model.updateSettings();
            model.markAllRead();
        });
        switchNotSendPlaintext.setEnabled(!wipeSettings.isFlag27());
        switchBugreport.setChecked(AppSettings.isMintIntegration());
        switchBugreport.setOnCheckedChangeListener(bugreportListener);
        // The bug report switch shows the stored app-wide setting but is enabled only while
        // isFlag32 is true on the room.
        switchBugreport.setEnabled(wipeSettings.isFlag32());

        // The PIN card is shown only when the current room reports a PIN, since its change and
        // reset buttons act on that PIN.
        boolean hasPin = model.getCurrentRoom().hasPin();
        cardviewPin.setVisibility(hasPin? View.VISIBLE : View.GONE);

    }

    public static SettingsSecurityFragment newInstance() {
        return new SettingsSecurityFragment();
    }

    /**
     * The password is read and trimmed once here and is the same value the two validators check.
     */
    final void applyWipeSettings() {
        String password = editTextPassword.getText().toString().trim();
        boolean hasError = false;
        // The non-short-circuit | makes both validators run, so both fields get their error labels
        // at once; for an empty password with an empty confirmation, validatePassword fails while
        // validateConfirm passes because "" equals "".
        hasError = !validatePassword() | hasError;
        hasError = !validateConfirm() | hasError;
        if (!hasError) {
            // && binds tighter than ||, so wiping is allowed when isFlag15 is set or when a
            // non-null, non-empty contact list exists; otherwise a toast asks for contacts and
            // nothing is saved.
            if (wipeSettings.isFlag15()
                    || wipeSettings.getContactJids() != null && !wipeSettings.getContactJids().isEmpty()) {
                wipeSettings.setFlag14(true);
                wipeSettings.setWipePassword(password);
                model.markAllRead();
                updateWipeUi();
            } else {
                SecureChat.getInstance().showToast(R.string.wipe_contact_list_for_wipe_shouldn_t_be_empty);

            }
        }
    }

    /**
     * model.resetPin() runs on an io thread, and both outcomes come back on the main thread, where
     * they dismiss the dialog opened here. On success a toast confirms the reset; on error the
     * failure is only logged.
     */
    final void resetPin() {
        showProgressDialog();
        Single.fromCallable(() -> {
                    model.resetPin();
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    dismissProgressDialog();
                    SecureChat.getInstance().showToast(R.string.toast_pin_reset);
                }, error -> {
                    dismissProgressDialog();
                    Logger.error(error);
                });
    }

    /**
     * ButterKnife.bind must come first because every later step uses bound fields, and model and
     * wipeSettings must be set before any listener or initial value reads them.
     */
    private void bindViews(View view) {
        ButterKnife.bind(this, view);
        progressDialog = new ProgressDialog();

        model = SecureChat.getModel();
        wipeSettings = model.getCurrentRoom();

        // If the credential store throws, the error is logged and upn stays null; setup continues.
        try {
            upn = CredentialStore.getUpn();
        } catch (Exception e) {
            Logger.error(e);
        }

        switchSeenStatus.setChecked(wipeSettings.isFlag38());
        switchSeenStatus.setOnCheckedChangeListener((button, checked) -> {
            wipeSettings.setFlag38(checked);
            model.updateSettings();
            model.markAllRead();
        });

        // clears the error while a field is focused and validates it when focus leaves
        View.OnFocusChangeListener validateFocusListener = (focusedView, hasFocus) -> {
            switch (focusedView.getId()) {
                case R.id.edit_text_password:
                    // Gaining focus only clears the field's error, so the user is not shown a
                    // stale message while typing; validation runs when focus leaves.
                    if (hasFocus) {
                        textInputPassword.setError(null);
                        break;
                    }
                    validatePassword();
                    break;
                case R.id.edit_text_confirm:
                    if (hasFocus) {
                        textInputConfirm.setError(null);
                        break;
                    }
                    validateConfirm();
                    break;
                default:
                    break;
            }
        };

        String passwordDescription = getPasswordDescription();
        textViewSecurityPasswordDescription.setText(passwordDescription);
        editTextPassword.setOnFocusChangeListener(validateFocusListener);
        editTextConfirm.setOnFocusChangeListener(validateFocusListener);
        buttonAddContact.setOnClickListener(clickedView -> ContactsForWipeActivity.start(getActivity()));
        buttonApply.setOnClickListener(clickedView -> applyWipeSettings());

        // The listener is attached before setChecked so that an initial true state triggers it and
        // hides the add-contact button; when the stored value is false the state does not change,
        // no callback runs and the button keeps its layout visibility.
        switchWipeFromAny.setOnCheckedChangeListener((button, checked) -> {
            buttonAddContact.setVisibility(checked ? View.GONE : View.VISIBLE);
            wipeSettings.setFlag15(checked);
        });
        switchWipeFromAny.setChecked(wipeSettings.isFlag15());
        // isFlag21 gates every wipe input together: the switch, both password fields, the
        // add-contact button and the apply button.
        switchWipeFromAny.setEnabled(wipeSettings.isFlag21());

        editTextPassword.setEnabled(wipeSettings.isFlag21());
        editTextConfirm.setEnabled(wipeSettings.isFlag21());
        buttonAddContact.setEnabled(wipeSettings.isFlag21());
        buttonApply.setEnabled(wipeSettings.isFlag21());

        ArrayAdapter<CharSequence> idleTimeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.lock_chat_time_array, R.layout.spinner_dropdown_light);
        idleTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        idleTimeSpinner.setAdapter(idleTimeAdapter);
        // The spinner's positions index into R.array.lock_chat_time_array, and the room stores
        // only that index, never a time value.
        idleTimeSpinner.setSelection(wipeSettings.getIdleIndex());
        idleTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection writes the position back to the room and calls markAllRead.
                wipeSettings.setIdleIndex(position);
                model.markAllRead();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick(R.id.button_change_pin)
    void changePin() {
        startActivity(PinActivity.createIntent(getContext()));
    }

    public String getPasswordDescription() {
        return getString(R.string.settings_security_password_description_ph, getString(R.string.app_name));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings_security,
                container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no refresh runs while the fragment is not in
        // the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The UI is refreshed before the receiver is registered, so changes made while paused are
        // shown even if no broadcast arrives.
        updateWipeUi();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.ixderia.securechat.Action.UPDATE_REMOTE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iFilter);
    }
    @OnClick(R.id.view_change_security_password)
    void showChangeLockActivity(){
        ChangeSecurityLockActivity.start(getContext());
    }
    @OnClick(R.id.button_reset_pin)
    void showResetPinDialog(){
        // The dialog cannot be cancelled by tapping outside it; only the positive button starts
        // resetPin, and the negative button has no listener, so it only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.dialog_reset_pin_title)
                .setMessage(R.string.dialog_reset_pin_message)
                .setPositiveButton(R.string.dialog_yes, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    resetPin();
                })
                .setNegativeButton(R.string.dialog_no, null)
                .create();
        dialog.show();
    }
}
