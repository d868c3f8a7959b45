/*
 * Hands View clicks to ChatFragment.lambda$setButtonLongClickListener$28 together with the
 * fragment captured at creation.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ChatSendClickListener implements View.OnClickListener {
  private final ChatFragment fragment;
  
  private ChatSendClickListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static View.OnClickListener create(ChatFragment fragment)
  {
    return new ChatSendClickListener(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    ChatFragment.lambda$setButtonLongClickListener$28(this.fragment, view);
  }
}
