/*
 * Lets a user request a password reset for an email address. The email is read from the field,
 * validated, and checked for connectivity before a BillingClient request is sent on an IO thread.
 * The outcome comes back on the main thread to showResetSuccess, which confirms and closes the
 * screen, or to showResetError, which picks a message. The progress view and the single
 * resetSubscription are shared between the request and these two callbacks, and onDestroy cancels
 * the subscription before the views are unbound.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.NetworkUtils;
import biz.calnovan.RxSubscriptions;
import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.rest.RestErrorParser;
import com.ixderia.billing.rest.dto.response.ApiError;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordActivity extends BaseMaterialActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();

    @Bind(R.id.include_progress) View mViewProgress;
    @Bind(R.id.textinput_reset_password) TextInputLayout mTextInputEmail;
    @Bind(R.id.edittext_reset_password) EditText mEditTextEmail;
    private Subscription resetSubscription;

    private void setupViews() {
        setupToolbar(true);
        setDisplayShowTitleEnabled(false);
        // Pressing Enter as a hardware key event, or the IME Done action, submits the reset;
        // returning false leaves the event unconsumed so the editor's default handling still runs.
        mEditTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    resetPassword();
                }
                return false;
            }
        });
    }

    /**
     * Validates the email edit text field
     *
     * @return true if the email is valid
     */
    private boolean validateEmail() {
        String email = mEditTextEmail.getText().toString().trim();
        String emptyEmailError = getString(R.string.error_email_empty);
        String invalidEmailError = getString(R.string.error_email_not_valid);

        ValidationState validationState = new FieldValidator(email)
                .required(emptyEmailError)
                .email(invalidEmailError)
                .getResult();
        // The field error is refreshed on every call from the validation state's message, so the
        // error shown always matches the latest input.
        mTextInputEmail.setError(validationState.getMessage());

        return validationState.isValid();
    }

    final void showResetSuccess() {
        SecureChat.getInstance().showMessage(R.string.reset_password_success);
        mViewProgress.setVisibility(View.INVISIBLE);
        finish();
    }

    final void showResetError(Throwable e) {
        String email = mEditTextEmail.getText().toString().trim();
        ApiError error = RestErrorParser.toApiError(e);
        String errorMessage;
        // Connectivity is checked first, so while offline the no-connection message wins even if
        // the error carries a 424 response code.
        if (!NetworkUtils.isConnected(this)) {
            errorMessage = getString(R.string.no_internet_connection);
        } else if (error.responseCode == 424) {
            errorMessage = getString(R.string.reset_password_424_error, email);
        } else {
            errorMessage = getString(R.string.reset_password_error);
        }
        SecureChat.getInstance().showMessage(errorMessage);
        mViewProgress.setVisibility(View.INVISIBLE);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboardFor(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before unbinding keeps a late success or error callback from touching views
        // after ButterKnife has released them.
        RxSubscriptions.unsubscribeAll(resetSubscription);
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick(R.id.button_reset_password)
    public void resetPassword() {
        if (!validateEmail()) {
            return;
        }
        Context context = this;
        // Offline requests are refused up front with a message, and the progress view is never
        // shown.
        if (!NetworkUtils.isConnected(context)) {
            SecureChat.getInstance().showMessage(R.string.no_internet_connection);
            return;
        }
        String email = mEditTextEmail.getText().toString().trim();
        KeyboardUtil.hideKeyboardFor(this);
        mViewProgress.setVisibility(View.VISIBLE);
        // Any earlier request is cancelled first, so a repeated submit leaves only one pending
        // callback that can hide the progress or finish the screen.
        RxSubscriptions.unsubscribeAll(resetSubscription);
        BillingClient billingClient = new BillingClient(email);
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // because both callbacks update views and show messages; the result value itself is
        // ignored.
        resetSubscription = billingClient.resetPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showResetSuccess(),
                        this::showResetError);
    }
}
