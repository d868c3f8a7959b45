/*
 * Rx Action1 that casts each received value to Throwable and hands it, with the captured fragment,
 * to ChatFragment.lambda$onViewCreated$26.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatErrorAction implements Action1 {
  private final ChatFragment fragment;
  
  private ChatErrorAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(ChatFragment fragment)
  {
    return new ChatErrorAction(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    ChatFragment.lambda$onViewCreated$26(this.fragment, (Throwable)value);
  }
}
