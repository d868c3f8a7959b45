/*
 * Click listener that forwards the clicked View and the captured DrawerMenuFragment to
 * DrawerMenuFragment.onMenuClicked. Because the View is passed along, one instance can be shared
 * by several menu views.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class DrawerMenuClickListener implements View.OnClickListener {
  private final DrawerMenuFragment fragment;

  private DrawerMenuClickListener(DrawerMenuFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(DrawerMenuFragment fragment) {
    return new DrawerMenuClickListener(fragment);
  }

  @Override
  public void onClick(View view) {
    DrawerMenuFragment.onMenuClicked(fragment, view);
  }
}
