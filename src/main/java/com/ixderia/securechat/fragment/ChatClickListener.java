/*
 * Forwards View clicks to ChatFragment.lambda$setButtonLongClickListener$27, passing the fragment
 * captured by create and the clicked view.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ChatClickListener implements View.OnClickListener {
  private final ChatFragment fragment;
  
  private ChatClickListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Returns a fresh instance per call, each bound to one fragment.
   */
  public static View.OnClickListener create(ChatFragment fragment)
  {
    return new ChatClickListener(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    ChatFragment.lambda$setButtonLongClickListener$27(this.fragment, view);
  }
}
