/*
 * Binds an RxJava error callback to one KbListFragment and sends each throwable it receives to
 * that fragment's onLoadError, the same method KbListErrorHandler calls.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

/**
 * Handle failure of the loading process.
 */
final class KbListFailureHandler
    implements Action1<Throwable> {
  private final KbListFragment kbListFragment;

  private KbListFailureHandler(KbListFragment fragment) {
    this.kbListFragment = fragment;
  }

  public static Action1<Throwable> create(KbListFragment fragment) {
    return new KbListFailureHandler(fragment);
  }

  @Override
  public void call(Throwable error) {
    this.kbListFragment.onLoadError(error);
  }
}
