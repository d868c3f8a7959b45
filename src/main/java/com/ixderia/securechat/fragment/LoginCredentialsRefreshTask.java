package com.ixderia.securechat.fragment;

/**
 * Runs the email validation of the LoginCredentialsFragment.
 */
final class LoginCredentialsRefreshTask implements Runnable {

  /** The LoginCredentialsFragment for which we will respond. */
  private final LoginCredentialsFragment loginCredentialsFragment;

  /** Binds the task to the given fragment. */
  private LoginCredentialsRefreshTask(LoginCredentialsFragment loginCredentialsFragment) {
    this.loginCredentialsFragment = loginCredentialsFragment;
  }

  public static Runnable create(LoginCredentialsFragment fragment) {
    return new LoginCredentialsRefreshTask(fragment);
  }

  /**
   * run calls validateEmail and nothing else. Each create call yields a separate task, so keep it
   * to cancel a post.
   */
  @Override
  public void run() {
    loginCredentialsFragment.validateEmail();
  }
}
