package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

/**
 * Process user interaction with the call and video settings screen.
 */
final class SettingsCallVideoToggleListener implements CompoundButton.OnCheckedChangeListener {

  /** The SettingsCallVideoFragment for which we will respond. */
  private final SettingsCallVideoFragment settingsCallVideoFragment;

  /** Binds the listener to the given fragment. */
  private SettingsCallVideoToggleListener(SettingsCallVideoFragment settingsCallVideoFragment) {
    this.settingsCallVideoFragment = settingsCallVideoFragment;
  }

  public static CompoundButton.OnCheckedChangeListener create(SettingsCallVideoFragment fragment) {
    return new SettingsCallVideoToggleListener(fragment);
  }

  /**
   * onCheckedChanged also fires on setChecked from code. Programmatic toggles reach
   * onSwitchChanged just like user taps do.
   */
  @Override
  public void onCheckedChanged(CompoundButton view, boolean value) {

    settingsCallVideoFragment.onSwitchChanged(view, value);
  }
}
