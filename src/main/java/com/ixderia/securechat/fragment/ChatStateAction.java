/*
 * Rx Action1 that casts each value to SaveHistoryMode and passes it, with the captured fragment,
 * to ChatFragment.lambda$onViewCreated$23.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

import com.ixderia.securechat.message.SaveHistoryMode;

final class ChatStateAction implements Action1 {
  private final ChatFragment fragment;
  
  private ChatStateAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(ChatFragment fragment)
  {
    return new ChatStateAction(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    // A non-null value of any other type throws ClassCastException at this cast.
    ChatFragment.lambda$onViewCreated$23(this.fragment, (SaveHistoryMode)value);
  }
}
