/*
 * FeatureTips.VaultActionListener that calls ChatFragment.performReload on the captured fragment
 * each time the tip reports its action as performed.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.tips.FeatureTips;

final class ChatReloadAction implements FeatureTips.VaultActionListener {
  private final ChatFragment fragment;

  private ChatReloadAction(ChatFragment fragment) {
    this.fragment = fragment;
  }

  public static FeatureTips.VaultActionListener of(ChatFragment fragment) {
    return new ChatReloadAction(fragment);
  }

  @Override
  public void onActionPerformed() {
    ChatFragment.performReload(fragment);
  }
}
