/*
 * Shared stateless Action1 that passes each emitted Void to ChatFragment.onRefreshed. It captures
 * no fragment, so one instance serves all subscriptions.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatRefreshAction implements Action1 {
  private static final ChatRefreshAction instance = new ChatRefreshAction();

  private ChatRefreshAction() {
  }

  public static Action1 instance() {
    return instance;
  }

  @Override
  public void call(Object o) {
    // Void cannot be instantiated, so its items are always null and this cast cannot fail.
    ChatFragment.onRefreshed((Void) o);
  }
}
