/*
 * Runs the account sign-up screen: it loads the list of mail domains from the billing service,
 * validates the form fields, and submits a SignupUser to the same service. On creation the views
 * are bound, listeners are attached, and two background loads start, one for the domain list and
 * one for a stored e-mail address that prefills the additional e-mail field. When the domain list
 * arrives it fills the spinner, copies any SignupUser passed in the intent into the form and hides
 * the progress overlay; an empty or failed load shows an error toast and closes the screen.
 * Pressing the button or the keyboard's Done action validates every field, checks connectivity and
 * posts the request; success opens TipsSignupActivity and finishes, failure shows a toast and
 * keeps the form. UI updates from these paths go through a Handler created in setupViews, and
 * onDestroy unbinds the views and cancels both loads.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.NetworkUtils;
import biz.calnovan.RxSubscriptions;
import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;
import biz.calnovan.ViewUtils;

import com.ixderia.billing.client.BillingTypes;
import com.ixderia.billing.rest.ApiServiceFactory;
import com.ixderia.billing.rest.RestErrorParser;
import com.ixderia.billing.rest.dto.request.SignupUser;
import com.ixderia.billing.rest.dto.response.Domain;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account.AccountUtils;

import java.util.List;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpActivity extends BaseMaterialActivity {

    @Bind(R.id.include_progress) View mViewProgress;
    @Bind(R.id.edittext_signup_first_name) EditText mEditTextFirstName;
    @Bind(R.id.edittext_signup_last_name) EditText mEditTextLastName;
    @Bind(R.id.edittext_signup_service_email) EditText mEditTextServiceEmail;
    @Bind(R.id.edittext_signup_additional_email) EditText mEditTextAdditionalEmail;
    @Bind(R.id.edittext_signup_password) EditText mEditTextPassword;
    @Bind(R.id.edittext_signup_confirm) EditText mEditTextConfirm;
    @Bind(R.id.textinput_signup_first_name) TextInputLayout mErrorFirstName;
    @Bind(R.id.textinput_signup_last_name) TextInputLayout mErrorLastName;
    @Bind(R.id.textinput_signup_service_email) TextInputLayout mErrorServiceEmail;
    @Bind(R.id.textinput_signup_additional_email) TextInputLayout mErrorAdditionalEmail;
    @Bind(R.id.textinput_signup_password) TextInputLayout mErrorPassword;
    @Bind(R.id.textinput_signup_confirm) TextInputLayout mErrorConfirm;
    @Bind(R.id.spinner_signup_domain) Spinner mSpinnerDomain;
    @Bind(R.id.textview_signup_domain) TextView mTextViewDomain;
    /**
     * Held so onDestroy can cancel the domain request if the screen closes before it answers.
     */
    private Subscription domainsSubscription;
    private Subscription loadSubscription;
    /**
     * Set by buildSignupUser just before the request is sent and later passed on by goToTips.
     */
    private SignupUser signupUser;
    private Handler mHandler;

    /**
     * Puts the user into the intent under the key that fillFromExtras reads back once the domain
     * list has loaded; launch opens the same screen with no extras, leaving the form empty.
     */
    public static void start(Context context, SignupUser signupUser) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("BUNDLE_SIGNUP_USER", signupUser);
        context.startActivity(intent);
    }

    /**
     * Receives the domain list on the main thread; a null or empty list is treated like a failed
     * request, so the screen shows the server error toast and closes.
     */
    final void showDomains(List<Domain> domains) {
        if (domains == null || domains.isEmpty()) {
            onError();
        } else {
            ArrayAdapter<Domain> arrayAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.spinner_dropdown_item,
                domains
            );
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list_item);
            mSpinnerDomain.setAdapter(arrayAdapter);
            // Must run after the adapter is set, because fillFromExtras looks up the passed-in
            // domain among the adapter's items to choose the spinner position.
            fillFromExtras();
            hideProgress();
        }
    }

    /**
     * One listener shared by all six text fields; it picks the field's error layout and validator
     * by view id and hands them, with hasFocus, to ViewUtils.setErrorOrRun.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.edittext_signup_first_name:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorFirstName, () -> validateFirstName()
                    );
                    break;
                case R.id.edittext_signup_last_name:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorLastName, () -> validateLastName()
                    );
                    break;
                case R.id.edittext_signup_service_email:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorServiceEmail, () -> validateServiceEmail()
                    );
                    break;
                case R.id.edittext_signup_additional_email:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorAdditionalEmail, () -> validateAdditionalEmail()
                    );
                    break;
                case R.id.edittext_signup_password:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorPassword, () -> validatePassword()
                    );
                    break;
                case R.id.edittext_signup_confirm:
                    ViewUtils.setErrorOrRun(
                        hasFocus, mErrorConfirm, () -> validateConfirmPassword()
                    );
                    break;
                // Only the six EditTexts registered in setupViews use this listener, so any other
                // id is ignored.
                default:
                    break;
            }
        }
    };

    private void setupViews() {
        // Created before loadDomains runs, because loadDomains calls showProgress, which posts
        // through this handler.
        mHandler = new Handler();
        mEditTextFirstName.setOnFocusChangeListener(focusChangeListener);
        mEditTextLastName.setOnFocusChangeListener(focusChangeListener);
        mEditTextServiceEmail.setOnFocusChangeListener(focusChangeListener);
        mEditTextAdditionalEmail.setOnFocusChangeListener(focusChangeListener);
        mEditTextPassword.setOnFocusChangeListener(focusChangeListener);
        mEditTextConfirm.setOnFocusChangeListener(focusChangeListener);

        // Only the last field, the password confirmation, submits the form from the keyboard.
        mEditTextConfirm.setOnEditorActionListener((view, actionId, event) -> {
            // && binds tighter than ||, so this fires on a key event for Enter, or on the Done
            // action even when event is null.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                signUp();
            }
            // Returning false leaves the event unconsumed, so the system's default handling of the
            // action still runs after signUp.
            return false;
        });
        mSpinnerDomain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if (!TextUtils.isEmpty(item)) {
                    mTextViewDomain.setText("@" + item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both loads run in the background at the same time; their results come back on the main
        // thread in whichever order they finish.
        loadDomains();
        loadSavedUser();
    }

    final boolean validateConfirmPassword() {
        // Neither field is trimmed here, so the confirmation must match the password exactly,
        // spaces included.
        String password = mEditTextPassword.getText().toString();
        String confirm = mEditTextConfirm.getText().toString();
        String required = getString(R.string.signup_error_password_empty);
        String equalTo = getString(R.string.signup_error_confirm);
        ValidationState validationState = new FieldValidator(confirm)
                .required(required)
                .equalTo(password, equalTo)
                .getResult();
        mErrorConfirm.setError(validationState.getMessage());
        return validationState.isValid();
    }

    /**
     * Posting through the handler queues the change on the main thread behind any work already
     * posted.
     */
    private void showProgress() {
        mHandler.post(() -> {
            KeyboardUtil.hideKeyboardFor(this);
            mViewProgress.setVisibility(View.VISIBLE);
        });
    }

    // Also clears both password fields.
    private void hideProgress() {
        mHandler.post(() -> {
            mViewProgress.setVisibility(View.GONE);
            mEditTextPassword.setText("");
            mEditTextConfirm.setText("");
        });
    }

    final void onSignUpStatus() {
        // Called on the main thread by the request's success callback, and posts the navigation so
        // it runs after the current callback returns.
        mHandler.post(this::goToTips);
    }

    final void goToTips() {
        // Passes on the user stored by buildSignupUser, so this must follow a submit that went
        // through buildSignupUser.
        TipsSignupActivity.start(this, signupUser);
        finish();
    }

    /**
     * Reads the form into a new SignupUser, which is also kept in the signupUser field for
     * goToTips. The service e-mail field supplies only the part before the '@' as emailUser, and
     * the spinner's selected item supplies emailDomain, while the additional e-mail becomes
     * emailClient.
     */
    private SignupUser buildSignupUser() {
        String firstName = mEditTextFirstName.getText().toString().trim();
        String lastName = mEditTextLastName.getText().toString().trim();
        String serviceEmail = mEditTextServiceEmail.getText().toString().trim();
        String domain = mSpinnerDomain.getSelectedItem().toString();
        String additionalEmail = mEditTextAdditionalEmail.getText().toString().trim();
        String password = mEditTextPassword.getText().toString().trim();
        signupUser = new SignupUser();
        signupUser.firstName = firstName;
        signupUser.lastName = lastName;
        signupUser.emailClient = additionalEmail;
        signupUser.emailUser = serviceEmail;
        signupUser.emailDomain = domain;
        signupUser.password = password;
        return signupUser;
    }

    private void fillFromExtras() {
        Bundle extras = getIntent().getExtras();
        // launch starts this screen without extras, and then nothing is filled in.
        if (extras != null && extras.containsKey("BUNDLE_SIGNUP_USER")) {
            SignupUser user = (SignupUser) extras.getSerializable("BUNDLE_SIGNUP_USER");
            mEditTextFirstName.setText(user.firstName);
            mEditTextLastName.setText(user.lastName);
            mEditTextServiceEmail.setText(user.emailUser);
            mEditTextAdditionalEmail.setText(user.emailClient);
            // Selects the first domain whose text equals the saved emailDomain; if none matches,
            // the spinner keeps its current selection.
            for (int i = 0; i < mSpinnerDomain.getAdapter().getCount(); i++) {
                if (mSpinnerDomain.getAdapter().getItem(i).toString().equals(user.emailDomain)) {
                    mSpinnerDomain.setSelection(i);
                    break;
                }
            }
        }
    }

    // Prefills the additional e-mail field; errors are ignored.
    private void loadSavedUser() {
        // fillFromExtras also writes this field, so whichever of the two results reaches the main
        // thread last decides the value shown.
        loadSubscription = Single.fromCallable(() -> AccountUtils.getEmail(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(email -> mEditTextAdditionalEmail.setText(email), throwable -> {});
    }

    private void loadDomains() {
        // The overlay stays up until showDomains hides it; on failure onError closes the screen
        // instead.
        showProgress();
        domainsSubscription = ApiServiceFactory.createSignupService(BillingTypes.Endpoints.DEFAULT_BASE_URL)
                .domains().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDomains, throwable -> onError());
    }

    /**
     * Each validator is called and stored before the results are combined, so every invalid field
     * gets its error shown, not just the first one.
     */
    private boolean validateAll() {
        boolean v1 = validateFirstName();
        boolean v2 = validateLastName();
        boolean v3 = validateServiceEmail();
        boolean v4 = validateAdditionalEmail();
        boolean v5 = validatePassword();
        boolean v6 = validateConfirmPassword();
        return v1 & v2 & v3 & v4 & v5 & v6;
    }

    final boolean validateFirstName() {
        String firstName = mEditTextFirstName.getText().toString().trim();
        String required = getString(R.string.signup_error_firstname_empty);
        // The limit 30 appears both in the message and in the rule, so the two must be changed
        // together.
        String maxLength = getString(R.string.signup_error_firstname_maxlength, 30);
        ValidationState validationState = new FieldValidator(firstName)
                .required(required)
                .maxLength(30, maxLength)
                .getResult();
        mErrorFirstName.setError(validationState.getMessage());
        return validationState.isValid();
    }

    final boolean validateLastName() {
        String lastName = mEditTextLastName.getText().toString().trim();
        String required = getString(R.string.signup_error_lastname_empty);
        String maxLength = getString(R.string.signup_error_lastname_maxlength, 30);
        ValidationState validationState = new FieldValidator(lastName)
                .required(required)
                .maxLength(30, maxLength)
                .getResult();
        mErrorLastName.setError(validationState.getMessage());
        return validationState.isValid();
    }

    final boolean validateServiceEmail() {
        // Checked as a full address: the typed name, trimmed, plus the "@domain" text shown next
        // to it, so the 254 limit counts the domain too.
        String serviceEmail = mEditTextServiceEmail.getText().toString().trim()
                + mTextViewDomain.getText();
        String required = getString(R.string.signup_error_serviceemail_empty);
        String notValid = getString(R.string.signup_error_serviceemail_not_valid);
        String maxLength = getString(R.string.signup_error_serviceemail_maxlength, 254);
        ValidationState validationState = new FieldValidator(serviceEmail)
                .required(required)
                .email(notValid)
                .maxLength(254, maxLength)
                .getResult();
        mErrorServiceEmail.setError(validationState.getMessage());
        return validationState.isValid();
    }

    final boolean validateAdditionalEmail() {
        String additionalEmail = mEditTextAdditionalEmail.getText().toString().trim();
        String required = getString(R.string.signup_error_addemail_empty);
        String notValid = getString(R.string.signup_error_addemail_not_valid);
        String maxLength = getString(R.string.signup_error_addemail_maxlength, 254);
        // This chain has no required rule, unlike the service e-mail, and it ends with
        // resetIfEmpty.
        ValidationState validationState = new FieldValidator(additionalEmail)
                .email(notValid)
                .maxLength(254, maxLength)
                .resetIfEmpty()
                .getResult();
        mErrorAdditionalEmail.setError(validationState.getMessage());
        return validationState.isValid();
    }

    final boolean validatePassword() {
        // Checked untrimmed, so leading or trailing spaces count toward the length and are caught
        // by the edge-character rule below.
        String password = mEditTextPassword.getText().toString();
        String required = getString(R.string.signup_error_password_empty);
        String lengthMsg = getString(R.string.signup_error_password_length, 8, 30);
        String spaceMsg = getString(R.string.signup_error_password_not_valid_spaces);
        String upperCaseMsg = getString(R.string.signup_error_password_not_valid_uppercase);
        String lowerCaseMsg = getString(R.string.signup_error_password_not_valid_lowercase);
        String digitMsg = getString(R.string.signup_error_password_not_valid_digit);
        ValidationState validationState = new FieldValidator(password)
                .required(required)
                .lengthBetween(8, 30, lengthMsg)
                .matchesPattern("^[^-\\s+].+[^-\\s+]$", spaceMsg)
                .matchesPattern("^(?=.*[A-Z]).+$", upperCaseMsg)
                .matchesPattern("^(?=.*[a-z]).+$", lowerCaseMsg)
                .matchesPattern("^(?=.*\\d).+$", digitMsg)
                .getResult();
        mErrorPassword.setError(validationState.getMessage());
        return validationState.isValid();
    }

    /**
     * hideProgress also clears both password fields, so after a failed request the user has to
     * type the password and confirmation again.
     */
    final void onSignUpError(Throwable throwable) {
        hideProgress();
        String errorText;
        // When online, the message comes from RestErrorParser, with the generic server error text
        // as the fallback; when offline, the offline message is shown instead.
        if (NetworkUtils.isOnline(this)) {
            errorText = RestErrorParser.getErrorMessage(throwable, getString(R.string.signup_server_error));
        } else {
            errorText = getString(R.string.toast_email_client_error);
        }
        SecureChat.getInstance().showToast(errorText);
    }

    /**
     * Used only when the domain list cannot be loaded or is empty; the form cannot work without
     * domains, so the screen closes.
     */
    final void onError() {
        SecureChat.getInstance().showToast(R.string.signup_server_error);
        finish();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SignUpActivity.class));
    }

    @OnClick(R.id.button_sign_up)
    void signUp() {
        // Checked in this order: invalid fields stop the submit before connectivity is tested, and
        // no request is made in either case.
        if (!validateAll()) {
            SecureChat.getInstance().showToast(R.string.signup_check_fields);
        } else if (!NetworkUtils.isOnline(this)) {
            SecureChat.getInstance().showToast(R.string.no_internet_connection);
        } else {
            // The overlay stays up on success, because the screen then finishes; on error
            // onSignUpError hides it.
            showProgress();
            ApiServiceFactory.createSignupService(BillingTypes.Endpoints.DEFAULT_BASE_URL)
                    .createAccept(buildSignupUser())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> onSignUpStatus(), this::onSignUpError);
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity handles the back press.
        KeyboardUtil.hideKeyboardFor(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and bind must run before setupViews,
        // which uses the bound fields right away.
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
        setupViews();
        SecureChat.prepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, and unsubscribing the two loads stops their callbacks
        // from writing to views that are gone.
        ButterKnife.unbind(this);
        RxSubscriptions.unsubscribeAll(
                domainsSubscription,
                loadSubscription
        );
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, once the content view holds the toolbar; the title is set on the
        // action bar that setupToolbar provides.
        setupToolbar(true);
        getSupportActionBar().setTitle(R.string.signup_create_account);
    }
}
