/*
 * Func1 that maps each emitted String through loadAvatarUri on the captured DrawerMenuFragment.
 * The result is returned unchanged as the mapped item.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Func1;

final class DrawerMenuQueryFunc implements Func1 {
  private final DrawerMenuFragment fragment;

  private DrawerMenuQueryFunc(DrawerMenuFragment fragment) {
    this.fragment = fragment;
  }

  public static Func1 of(DrawerMenuFragment fragment) {
    return new DrawerMenuQueryFunc(fragment);
  }

  @Override
  public Object call(Object o) {
    return fragment.loadAvatarUri((String) o);
  }
}
