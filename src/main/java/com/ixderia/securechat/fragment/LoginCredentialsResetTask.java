package com.ixderia.securechat.fragment;

/**
 * Runs the password validation of the LoginCredentialsFragment.
 */
final class LoginCredentialsResetTask implements Runnable {

  /** The LoginCredentialsFragment for which we will respond. */
  private final LoginCredentialsFragment loginCredentialsFragment;

  /** Binds the task to the given fragment. */
  private LoginCredentialsResetTask(LoginCredentialsFragment loginCredentialsFragment) {
    this.loginCredentialsFragment = loginCredentialsFragment;
  }

  public static Runnable create(LoginCredentialsFragment fragment) {
    return new LoginCredentialsResetTask(fragment);
  }

  /**
   * run calls validatePassword and nothing else. Each create call yields a separate task, so keep
   * it to cancel a post.
   */
  @Override
  public void run() {
    loginCredentialsFragment.validatePassword();
  }
}
