/*
 * Shared stateless Action1 that does the same as DrawerLogErrorAction: each received Throwable
 * goes to biz.calnovan.Logger.error.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class DrawerLogErrorActionAlt implements Action1 {
  private static final DrawerLogErrorActionAlt instance = new DrawerLogErrorActionAlt();

  private DrawerLogErrorActionAlt() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    biz.calnovan.Logger.error((Throwable) o);
  }
}
