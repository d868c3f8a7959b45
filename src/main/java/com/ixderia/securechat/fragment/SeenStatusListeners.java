/*
 * Sends CompoundButton checked changes to SettingsSecurityFragment.lambda$onViewCreated$7, passing
 * the captured fragment, the button and its new state.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class SeenStatusListeners implements CompoundButton.OnCheckedChangeListener {
  private final SettingsSecurityFragment fragment;
  
  private SeenStatusListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static CompoundButton.OnCheckedChangeListener create(SettingsSecurityFragment fragment)
  {
    return new SeenStatusListeners(fragment);
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    SettingsSecurityFragment.lambda$onViewCreated$7(this.fragment, button, isChecked);
  }
}
