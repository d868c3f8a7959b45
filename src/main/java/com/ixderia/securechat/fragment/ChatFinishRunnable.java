/*
 * Wraps a call to finish() on the captured ChatFragment in a Runnable, so the call can be
 * scheduled and run later.
 */
package com.ixderia.securechat.fragment;

final class ChatFinishRunnable implements Runnable {
  private final ChatFragment fragment;
  
  private ChatFinishRunnable(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Runnable create(ChatFragment fragment)
  {
    return new ChatFinishRunnable(fragment);
  }
  
  @Override
  public void run()
  {
    this.fragment.finish();
  }
}
