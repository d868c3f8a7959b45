/*
 * Rx Action1 that casts each received value to Throwable and passes it, with the captured
 * fragment, to SettingsSecurityFragment.lambda$storeLastSeenStatus$11.
 */
package com.ixderia.securechat.fragment;

import rx.functions.Action1;

final class ErrorHandlers implements Action1 {
  private final SettingsSecurityFragment fragment;
  
  private ErrorHandlers(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(SettingsSecurityFragment fragment)
  {
    return new ErrorHandlers(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    // A non-null value that is not a Throwable throws ClassCastException here.
    SettingsSecurityFragment.lambda$storeLastSeenStatus$11(this.fragment, (Throwable)value);
  }
}
