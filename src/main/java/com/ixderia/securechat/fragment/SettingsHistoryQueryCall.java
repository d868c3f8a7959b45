/*
 * A Callable that captures an index and a flag when it is created. On each call it returns the
 * bound SettingsHistoryFragment's queryHistoryOption for those same two values, so every call
 * repeats an identical query. Any exception propagates to the caller.
 */
package com.ixderia.securechat.fragment;

import java.util.concurrent.Callable;

final class SettingsHistoryQueryCall
    implements Callable {
  private final SettingsHistoryFragment settingsHistoryFragment;
  private final Integer index;
  private final Boolean flag;

  private SettingsHistoryQueryCall(SettingsHistoryFragment fragment, Integer index, Boolean flag) {
    settingsHistoryFragment = fragment;
    this.index = index;
    this.flag = flag;
  }

  public static Callable create(SettingsHistoryFragment fragment, Integer index, Boolean flag) {
    return new SettingsHistoryQueryCall(fragment, index, flag);
  }

  @Override
  public Object call()
      throws Exception {
    return settingsHistoryFragment.queryHistoryOption(index, flag);
  }
}
