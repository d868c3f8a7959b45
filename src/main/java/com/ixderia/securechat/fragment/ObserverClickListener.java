package com.ixderia.securechat.fragment;

import android.view.View;

/**
 * Handle click events for the Observer screen.
 */
final class ObserverClickListener implements View.OnClickListener {

  /** The ObserverFragment for which we will respond. */
  private final ObserverFragment observerFragment;

  /** Binds the listener to the given fragment. */
  private ObserverClickListener(ObserverFragment observerFragment) {
    this.observerFragment = observerFragment;
  }

  public static View.OnClickListener create(ObserverFragment fragment) {
    return new ObserverClickListener(fragment);
  }

  /**
   * One listener can serve several views. The fragment distinguishes them by the view passed in.
   */
  @Override
  public void onClick(View view) {
    observerFragment.onViewClicked(view);
  }
}
