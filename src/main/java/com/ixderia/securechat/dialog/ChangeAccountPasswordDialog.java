/*
 * Collects the old password, a new password and its confirmation, checks them, and runs a password
 * change on a background thread while a progress view is shown. A field is checked through the
 * shared focus listener when its focus changes, and all three are checked together on OK or on the
 * keyboard's Done action; submitPasswordChange runs only if all pass. Success writes flags to
 * PreferenceStore, swaps the account secret and dismisses the dialog, while failure hides the
 * progress view and offers a retry that goes back through the OK path. The one running
 * subscription is dropped before each new request and when the view is destroyed.
 */
package com.ixderia.securechat.dialog;

import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.NetworkUtils;
import biz.calnovan.RxSubscriptions;
import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;
import biz.calnovan.ViewUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.crypto.PasswordChanger;

import biz.calnovan.Logger;

import java.security.NoSuchAlgorithmException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangeAccountPasswordDialog extends BaseDialogFragment {

  /**
   * Holds the in-flight change request so that a resubmit or view teardown can unsubscribe it.
   */
  private Subscription passwordSubscription;

  @Bind(R.id.edittext_new_password) EditText mEdittextNewPassword;
  @Bind(R.id.edittext_old_password) EditText mEdittextOldPassword;
  @Bind(R.id.edittext_confirm) EditText mEdittextConfirm;

  @Bind(R.id.textinput_new_password) TextInputLayout mTextinputNewPassword;
  @Bind(R.id.textinput_old_password) TextInputLayout mTextinputOldPassword;
  @Bind(R.id.textinput_confirm) TextInputLayout mTextinputConfirm;

  @Bind(R.id.include_progress) View mViewProgress;

  /**
   * Picks that field's layout and validator by view id and hands them to ViewUtils.setErrorOrRun
   * with hasFocus; ids other than the three password fields are ignored.
   */
  private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      switch (v.getId()) {
        case R.id.edittext_old_password:
          ViewUtils.setErrorOrRun(hasFocus, mTextinputOldPassword,
              () -> validateOldPassword());
          break;
        case R.id.edittext_new_password:
          ViewUtils.setErrorOrRun(hasFocus, mTextinputNewPassword,
              () -> validateNewPassword());
          break;
        case R.id.edittext_confirm:
          ViewUtils.setErrorOrRun(hasFocus, mTextinputConfirm,
              () -> validatePasswordConfirmation());
          break;
      }
    }
  };

  /**
   * Runs on the main thread after a successful change. The encrypted secret is written while the
   * account still holds its previous secret, because setSecret(newPassword) runs only afterwards,
   * so reordering these lines would store the new value instead. It also clears the pending flag
   * set in submitPasswordChange and returns the same account object.
   */
  final UserAccount onPasswordChanged(String newPassword, UserAccount account) {
    dismiss();
    PreferenceStore.setEncryptedSecret(account.getUpn(), account.getSecret());
    PreferenceStore.setPasswordChanged(account.getUpn(), true);
    PreferenceStore.setPasswordChangePending(account.getUpn(), false);
    account.setSecret(newPassword);
    ChatService model = getModel();
    model.setPresenceMode(-1100);
    return account;
  }

  /**
   * Valid only when the trimmed input equals the current account's stored secret; the result also
   * sets or clears the error on the old-password layout.
   */
  final boolean validateOldPassword() {
    UserAccount currentRoom = getModel().getCurrentRoom();

    String accountOldPassword = currentRoom.getSecret();
    String oldPassword = mEdittextOldPassword.getText().toString().trim();

    ValidationState validationState = new FieldValidator(oldPassword) //
        .equalTo(accountOldPassword, getString(R.string.error_password_validation)) //
        .getResult();

    mTextinputOldPassword.setError(validationState.getMessage());
    return validationState.isValid();
  }

  final boolean validateNewPassword() {
    ChatService model = getModel();
    UserAccount currentRoom = model.getCurrentRoom();

    String oldPass = currentRoom.getSecret();
    String newpass = mEdittextNewPassword.getText().toString().trim();

    String error_message_password_empty = getString(R.string.signup_error_password_empty);
    // The bounds 8 and 30 are passed to the message here and again as the two ints below, so
    // changing the limits means changing both places.
    String error_message_password_length = //
        getString(R.string.signup_error_password_length, 8, 30);
    String error_message_password_not_valid_uppercase =
        getString(R.string.signup_error_password_not_valid_uppercase);
    String error_message_password_not_valid_lowercase =
        getString(R.string.signup_error_password_not_valid_lowercase);
    String error_message_password_not_valid_digit = //
        getString(R.string.signup_error_password_not_valid_digit);
    int minPasswordLength = 8;
    int maxPasswordLength = 30;

    // Rules: non-empty, 8 to 30 characters, and at least one A-Z, one a-z and one digit. For
    // example "abcdefg1" has length 8, a lowercase letter and a digit but fails the uppercase
    // pattern, while "Abcdefg1" passes every rule.
    ValidationState validationState = new FieldValidator(newpass) //
        .required(error_message_password_empty) //
        .lengthBetween(minPasswordLength, maxPasswordLength, error_message_password_length) //
        .matchesPattern("^(?=.*[A-Z]).+$", error_message_password_not_valid_uppercase) //
        .matchesPattern("^(?=.*[a-z]).+$", error_message_password_not_valid_lowercase) //
        .matchesPattern("^(?=.*\\d).+$", error_message_password_not_valid_digit) //
        .getResult();

    mTextinputNewPassword.setError(validationState.getMessage());
    return validationState.isValid();
  }

  final boolean validatePasswordConfirmation() {
    String newPassword = mEdittextNewPassword.getText().toString().trim();
    String confirmation = mEdittextConfirm.getText().toString().trim();

    ValidationState validatePasswordConfirmation = new FieldValidator(confirmation) //
        .equalTo(newPassword, getString(R.string.validation_password_didnt_match)) //
        .getResult();

    mTextinputConfirm.setError(validatePasswordConfirmation.getMessage());

    return validatePasswordConfirmation.isValid();
  }

  private boolean validateAllFields() {
    // The non-short-circuit & makes all three validators run, so every field shows its own error
    // at once; with && checking would stop at the first invalid field.
    return validateOldPassword() & validateNewPassword() & validatePasswordConfirmation();
  }

  final ChatService getModel() {
    return SecureChat.getModel();
  }

  public static ChangeAccountPasswordDialog newInstance() {
    return new ChangeAccountPasswordDialog();
  }

  private void submitPasswordChange() throws NoSuchAlgorithmException {
    // When offline only a toast is shown, and no flag, progress view or subscription is touched.
    boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
    if (!networkAvailable) {
      SecureChat.getInstance().showToast(R.string.no_internet_connection);
      return;
    }

    String newPassword = mEdittextNewPassword.getText().toString().trim();
    UserAccount currentAccount = getModel().getCurrentRoom();

    // Any earlier request is unsubscribed so that only one change is in flight and only its
    // callbacks update the view.
    mViewProgress.setVisibility(View.VISIBLE);
    RxSubscriptions.unsubscribeAll(passwordSubscription);

    PasswordChanger passwordChanger = new PasswordChanger(currentAccount, newPassword);

    // The pending flag is set before the request starts. Only onPasswordChanged clears it, and the
    // failure paths below leave it set.
    PreferenceStore.setPasswordChangePending(currentAccount.getUpn(), true);

    BroadcastSender.sendPasswordChangeInitiated(getActivity());
    // The change runs on the io scheduler, and its result arrives on the main thread, which both
    // callbacks need for their view updates.
    passwordSubscription = passwordChanger.changePassword(false) //
        .subscribeOn(Schedulers.io()) //
        .observeOn(AndroidSchedulers.mainThread()) //
        .subscribe(success -> {
              if (success) {
                onPasswordChanged(newPassword, currentAccount);
              } else {
                AppSettings.setPasswordChangeRunning(false);
                mViewProgress.setVisibility(View.GONE);
                showRetryDialog();
              }
            }, //
            throwable -> {
              Logger.logError(throwable);
              AppSettings.setPasswordChangeRunning(false);
              mViewProgress.setVisibility(View.GONE);
              // A ServerErrorException switches the presence mode and offers no retry, while an
              // error with no network ends with a toast only.
              if (throwable instanceof ServerErrorException) {
                getModel().setPresenceMode(-1500);
              } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                SecureChat.getInstance().showToast(R.string.no_internet_connection);
              } else {
                // reconnect with the current credentials before offering a retry
                if (!getModel().isConnected()) {
                  getModel().connect(currentAccount.getLogin(), currentAccount.getSecret(),
                      currentAccount.getResource());
                }
                showRetryDialog();
              }
            });
  }

  final void showRetryDialog() {
    // The alert is not cancelable, so the user must pick a button. Retry goes through onOkClick,
    // which re-validates all fields before resubmitting; Cancel closes only this alert and leaves
    // the password dialog open.
    final AlertDialog builder = //
        new AlertDialog.Builder(getActivity()) //
            .setCancelable(false) //
            .setMessage(R.string.change_account_password_error) //
            .setPositiveButton(R.string.dialog_retry, //
                (dialogInterface, which) -> onOkClick()) //
            .setNegativeButton(R.string.dialog_cancel, null) //
            .create();
    builder.show();
  }

  //region Lifecycle

  @Override protected int getLayoutResId() {
    return R.layout.dialog_change_password;
  }

  @Override protected String getDialogTag() {
    return "CAPD.TAG";
  }

  @Override protected void init(View view) {
    ButterKnife.bind(this, view);

    titleView.setText(R.string.change_account_password);

    mEdittextOldPassword.setOnFocusChangeListener(focusChangeListener);
    mEdittextNewPassword.setOnFocusChangeListener(focusChangeListener);
    mEdittextConfirm.setOnFocusChangeListener(focusChangeListener);
  }

  @Override public void onDestroyView() {
    // The views are unbound and the request unsubscribed together, so no callback reaches the
    // nulled fields after the view is gone.
    ButterKnife.unbind(this);
    RxSubscriptions.unsubscribeAll(passwordSubscription);
    super.onDestroyView();
  }

  @Override protected void onOkClick() {
    if (validateAllFields()) {
      try {
        submitPasswordChange();
      } catch (NoSuchAlgorithmException e) {
        Logger.logException(e);
      }
    }
  }

  @OnEditorAction(R.id.edittext_confirm)
  boolean setOnEditorActionConfirmPassword(int actionId) {
    // For Done the method returns true even when validation fails, consuming the action so the
    // keyboard's default Done handling does not run; other actions return false and keep their
    // default handling.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      if (validateAllFields()) {
        KeyboardUtil.toggleKeyboard( mEdittextConfirm);
        try {
          submitPasswordChange();
        } catch (NoSuchAlgorithmException e) {
          Logger.logException(e);
        }
      }
      return true;
    }
    return false;
  }

  //endregion

  private static final class ServerErrorException extends RuntimeException {

  }
}
