/*
 * An Action2 bound to one SettingsHistoryFragment that passes each Integer and Boolean pair, in
 * that order, to updateHistoryOption, adding no logic of its own.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action2;

final class SettingsHistoryPairUpdater
    implements Action2<Integer, Boolean> {

  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryPairUpdater(SettingsHistoryFragment fragment) {
    settingsHistoryFragment = fragment;
  }

  public static Action2 create(SettingsHistoryFragment fragment) {
    return new SettingsHistoryPairUpdater(fragment);
  }

  @Override
  public void call(Integer a, Boolean b) {
    settingsHistoryFragment.updateHistoryOption(a, b);
  }
}
