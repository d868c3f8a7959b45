/*
 * Rx Action2 that casts both arguments to Integer and forwards them in the same order, after the
 * captured fragment, to ChatFragment.lambda$onViewCreated$25.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action2;

final class ChatIntegerPairAction implements Action2 {
  private final ChatFragment fragment;
  
  private ChatIntegerPairAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action2 create(ChatFragment fragment)
  {
    return new ChatIntegerPairAction(fragment);
  }
  
  @Override
  public void call(Object first, Object second)
  {
    ChatFragment.lambda$onViewCreated$25(this.fragment, (Integer)first, (Integer)second);
  }
}
