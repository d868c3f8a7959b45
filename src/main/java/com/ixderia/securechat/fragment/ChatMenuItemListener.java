/*
 * Connects the menu item clicks of a support Toolbar to ChatFragment.onToolbarItemSelected on the
 * captured fragment.
 */
package com.ixderia.securechat.fragment;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

final class ChatMenuItemListener implements Toolbar.OnMenuItemClickListener {
  private final ChatFragment fragment;
  
  private ChatMenuItemListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Toolbar.OnMenuItemClickListener create(ChatFragment fragment)
  {
    return new ChatMenuItemListener(fragment);
  }
  
  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    return this.fragment.onToolbarItemSelected(item);
  }
}
