package com.ixderia.securechat.fragment;

/**
 * The host of the login screens: takes the address (hash) the screens pick for signing in.
 */
public interface LoginHost {
  /**
   * Called with the chosen address string. No format is enforced at this level.
   */
  void onAddressSelected(String address);
}
