/*
 * A Callable that returns whatever SettingsSecurityFragment.lambda$resetPin$12 returns for the
 * captured fragment, so the work runs only when a caller invokes it.
 */
package com.ixderia.securechat.fragment;

final class PinResetSource implements java.util.concurrent.Callable {
  private final SettingsSecurityFragment fragment;
  
  private PinResetSource(SettingsSecurityFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static java.util.concurrent.Callable create(SettingsSecurityFragment fragment)
  {
    return new PinResetSource(fragment);
  }
  
  @Override
  public Object call()
    throws Exception
  {
    return SettingsSecurityFragment.lambda$resetPin$12(this.fragment);
  }
}
