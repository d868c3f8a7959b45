/*
 * A Callable bound to one KbListFragment whose call runs the fragment's fetchRssItems and returns
 * the result untyped. Any exception that fetchRssItems throws propagates to whoever invokes the
 * Callable.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

/**
 * Fetches the items of the KbListFragment when called.
 */
final class KbListLoader
    implements Callable {
  private final KbListFragment kbListFragment;

  private KbListLoader(KbListFragment fragment) {
    kbListFragment = fragment;
  }

  public static Callable create(KbListFragment fragment) {
    return new KbListLoader(fragment);
  }

  @Override
  public Object call()
      throws Exception {
    return kbListFragment.fetchRssItems();
  }
}
