/*
 * Receives the Uri that MessageOptionsDialog reports for a saved file and passes it, with the
 * captured ChatFragment, to ChatFragment.onFileSaved.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import com.ixderia.securechat.dialog.MessageOptionsDialog;

final class ChatMessageOptionsListener implements MessageOptionsDialog.OnFileSavedListener {
  /**
   * Held strongly, so the dialog callback keeps this fragment reachable until the listener is
   * released.
   */
  private final ChatFragment fragment;

  private ChatMessageOptionsListener(ChatFragment chatFragment) {
    fragment = chatFragment;
  }

  public static MessageOptionsDialog.OnFileSavedListener of(ChatFragment fragment) {
    return new ChatMessageOptionsListener(fragment);
  }

  @Override
  public void onFileSaved(Uri uri) {
    ChatFragment.onFileSaved(fragment, uri);
  }
}
