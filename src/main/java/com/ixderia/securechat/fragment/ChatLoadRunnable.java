/*
 * Runnable that, when run, calls ChatFragment.lambda$queryActiveContact$43 with the fragment
 * captured at creation, so that step can be scheduled for later.
 */
package com.ixderia.securechat.fragment;

final class ChatLoadRunnable implements Runnable {
  private final ChatFragment fragment;
  
  private ChatLoadRunnable(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Runnable create(ChatFragment fragment)
  {
    return new ChatLoadRunnable(fragment);
  }
  
  @Override
  public void run()
  {
    ChatFragment.lambda$queryActiveContact$43(this.fragment);
  }
}
