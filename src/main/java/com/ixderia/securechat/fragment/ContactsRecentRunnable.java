/*
 * Runnable that calls ContactsRecentFragment.reloadRecent on the captured fragment each time it
 * runs, on whichever thread executes it.
 */
package com.ixderia.securechat.fragment;

final class ContactsRecentRunnable implements Runnable {
  private final ContactsRecentFragment fragment;

  private ContactsRecentRunnable(ContactsRecentFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable of(ContactsRecentFragment fragment) {
    return new ContactsRecentRunnable(fragment);
  }

  @Override
  public void run() {
    ContactsRecentFragment.reloadRecent(fragment);
  }
}
