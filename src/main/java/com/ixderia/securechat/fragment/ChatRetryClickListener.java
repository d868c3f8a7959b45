/*
 * View click listener that forwards the captured ChatFragment and the clicked view to
 * ChatFragment.lambda$getViewHolderParams$17.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ChatRetryClickListener implements View.OnClickListener {
  private final ChatFragment fragment;
  
  private ChatRetryClickListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Each call creates a separate listener tied to one fragment.
   */
  public static View.OnClickListener create(ChatFragment fragment)
  {
    return new ChatRetryClickListener(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    ChatFragment.lambda$getViewHolderParams$17(this.fragment, view);
  }
}
