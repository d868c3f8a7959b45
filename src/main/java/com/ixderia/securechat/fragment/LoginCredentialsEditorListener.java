package com.ixderia.securechat.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Process editor actions.
 */
final class LoginCredentialsEditorListener implements TextView.OnEditorActionListener {

  /** The LoginCredentialsFragment for which we will respond. */
  private final LoginCredentialsFragment loginCredentialsFragment;

  /** Binds the listener to the given fragment. */
  private LoginCredentialsEditorListener(LoginCredentialsFragment loginCredentialsFragment) {
    this.loginCredentialsFragment = loginCredentialsFragment;
  }

  public static TextView.OnEditorActionListener create(LoginCredentialsFragment fragment) {
    return new LoginCredentialsEditorListener(fragment);
  }

  /**
   * The fragment's result is returned directly, and true consumes the action. keyEvent is null
   * when a soft-keyboard action, not an enter key, triggered it.
   */
  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    return loginCredentialsFragment.handleEditorAction(textView, actionId, keyEvent);
  }
}
