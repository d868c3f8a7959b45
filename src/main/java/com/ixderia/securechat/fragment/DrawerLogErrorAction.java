/*
 * Shared stateless Action1 that logs each received Throwable through biz.calnovan.Logger.error.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class DrawerLogErrorAction implements Action1 {
  private static final DrawerLogErrorAction instance = new DrawerLogErrorAction();

  private DrawerLogErrorAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    biz.calnovan.Logger.error((Throwable) o);
  }
}
