/*
 * Shared stateless Action1 that writes each error it receives to biz.calnovan.Logger.error.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatLogErrorAction implements Action1 {
  private static final ChatLogErrorAction instance = new ChatLogErrorAction();

  private ChatLogErrorAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    // An emitted value that is not a Throwable fails this cast with ClassCastException.
    biz.calnovan.Logger.error((Throwable) o);
  }
}
