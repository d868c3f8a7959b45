/*
 * Runnable that calls reloadMessages on the captured ChatFragment each time it runs. The work
 * happens on whichever thread executes it.
 */
package com.ixderia.securechat.fragment;

final class ChatRefreshRunnable implements Runnable {

  private final ChatFragment fragment;

  private ChatRefreshRunnable(ChatFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable of(ChatFragment fragment) {
    return new ChatRefreshRunnable(fragment);
  }

  @Override
  public void run() {
    fragment.reloadMessages();
  }
}
