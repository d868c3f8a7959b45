/*
 * An Rx Action0 that, when invoked, runs ChatFragment.clearChat on the fragment captured at
 * creation.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action0;

final class ChatClearAction2 implements Action0 {
  private final ChatFragment fragment;
  
  private ChatClearAction2(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action0 create(ChatFragment fragment)
  {
    return new ChatClearAction2(fragment);
  }
  
  @Override
  public void call()
  {
    ChatFragment.clearChat(this.fragment);
  }
}
