/*
 * Forwards focus changes to SettingsSecurityFragment.lambda$onViewCreated$2, passing the captured
 * fragment, the view and its new focus state.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class FocusListeners implements View.OnFocusChangeListener {
  private final SettingsSecurityFragment fragment;
  
  private FocusListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static View.OnFocusChangeListener create(SettingsSecurityFragment fragment)
  {
    return new FocusListeners(fragment);
  }
  
  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    SettingsSecurityFragment.lambda$onViewCreated$2(this.fragment, view, hasFocus);
  }
}
