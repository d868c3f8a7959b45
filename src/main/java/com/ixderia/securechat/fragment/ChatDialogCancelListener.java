/*
 * Cancel listener for a MessageOptionsDialog. It forwards the jid and dialog captured at creation,
 * plus the cancelled DialogInterface, to ChatFragment.onMessageOptionsCancelled.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;

import com.ixderia.securechat.dialog.MessageOptionsDialog;

final class ChatDialogCancelListener implements DialogInterface.OnCancelListener {

  /**
   * Final and fixed at construction, so the listener reports this same value for its whole life.
   */
  private final String jid;
  private final MessageOptionsDialog dialog;

  private ChatDialogCancelListener(String jid, MessageOptionsDialog dialog) {
    this.jid = jid;
    this.dialog = dialog;
  }

  public static DialogInterface.OnCancelListener of(String jid, MessageOptionsDialog dialog) {
    return new ChatDialogCancelListener(jid, dialog);
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    ChatFragment.onMessageOptionsCancelled(jid, dialog, dialogInterface);
  }
}
