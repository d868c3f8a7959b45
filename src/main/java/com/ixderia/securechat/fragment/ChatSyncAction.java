/*
 * VaultActionListener that calls ChatFragment.performSync on the captured fragment. Each firing of
 * the tip's action triggers exactly one call.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.tips.FeatureTips;

final class ChatSyncAction implements FeatureTips.VaultActionListener {
  private final ChatFragment fragment;

  private ChatSyncAction(ChatFragment chatFragment) {
    fragment = chatFragment;
  }

  public static FeatureTips.VaultActionListener of(ChatFragment fragment) {
    return new ChatSyncAction(fragment);
  }

  @Override
  public void onActionPerformed() {
    ChatFragment.performSync(fragment);
  }
}
