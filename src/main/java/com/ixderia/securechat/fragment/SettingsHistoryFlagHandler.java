/*
 * An RxJava callback bound to one SettingsHistoryFragment that hands each Boolean emitted by the
 * stream to the fragment's applyHistoryFlag, so the fragment is updated for every value delivered.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class SettingsHistoryFlagHandler
  implements Action1<Boolean> {

  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryFlagHandler(SettingsHistoryFragment fragment) {
    this.settingsHistoryFragment = fragment;
  }

  public static Action1<Boolean> create(SettingsHistoryFragment fragment) {
    return new SettingsHistoryFlagHandler(fragment);
  }

  @Override
  public void call(Boolean item) {
    settingsHistoryFragment.applyHistoryFlag(item);
  }
}
