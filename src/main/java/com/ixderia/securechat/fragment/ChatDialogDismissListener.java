/*
 * Dismiss listener that routes the captured ChatFragment and the dismissed DialogInterface to the
 * static ChatFragment.onMessageOptionsDismissed.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;

final class ChatDialogDismissListener implements DialogInterface.OnDismissListener {
  private final ChatFragment fragment;

  private ChatDialogDismissListener(ChatFragment fragment) {
    this.fragment = fragment;
  }

  public static DialogInterface.OnDismissListener of(ChatFragment fragment) {
    return new ChatDialogDismissListener(fragment);
  }

  /**
   * Android's Dialog.cancel also dismisses the dialog. If both this and a cancel listener are
   * registered, a cancel triggers both of them.
   */
  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    ChatFragment.onMessageOptionsDismissed(fragment, dialogInterface);
  }
}
