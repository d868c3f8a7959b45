/*
 * Runs the manual sign-in screen. Each field is validated through a shared focus listener.
 * startLogin validates both fields, escapes the login, writes it and the password to the chat
 * model's account, and hands a hash of the pair to the host through LoginHost. Saved credentials
 * come from a serialized AccountCredentials argument, or from LoginLoader when no argument is
 * given. fillCredentials then starts login automatically unless the user logged out or that login
 * needs manual entry. The host must be a LoginScreenActivity implementing LoginHost, and a
 * BaseMaterialActivity off secure phones.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.activity.ResetPasswordActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.loader.LoginLoader;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PasswordHasher;
import com.ixderia.securechat.storage.PreferenceStore;

import biz.calnovan.ViewUtils;
import biz.calnovan.KeyboardUtil;
import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;
import biz.calnovan.Logger;

import java.security.NoSuchAlgorithmException;

public class LoginCredentialsFragment extends BaseMaterialFragment implements LoaderManager.LoaderCallbacks {

    @Bind(R.id.edittext_login_password)
    EditText mEditTextPassword;
    @Bind(R.id.edittext_login_upn)
    EditText mEdiTextLogin;
    @Bind(R.id.spinner_login_testusers)
    Spinner spinnerTestUser;
    @Bind(R.id.switch_use_bosh)
    SwitchCompat switchBosh;

    @Bind(R.id.button_reset_password)
    View mViewBtnReset;

    @Bind(R.id.errorlabel_login_upn)
    TextInputLayout mErrorLogin;
    @Bind(R.id.errorlabel_login_password)
    TextInputLayout mErrorPassword;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Null data leaves the fields unchanged. If the user logged out or the login is flagged for
     * manual login, the password field is blanked instead of prefilled. Auto-login still goes
     * through startLogin's validation, so an invalid saved login shows field errors instead of
     * signing in.
     */
    private void fillCredentials(AccountCredentials aca) {
        if (aca != null) {
            mEdiTextLogin.setText(aca.login);
            boolean manualLogin = PreferenceStore.requiresManualLogin(aca.login);
            if (AppSettings.isUserLogout() || manualLogin) {
                mEditTextPassword.setText("");
            } else {
                mEditTextPassword.setText(aca.password);
                startLogin();
            }
        }
    }


    /**
     * Runs from onCreateView after binding, so every bound field exists. On a secure phone the
     * toolbar is not installed as the action bar. Where isSecurePhoneOrWhiteLabel holds, the reset
     * button is hidden.
     */
    private void setupViews() {
        if (!SecurePackUtils.isSecurePhone(getActivity())) {
            BaseMaterialActivity a = (BaseMaterialActivity) getActivity();
            a.setSupportActionBar(mToolbar);
            a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            a.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mViewBtnReset.setVisibility(SecurePackUtils.isSecurePhoneOrWhiteLabel(getActivity()) ? View.GONE : View.VISIBLE);

        // One listener serves both fields and dispatches on view id. ViewUtils.setErrorOrRun
        // receives the focus flag, that field's error layout and its validator.
        View.OnFocusChangeListener listener = (v, hasFocus) -> {
            switch (v.getId()) {
                case R.id.edittext_login_upn:
                    ViewUtils.setErrorOrRun(hasFocus, mErrorLogin, this::validateEmail);
                    break;
                case R.id.edittext_login_password:
                    ViewUtils.setErrorOrRun(hasFocus, mErrorPassword, this::validatePassword);
                    break;
                default:
                    break;
            }
        };
        mEditTextPassword.setOnEditorActionListener((v, actionId, event) -> {
            // && binds tighter than ||, so this reads as (event present and Enter) or Done.
            // Returning false leaves the event unconsumed, so the default handling also runs.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                startLogin();
            }
            return false;
        });
        mEdiTextLogin.setOnFocusChangeListener(listener);
        mEditTextPassword.setOnFocusChangeListener(listener);

        // Arguments take priority; the loader starts only when no account was passed in.
        if (!restoreAccountFromArgs())
            initAccountLoader();
    }

    /**
     * The text is trimmed, so a password of only spaces fails. Each call either sets or clears the
     * error. startLogin itself sends the untrimmed text.
     */
    final boolean validatePassword() {
        String password = mEditTextPassword.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            String errorPassword = getString(R.string.LOGIN_SCREEN_PASSWORD_FAILD);

            mErrorPassword.setError(errorPassword);

            return false;
        } else {
            mErrorPassword.setError(null);

            return true;
        }
    }


    private ChatService getModel() {
        return SecureChat.getModel();
    }

    private void onLoginSucceeded() {
        ((LoginScreenActivity) getActivity()).showProgress();

    }

    /**
     * Has the same effect as the success path: the host's progress indicator is shown.
     */
    private void onLoginFailed() {
        ((LoginScreenActivity) getActivity()).showProgress();
    }

    public static LoginCredentialsFragment newInstance() {
        return new LoginCredentialsFragment();
    }

    /**
     * Returns true whenever the key is present, even if its value is null, and the loader is then
     * skipped. A lookup or cast failure is logged and returns false, so the loader runs instead.
     */
    private boolean restoreAccountFromArgs() {
        try {
            if (getArguments() != null && getArguments().containsKey("BUNDLE_ACCOUNT_INFO")) {
                AccountCredentials ac = (AccountCredentials) getArguments().getSerializable("BUNDLE_ACCOUNT_INFO");
                fillCredentials(ac);
                return true;
            }
        } catch (Exception ex) {
            Logger.warn(ex);
        }
        return false;
    }

    /**
     * The id 44234 must match onCreateLoader and handleLoadResult. initLoader reuses a live loader
     * with that id and redelivers its last result.
     */
    private void initAccountLoader() {
        getLoaderManager().initLoader(44234, null, this);
    }

    /**
     * The same limit of 254 is used in both the message and the check, so both must change
     * together. The field error shows whatever message the validation state carries.
     */
    final boolean validateEmail() {
        String email = mEdiTextLogin.getText().toString().trim();

        String errorRequired = getString(R.string.login_error_email_empty);
        String errorEmail = getString(R.string.login_error_email_not_valid);
        String errorLength = getString(R.string.login_error_email_maxlength, Integer.valueOf(254));

        ValidationState state =
                new FieldValidator(email)
                        .required(errorRequired)
                        .email(errorEmail)
                        .maxLength(254, errorLength)
                        .getResult();

        mErrorLogin.setError(state.getMessage());

        return state.isValid();
    }

    /**
     * Results from any other loader id are ignored.
     */
    public void handleLoadResult(Loader<AccountCredentials> loader, AccountCredentials data) {
        if ((loader != null) && (loader.getId() == 44234)) {
            fillCredentials(data);
        }
    }

    /**
     * Only id 44234 yields a loader, matching initAccountLoader.
     */
    @Override
    public Loader<AccountCredentials> onCreateLoader(int id, Bundle args) {
        if (id == 44234) {
            return new LoginLoader(getActivity());
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_credentials, container, false);

        ButterKnife.bind(this, view);
        setupViews();

        return view;
    }

    /**
     * The raw LoaderCallbacks type forces this cast; only LoginLoader's AccountCredentials reach
     * here.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (AccountCredentials) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * For Up, the keyboard is hidden first so it does not linger over the previous screen, and the
     * press is then handled as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        switch (item.getItemId()) {
            case android.R.id.home:
                KeyboardUtil.hideKeyboardFor(getActivity());
                getActivity().onBackPressed();
                r = true;
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }
        return r;
    }

    @Override
    public void onResume() {
        // Without this, the fragment does not receive onOptionsItemSelected for the Up item.
        setHasOptionsMenu(true);
        super.onResume();
    }

    @OnClick(R.id.button_login)
    void startLogin() {
        boolean errors = false;


        String upn = mEdiTextLogin.getText().toString();

        // Both the stored account and the hash use the escaped form, while validateEmail checks
        // the raw field text.
        upn = JidUtils.escapeNode(upn);

        String password = mEditTextPassword.getText().toString();

        // The non-short-circuit | runs both validators, so both fields show their errors at once.
        // With ||, an invalid email would skip the password check.
        errors =

                !validateEmail()
                        | !validatePassword()
        ;

        if (!errors) {

            // An existing account from getCurrentRoom is overwritten in place, so a repeat attempt
            // does not add a second account.
            UserAccount userAccount = getModel().getCurrentRoom();
            if (userAccount == null) {
                userAccount = new UserAccount(upn, password);
                getModel().addAccount(userAccount);
            } else {
                userAccount.setLogin(upn);
                userAccount.setSecret(password);
            }

            // The hash uses the escaped login and the untrimmed password. If the algorithm is
            // unavailable, the account has already been updated but the host is not told.
            try {
                String hash = PasswordHasher.hashPassword(upn, password);

                ((LoginHost) getActivity()).onAddressSelected(hash);

                onLoginSucceeded();
            } catch (NoSuchAlgorithmException e) {
                Logger.error(e);
                onLoginFailed();
            }
        }
    }


    /**
     * Opens the reset screen; this button is hidden where isSecurePhoneOrWhiteLabel holds.
     */
    @OnClick(R.id.button_reset_password)

    void startResetPassword() {
        ResetPasswordActivity.start(getActivity());
    }

}
