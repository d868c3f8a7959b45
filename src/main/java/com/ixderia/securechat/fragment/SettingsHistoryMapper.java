/*
 * Maps a SaveHistoryMode to a Boolean by delegating to the bound SettingsHistoryFragment's
 * mapSaveHistoryMode, so the conversion rule lives in the fragment. create returns a raw Func1,
 * which leaves the types unchecked for the caller.
 */
package com.ixderia.securechat.fragment;

import com.ixderia.securechat.history.HistorySettings.SaveHistoryMode;

import rx.functions.Func1;

final class SettingsHistoryMapper
    implements Func1<SaveHistoryMode, Boolean> {

  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryMapper(SettingsHistoryFragment fragment) {
    settingsHistoryFragment = fragment;
  }

  public static Func1 create(SettingsHistoryFragment fragment) {
    return new SettingsHistoryMapper(fragment);
  }

  @Override
  public Boolean call(SaveHistoryMode mode) {
    return settingsHistoryFragment.mapSaveHistoryMode(mode);
  }
}
