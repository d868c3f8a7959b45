/*
 * An Action2 bound to one SettingsHistoryFragment that passes each Integer and Boolean pair, in
 * that order, to handleHistoryOption, adding no logic of its own.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action2;

final class SettingsHistoryPairHandler
    implements Action2<Integer, Boolean> {

  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryPairHandler(SettingsHistoryFragment fragment) {
    settingsHistoryFragment = fragment;
  }

  public static Action2 create(SettingsHistoryFragment fragment) {
    return new SettingsHistoryPairHandler(fragment);
  }

  @Override
  public void call(Integer a, Boolean b) {
    settingsHistoryFragment.handleHistoryOption(a, b);
  }
}
