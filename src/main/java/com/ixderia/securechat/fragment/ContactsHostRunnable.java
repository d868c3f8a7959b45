/*
 * Runnable that calls ContactsHostFragment.refreshContacts on the captured fragment each time it
 * runs, on whichever thread executes it.
 */
package com.ixderia.securechat.fragment;

final class ContactsHostRunnable implements Runnable {
  private final ContactsHostFragment fragment;

  private ContactsHostRunnable(ContactsHostFragment fragment) {
    this.fragment = fragment;
  }

  public static Runnable of(ContactsHostFragment fragment) {
    return new ContactsHostRunnable(fragment);
  }

  @Override
  public void run() {
    ContactsHostFragment.refreshContacts(fragment);
  }
}
