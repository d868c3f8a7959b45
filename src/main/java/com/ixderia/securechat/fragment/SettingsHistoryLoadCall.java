/*
 * A Callable that, when called, returns the result of the bound SettingsHistoryFragment's
 * loadHistorySetting as an untyped Object. Any exception that loadHistorySetting throws propagates
 * to the caller.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

final class SettingsHistoryLoadCall
    implements Callable {
  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryLoadCall(SettingsHistoryFragment fragment) {
    settingsHistoryFragment = fragment;
  }

  public static Callable create(SettingsHistoryFragment fragment
  ) {
    return new SettingsHistoryLoadCall(fragment);
  }

  @Override
  public Object call()
      throws Exception {
    return settingsHistoryFragment.loadHistorySetting();
  }
}
