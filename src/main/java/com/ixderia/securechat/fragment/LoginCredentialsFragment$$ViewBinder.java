/*
 * Connects LoginCredentialsFragment to its layout. bind looks up each required view by id and
 * casts it into the matching field. It also attaches debouncing click listeners: the reset button
 * calls startResetPassword, and the login button calls startLogin. The reset button is both stored
 * and wired, while the login button is only wired. unbind nulls every field that bind set, so the
 * destroyed view hierarchy can be collected.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class LoginCredentialsFragment$$ViewBinder<T extends LoginCredentialsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the inflated layout. The description
    // string names the field or method in that error.
    view = finder.findRequiredView(source, R.id.edittext_login_upn, "field 'mEdiTextLogin'");
    target.mEdiTextLogin = finder.castView(view, R.id.edittext_login_upn, "field 'mEdiTextLogin'");
    view = finder.findRequiredView(source, R.id.edittext_login_password, "field 'mEditTextPassword'");
    target.mEditTextPassword = finder.castView(view, R.id.edittext_login_password, "field 'mEditTextPassword'");
    view = finder.findRequiredView(source, R.id.errorlabel_login_upn, "field 'mErrorLogin'");
    target.mErrorLogin = finder.castView(view, R.id.errorlabel_login_upn, "field 'mErrorLogin'");
    view = finder.findRequiredView(source, R.id.errorlabel_login_password, "field 'mErrorPassword'");
    target.mErrorPassword = finder.castView(view, R.id.errorlabel_login_password, "field 'mErrorPassword'");
    view = finder.findRequiredView(source, R.id.spinner_login_testusers, "field 'spinnerTestUser'");
    target.spinnerTestUser = finder.castView(view, R.id.spinner_login_testusers, "field 'spinnerTestUser'");
    view = finder.findRequiredView(source, R.id.switch_use_bosh, "field 'switchBosh'");
    target.switchBosh = finder.castView(view, R.id.switch_use_bosh, "field 'switchBosh'");
    view = finder.findRequiredView(source, R.id.button_reset_password, "field 'mViewBtnReset' and method 'startResetPassword'");
    target.mViewBtnReset = view;
    // The debouncing listener drops clicks that arrive before the previous click's re-enable has
    // been posted through the main thread, so a quick double tap opens the reset screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startResetPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.button_login, "method 'startLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startLogin();
      }
    });
  }

  /**
   * Clears exactly the fields assigned in bind. The login button has no field, so it is absent
   * here.
   */
  @Override public void unbind(T target) {
    target.mEdiTextLogin = null;
    target.mEditTextPassword = null;
    target.mErrorLogin = null;
    target.mErrorPassword = null;
    target.spinnerTestUser = null;
    target.switchBosh = null;
    target.mViewBtnReset = null;
    target.mToolbar = null;
  }
}
