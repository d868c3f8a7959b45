/*
 * Routes CompoundButton checked changes to SettingsSecurityFragment.lambda$onViewCreated$6 with
 * the fragment given to create, the button and the new state.
 */
package com.ixderia.securechat.fragment;

import android.widget.CompoundButton;

final class WipeFromAnyListeners implements CompoundButton.OnCheckedChangeListener {
  private final SettingsSecurityFragment fragment;
  
  private WipeFromAnyListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static CompoundButton.OnCheckedChangeListener create(SettingsSecurityFragment fragment)
  {
    return new WipeFromAnyListeners(fragment);
  }
  
  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    SettingsSecurityFragment.lambda$onViewCreated$6(this.fragment, button, isChecked);
  }
}
