/*
 * An RxJava error callback bound to one KbListFragment. It forwards any throwable raised while
 * loading to that fragment's onLoadError, so the fragment decides how the error is handled.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

/**
 * Handle errors encountered during the loading process.
 */
final class KbListErrorHandler
    implements Action1<Throwable> {
  private final KbListFragment kbListFragment;

  private KbListErrorHandler(KbListFragment fragment) {
    this.kbListFragment = fragment;
  }

  public static Action1<Throwable> create(KbListFragment fragment) {
    return new KbListErrorHandler(fragment);
  }

  @Override
  public void call(Throwable error) {
    this.kbListFragment.onLoadError(error);
  }
}
