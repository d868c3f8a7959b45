/*
 * Runnable carrying a ChatFragment and a String, both fixed at creation, and passing them to
 * ChatFragment.lambda$openDownloadedResource$36 when run.
 */
package com.ixderia.securechat.fragment;

final class ChatTextRunnable implements Runnable {
  private final ChatFragment fragment;
  /**
   * Captured once, so every run of this instance uses the same text.
   */
  private final String text;
  
  private ChatTextRunnable(ChatFragment fragment, String text)
  {
    this.fragment = fragment;
    this.text = text;
  }
  
  public static Runnable create(ChatFragment fragment, String text)
  {
    return new ChatTextRunnable(fragment, text);
  }
  
  @Override
  public void run()
  {
    ChatFragment.lambda$openDownloadedResource$36(this.fragment, this.text);
  }
}
