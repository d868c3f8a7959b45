package com.ixderia.securechat.fragment;

/**
 * Base class for chat fragments to ensure minimum functionality provided by fragments used within the chat activity.
 */

public abstract class BaseChatFragment extends ObserverFragment {
  /**
   * Subclasses must implement both; this base supplies no default.
   */
  public abstract void clearInput2();
  public abstract boolean isInputEnabled();
}
