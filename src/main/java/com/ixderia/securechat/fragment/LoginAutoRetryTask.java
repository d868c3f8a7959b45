package com.ixderia.securechat.fragment;

/**
 * Runs the retry step of the {@link LoginAutoFragment}.
 */
final class LoginAutoRetryTask implements Runnable {

  /** The LoginAutoFragment for which we will respond. */
  private final LoginAutoFragment loginAutoFragment;

  /** Binds the task to the given fragment. */
  private LoginAutoRetryTask(LoginAutoFragment loginAutoFragment) {
    this.loginAutoFragment = loginAutoFragment;
  }

  /**
   * retryLogin runs on whichever thread executes the task. The fragment is referenced until the
   * task is dropped.
   */
  public static Runnable create(LoginAutoFragment fragment) {
    return new LoginAutoRetryTask(fragment);
  }

  @Override
  public void run() {
    loginAutoFragment.retryLogin();
  }
}
