/*
 * Shared stateless Action1 that prints each received Throwable's stack trace to standard error
 * rather than using biz.calnovan.Logger.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class PrintStackTraceAction implements Action1 {
  private static final PrintStackTraceAction instance = new PrintStackTraceAction();

  private PrintStackTraceAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    ((Throwable) o).printStackTrace();
  }
}
