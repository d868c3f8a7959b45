/*
 * Routes checked-state changes of a CompoundButton to
 * SettingsSecurityFragment.lambda$onViewCreated$5, along with the captured fragment.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class NotSendListeners implements CompoundButton.OnCheckedChangeListener {
  private final SettingsSecurityFragment fragment;
  
  private NotSendListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static CompoundButton.OnCheckedChangeListener create(SettingsSecurityFragment fragment)
  {
    return new NotSendListeners(fragment);
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    SettingsSecurityFragment.lambda$onViewCreated$5(this.fragment, button, isChecked);
  }
}
