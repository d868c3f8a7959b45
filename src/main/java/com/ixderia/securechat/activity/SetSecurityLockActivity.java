/*
 * Collects a security lock password or PIN, either to set a new lock or to unlock and optionally
 * re-encrypt the local database. The launch flags read in readIntentExtras choose the mode, which
 * drives the toolbar title and the views that updateViewsForMode shows. Through submitPasswords
 * both fields go to the presenter, and showPasswordResult maps its result to a field error or to
 * storing a SHA-256 hex lock and sending the user to the login screen. In unlock mode
 * finishWithPassword either hands the typed password to the presenter for re-encryption or returns
 * a password in the activity result. onCreate must create the presenter and the radio group before
 * anything calls setPinInputMode or updateViewsForMode.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.calnovan.KeyboardUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.database.DatabaseHelper;
import com.ixderia.securechat.dialog.SecurityLockInfoDialog;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.widget.PinKeyboardView;
import com.ixderia.widget.text.PasswordEditText;

import biz.calnovan.Logger;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class SetSecurityLockActivity extends BaseMaterialActivity implements ReEncryptView {

	@Bind(R.id.set_security_password_main_container_rl) RelativeLayout mMainContainer;
	@Bind(R.id.set_security_password_enter_pass_til) TextInputLayout mEnterPassTextInputLayout;
	@Bind(R.id.set_security_password_confirm_confirm_til) TextInputLayout mConfirmPassTextInputLayout;
	@Bind(R.id.set_security_password_enter_pass_pe) PasswordEditText mEnterPassPasswordEditText;
	@Bind(R.id.set_security_password_confirm_pass_pe) PasswordEditText mConfirmPassPasswordEditText;
    @Bind(R.id.set_security_password_toolbar) Toolbar mToolbar;
    @Bind(R.id.set_security_lock_textview_caption) TextView mSecurityLockCaption;
	@Bind(R.id.set_security_lock_imageview_logo) ImageView mChatIconImageView;
	@Bind(R.id.set_security_password_enter_pass_pe_label) TextView mEnterSecurityLockLabel;
	@Bind(R.id.set_security_password_pinkeyboard) PinKeyboardView mPinKeyboardView;
	@Bind(R.id.set_security_password_set_tv) TextView mSetSecurityLockButton;

	@Bind(R.id.message) TextView mMessage;

	/**
	 * Not bound by ButterKnife; it is looked up in setupPasswordTypeGroup and stays null until
	 * that runs.
	 */
	RadioGroup passwordTypeGroup;
	
	private ReEncryptPresenter presenter;
	/**
	 * Set only just before finishWithPassword returns a result; onPause reads it to tell a
	 * returned result from an abandoned attempt.
	 */
	private boolean resultReturned;
	private boolean isSetPasswordMode;
	private boolean shouldReencryptDb;

	/**
	 * The extra keys here must match those read in readIntentExtras; the activity is started for a
	 * result, so the caller receives the RESULT_OK intent built in finishWithPassword.
	 */
	private static void launchActivity(Activity context, boolean isSetPasswordMode,
									   boolean shouldReencryptDb) {
		Intent intent = new Intent(context, SetSecurityLockActivity.class);
		intent.putExtra("is_set_password_activity", isSetPasswordMode);
		intent.putExtra("should_reencrypt_db", shouldReencryptDb);
		context.startActivityForResult(intent, 202);
	}

	private void setupPasswordTypeGroup() {
		passwordTypeGroup
				= (RadioGroup) findViewById(R.id.set_security_password_rg);
		passwordTypeGroup
				.setOnCheckedChangeListener((group, checkedId) -> {
					setPinInputMode(checkedId != R.id.set_security_text_rb);
					clearPasswordFields();
				});
	}

	private void selectPinMode() {
		// If the PIN button is already checked, check raises no change event, so the explicit call
		// sets the input type and the presenter flag either way.
		passwordTypeGroup.check(R.id.set_security_pin_rb);
		setPinInputMode(true);
	}

	private void configureSoftInput() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void readIntentExtras() {
		// Both flags default to false when an extra is missing, which means unlock mode without
		// re-encryption.
		isSetPasswordMode = getIntent().getBooleanExtra("is_set_password_activity", false);
		shouldReencryptDb = getIntent().getBooleanExtra("should_reencrypt_db", false);
	}

	private String getCaptionText() {
		return getString(R.string.unlock_secure_chat_ph, getString(R.string.app_name));
	}
	
	/**
	 * Sets up the toolbar view
	 */
	private void setupToolbar() {
		setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(isSetPasswordMode
				? R.string.security_password_toolbar_title
				: R.string.security_password_toolbar_enter_pass_title);
	}
	
	private void showPasswordInfoDialog() {
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.security_password_info_dialog_title))
			.setMessage(getString(R.string.security_password_info_dialog_description, getString(R.string.app_name)))
			.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> dialog.dismiss())
			.show();
	}
	
	private void showInfoDialogIfNeeded() {
		// The info dialog appears only while the lock screen has not yet been shown and this
		// account's UPN has no record of having seen it.
		boolean showDialog = !AppSettings.isSecurityLockShown()
                && !PreferenceStore.hasSeenSecurityLockInfo(getModel().getAccount().getUpn());
		if (showDialog) {
			DialogFragment dialog = SecurityLockInfoDialog.newInstance(isSetPasswordMode);
			dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.SetSecurityLockInfoTheme);
			dialog.show(getFragmentManager(), SecurityLockInfoDialog.TAG);
		}
	}
	
	private void clearErrors() {
		// Called at the start of showPasswordResult so that only the error for the current result
		// stays visible.
		mConfirmPassTextInputLayout.setError("");
		mEnterPassTextInputLayout.setError("");
	}

	private boolean hasLocalDatabase() {
		UserAccount account = SecureChat.getModel().getAccount();
		// With no account there is no database file to look for, which keeps the PIN keyboard
		// hidden in updateViewsForMode.
		if (account == null) {
			return false;
		}
		String databaseName = DatabaseHelper.getDatabaseFileName(account);
		File databaseFile = getDatabasePath(databaseName);
		return databaseFile.exists();
	}

	final void clearPasswordFields() {
		mEnterPassPasswordEditText.setText("");
		mConfirmPassPasswordEditText.setText("");
	}

	private void submitPasswords() {
		String enterPass = mEnterPassPasswordEditText.getText().toString();
		String confirmPass = mConfirmPassPasswordEditText.getText().toString();

		// Validation is left to the presenter; showPasswordResult turns each PasswordResult case
		// into a field error or a saved lock.
		presenter.submitPassword(enterPass, confirmPass);
	}

	@OnEditorAction(R.id.set_security_password_confirm_pass_pe)
	boolean setOnEditorActionConfirmPassword(int actionId) {
		boolean result = false;
		// Only the Done action submits, and returning true marks it consumed; other actions pass
		// through.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submitPasswords();
			result = true;
		}
		return result;
	}
	
	@OnClick(R.id.set_security_password_set_tv)
	void setSecurityPassword() {
		submitPasswords();
	}

	public static void startToSetPassword(Activity activity) {
		launchActivity(activity, true, false);
	}

	public static void startToReencrypt(Activity activity) {
		launchActivity(activity, false, true);
	}

	final void setPinInputMode(boolean enable) {
		// Both fields get the same input class, numeric for PIN and text otherwise, each with its
		// password variation, and the presenter receives the same flag.
		int targetInputType = enable
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		mConfirmPassPasswordEditText.setInputType(targetInputType);
		mEnterPassPasswordEditText.setInputType(targetInputType);
		presenter.setPasswordRequired(enable);
	}

	@Override
	public void showPasswordResult(ReEncryptPresenterImpl.PasswordResult result) {
		clearErrors();
		switch (result) {
			case PASSWORD_FIELD_ENTER_PASS_EMPTY:
				mEnterPassTextInputLayout.setError(getString(R.string.security_password_field_empty_error));
				break;
			case PASSWORD_FIELD_CONFIRM_PASS_EMPTY:
				mConfirmPassTextInputLayout.setError(getString(R.string.security_password_field_empty_error));
				break;
			case PASSWORD_MISMATCH_ERROR:
				mConfirmPassTextInputLayout.setError(getString(R.string.security_password_mismatch_error));
				break;
			case PASSWORD_MIN_LENGTH_ERROR:
				mEnterPassTextInputLayout.setError(getString(R.string.security_password_min_length_error));
				break;
			case PASSWORD_MAX_LENGTH_ERROR:
				mEnterPassTextInputLayout.setError(getString(R.string.security_password_max_length_error));
				break;
			case PASSWORD_SUCCESS:
				// On success the plain password is kept as the account note in every mode, before
				// the mode-specific steps run.
				String password = mEnterPassPasswordEditText.getText().toString();
				getModel().getAccount().setNote(password);
				if (isSetPasswordMode) {
					// Any checked id other than the text button, including no selection, records
					// the lock as a PIN.
					boolean isPin = passwordTypeGroup.getCheckedRadioButtonId()
							!= R.id.set_security_text_rb;
					try {
						// Only the SHA-256 hex of the password is stored as the lock; if hashing
						// throws, none of these three settings is written, but the flow still goes
						// on to the login screen.
						AppSettings.setLock(PasswordHasher.sha256Hex(password));
						AppSettings.setLockPin(isPin);
						AppSettings.setSecurityLockReminder(Long.MAX_VALUE);
					} catch (NoSuchAlgorithmException e) {
						Logger.logError(e);
					}
					KeyboardUtil.hideKeyboardFor(this);

					// Show login screen
					AppSettings.setUserLogout(true);
					LoginScreenActivity.startWithDefaultIntent(this);
					finish();
				} else if (shouldReencryptDb) {
					// In re-encrypt mode a valid pair is handed to the presenter through
					// observeConnection instead of this screen finishing.
					presenter.observeConnection();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onReEncryptComplete(String upn, String lock) {
		// The UPN and lock are passed on to the attachment re-encryption screen before this one
		// closes.
		ReEncryptAttachmentsActivity.start(this, upn, lock, true);
		finish();
	}

	public void updateViewsForMode() {
		// The PIN keyboard is used only when a local database file exists and the stored lock is a
		// PIN, so a missing database or a text lock falls back to normal text entry.
		boolean showPinView = hasLocalDatabase() && AppSettings.isLockPin();

		if (isSetPasswordMode) {
			// Set mode hides the PIN keyboard, caption, label and logo, leaving both password
			// fields and the type choice.
			mPinKeyboardView.setVisibility(View.GONE);
			mSecurityLockCaption.setVisibility(isSetPasswordMode ? View.GONE : View.VISIBLE);
			mEnterSecurityLockLabel.setVisibility(isSetPasswordMode ? View.GONE : View.VISIBLE);
			mChatIconImageView.setVisibility(isSetPasswordMode ? View.GONE : View.VISIBLE);
		} else {
			mPinKeyboardView.setVisibility(showPinView ? View.VISIBLE : View.GONE);
			if (showPinView) {
				mPinKeyboardView.setConfirmButtonVisibility(true);
				// The keyboard's confirm button is wired to a listener built from this activity,
				// and the keyboard is bound to the enter-password field.
				mPinKeyboardView.setConfirmListener(SetSecurityLockPinListener.lambdaFactory$(this));
				mPinKeyboardView.bindEditText(mEnterPassPasswordEditText);
				// The PIN keyboard replaces the soft keyboard
				mEnterPassPasswordEditText.setOnFocusChangeListener((view, hasFocus) -> {
					if (hasFocus) {
						KeyboardUtil.hideKeyboardFor(this);
					}
				});
			}
			// This branch runs only outside set mode, so all four resolve to GONE, leaving just
			// the single enter-password field.
			mConfirmPassTextInputLayout.setVisibility(isSetPasswordMode ? View.VISIBLE : View.GONE);
			passwordTypeGroup.setVisibility(isSetPasswordMode ? View.VISIBLE : View.GONE);
			mSetSecurityLockButton.setVisibility(isSetPasswordMode ? View.VISIBLE : View.GONE);
			mMessage.setVisibility(isSetPasswordMode ? View.VISIBLE : View.GONE);
			mSecurityLockCaption.setText(getCaptionText());
			if (showPinView) {
				// TYPE_NULL keeps the system keyboard from editing the field, and the password
				// transformation keeps the entered PIN masked.
				mEnterPassPasswordEditText.setInputType(InputType.TYPE_NULL);
				mEnterPassPasswordEditText.setTransformationMethod(
						PasswordTransformationMethod.getInstance());
			}
			mEnterPassPasswordEditText.setCursorVisible(!showPinView);
			// With the PIN keyboard the IME option is Next, so the listener below, which reacts
			// only to Done, leaves finishing to the PIN keyboard's confirm button.
			mEnterPassPasswordEditText.setImeOptions(showPinView
					? EditorInfo.IME_ACTION_NEXT
					: EditorInfo.IME_ACTION_DONE);
			mEnterPassPasswordEditText.setOnEditorActionListener(
					(view, actionId, event) -> {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							finishWithPassword();
							handled = true;
						}
						return handled;
					});
		}
	}

	public void finishWithPassword() {
		UserAccount account = getModel().getAccount();
		String typedPassword = mEnterPassPasswordEditText.getText().toString();
		String upn = account.getUpn();
		// The stored lock is the SHA-256 hex saved in set mode, so it is compared against the hash
		// of what was typed.
		String lock = AppSettings.getLock();
		String typedHash = "";
		try {
			typedHash = PasswordHasher.sha256Hex(typedPassword);
		} catch (NoSuchAlgorithmException e) {
			Logger.logError(e);
		}

		// If the database needs to be re-encrypted and the new settings have not been saved
		if (shouldReencryptDb && !PreferenceStore.isReencryptSettingsSaved(upn)) {
			// Update the account with the new password
			account.setNote(typedPassword);
			// Execute Reencrypt Task
			presenter.observeConnection();
		} else {
			// Informs that the first security lock attempt was done successfully.
			AppSettings.setFirstSecurityLockAttempt(false);
			// Must be set before finish so that the onPause that follows does not mark the attempt
			// as cancelled.
			resultReturned = true;
			Intent intent = new Intent();
			try {
				// When the typed hash matches the stored lock, the result carries a hash of the
				// account's UPN and secret from the storage PasswordHasher; otherwise it carries
				// the typed text unchanged. If that hashing throws, no extra is added but
				// RESULT_OK is still set.
				intent.putExtra("user_security_password",
						lock.equals(typedHash) ? com.ixderia.securechat.storage.PasswordHasher.hashPassword(account.getUpn(), account.getSecret()) : typedPassword);
			} catch (NoSuchAlgorithmException e) {
				Logger.logError(e);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_security_pass);
		ButterKnife.bind(this);
		// Read before setupToolbar, whose title depends on the mode.
		readIntentExtras();
		// Created before setupPasswordTypeGroup, updateViewsForMode and selectPinMode, since
		// setPinInputMode calls into the presenter.
		presenter = new ReEncryptPresenterImpl(this);

		setupToolbar();

		// Must run before updateViewsForMode, which sets the radio group's visibility outside set
		// mode.
		setupPasswordTypeGroup();

		updateViewsForMode();

		if (isSetPasswordMode) {
			selectPinMode();
		}

		showInfoDialogIfNeeded();

		// Keeps the soft keyboard hidden when the window opens; in PIN mode the on-screen PIN
		// keyboard supplies the input instead.
		configureSoftInput();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activty_set_security_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The info item opens the explanatory dialog and is consumed; every other item goes to
			// the base class.
			case R.id.item_show_security_pass_info:
				showPasswordInfoDialog();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause before a result was returned, such as leaving the app, flags the first lock
		// attempt as cancelled.
		if (!resultReturned) {
			// Informs that the first security lock attempt was cancelled.
			AppSettings.setFirstSecurityLockAttempt(true);
		}
	}
}
