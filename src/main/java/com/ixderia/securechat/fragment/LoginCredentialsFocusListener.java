package com.ixderia.securechat.fragment;

import android.view.View;

/**
 * Forwards view focus changes to the LoginCredentialsFragment.
 */
final class LoginCredentialsFocusListener implements View.OnFocusChangeListener {

  /** The LoginCredentialsFragment for which we will respond. */
  private final LoginCredentialsFragment loginCredentialsFragment;

  /** Binds the listener to the given fragment. */
  private LoginCredentialsFocusListener(LoginCredentialsFragment loginCredentialsFragment) {
    this.loginCredentialsFragment = loginCredentialsFragment;
  }

  /**
   * Both focus gains and losses are forwarded. The fragment tells them apart by the view and the
   * boolean.
   */
  public static View.OnFocusChangeListener create(LoginCredentialsFragment fragment) {
    return new LoginCredentialsFocusListener(fragment);
  }

  @Override
  public void onFocusChange(View view, boolean value) {
    loginCredentialsFragment.onFieldFocusChanged(view, value);
  }
}
