/*
 * Action1 that passes each emitted Uri to showAvatar on the captured DrawerMenuFragment. A non-Uri
 * item throws ClassCastException before showAvatar runs.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import rx.functions.Action1;

final class DrawerUriAction implements Action1 {
  private final DrawerMenuFragment fragment;

  private DrawerUriAction(DrawerMenuFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(DrawerMenuFragment fragment) {
    return new DrawerUriAction(fragment);
  }

  @Override
  public void call(Object o) {
    fragment.showAvatar((Uri) o);
  }
}
