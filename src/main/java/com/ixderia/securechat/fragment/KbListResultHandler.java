/*
 * An RxJava success callback bound to one KbListFragment that passes the loaded raw List straight
 * to the fragment's onItemsLoaded, as received and with no checks of its own.
 */
package com.ixderia.securechat.fragment;

import java.util.List;

import rx.functions.Action1;

/**
 * Handle successful completion of the loading process.
 */
final class KbListResultHandler
    implements Action1<List> {
  private final KbListFragment kbListFragment;

  private KbListResultHandler(KbListFragment fragment) {
    this.kbListFragment = fragment;
  }

  public static Action1<List> create(KbListFragment fragment) {
    return new KbListResultHandler(fragment);
  }

    @Override
    public void call(List item) {
        this.kbListFragment.onItemsLoaded(item);
    }
}
