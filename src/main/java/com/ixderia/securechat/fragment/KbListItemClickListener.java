package com.ixderia.securechat.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards list item clicks to the {@link KbListFragment}.
 */
final class KbListItemClickListener
    implements AdapterView.OnItemClickListener {
  /** The KbListFragment for which we will respond. */
  private final KbListFragment kbListFragment;

  /** Binds the listener to the given fragment. */
  private KbListItemClickListener(KbListFragment kbListFragment) {
    this.kbListFragment = kbListFragment;
  }

  /**
   * Each call makes a new listener. It holds a strong reference to the fragment for as long as the
   * list view keeps it.
   */
  public static AdapterView.OnItemClickListener create(KbListFragment fragment) {
    return new KbListItemClickListener(fragment);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    kbListFragment.onItemClick(parent, view, position, id);
  }
}
