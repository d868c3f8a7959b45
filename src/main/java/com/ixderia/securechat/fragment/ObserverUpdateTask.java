package com.ixderia.securechat.fragment;

/**
 * Runs the update of the ObserverFragment.
 */
final class ObserverUpdateTask implements Runnable {

  /** The ObserverFragment for which we will respond. */
  private final ObserverFragment observerFragment;

  /** Binds the task to the given fragment. */
  private ObserverUpdateTask(ObserverFragment observerFragment) {
    this.observerFragment = observerFragment;
  }

  public static Runnable create(ObserverFragment fragment) {
    return new ObserverUpdateTask(fragment);
  }

  /**
   * doUpdate runs on whichever thread executes this task. A new instance is made per create call.
   */
  @Override
  public void run() {
    observerFragment.doUpdate();
  }
}
