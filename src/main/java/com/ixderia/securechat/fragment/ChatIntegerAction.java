/*
 * Rx Action1 that casts each emitted value to Integer and passes it, along with the captured
 * fragment, to ChatFragment.lambda$onViewCreated$24.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ChatIntegerAction implements Action1 {
  private final ChatFragment fragment;
  
  private ChatIntegerAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(ChatFragment fragment)
  {
    return new ChatIntegerAction(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    ChatFragment.lambda$onViewCreated$24(this.fragment, (Integer)value);
  }
}
