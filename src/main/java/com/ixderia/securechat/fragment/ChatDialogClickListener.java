/*
 * Passes dialog button clicks to ChatFragment.lambda$expireAfter$15, handing over the captured
 * fragment, the dialog and the which value reported by DialogInterface.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;

final class ChatDialogClickListener implements DialogInterface.OnClickListener {
  private final ChatFragment fragment;
  
  private ChatDialogClickListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static DialogInterface.OnClickListener create(ChatFragment fragment)
  {
    return new ChatDialogClickListener(fragment);
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    ChatFragment.lambda$expireAfter$15(this.fragment, dialog, which);
  }
}
