/*
 * Connects SignUpActivity's annotated view fields and its sign-up button to the inflated layout
 * through ButterKnife, and releases those fields again. bind looks up each view by resource id
 * with findRequiredView, casts it to the field's declared type with castView, and assigns it
 * straight into the target's package-visible field. The description string passed with each lookup
 * names the field or method, so a missing or wrong-typed view can be reported by name. unbind
 * nulls the same fifteen fields that bind set, so bind must run first and unbind is the matching
 * teardown.
 */
package com.ixderia.securechat.activity;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

/**
 * The type parameter lets the same binder serve SignUpActivity or any subclass, since bind and
 * unbind only touch fields declared on SignUpActivity.
 */
public class SignUpActivity$$ViewBinder<T extends SignUpActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each pair of lines finds the view and then stores
        // it, cast to the field's type.
        View view;
        // The progress overlay is stored as a plain View, so unlike the other fields it needs no
        // castView step.
        view = finder.findRequiredView(source, R.id.include_progress, "field 'mViewProgress'");
        target.mViewProgress = view;
        view = finder.findRequiredView(source, R.id.edittext_signup_first_name, "field 'mEditTextFirstName'");
        target.mEditTextFirstName = finder.castView(view, R.id.edittext_signup_first_name, "field 'mEditTextFirstName'");
        view = finder.findRequiredView(source, R.id.edittext_signup_last_name, "field 'mEditTextLastName'");
        target.mEditTextLastName = finder.castView(view, R.id.edittext_signup_last_name, "field 'mEditTextLastName'");
        view = finder.findRequiredView(source, R.id.edittext_signup_service_email, "field 'mEditTextServiceEmail'");
        target.mEditTextServiceEmail = finder.castView(view, R.id.edittext_signup_service_email, "field 'mEditTextServiceEmail'");
        view = finder.findRequiredView(source, R.id.edittext_signup_additional_email, "field 'mEditTextAdditionalEmail'");
        target.mEditTextAdditionalEmail = finder.castView(view, R.id.edittext_signup_additional_email, "field 'mEditTextAdditionalEmail'");
        view = finder.findRequiredView(source, R.id.edittext_signup_password, "field 'mEditTextPassword'");
        target.mEditTextPassword = finder.castView(view, R.id.edittext_signup_password, "field 'mEditTextPassword'");
        view = finder.findRequiredView(source, R.id.edittext_signup_confirm, "field 'mEditTextConfirm'");
        target.mEditTextConfirm = finder.castView(view, R.id.edittext_signup_confirm, "field 'mEditTextConfirm'");
        // The TextInputLayout wrappers are bound separately from their EditTexts because the
        // activity writes validation errors to the wrapper, not the text field.
        view = finder.findRequiredView(source, R.id.textinput_signup_first_name, "field 'mErrorFirstName'");
        target.mErrorFirstName = finder.castView(view, R.id.textinput_signup_first_name, "field 'mErrorFirstName'");
        view = finder.findRequiredView(source, R.id.textinput_signup_last_name, "field 'mErrorLastName'");
        target.mErrorLastName = finder.castView(view, R.id.textinput_signup_last_name, "field 'mErrorLastName'");
        view = finder.findRequiredView(source, R.id.textinput_signup_service_email, "field 'mErrorServiceEmail'");
        target.mErrorServiceEmail = finder.castView(view, R.id.textinput_signup_service_email, "field 'mErrorServiceEmail'");
        view = finder.findRequiredView(source, R.id.textinput_signup_additional_email, "field 'mErrorAdditionalEmail'");
        target.mErrorAdditionalEmail = finder.castView(view, R.id.textinput_signup_additional_email, "field 'mErrorAdditionalEmail'");
        view = finder.findRequiredView(source, R.id.textinput_signup_password, "field 'mErrorPassword'");
        target.mErrorPassword = finder.castView(view, R.id.textinput_signup_password, "field 'mErrorPassword'");
        view = finder.findRequiredView(source, R.id.textinput_signup_confirm, "field 'mErrorConfirm'");
        target.mErrorConfirm = finder.castView(view, R.id.textinput_signup_confirm, "field 'mErrorConfirm'");
        view = finder.findRequiredView(source, R.id.spinner_signup_domain, "field 'mSpinnerDomain'");
        target.mSpinnerDomain = finder.castView(view, R.id.spinner_signup_domain, "field 'mSpinnerDomain'");
        view = finder.findRequiredView(source, R.id.textview_signup_domain, "field 'mTextViewDomain'");
        target.mTextViewDomain = finder.castView(view, R.id.textview_signup_domain, "field 'mTextViewDomain'");
        // The button is not kept in any field; it is looked up only to attach the click handler,
        // and its description names the method 'signUp' rather than a field.
        view = finder.findRequiredView(source, R.id.button_sign_up, "method 'signUp'");
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after
        // another, so a double tap does not start two sign-up requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The anonymous listener keeps a reference to target, which is why target is
                // declared final.
                target.signUp();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is cleared here so the activity no longer holds its views; the
        // button listener set in bind is left in place.
        target.mViewProgress = null;
        target.mEditTextFirstName = null;
        target.mEditTextLastName = null;
        target.mEditTextServiceEmail = null;
        target.mEditTextAdditionalEmail = null;
        target.mEditTextPassword = null;
        target.mEditTextConfirm = null;
        target.mErrorFirstName = null;
        target.mErrorLastName = null;
        target.mErrorServiceEmail = null;
        target.mErrorAdditionalEmail = null;
        target.mErrorPassword = null;
        target.mErrorConfirm = null;
        target.mSpinnerDomain = null;
        target.mTextViewDomain = null;
    }
}
