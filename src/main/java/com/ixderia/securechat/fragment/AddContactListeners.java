/*
 * Adapts a View click into a call on SettingsSecurityFragment, passing the captured fragment and
 * the clicked view to its static lambda$onViewCreated$8.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class AddContactListeners implements View.OnClickListener {
  /**
   * Held in a final field, so the fragment stays reachable for as long as this listener is.
   */
  private final SettingsSecurityFragment fragment;
  
  private AddContactListeners(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static View.OnClickListener create(SettingsSecurityFragment fragment)
  {
    return new AddContactListeners(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    SettingsSecurityFragment.lambda$onViewCreated$8(this.fragment, view);
  }
}
