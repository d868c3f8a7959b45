/*
 * Bridges the AddAttachmentDialog attachment callback to ChatFragment, forwarding the chosen int
 * type unchanged to the static lambda$showAttachmentAddDialog$18 along with the captured fragment.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.dialog.AddAttachmentDialog;

final class AttachmentAddListener implements AddAttachmentDialog.AttachmentListener {
  private final ChatFragment fragment;
  
  private AttachmentAddListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static AddAttachmentDialog.AttachmentListener create(ChatFragment fragment)
  {
    return new AttachmentAddListener(fragment);
  }
  
  @Override
  public void add(int type)
  {
    ChatFragment.lambda$showAttachmentAddDialog$18(this.fragment, type);
  }
}
