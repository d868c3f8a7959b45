/*
 * A Callable bound to one SettingsHistoryFragment whose call returns the result of
 * countHistoryEntries as an untyped Object. Any exception it throws propagates to whoever invokes
 * the Callable.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

final class SettingsHistoryCountCall
    implements Callable {
  private final SettingsHistoryFragment settingsHistoryFragment;

  private SettingsHistoryCountCall(SettingsHistoryFragment fragment) {
    settingsHistoryFragment = fragment;
  }

  public static Callable create(SettingsHistoryFragment fragment
  ) {
    return new SettingsHistoryCountCall(fragment);
  }

  @Override
  public Object call()
      throws Exception {
    return settingsHistoryFragment.countHistoryEntries();
  }
}
