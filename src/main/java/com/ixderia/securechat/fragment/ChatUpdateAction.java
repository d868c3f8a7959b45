/*
 * Shared stateless Action1 that forwards each Void emission to ChatFragment.onUpdated. Void items
 * are always null, so the cast never fails.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatUpdateAction implements Action1 {
  private static final ChatUpdateAction instance = new ChatUpdateAction();

  private ChatUpdateAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    ChatFragment.onUpdated((Void) o);
  }
}
