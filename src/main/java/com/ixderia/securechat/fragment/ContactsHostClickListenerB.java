/*
 * Click listener that hands the clicked View and the captured ContactsHostFragment to
 * ContactsHostFragment.onNewContactClicked. The fragment stays reachable while this listener is
 * registered.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class ContactsHostClickListenerB implements View.OnClickListener {
  private final ContactsHostFragment fragment;

  private ContactsHostClickListenerB(ContactsHostFragment fragment) {
    this.fragment = fragment;
  }

  public static View.OnClickListener of(ContactsHostFragment fragment) {
    return new ContactsHostClickListenerB(fragment);
  }

  @Override
  public void onClick(View view) {
    ContactsHostFragment.onNewContactClicked(fragment, view);
  }
}
