/*
 * RxJava Action1 that passes each emitted Void value, together with the captured ChatFragment, to
 * ChatFragment.onCleared.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatClearAction implements Action1 {
  /**
   * Held as a strong reference, so the fragment stays reachable while a subscription keeps this
   * action.
   */
  private final ChatFragment fragment;

  private ChatClearAction(ChatFragment fragment) {
    this.fragment = fragment;
  }

  public static Action1 of(ChatFragment fragment) {
    return new ChatClearAction(fragment);
  }

  @Override
  public void call(Object o) {
    ChatFragment.onCleared(fragment, (Void) o);
  }
}
