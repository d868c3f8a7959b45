package com.ixderia.securechat.fragment;

/**
 * Runs the completion step of the {@link LoginAutoFragment}.
 */
final class LoginAutoCompleteTask implements Runnable {

  /** The LoginAutoFragment for which we will respond. */
  private final LoginAutoFragment loginAutoFragment;

  /** Binds the task to the given fragment. */
  private LoginAutoCompleteTask(LoginAutoFragment loginAutoFragment) {
    this.loginAutoFragment = loginAutoFragment;
  }

  /**
   * Each call makes a new Runnable. Keep the returned instance if a posted run must be removed
   * later.
   */
  public static Runnable create(LoginAutoFragment fragment) {
    return new LoginAutoCompleteTask(fragment);
  }

  @Override
  public void run() {
    loginAutoFragment.completeLogin();
  }
}
