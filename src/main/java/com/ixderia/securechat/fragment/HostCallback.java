package com.ixderia.securechat.fragment;

/**
 * Callbacks to the host of the fragments.
 */
public interface HostCallback {
  void selectItem(int section);

  boolean canSelectItem(int section);

  void onReset();

    /**
     * Gets the query text plus submit and hide-chat flags, and returns the host's boolean.
     */
    boolean onQueryRequested(String newQuery, boolean isSubmit, boolean hideChat);
}
