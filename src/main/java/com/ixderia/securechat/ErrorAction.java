/*
 * Singleton RxJava error callback that logs the Throwable it receives; SecureChat.startPolling
 * passes it as the onError handler.
 */
package com.ixderia.securechat;

import biz.calnovan.Logger;

import rx.functions.Action1;

final class ErrorAction implements Action1 {

  private static final ErrorAction INSTANCE = new ErrorAction();

  private ErrorAction() { }

  public static Action1 lambdaFactory$() {
    return INSTANCE;
  }

  @Override public void call(Object o) {
    // Casts without a check, so a non-Throwable argument raises ClassCastException.
    Logger.logError((Throwable) o);
  }
}
