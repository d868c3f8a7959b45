package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

/**
 * Process user interaction with the account settings screen.
 */
final class SettingsAccountToggleListener implements CompoundButton.OnCheckedChangeListener {

  /** The SettingsAccountFragment for which we will respond. */
  private final SettingsAccountFragment settingsAccountFragment;

  /** Binds the listener to the given fragment. */
  private SettingsAccountToggleListener(SettingsAccountFragment settingsAccountFragment) {
    this.settingsAccountFragment = settingsAccountFragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(SettingsAccountFragment fragment) {
    return new SettingsAccountToggleListener(fragment);
  }

  /**
   * onCheckedChanged also fires on setChecked from code. The fragment therefore sees programmatic
   * changes as well as user taps.
   */
  @Override
  public void onCheckedChanged(CompoundButton view, boolean value) {

    settingsAccountFragment.onSwitchChanged(view, value);

  }
}
