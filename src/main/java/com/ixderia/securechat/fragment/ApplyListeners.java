/*
 * Routes View clicks to SettingsSecurityFragment.lambda$onViewCreated$1, supplying the captured
 * fragment as the first argument and the clicked view as the second.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ApplyListeners implements View.OnClickListener {
  private final SettingsSecurityFragment fragment;
  
  private ApplyListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Each call builds a new listener bound to the given fragment; nothing is cached or shared.
   */
  public static View.OnClickListener create(SettingsSecurityFragment fragment)
  {
    return new ApplyListeners(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    SettingsSecurityFragment.lambda$onViewCreated$1(this.fragment, view);
  }
}
