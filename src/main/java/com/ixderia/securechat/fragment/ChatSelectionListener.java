package com.ixderia.securechat.fragment;

public interface ChatSelectionListener {
  /**
   * Called with the chosen address string. No format is enforced at this level.
   */
  void onAddressSelected(String address);
}
