/*
 * Forwards clicks to ChatFragment.lambda$setButtonLongClickListener$30 with the fragment given to
 * create and the clicked view.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ChatViewClickListener implements View.OnClickListener {
  private final ChatFragment fragment;
  
  private ChatViewClickListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Returns a new listener on every call; none are shared.
   */
  public static View.OnClickListener create(ChatFragment fragment)
  {
    return new ChatViewClickListener(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    ChatFragment.lambda$setButtonLongClickListener$30(this.fragment, view);
  }
}
