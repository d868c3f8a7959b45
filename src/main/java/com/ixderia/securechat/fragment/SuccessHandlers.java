/*
 * Rx Action1 that casts each value to Boolean and forwards it, with the captured fragment, to
 * SettingsSecurityFragment.lambda$storeLastSeenStatus$10.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class SuccessHandlers implements Action1 {
  private final SettingsSecurityFragment fragment;
  
  private SuccessHandlers(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(SettingsSecurityFragment fragment)
  {
    return new SuccessHandlers(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    // A null value passes this cast unchanged.
    SettingsSecurityFragment.lambda$storeLastSeenStatus$10(this.fragment, (Boolean)value);
  }
}
