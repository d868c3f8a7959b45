/*
 * Rx Action0 that, when invoked, clears search results on the captured ChatFragment by calling its
 * clearSearchResults method.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action0;

final class ChatStopAction implements Action0 {
  private final ChatFragment fragment;
  
  private ChatStopAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action0 create(ChatFragment fragment)
  {
    return new ChatStopAction(fragment);
  }
  
  @Override
  public void call()
  {
    this.fragment.clearSearchResults();
  }
}
